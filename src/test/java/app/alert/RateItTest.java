/*
 * Walks the rating flow from the promo alert at start. A low rating leads to the feedback dialog,
 * whose send starts a mail chooser and posts the text to the test server. A top rating saves
 * rate_it_clicked and ends on the thanks panel, which opens the store page. rate drives each round
 * and must finish before the dialogs and intents are inspected.
 */
package app.alert;

import static com.ralrozo.swipedgeo.GameHost.field;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.ralrozo.swipedgeo.*;
import game.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The promo alert at start, the rate-it prompt, the feedback it leads to, the store follow-up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class RateItTest {
    /** Taps a star, waits out its one-second pause, then slides the prompt out on a GL-like thread. */
    static void rate(GameHost h, int stars) throws Exception {
        RateItScreen.resetRatePrompt();
        h.frames(60);
        // Stars are counted from 1, so 2 stars taps index 1 of the private star sprites.
        h.tap(((Sprite[]) field(RateItScreen.class, RatingManager.ratingFlow, "starImageView"))[stars - 1]);
        // Sleeping 1.2 s outlasts the one-second pause, so the prompt is ready to slide out.
        Thread.sleep(1200);
        Thread gl = new Thread(() -> { for (int i = 0; i < 500 && RateItScreen.rateItAlertShowing; i++) {
            // Each step sets the previous frame 16 ms back, so update sees one normal frame per
            // call; the loop ends once the alert stops showing or after 500 calls.
            GameRenderer.previousFrameTime = GameRenderer.currentFrameTime - 16;
            RatingManager.ratingFlow.update();
        } });
        // Prints exceptions thrown on the helper thread, which join alone would not surface in the
        // test output.
        gl.setUncaughtExceptionHandler((t, e) -> e.printStackTrace(System.out));
        gl.start();
        gl.join();
        h.frames(5);
    }

    @Test
    public void ratingLeadsToFeedbackOrTheStore() throws Exception {
        // a returning player (not a fresh install): the promo alert opens at start
        RuntimeEnvironment.getApplication().getSharedPreferences("gameData", 0).edit().putString("Exist", "Old").commit();
        GameHost host = GameHost.boot().frames(40);
        assertTrue(AlertScreen.showAlert);

        rate(host, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editTextMessage)).setText("Too hard");
        d.findViewById(R.id.ld_btn_send).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser carries the mail intent as its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Rated 2 Stars"));
        // Polls for up to 300 × 10 ms, since the post reaches the server off the test thread.
        for (int i = 0; i < 300 && !GameHost.server.received.toString().contains("fdbk=Too hard"); i++) Thread.sleep(10);
        assertTrue(GameHost.server.received.toString().contains("fdbk=Too hard"));

        rate(host, 5);
        assertTrue(IGT_GameActivity.settings.getBoolean("rate_it_clicked", false, false));
        // no store app here: the thanks panel offers the store page
        assertTrue(RateItScreen.shouldShowThanks);
        host.frames(60);
        host.tap((Sprite) field(RateScreen.class, field(RateItScreen.class, RatingManager.ratingFlow, "rateScreen"), "rateButton"));
        host.frames(60);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.getData().toString().startsWith("market://details?id="));
    }
}
