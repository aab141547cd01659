// Stand-in for AndroidX Core's androidx.core.view.WindowInsetsCompat and its Type (outside library; formerly androidx.core.view.j0_2 and j0_2.m_2).
package androidx.core.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {

    public static class Type {
        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }

        public static int statusBars() {
            return WindowInsets.Type.statusBars();
        }
    }
}
