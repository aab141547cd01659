package game.board;

import static org.junit.Assert.*;

import com.ralrozo.swipedgeo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Level power (monkey, field [16] = 1) on a classic point: a chain of 10 summons it, a swipe over it sets it off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class LevelPowerTest {

    @Test
    public void aLongChainSummonsTheMonkeyAndASwipeOverItClearsItsNeighbours() throws Exception {
        GameHost host = GameHost.boot();
        NegativePowerTest.start(host, 2, "0~0~1~1~3~5~7~9~11~13~5000~30~2");
        assertEquals(1, LevelPowerManager.powerType);
        SwipeGameState[][] g = Board.cells;
        int kind = g[8][0].type;
        float[] xy = new float[20];
        for (int i = 0; i < 10; i++) {
            int r = i < 9 ? 8 : 7, c = i < 9 ? i : 8;
            g[r][c].type = kind;
            xy[2 * i] = Board.columnX(c);
            xy[2 * i + 1] = Board.rowToY(r);
        }
        host.drag(xy);
        for (int i = 0; i < 200 && LevelPowerManager.animating; i++) { host.frames(1); Thread.sleep(5); }
        assertEquals(1, g[7][8].pendingPower);
        assertTrue(!LevelPowerManager.animating && app.board.BoardLogic.swirlAngle > 0);    // its spinner turned

        int score = IGT_GameActivity.progress.getInt("scr", 0, false);
        g[7][7].type = g[7][8].type;
        host.drag(Board.columnX(8), Board.rowToY(7), Board.columnX(7), Board.rowToY(7));
        assertTrue(LevelPowerManager.powersPending);
        for (int i = 0; i < 300 && LevelPowerManager.powersPending; i++) { host.frames(1); Thread.sleep(5); }
        assertFalse(LevelPowerManager.powersPending);
        // The two swiped fruits score 40; the monkey's burst adds its cleared neighbours.
        assertTrue(IGT_GameActivity.progress.getInt("scr", 0, false) > score + 40);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) assertTrue(g[r][c].type >= 0);
    }
}
