package app.coin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.achievements.MapManager;
import com.ralrozo.an.billing.BillingDataSource;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import game.board.SplPowerManager;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shop from the main menu, billing unpaid then paid (grantPurchase), coins spent on lives and a booster. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class ShopTest {
    /** Lets the panel's scroller and the staggered items come in. */
    static GameHost settle(GameHost host) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(1700);
        return host.frames(20);
    }

    @Test
    public void shopSellsThroughBillingAndForCoins() throws Exception {
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot();
        host.frames(60);
        host.tap(GameScreen.shopButton);
        settle(host);
        assertTrue(Haptics.isDialogOpen());
        assertEquals(1, Haptics.selectedTab);

        // 500 coins through billing: the stand-in answers unpaid, nothing is granted.
        host.tap(90, 188);
        assertFalse(host.activity.billingSource.isPurchaseInProgress());
        assertEquals(25, CoinBoard.getGameCoins());

        // Lives tab, 5 lives for 200 coins: too few coins turns to the coins tab.
        host.tap(70, 60);
        settle(host).tap(90, 188);
        assertEquals(1, Haptics.selectedTab);
        assertEquals(12, LifeManager.getLives());
        CoinBoard.setGameCoins(1000);
        host.tap(70, 60);
        settle(host).tap(90, 188);
        assertEquals(800, CoinBoard.getGameCoins());
        assertEquals(17, LifeManager.getLives());

        // Paid (set from the tests only): 3 days of lives, then 500 coins, granted by grantPurchase.
        Field paid = BillingDataSource.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        host.tap(230, 283);
        for (int i = 0; i < 100 && !LifeManager.isUnlimited(System.currentTimeMillis()); i++) { Thread.sleep(20); host.frames(1); }
        assertTrue(LifeManager.isUnlimited(System.currentTimeMillis()));
        host.tap(160, 60);
        settle(host).tap(90, 188);
        assertEquals(1300, CoinBoard.getGameCoins());
        paid.set(null, false);
        host.tap(295, 48);
        assertFalse(Haptics.isDialogOpen());

        // On the map, a tap on the coin of the HUD's coin bar opens the shop.
        host.tap(160, 230).frames(150);
        host.tap(153, 22);
        assertTrue(Haptics.isDialogOpen());
        settle(host).tap(295, 48);
        assertFalse(Haptics.isDialogOpen());

        // In a level: the genie slot's plus opens the power offer; one genie for 50 coins.
        GameProgress.setPoints(2, "1~2~1~2~false~false~false~0~0~false~-1~-1~0~0~0~1~1~3~5~7~9~11~13~5000~30~2");
        MapManager.selectLevel(2, false);
        GameHolder.getRenderer().showInterstitialOrEnter(false, true);
        host.frames(60);
        int genies = SplPowerManager.getPowerCount(101);
        host.tap(GameScreen.powerPlusButtons[0]);
        settle(host);
        assertTrue(SplPowerManager.powerEnabled);
        host.tap(Haptics.rowSprites[0]);
        assertFalse(SplPowerManager.powerEnabled);
        assertEquals(genies + 1, SplPowerManager.getPowerCount(101));
        assertEquals(1250, CoinBoard.getGameCoins());
    }
}
