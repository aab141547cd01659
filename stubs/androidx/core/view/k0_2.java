// Stand-in for AndroidX Core's WindowInsetsControllerCompat (outside library, renamed androidx.core.view.k0_2): hands on to android.view.WindowInsetsController.
package androidx.core.view;

import android.view.WindowInsetsController;

public class k0_2 {
    private final WindowInsetsController controller;

    k0_2(WindowInsetsController controller) {
        this.controller = controller;
    }

    /** hide */
    public void a(int types) {
        controller.hide(types);
    }

    /** setSystemBarsBehavior */
    public void d(int behavior) {
        controller.setSystemBarsBehavior(behavior);
    }
}
