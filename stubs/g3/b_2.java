// Stand-in for AdMob's RewardedAd (outside library, renamed g3.b_2): loads at once; showing reports shown, impression, the reward and dismissed on the main looper.
package g3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import p2.f_2;
import p2.k_2;
import p2.s_2;

public class b_2 {
    private k_2 callback = new k_2();

    /** load */
    public static void a(Context context, String adUnitId, f_2 request, c_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new b_2()));
    }

    /** setFullScreenContentCallback */
    public void b(k_2 callback) {
        this.callback = callback;
    }

    /** show */
    public void c(Activity activity, s_2 rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            rewardListener.a(new a_2());
            callback.onAdDismissedFullScreenContent();
        });
    }
}
