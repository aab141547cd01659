/*
 * Plays the first-run path through a booted GameHost with the nickname prompt switched on. An
 * empty name is refused and a given one is saved, the story video plays over the map, and back
 * asks to skip it. After the skip, the map tour is jumped to its last stop. Waits are measured in
 * real time through frames(host, ms), and each stage is read from the intro's phase and the hud
 * scene's tour point.
 */
package app.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** First run: Play asks a nickname, plays the story video with captions, then tours the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class IntroTest {
    static GameHost frames(GameHost host, int ms) throws Exception {
        // Runs one frame about every 10 ms until ms milliseconds of real time pass, and returns
        // the host for chaining.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) host.frames(1);
        return host;
    }

    @Test
    public void nicknameVideoSkipAndMapTour() throws Exception {
        System.setProperty("remoteconfig.firstopen_nickname", "true");
        GameHost host = GameHost.boot();
        IntroScreen intro = host.activity.introController.world;
        host.frames(60).tap(160, 230);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ld_btn_confirm).performClick();
        assertTrue("an empty nickname is refused", d.isShowing());
        ((EditText) d.findViewById(R.id.ld_text_input)).setText("Tom");
        d.findViewById(R.id.ld_btn_confirm).performClick();
        assertFalse(d.isShowing());
        assertEquals("Tom", IGT_GameActivity.settings.getNameInString("playerName", "", false));

        // 2.5 s of frames bring the intro to phase 2, the playing video.
        frames(host, 2500);
        assertEquals(2, intro.phase);
        assertEquals("android.resource://com.ralrozo.swipedgeo/2131689507", shadowOf(host.activity.getVideoView()).getVideoURIString());
        assertTrue(host.activity.getVideoView().isPlaying());
        assertEquals("the map opens under the video", 1, GameScreen.getScreenState());
        host.back();
        Dialog skip = ShadowDialog.getLatestDialog();
        // Back during the video opens the skip dialog and moves the intro to phase 3.
        assertEquals(3, intro.phase);
        skip.findViewById(R.id.ld_btn_yes).performClick();
        assertTrue(IntroScreen.introDone);
        assertEquals(View.INVISIBLE, host.activity.getVideoView().getVisibility());

        // Waits up to 20 s, in 200 ms steps, for the tour to reach its second stop, where the skip
        // button appears.
        for (long end = System.currentTimeMillis() + 20000; GameRenderer.hudScene.point < 2 && System.currentTimeMillis() < end; ) frames(host, 200);
        assertTrue("the map tour runs", intro.ready && intro.phase == 1 && GameRenderer.hudScene.point >= 2);
        host.frames(50).tap(290, 450); // the skip button shows from point 2, zooming in for 800 ms
        assertEquals("the skip jumps to the last stop", 10, GameRenderer.hudScene.point);
        for (long end = System.currentTimeMillis() + 15000; intro.ready && System.currentTimeMillis() < end; ) frames(host, 200);
        assertFalse("the tour is skipped to its end", intro.ready);
        // The default passed is true, so false means the hint was stored as done.
        assertFalse(IGT_GameActivity.settings.getBoolean("mapmovehint", true, false));
    }
}
