package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelEndTest;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode 6, snow fall: map point 9 plays level 1, 500 points in 20 moves while snow builds up from the bottom. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class SnowFallLevelTest {

    @Test
    public void reachingTheTargetWinsAndSnowReachingTheTopRowLoses() throws Exception {
        GameHost host = ModePlay.boot();
        ModePlay.play(host, 9, 6);
        assertEquals(500, Board.targetScore);
        assertEquals(0, SnowFallLevel.activeRow);
        assertEquals(8, SnowFallLevel.currentRow);
        ModePlay.swipeRow(host, Board.gemColors[0]);          // 5 fruits: 250 points
        assertTrue(Board.cells[8][8].melting);                 // the move lets snow fall on the bottom row
        assertEquals(1, Board.cells[8][8].iceLevel);
        assertEquals(0, Board.cells[7][8].iceLevel);
        assertEquals(0, Board.levelMode);
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);
        assertEquals(0, GameHost.field(TargetSequence.class, null, "resultTier"));    // little snow: the top banner, GRAND FINISH!

        ModePlay.play(host, 9, 6);
        // Ready cubes up to row 1, a cube one step short of ready in the top row; the bottom right
        // corner stays clear, so a move is left while the swipe's touch waits for the next frame.
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                if (r > 6 && c > 6) continue;
                Board.cells[r][c].melting = true;
                Board.cells[r][c].iceLevel = r == 0 ? 2 : 3;
            }
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(1, Board.cells[8][0].iceLevel);           // the swiped cube melted, snow starts again
        assertEquals(3, Board.cells[0][0].iceLevel);
        assertEquals(19, Board.movesLeft);
        assertEquals(2, Board.levelMode);
        LevelEndTest.giveUp(host);
        ModePlay.keepsWin();
    }
}
