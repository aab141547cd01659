/*
 * Covers the two web views, more games and the privacy policy. More games opens from the main
 * menu, and the policy opens from the settings menu after Play. For each, the test finds the
 * panel's WebView, checks the URL it loaded, feeds a load error through its client and expects the
 * bundled error page. Back must then close the panel. Intro settings and world fields are set by
 * hand before the settings button is tapped.
 */
package app.hud;

import static com.ralrozo.swipedgeo.GameHost.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import app.alert.PrivacyPolicyView;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import game.sprite.GameMenu;
import game.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The more-games and privacy-policy web views, with the bundled error page when offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class WebViewsTest {
    /**
     * Depth-first search of the view tree for the first WebView, returning null when there is
     * none. A child that holds one is searched twice, once to test and once to return the result.
     */
    static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (web(((ViewGroup) v).getChildAt(i)) != null) return web(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** The page fails to load (offline): the error page replaces it. */
    static void offline(WebView w) {
        ShadowWebView s = shadowOf(w);
        // -2 is WebViewClient's host-lookup error code, passed with the last loaded URL; the
        // client must answer by loading the asset error page.
        s.getWebViewClient().onReceivedError(w, -2, "offline", s.getLastLoadedUrl());
        assertEquals("file:///android_asset/errorpage.html", s.getLastLoadedUrl());
    }

    @Test
    public void moreGamesAndPrivacyPolicyOpenShowTheErrorPageAndClose() throws Exception {
        GameHost host = GameHost.boot().frames(40);
        host.tap((Sprite) field(GameScreen.class, null, "moreGamesButton"));
        assertTrue(MoreGamesPanel.isVisible());
        // The web view is a private field of the intro renderer, read by reflection.
        WebView games = (WebView) field(MoreGamesPanel.class, host.activity.introController.renderer, "webView");
        assertTrue(shadowOf(games).getLastLoadedUrl().contains("/moregames/an/an_moregames_v2.php?src="));
        offline(games);
        host.back();
        assertFalse(MoreGamesPanel.isVisible());

        IGT_GameActivity.settings.setBoolean("VideoPlayed", true, true);
        IGT_GameActivity.settings.setBoolean("mapmovehint", false, true);
        IGT_GameActivity.settings.setNameInString("playerName", "Tester", true);
        host.tap((Sprite) field(GameScreen.class, null, "playButton"));
        // The world's ready, hintShown and phase fields are set directly before 200 frames run,
        // and only then is the settings button tapped.
        host.activity.introController.world.ready = false;
        host.activity.introController.world.hintShown = false;
        host.activity.introController.world.phase = 1;
        host.frames(200);
        host.tap(GameMenu.settingsButton);
        host.frames(150);
        host.tap(GameMenu.privacyButton);
        assertTrue(PrivacyPolicyView.visible);
        // The policy page lives inside the engine's overlay view, so the tree search is needed to
        // reach it.
        WebView policy = web(host.activity.introController.engine.overlay);
        assertTrue(shadowOf(policy).getLastLoadedUrl().endsWith("/fb/app_privacy_policy_noscores.html"));
        offline(policy);
        host.back();
        assertFalse(PrivacyPolicyView.visible);
    }
}
