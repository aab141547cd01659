/*
 * Drives the booted game to the map and checks that background music is loaded and playing there,
 * then opens settings and checks that the tap's button sound was played through SoundPlayer's
 * SoundPool. Tapping the music button turns the setting and the music off; a second tap turns both
 * back on, with LevelTracker still naming a level that starts with M-.
 */
package com.ralrozo.an.gllibrary.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import app.achievements.LuckyWheelTest;
import app.coin.LevelTracker;
import app.coin.SoundPlayer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import game.sprite.GameMenu;
import game.sprite.Sprite;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map tracks play, the settings' music button fades them out and back in; taps play the button sound. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class MusicTest {
    static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void musicFollowsTheSettingAndTapsSound() throws Exception {
        // These remote config properties are set before boot; with the story video and the map
        // tour off, the map opens straight from the menu.
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot().frames(30);
        LuckyWheelTest.toMap(host);
        host.frames(30);
        assertTrue(BackgroundMusic.isReady());
        assertTrue(BackgroundMusic.isPlaying());
        assertTrue(LevelTracker.levelName.startsWith("M-"));
        LuckyWheelTest.tap(host, GameMenu.settingsButton);
        host.frames(150);
        // pool is a private static field, read with a null instance; the shadow records which
        // sound resources were played.
        SoundPool pool = (SoundPool) field(SoundPlayer.class, null, "pool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.button_sud));

        // menu is a static field of GameScreen, and the music button is read from that menu
        // instance.
        Sprite music = (Sprite) field(GameMenu.class, field(GameScreen.class, null, "menu"), "musicButton");
        LuckyWheelTest.tap(host, music);
        // 30 frames let the fade finish before the setting and the player are checked.
        host.frames(30);
        assertFalse(GameScreen.isMusicEnabled());
        assertFalse(BackgroundMusic.isPlaying());

        LuckyWheelTest.tap(host, music);
        host.frames(30);
        assertTrue(GameScreen.isMusicEnabled());
        assertTrue(BackgroundMusic.isPlaying());
        assertTrue(LevelTracker.levelName.startsWith("M-"));
    }
}
