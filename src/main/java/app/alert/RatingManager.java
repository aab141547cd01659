/*
 * Owns the rating prompt flow and a general alert dialog, and draws each one whose static flag is
 * set.
 */
package app.alert;

import android.content.Context;

import com.ralrozo.swipedgeo.IGT_GameActivity;

public class RatingManager {

    public static boolean ratingEnabled = false;
    public static RateItScreen ratingFlow = null;
    private final AlertScreen dialog;

    public RatingManager(Context contxt) {

        ratingFlow = new RateItScreen();
        this.dialog = new AlertScreen(contxt);

        // The alert starts out showing on any launch where the settings do not report a new
        // install.
        if (!IGT_GameActivity.settings.getisNewlyInstalled()) {
            AlertScreen.showAlert = true;
        }

        RatingManager.ratingEnabled = true;

        initState();
    }

    private void initState() {
        ratingFlow.init();
    }

    public void update() {
        if (RateItScreen.showRatePrompt) {
            ratingFlow.update();
        }
        // Both can draw in the same frame, and the alert is drawn after the prompt.
        if (AlertScreen.showAlert) {
            dialog.draw();
        }

    }

    public void onTouch(float x, float y, int touchCode) {
        // Touches go to one receiver only, and the rate prompt takes precedence over the alert.
        if (RateItScreen.showRatePrompt) {
            ratingFlow.onTouch(x, y, touchCode);
        } else if (AlertScreen.showAlert) {
            dialog.handleTouch(x, y, touchCode);
        }
    }
}
