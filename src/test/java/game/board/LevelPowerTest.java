package game.board;

import static org.junit.Assert.*;

import com.ralrozo.swipedgeo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Level powers (field [16]) on a classic point: a chain of 10 summons the power, a swipe over it sets it off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class LevelPowerTest {

    /** Plays the point with level power `power` and summons it onto (7, 8) with a chain of 10. */
    static SwipeGameState[][] summon(GameHost host, int power) throws Exception {
        NegativePowerTest.start(host, 2, "0~0~1~" + power + "~3~5~7~9~11~13~5000~30~2");
        assertEquals(power, LevelPowerManager.powerType);
        SwipeGameState[][] g = Board.cells;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) assertTrue(g[r][c].pendingPower < 1);    // no power left from the last play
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
        assertEquals(power, g[7][8].pendingPower);
        assertTrue(!LevelPowerManager.animating && app.board.BoardLogic.swirlAngle > 0);    // its spinner turned
        return g;
    }

    /** Summons level power `power`, sets it off from (7, 8) and returns what it scored beyond the 2-fruit swipe's 40. */
    static int setOff(GameHost host, int power) throws Exception {
        SwipeGameState[][] g = summon(host, power);
        int score = IGT_GameActivity.progress.getInt("scr", 0, false);
        g[7][7].type = g[7][8].type;
        host.drag(Board.columnX(8), Board.rowToY(7), Board.columnX(7), Board.rowToY(7));
        assertTrue(LevelPowerManager.powersPending);
        for (int i = 0; i < 300 && LevelPowerManager.powersPending; i++) { host.frames(1); Thread.sleep(5); }
        assertFalse(LevelPowerManager.powersPending);
        host.frames(30);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) assertTrue(g[r][c].type >= 0);    // the holes were refilled
        return IGT_GameActivity.progress.getInt("scr", 0, false) - score - 40;
    }

    @Test
    public void eachPowerClearsTheCellsItsNameSays() throws Exception {
        GameHost host = GameHost.boot();
        // The monkey eats its five neighbours in the corner; the witch takes its row's eight others
        // (its column falls in before it); the vertical blade cuts its column's eight others.
        summon(host, 4);    // left unused: the next play starts with none
        assertTrue(setOff(host, 1) >= 5);
        assertTrue(setOff(host, 2) >= 8);
        assertTrue(setOff(host, 4) >= 8);
        // The horizontal blade cuts its row's eight others; only a cell that held a power glows as one.
        assertTrue(setOff(host, 3) >= 8);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) assertFalse(Board.cells[r][c].powerActive);
    }
}
