/*
 * Walks one long scenario over the main menu in logical coordinates: the privacy prompt and its
 * policy page, the leaderboard, more-games, shop and achievements buttons, then both answers of
 * the exit dialog and the friends button. Each step starts from the state the one before left, so
 * the taps must stay in this order; the back key closes what the previous tap opened.
 */
package com.ralrozo.an.swipedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.achievements.SceneManager;
import app.alert.PrivacyPolicyView;
import app.coin.FriendsScreen;
import app.coin.Haptics;
import app.hud.MoreGamesPanel;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu's privacy prompt, buttons and exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class MainMenuTest {
    @Test
    public void privacyPromptButtonsAndExitDialog() throws Exception {
        // The prompt is forced on so the first screen is the privacy prompt, and enable_gps is on
        // because the leaderboard step expects an activity started for result.
        System.setProperty("remoteconfig.firstopen_privacypolicy", "true");
        System.setProperty("remoteconfig.enable_gps", "true");
        GameHost host = GameHost.boot();
        assertTrue(GameRenderer.needsPrivacyPrompt);
        // 40 frames let the prompt slide in before its buttons are tapped.
        host.frames(40).tap(110, 275);                      // privacy policy button
        assertTrue(PrivacyPolicyView.visible);
        host.back().tap(209, 275);                          // OK
        assertFalse(GameRenderer.needsPrivacyPrompt);

        host.tap(100, 300);                                 // leaderboard: Play Games screen 9004
        // Robolectric records the started activity instead of launching it, so its request code
        // can be checked.
        assertEquals(9004, shadowOf(host.activity).getNextStartedActivityForResult().requestCode);
        host.tap(160, 300);                                 // more games
        assertTrue(MoreGamesPanel.isVisible());
        host.back().tap(233, 233);                          // shop
        assertTrue(Haptics.isDialogOpen());
        host.back().frames(40).tap(220, 300).frames(80);    // achievements
        assertEquals(16, SceneManager.getScreenId());
        host.tap(256, 104).frames(150);                     // its close button
        assertEquals(0, SceneManager.getScreenId());

        host.back().frames(40).tap(209, 275).frames(40);    // exit dialog: No
        assertFalse(GameRenderer.showExitDialog);
        // Under Robolectric finishing does not tear the activity down, so the menu still takes the
        // friends tap afterwards.
        host.back().frames(40).tap(110, 275);               // exit dialog: Yes finishes the activity
        assertTrue(host.activity.isFinishing());
        host.frames(40).tap(87, 233);                       // connect friends
        assertTrue(FriendsScreen.friendsPanelShown);
    }
}
