// Stand-in for AndroidX Core's WindowInsetsCompat and its Type (outside library, renamed androidx.core.view.j0_2 and j0_2.m_2).
package androidx.core.view;

import android.view.WindowInsets;

public class j0_2 {

    public static class m_2 {
        /** navigationBars */
        public static int c() {
            return WindowInsets.Type.navigationBars();
        }

        /** statusBars */
        public static int d() {
            return WindowInsets.Type.statusBars();
        }
    }
}
