// Stand-in for AdMob's com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback (outside library; formerly z2.b_2).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
