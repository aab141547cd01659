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
    }
}
