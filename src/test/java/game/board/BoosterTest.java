package game.board;

import static org.junit.Assert.*;

import app.coin.CoinBoard;
import app.coin.Haptics;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import game.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Boosters: the Genie's first-use challenge, its use on the board, and one more bought with coins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class BoosterTest {

    static void tap(GameHost host, Sprite s) {
        host.tap(s).frames(10);
    }

    static void useOn(GameHost host, int row, int col) throws InterruptedException {
        host.tap(Board.columnX(col), Board.rowToY(row));
        // Until the trail's effects are over too: their end clears the touched cell, so a tap meanwhile is lost.
        for (int i = 0; i < 1500 && (SplPowerManager.powerActive || SplPowerManager.powerAnimating[0] || SwipeMover.spawnEnabled); i++) { host.frames(1); Thread.sleep(5); }
    }

    @Test
    public void theGenieIsTaughtUsedAndBoughtWithCoins() throws Exception {
        GameHost host = GameHost.boot();
        IGT_GameActivity.settings.setInt("gamecoins", 200, true);
        NegativePowerTest.start(host, 2, "0~0~1~0~3~5~7~9~11~13~5000~30~2");
        for (int i = 0; i < 300 && !SplPowerManager.slideTween.isFinished(); i++) { host.frames(1); Thread.sleep(5); }
        assertEquals(2, SplPowerManager.getPowerCount(101));
        assertTrue(GameMode.challengeActive && GameMode.waitingTap);
        assertEquals(101, GameMode.challengeId);
        Sprite genie = GameScreen.powerButtons[0];
        tap(host, genie);
        assertEquals(101, SplPowerManager.getSelectedPower());
        assertTrue(GameMode.hintActive);
        useOn(host, 4, 3);
        assertEquals(1, SplPowerManager.getPowerCount(101));
        assertFalse(GameMode.challengeActive);
        assertEquals(100, SplPowerManager.getSelectedPower());

        tap(host, genie);
        useOn(host, 6, 5);
        assertEquals(0, SplPowerManager.getPowerCount(101));

        tap(host, genie);
        assertTrue(SplPowerManager.powerEnabled);
        assertEquals(101, Haptics.powerInfo);
        host.frames(60);
        tap(host, Haptics.rowSprites[0]);
        assertEquals(150, CoinBoard.getGameCoins());
        assertEquals(1, SplPowerManager.getPowerCount(101));
        assertFalse(SplPowerManager.powerEnabled);

        // The hammer splashes the 3x3 block round the tapped cell: nine fruits, 10 points each, refilled.
        IGT_GameActivity.settings.setInt("SplPowerCount102", 1, true);
        IGT_GameActivity.settings.setInt("SplPowerCount103", 1, true);
        int score = IGT_GameActivity.progress.getInt("scr", 0, false);
        tap(host, GameScreen.powerButtons[1]);
        assertEquals(102, SplPowerManager.getSelectedPower());
        useOn(host, 4, 4);
        host.frames(30);
        assertEquals(0, SplPowerManager.getPowerCount(102));
        assertEquals(score + 90, IGT_GameActivity.progress.getInt("scr", 0, false));
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) assertTrue(Board.cells[r][c].type >= 0);

        // The knife's cut along a row adds its slices to the score.
        score = IGT_GameActivity.progress.getInt("scr", 0, false);
        tap(host, GameScreen.powerButtons[2]);
        assertEquals(103, SplPowerManager.getSelectedPower());
        host.drag(Board.columnX(0), Board.rowToY(5), Board.columnX(2), Board.rowToY(5), Board.columnX(4), Board.rowToY(5), Board.columnX(6), Board.rowToY(5), Board.columnX(8), Board.rowToY(5));
        for (int i = 0; i < 600 && (SplPowerManager.powerActive || i < 30); i++) { host.frames(1); Thread.sleep(5); }
        assertEquals(0, SplPowerManager.getPowerCount(103));
        assertTrue(IGT_GameActivity.progress.getInt("scr", 0, false) >= score + 30);

        // A Genie in 64 gems (map point 12) leaves its merge cell settled; the next level's Genie still ends.
        IGT_GameActivity.settings.setInt("SplPowerCount101", 2, true);
        IGT_GameActivity.progress.setBoolean("tutorialDone9", true, true);    // its lesson was played before
        for (int point : new int[] {12, 2}) {
            NegativePowerTest.enter(host, point);
            tap(host, genie);
            useOn(host, 4, 4);
            assertFalse(SplPowerManager.powerActive);
        }
        assertEquals(0, SplPowerManager.getPowerCount(101));
    }
}
