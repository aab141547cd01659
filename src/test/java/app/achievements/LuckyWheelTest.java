package app.achievements;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.coin.CoinBoard;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import game.board.SplPowerManager;
import game.sprite.Sprite;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The wheel from the map HUD: a spin and its prize, the daily free spin, spins bought with coins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class LuckyWheelTest {
    public static void tap(GameHost host, Sprite s) {
        host.tap(s);
    }

    public static void settle(GameHost host, int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) { Thread.sleep(100); host.frames(10); }
    }

    static int prizes() {
        return CoinBoard.getGameCoins() + LifeManager.getLives() + SplPowerManager.getPowerCount(101)
                + SplPowerManager.getPowerCount(102) + SplPowerManager.getPowerCount(103);
    }

    public static void toMap(GameHost host) throws Exception {
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField("playButton");
        f.setAccessible(true);
        tap(host, (Sprite) f.get(null));
        settle(host, 30);
        assertEquals(1, GameScreen.getScreenState());
    }

    @Test
    public void spinsAndTheirPrizes() throws Exception {
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot();
        host.frames(30);
        toMap(host);
        tap(host, GameScreen.luckyWheelButton);
        settle(host, 15);
        assertEquals(15, SceneManager.getScreenId());

        // The player's one spin: a fast counter-clockwise drag spins the wheel; the slice it stops on pays.
        assertEquals(1, SplPowerManager.getPowerCount(3));
        int before = prizes();
        host.swipe(250, 240, 160, 330);
        assertEquals(4, LuckyWheel.state);
        for (int i = 0; i < 400 && (LuckyWheel.state != -1 || LuckyWheel.active); i++) { Thread.sleep(5); host.frames(5); }
        settle(host, 20);
        assertEquals(0, SplPowerManager.getPowerCount(3));
        assertTrue(prizes() > before);
        assertTrue(LuckyWheel.getFreeSpinRemaining() > 23 * 3600_000L);

        // A day later the main menu offers the daily free spin; Collect on the map adds it.
        IGT_GameActivity.settings.setLong("luckyWheelFreeSpinTime", System.currentTimeMillis() - 1, true);
        host.back();
        settle(host, 15);
        host.back();
        settle(host, 15);
        assertEquals(0, GameScreen.getScreenState());
        assertTrue(LuckyWheel.showFreeSpin);
        toMap(host);
        tap(host, GameScreen.inAppButton);
        settle(host, 40);
        assertEquals(1, SplPowerManager.getPowerCount(3));

        // Spins bought with coins: the wheel's plus opens the buy panel, 5 spins for 300 coins.
        CoinBoard.setGameCoins(1000);
        tap(host, GameScreen.luckyWheelButton);
        settle(host, 15);
        tap(host, GameScreen.plusButtons[2]);
        settle(host, 15);
        tap(host, GameScreen.buyButtons[0]);
        settle(host, 10);
        assertEquals(6, SplPowerManager.getPowerCount(3));
        assertEquals(700, CoinBoard.getGameCoins());
    }
}
