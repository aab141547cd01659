// Stand-in for AndroidX Core's androidx.core.view.ViewCompat (outside library; formerly androidx.core.view.z_2).
package androidx.core.view;

import android.view.View;
import android.view.WindowInsetsController;

public class ViewCompat {

    /** Null while the view has no controller. */
    public static WindowInsetsControllerCompat getWindowInsetsController(View view) {
        WindowInsetsController controller = view.getWindowInsetsController();
        return controller == null ? null : new WindowInsetsControllerCompat(controller);
    }
}
