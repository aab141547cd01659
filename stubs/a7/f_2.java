// Stand-in for Firebase Dynamic Links' SocialMetaTagParameters and its Builder (outside library, renamed a7.f_2).
package a7;

import android.net.Uri;

public class f_2 {

    public static class a_2 {
        /** setTitle */
        public a_2 c(String title) {
            return this;
        }

        /** setImageUrl */
        public a_2 b(Uri image) {
            return this;
        }

        /** build */
        public f_2 a() {
            return new f_2();
        }
    }
}
