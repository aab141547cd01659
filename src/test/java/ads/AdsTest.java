package ads;

import static org.junit.Assert.*;

import app.achievements.LuckyWheelTest;
import app.achievements.MapManager;
import app.coin.GameProgress;
import app.coin.Haptics;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The interstitial when due (leaving the map), the rewarded video for a life. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class AdsTest {
    @Test
    public void interstitialWhenDueAndRewardedVideos() throws Exception {
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        System.setProperty("remoteconfig.enable_ads", "true");
        GameHost host = GameHost.boot();
        host.frames(30);
        assertTrue(InterstitialManager.sdkInitialized);

        // Installed 8 minutes ago, past the 30 s after the interval was set: leaving the map loads, then shows.
        IGT_GameActivity.settings.setLong("firstAdTime", System.currentTimeMillis() - 8 * 60_000L, true);
        InterstitialManager.nextAdTimeSecs = System.currentTimeMillis() / 1000;
        LuckyWheelTest.toMap(host);
        host.back();
        assertNotNull(InterstitialManager.loadedInterstitial);
        LuckyWheelTest.toMap(host);
        host.back();
        assertTrue(InterstitialManager.nextAdTimeSecs - System.currentTimeMillis() / 1000 > 170);

        // The shop preloads the rewarded video.
        LuckyWheelTest.tap(host, GameScreen.shopButton);
        host.back();
        assertTrue(RewardedAdManager.isRewardDue());

        // Out of lives, a map point opens the life offer; its video gives a life through the reward tab.
        LuckyWheelTest.toMap(host);
        LifeManager.saveLives(0);
        MapManager.selectLevel(2, false);
        LuckyWheelTest.settle(host, 10);
        assertTrue(Haptics.overlayOpen);
        LuckyWheelTest.tap(host, Haptics.watchAdButton);
        LuckyWheelTest.settle(host, 30);
        assertEquals(1, LifeManager.getLives());
        assertFalse(Haptics.overlayOpen);
        assertFalse(RewardedAdManager.isRewardDue());
    }
}
