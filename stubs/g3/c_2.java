// Stand-in for AdMob's RewardedAdLoadCallback (outside library, renamed g3.c_2).
package g3;

import p2.l_2;

public abstract class c_2 {
    public void onAdLoaded(b_2 ad) {
    }

    public void onAdFailedToLoad(l_2 error) {
    }
}
