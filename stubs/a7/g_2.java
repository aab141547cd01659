// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (outside library, renamed a7.g_2): a pending link is the launch intent's data; short links need the server, so building one fails (on the main looper).
package a7;

import android.content.Intent;
import android.net.Uri;

public class g_2 {
    private static final g_2 instance = new g_2();

    /** getInstance */
    public static g_2 c() {
        return instance;
    }

    /** getDynamicLink: null when the intent carries no link. */
    public g5.g_2<h_2> b(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        g5.g_2<h_2> task = new g5.g_2<>();
        task.complete(link == null ? null : new h_2(link), null);
        return task;
    }

    /** createDynamicLink */
    public c_2 a() {
        return new c_2();
    }
}
