// Stand-in for AndroidX Core's WindowCompat (outside library, renamed androidx.core.view.i0_2); used from API 30 on.
package androidx.core.view;

import android.view.View;
import android.view.Window;

public class i0_2 {

    /** setDecorFitsSystemWindows */
    public static void b(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }

    /** getInsetsController */
    public static k0_2 a(Window window, View view) {
        return new k0_2(window.getInsetsController());
    }
}
