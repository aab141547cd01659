package resids;

import android.app.Activity;
import android.view.Window;

/** Prepares the activity's window before any view exists: the game draws full screen, with no title bar. */
public class ResourceHelper {
    public static void init(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
