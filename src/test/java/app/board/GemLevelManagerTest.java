/*
 * Checks that gem mania is won by collecting the goal fruit kind and lost by running out of moves.
 * The test plays map point 6 through ModePlay and sets the cells' stack counts before each swipe.
 * It then swipes chains of the goal kind, read from the goal table, and compares the goal's
 * remaining count and the moves left.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode 3, gem mania: map point 6 plays level 1, collect 8 fruits of the goal kind in 20 moves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class GemLevelManagerTest {

    @Test
    public void collectingTheGoalWinsAndRunningOutOfMovesLoses() throws Exception {
        GameHost host = ModePlay.boot();
        ModePlay.play(host, 6, 3);
        assertEquals(20, Board.movesLeft);
        assertEquals(1, GemLevelManager.gemCount);
        assertEquals(8, GemLevelManager.gems[0][2]);
        for (int c = 0; c < 5; c++) Board.cells[8][c].count = 1;     // no stacked gems in the row swiped
        ModePlay.swipeRow(host, GemLevelManager.gems[0][0]);  // the fruits fly to the counter
        // Five goal fruits are taken off the eight needed, leaving 3.
        assertEquals(3, GemLevelManager.gems[0][2]);
        for (int c = 0; c < 5; c++) Board.cells[8][c].count = 1;
        ModePlay.swipeRow(host, GemLevelManager.gems[0][0]);
        // Five more cover the three left, and the test expects the counter to stop at 0 rather
        // than go negative.
        assertEquals(0, GemLevelManager.gems[0][2]);
        // Each of the two swipes spent one of the 20 moves.
        assertEquals(18, Board.movesLeft);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        ModePlay.play(host, 6, 3);
        Board.movesLeft = 1;
        ModePlay.swipeRow(host, Board.gemColors[5]);
        // The count is back to the full 8, so the chain of the other kind collected nothing toward
        // the goal.
        assertEquals(8, GemLevelManager.gems[0][2]);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
        ModePlay.keepsWin();
    }
}
