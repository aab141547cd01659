package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode 5, mining: map point 8 plays level 1, clear the hidden tiles under the fruits in 20 moves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class MiningGameTest {

    @Test
    public void clearingEveryTileWinsAndRunningOutOfMovesLoses() throws Exception {
        GameHost host = ModePlay.boot();
        ModePlay.play(host, 8, 5);
        assertEquals(20, Board.movesLeft);
        assertTrue(MiningGame.activeTileCount > 0);
        // Only five one-layer tiles stay hidden, under the chain swiped on row 8.
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) Board.cells[r][c].hasTile = r == 8 && c < 5;
        for (int c = 0; c < 5; c++) Board.cells[8][c].stack = 1;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        for (int c = 0; c < 5; c++) assertFalse(Board.cells[8][c].hasTile);
        assertEquals(0, MiningGame.activeTileCount);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        ModePlay.play(host, 8, 5);
        Board.movesLeft = 1;
        Board.cells[0][0].hasTile = true;
        Board.cells[0][0].stack = 3;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertTrue(MiningGame.activeTileCount > 0);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
    }
}
