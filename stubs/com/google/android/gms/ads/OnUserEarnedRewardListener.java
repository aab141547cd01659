// Stand-in for AdMob's com.google.android.gms.ads.OnUserEarnedRewardListener (outside library; formerly p2.s_2).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
