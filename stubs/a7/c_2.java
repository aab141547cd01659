// Stand-in for Firebase Dynamic Links' DynamicLink.Builder (outside library, renamed a7.c_2): the short-link service is not reachable, so the build fails.
package a7;

import android.net.Uri;

import g5.g_2;

public class c_2 {
    /** setLink */
    public c_2 f(Uri link) {
        return this;
    }

    /** setDomainUriPrefix */
    public c_2 c(String prefix) {
        return this;
    }

    /** setAndroidParameters */
    public c_2 b(b_2 parameters) {
        return this;
    }

    /** setIosParameters */
    public c_2 e(e_2 parameters) {
        return this;
    }

    /** setGoogleAnalyticsParameters */
    public c_2 d(d_2 parameters) {
        return this;
    }

    /** setSocialMetaTagParameters */
    public c_2 g(f_2 parameters) {
        return this;
    }

    /** buildShortDynamicLink */
    public g_2<i_2> a(int suffix) {
        return g_2.failed("Dynamic link service not reachable");
    }
}
