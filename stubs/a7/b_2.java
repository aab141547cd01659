// Stand-in for Firebase Dynamic Links' AndroidParameters and its Builder (outside library, renamed a7.b_2).
package a7;

import android.net.Uri;

public class b_2 {

    public static class a_2 {
        public a_2(String packageName) {
        }

        /** setFallbackUrl */
        public a_2 b(Uri fallback) {
            return this;
        }

        /** build */
        public b_2 a() {
            return new b_2();
        }
    }
}
