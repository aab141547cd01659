/*
 * Boots the game through its loading screen, checks that loading has finished and that the
 * renderer reports screen state 1, then replays the steps given in the system property steps,
 * which defaults to an empty string.
 */
package com.ralrozo.swipedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start: launch, loading screen, main menu. Also the README's start command (-Dsteps=...). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class StartGameTest {

    @Test
    public void bootsThroughLoadingToTheMainMenu() throws Exception {
        GameHost host = GameHost.boot();
        System.out.println(host.describe());
        assertTrue(LoadingScreen.loadingFinished);
        assertEquals(1, GameRenderer.getScreenState());
        host.run(System.getProperty("steps", ""));
    }
}
