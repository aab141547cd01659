/*
 * Checks that mining is won by clearing every hidden tile, lost when moves run out, and scored
 * right when the angel power slices tiles. Tile layout and layer counts are forced through the
 * cells' fields before each swipe. MiningGame's active tile count is then read to confirm the
 * result.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.IGT_GameActivity;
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
        // One layer each, so a single pass of the chain clears them.
        for (int c = 0; c < 5; c++) Board.cells[8][c].stack = 1;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        for (int c = 0; c < 5; c++) assertFalse(Board.cells[8][c].hasTile);
        assertEquals(0, MiningGame.activeTileCount);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        ModePlay.play(host, 8, 5);
        Board.movesLeft = 1;
        // A three-layer tile in the corner, far from the chain, survives the only move left, so
        // the level is lost.
        Board.cells[0][0].hasTile = true;
        Board.cells[0][0].stack = 3;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertTrue(MiningGame.activeTileCount > 0);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);

        // The angel also slices a swiped neighbour whose tile still has layers: 90 for the three
        // swiped fruits and one for each of its three slices, (7, 7) among them.
        ModePlay.play(host, 8, 5);
        // Power 5 is set before the drag so that the chain's end cell receives it.
        game.board.LevelPowerManager.powerType = 5;
        int kind = Board.cells[8][0].type;
        // Ten points: all nine columns of row 8, then up into (7, 8), where the power lands.
        float[] xy = new float[20];
        for (int i = 0; i < 10; i++) {
            int r = i < 9 ? 8 : 7, c = i < 9 ? i : 8;
            Board.cells[r][c].type = kind;
            xy[2 * i] = Board.columnX(c);
            xy[2 * i + 1] = Board.rowToY(r);
        }
        host.drag(xy);
        // The sleep lets the power's animation clock advance between frames.
        for (int i = 0; i < 200 && game.board.LevelPowerManager.animating; i++) { host.frames(1); Thread.sleep(5); }
        assertEquals(5, Board.cells[7][8].pendingPower);
        // Three like fruits on row 7, columns 8 to 6, make the next chain, which starts on the
        // powered cell.
        Board.cells[7][7].type = Board.cells[7][6].type = Board.cells[7][8].type;
        // A two-layer tile keeps a layer after one hit, so it is the neighbour the angel slices.
        Board.cells[7][7].hasTile = true;
        Board.cells[7][7].stack = 2;
        int score = IGT_GameActivity.progress.getInt("scr", 0, false);
        host.drag(Board.columnX(8), Board.rowToY(7), Board.columnX(7), Board.rowToY(7), Board.columnX(6), Board.rowToY(7));
        // The score is read only after every pending power has played out.
        for (int i = 0; i < 300 && game.board.LevelPowerManager.powersPending; i++) { host.frames(1); Thread.sleep(5); }
        assertEquals(93, IGT_GameActivity.progress.getInt("scr", 0, false) - score);
    }
}
