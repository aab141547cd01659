// Stand-in for AndroidX Core's androidx.core.view.WindowInsetsControllerCompat (outside library; formerly androidx.core.view.k0_2): hands on to android.view.WindowInsetsController.
package androidx.core.view;

import android.view.WindowInsetsController;

public class WindowInsetsControllerCompat {
    private final WindowInsetsController controller;

    WindowInsetsControllerCompat(WindowInsetsController controller) {
        this.controller = controller;
    }

    public void hide(int types) {
        controller.hide(types);
    }

    public void setSystemBarsBehavior(int behavior) {
        controller.setSystemBarsBehavior(behavior);
    }
}
