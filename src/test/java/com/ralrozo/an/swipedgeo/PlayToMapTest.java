/*
 * Boots to the main menu, taps Play at the logical point (160, 230) and, after 60 frames, checks
 * that GameRenderer and GameScreen both report state 1 and that background music is playing.
 */
package com.ralrozo.an.swipedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrozo.an.gllibrary.music.BackgroundMusic;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From the main menu, Play opens the world map (story video and map tour turned off), and its music plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class PlayToMapTest {
    @Test
    public void playOpensTheMap() throws Exception {
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot();
        // State 0 is the main menu before Play is tapped.
        assertEquals(0, GameScreen.getScreenState());
        // 60 frames give the move to the map time to complete before the states are read.
        host.tap(160, 230).frames(60);
        assertEquals(1, GameRenderer.getScreenState());
        assertEquals(1, GameScreen.getScreenState());
        assertTrue(BackgroundMusic.isPlaying());
    }
}
