// Stand-in for AndroidX Core's ViewCompat (outside library, renamed androidx.core.view.z_2).
package androidx.core.view;

import android.view.View;
import android.view.WindowInsetsController;

public class z_2 {

    /** getWindowInsetsController: null while the view has no controller. */
    public static k0_2 P(View view) {
        WindowInsetsController controller = view.getWindowInsetsController();
        return controller == null ? null : new k0_2(controller);
    }
}
