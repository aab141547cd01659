// Stand-in for AdMob's InterstitialAd (outside library, renamed z2.a_2): loads at once; showing reports shown, impression and dismissed on the main looper.
package z2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import p2.f_2;
import p2.k_2;

public class a_2 {
    private k_2 callback = new k_2();

    /** load */
    public static void a(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new a_2()));
    }

    /** setFullScreenContentCallback */
    public void b(k_2 callback) {
        this.callback = callback;
    }

    /** show */
    public void d(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
