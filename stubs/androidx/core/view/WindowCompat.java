// Stand-in for AndroidX Core's androidx.core.view.WindowCompat (outside library; formerly androidx.core.view.i0_2); used from API 30 on.
package androidx.core.view;

import android.view.View;
import android.view.Window;

public class WindowCompat {

    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }

    public static WindowInsetsControllerCompat getInsetsController(Window window, View view) {
        return new WindowInsetsControllerCompat(window.getInsetsController());
    }
}
