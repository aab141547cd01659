/*
 * Opens the map's settings menu as a returning player and checks that each control changes and
 * stores its setting. The controls are the sound, music and notification toggles, the nickname and
 * feedback dialogs, and the privacy view. Side effects are checked where they land. queued reads
 * the tags of the work requests held by WorkManager to see which notifications are scheduled, and
 * sent polls the test server's received text for what the game posted.
 */
package app.alerts;

import static com.ralrozo.swipedgeo.GameHost.field;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;
import app.alert.PrivacyPolicyView;
import app.hud.HudScreen;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import game.sprite.GameMenu;
import game.sprite.Sprite;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings menu on the map: sound, music, notifications, nickname, feedback, privacy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class SettingsTest {
    static boolean queued(String tag) throws Exception {
        // Reads the private queued list by reflection and matches the tag against each request's
        // tag set; returns false when no request carries it.
        for (Object r : (List<?>) field(androidx.work.WorkManager.class, androidx.work.WorkManager.getInstance(GameHolder.getContext()), "queued"))
            if (((java.util.Set<?>) field(androidx.work.WorkRequest.class, r, "tags")).contains(tag)) return true;
        return false;
    }

    static boolean sent(String text) throws Exception {
        // Waits up to 300 × 10 ms for the text to reach the server, then checks once more so that
        // a late arrival still counts.
        for (int i = 0; i < 300 && !GameHost.server.received.toString().contains(text); i++) Thread.sleep(10);
        return GameHost.server.received.toString().contains(text);
    }

    @Test
    public void settingsMenuChangesAndSavesEachSetting() throws Exception {
        GameHost host = GameHost.boot().frames(40);
        // a returning player: the intro video and map tour are done
        IGT_GameActivity.settings.setBoolean("VideoPlayed", true, true);
        IGT_GameActivity.settings.setBoolean("mapmovehint", false, true);
        IGT_GameActivity.settings.setNameInString("playerName", "Tester", true);
        host.tap((Sprite) field(GameScreen.class, null, "playButton"));
        // Resets the intro's tour state after the Play tap so that no hint or tour runs over the
        // map.
        host.activity.introController.world.ready = false;
        host.activity.introController.world.hintShown = false;
        host.activity.introController.world.phase = 1;
        host.frames(200);
        assertEquals(1, GameScreen.getScreenState());

        host.tap(GameMenu.settingsButton);
        host.frames(150);
        assertTrue(GameMenu.menuOpen);
        Object menu = field(GameScreen.class, null, "menu");
        // One tap each switches all three off; with notifications off, game_notification_3 must
        // not be queued.
        for (String b : new String[]{"soundButton", "musicButton", "notificationButton"}) host.tap((Sprite) field(GameMenu.class, menu, b));
        assertFalse(GameScreen.isSoundEnabled() || GameScreen.isMusicEnabled() || GameScreen.isNotificationEnabled());
        assertFalse(queued("game_notification_3"));
        // A second tap turns notifications back on and must queue game_notification_14.
        host.tap((Sprite) field(GameMenu.class, menu, "notificationButton"));
        assertTrue(GameScreen.isNotificationEnabled() && queued("game_notification_14"));

        host.tap(GameMenu.nameChangeButton);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.ld_text_input)).setText("Ann");
        d.findViewById(R.id.ld_btn_confirm).performClick();
        assertEquals("Ann", IGT_GameActivity.settings.getNameInString("playerName", "Player", false));
        // The new name is both saved locally and posted to the server as name=Ann.
        assertTrue(sent("name=Ann"));

        host.tap(HudScreen.feedbackButton);
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editTextMessage)).setText("Nice maps");
        ((TextView) d.findViewById(R.id.editTextFrom)).setText("ann@mail.example");
        d.findViewById(R.id.ld_btn_send).performClick();
        // The feedback post carries the message along with the app version.
        assertTrue(sent("fdbk=Nice maps") && sent("versn=1.0"));

        host.tap(GameMenu.privacyButton);
        assertTrue(PrivacyPolicyView.visible);
    }
}
