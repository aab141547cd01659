// Stand-in for AdMob's MobileAds (outside library, renamed p2.o_2): initialisation completes at once (reported on the main looper).
package p2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class o_2 {

    /** initialize */
    public static void a(Context context, u2.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new u2.b_2()));
    }

    /** setRequestConfiguration */
    public static void b(t_2 configuration) {
    }
}
