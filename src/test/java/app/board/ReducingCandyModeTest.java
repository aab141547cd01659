package app.board;

import static org.junit.Assert.*;

import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import game.board.SplPowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class ReducingCandyModeTest {

    /** Map point 14 is reducing level 1; a chain of five like fruits lies on the bottom row. */
    static void enter(GameHost host) {
        ModePlay.enterPoint(host, 14);
        ModePlay.chain();
    }

    @Test
    public void scoreReachedWinsAndMovesRunningOutLose() throws Exception {
        GameHost host = GameHost.boot();
        host.tap(160, 300).frames(30);
        enter(host);
        assertEquals(11, Board.gameMode);
        int moves = Board.movesLeft;
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8));
        assertEquals(moves - 1, Board.movesLeft);
        assertTrue(Board.cells[0][4].isSliding);                // row 0's fruit slides in over the gap
        assertEquals(250, IGT_GameActivity.progress.getInt("scr", 0, false));
        assertEquals(0, Board.levelMode);
        ModePlay.chain();
        ModePlay.swipeChain(host);
        assertTrue(IGT_GameActivity.progress.getInt("scr", 0, false) >= Board.targetScore);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        enter(host);
        ModePlay.lastMoveLoses(host);

        // A returning player's Genie on row 4, all of one kind: the fruit the mode slides into cells
        // its trail has emptied is taken too, and the Genie ends.
        for (int id = 101; id <= 103; id++) IGT_GameActivity.progress.setBoolean("challengeDone" + id, true, true);
        IGT_GameActivity.settings.setInt("SplPowerCount101", 1, true);
        game.board.NegativePowerTest.enter(host, 14);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) if (Board.cells[r][c].type >= 0) Board.cells[r][c].type = Board.gemColors[r == 4 ? 2 : (r + c) % 2];
        host.tap(GameScreen.powerButtons[0]).frames(10);
        host.tap(Board.columnX(4), Board.rowToY(4));
        for (int i = 0; i < 600 && SplPowerManager.powerActive; i++) host.frames(1);
        assertFalse(SplPowerManager.powerActive);
        assertEquals(0, SplPowerManager.getPowerCount(101));
    }
}
