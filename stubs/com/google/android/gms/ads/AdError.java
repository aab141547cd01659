// Stand-in for AdMob's com.google.android.gms.ads.AdError (outside library; formerly p2.a_2).
package com.google.android.gms.ads;

public class AdError {
}
