/*
 * Static facade the game calls for ads: initAds builds the interstitial singleton, which also
 * starts the ads SDK and hands the rewarded ad unit id to RewardedAdManager, while initRewardedAds
 * sets up the reward cooldown. The other methods forward to those two classes. initAds has to run
 * first, because the interstitial calls silently do nothing while no instance exists.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdManager {
    public static boolean isTestMode() {
        return false;
    }

    public static void setAdsDisabled(boolean removeAds) {
        // Flips the shared flag that loadAdIfEnabled and showAdIfReady check, so passing true
        // stops both loading and showing.
        InterstitialManager.adsEnabled = !removeAds;
    }

    public static void loadInterstitial(Context context) {
        if (InterstitialManager.getInstance() != null)
            InterstitialManager.getInstance().loadAdIfEnabled(context);
    }

    public static void showInterstitialIfReady(Context context) {
        if (InterstitialManager.getInstance() != null)
            InterstitialManager.getInstance().showAdIfReady(context);
    }
    //in minutes
    public static void setAdIntervalMinutes(int ads_interval_minutes) {
        InterstitialManager.applyAdInterval(ads_interval_minutes);
    }

    public static boolean isNetworkConnected(Context context) {
        // A network that is still connecting counts as connected here.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;}
        else
            return ni.isConnectedOrConnecting();
    }

    public static void initRewardedAds(Activity mainActivity, int rewardIntervalInMinutes) {
        RewardedAdManager.init(mainActivity, rewardIntervalInMinutes);
    }
    public static void setRewardIntervalMinutes(int minutes) {
        RewardedAdManager.setRewardIntervalMinutes(minutes);
    }
    public static void initAds(Context context, String interstitialAdUnitId, String rewardAdUnitId) {
        InterstitialManager.init(context, interstitialAdUnitId, rewardAdUnitId);
    }
}
