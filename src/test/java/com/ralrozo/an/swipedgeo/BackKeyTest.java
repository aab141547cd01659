package com.ralrozo.an.swipedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.achievements.SceneManager;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The back key closes what is open, leaves the map for the main menu, opens and closes the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class BackKeyTest {
    @Test
    public void backClosesWhatIsOpen() throws Exception {
        System.setProperty("remoteconfig.firstopen_privacypolicy", "true");
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot();
        host.back();                                        // ignored while the privacy prompt slides in
        assertTrue(GameRenderer.needsPrivacyPrompt);
        assertFalse(host.activity.isFinishing());
        host.frames(40).tap(209, 275);                      // OK

        host.tap(160, 230).frames(60);                      // Play: the map
        assertEquals(1, GameScreen.getScreenState());
        host.tap(290, 20).frames(40);                       // lucky wheel button
        assertEquals(15, SceneManager.getScreenId());
        host.back().frames(150);
        assertEquals(0, SceneManager.getScreenId());
        host.back().frames(40);                             // map -> main menu
        assertEquals(0, GameScreen.getScreenState());

        host.back().frames(40);                             // exit dialog opens
        assertTrue(GameRenderer.showExitDialog);
        host.back().frames(40);                             // and closes
        assertFalse(GameRenderer.showExitDialog);
        assertFalse(host.activity.isFinishing());

        GameRenderer.checkPrivacyPolicy();                  // as at the next start: the prompt again
        host.frames(40).back();                             // back once it is in declines: the game ends
        assertTrue(host.activity.isFinishing());
    }
}
