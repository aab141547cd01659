package com.ralrozo.swipedgeo;

import static org.junit.Assert.*;

import app.alert.RateItScreen;
import app.coin.GameFlags;
import com.google.firebase.analytics.FirebaseAnalytics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Remote config sets the game's flags at loading (bad or missing values fall back), and play logs analytics events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class AnalyticsTest {
    @Test
    public void remoteConfigSetsTheFlagsAndPlayIsLogged() throws Exception {
        System.setProperty("remoteconfig.reward_coins", "35");
        System.setProperty("remoteconfig.ints_ad_interval", "x");
        System.setProperty("remoteconfig.enable_ads", "false");
        System.setProperty("remoteconfig.enable_gps", "true");
        System.setProperty("remoteconfig.rateit_showthanks", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot();
        assertEquals(35, GameFlags.rewardCoins);
        assertEquals(3, GameFlags.intsAdInterval);      // not a number: the default
        assertEquals(100, GameFlags.coinsPerFriend);    // not given: the default
        assertFalse(GameFlags.enableAds);
        assertTrue(GameFlags.enableGps);
        assertFalse(GameFlags.enableUpdate);
        assertNull(IGT_GameActivity.inAppUpdate);
        assertTrue(RateItScreen.androidMarketAvailable);
        assertFalse(IGT_GameActivity.settings.getBoolean("mapmovehint", true, false));

        // Play before the story video has run: the video step is logged.
        host.tap(160, 230).frames(10);
        assertTrue(FirebaseAnalytics.events.toString(), FirebaseAnalytics.events.stream()
                .anyMatch(e -> e.startsWith("Actions ") && e.contains("Intro=Video_Showing")));
    }
}
