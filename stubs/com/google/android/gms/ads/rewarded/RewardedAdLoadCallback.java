// Stand-in for AdMob's com.google.android.gms.ads.rewarded.RewardedAdLoadCallback (outside library; formerly g3.c_2).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
