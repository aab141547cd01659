// Stand-in for AdMob's com.google.android.gms.ads.rewarded.RewardItem (outside library; formerly g3.a_2).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
