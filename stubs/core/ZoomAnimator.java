// Stand-in for Play Core's internal logger (outside library, renamed core.ZoomAnimator; not the game's zoom animators of the same name in other packages).
package core;

import android.util.Log;

public class ZoomAnimator {
    private final String tag;

    public ZoomAnimator(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        Log.d(tag, message);
    }
}
