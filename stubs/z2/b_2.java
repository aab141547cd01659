// Stand-in for AdMob's InterstitialAdLoadCallback (outside library, renamed z2.b_2).
package z2;

import p2.l_2;

public abstract class b_2 {
    public void onAdLoaded(a_2 ad) {
    }

    public void onAdFailedToLoad(l_2 error) {
    }
}
