// Stand-in for AdMob's com.google.android.gms.ads.initialization.OnInitializationCompleteListener (outside library; formerly u2.c_2).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
