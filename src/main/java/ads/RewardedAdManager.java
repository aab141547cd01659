/*
 * Loads and shows rewarded video ads and enforces a cooldown between watched videos. init sets the
 * interval and opens the preferences file that stores when the last video was dismissed.
 * loadRewardAd fetches an ad once the interstitial side reports the SDK initialized, and its
 * callbacks track readiness, the earned flag and retries. show plays a loaded ad or starts a load;
 * the reward callback sets rewardGranted, and dismissal reports that flag to the listener, records
 * the watch time and loads the next ad. isRewardDue and getTimeLeftText compare that stored time
 * against intervalSecs.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralrozo.swipedgeo.IGT_GameActivity;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAdManager {
    /**
     * The single listener told about earned rewards and dismissals; while it is null, no one is
     * told.
     */
    private static RewardListener callback = null;
    private static int intervalMinutes;
    private static int intervalSecs;
    /**
     * True from a successful load until the ad is dismissed or fails to show; isLoaded reports it.
     */
    private static boolean rewardReady = false;
    private static long lastLoadFailTime;
    public static boolean rewardEnabled;
    public static String rewardAdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static int retryCount = 0;
    /**
     * Set by handleReward while the ad plays and reported on dismissal, then cleared.
     */
    private static boolean rewardGranted = false;
    private static RewardedAd rewardedAd;

    //stores the time the last reward video was watched
    private static SharedPreferences prefs;
    protected static SharedPreferences.Editor prefsEditor;
    protected static String lastWatchedKey = "lastVideoWatchedTimePrefKey";

    /**
     * Changes only the in-memory interval; nothing is written to preferences.
     */
    protected static void setRewardIntervalMinutes(int minutes) {
        intervalSecs = minutes * 60;
        intervalMinutes = minutes;
    }


    public interface RewardListener {
        void onRewardDismissed(boolean earned);
        void onRewardEarned(RewardItem item);
    }

    public static void show(Context context) {
        if (!InterstitialManager.sdkInitialized) {
            return;
        }
        showRewardAd(context);
    }
    public static void load(Context context) {
        loadRewardAd(context);
    }

    /**
     * Needs init first, because prefs is read here. With no stored watch time, the default makes
     * the elapsed time equal intervalSecs, so the result is 0m 0s. For example, intervalSecs of
     * 300 and a watch 70 seconds ago leave 230 seconds, shown as 3m 50s. A negative remainder is
     * clamped to zero.
     */
    public static String getTimeLeftText() {
        long timeDifferenceInSecs =
                (System.currentTimeMillis() -
                        prefs.getLong(lastWatchedKey, System.currentTimeMillis() - intervalSecs * 1000L))
                        / 1000;

        long timeLeft = intervalSecs - timeDifferenceInSecs;
        timeLeft = timeLeft < 0 ? 0 : timeLeft;

        int mins = (int) (timeLeft / 60);
        int secs = (int) (timeLeft % 60);
        return mins + "m " + secs + "s";
    }


    /**
     * False until an ad has loaded. Otherwise it compares the milliseconds since the last stored
     * watch with intervalSecs in milliseconds; a missing watch time counts as exactly one interval
     * ago, so the reward is due.
     */
    public static boolean isRewardDue() {
        return isLoaded() && System.currentTimeMillis() - prefs.getLong(lastWatchedKey, System.currentTimeMillis() - intervalSecs * 1000L) >= (intervalSecs * 1000L - 3);
    }

    /**
     * Seeds the interval from minutes; loadIntervalFromPrefs may then replace intervalSecs with a
     * stored value times 60, and intervalMinutes keeps the passed value as the fallback for that
     * read.
     */
    protected static void init(Context context, int minutes) {
        intervalSecs = minutes * 60;
        intervalMinutes = minutes;
        prefs = context.getSharedPreferences("lastVideoWatchdTimePref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        rewardEnabled = true;
        retryCount = 0;
        loadIntervalFromPrefs();
    }

    public static boolean isLoaded() {
        return rewardReady;
    }

    /**
     * Runs from the reward callback passed to show; the flag it sets is what the dismissal handler
     * later reports as earned.
     */
    private static void handleReward(RewardItem item) {
        rewardGranted = true;
        if (callback != null) {
            callback.onRewardEarned(item);
        }

    }

    private static void loadRewardAd(Context context) {
        if (!InterstitialManager.sdkInitialized) {
            return;
        }
        // Loads are skipped for 60 seconds after a failure. Before any failure, lastLoadFailTime
        // is 0 and the check passes.
        if (System.currentTimeMillis() - lastLoadFailTime > 60 * 1000) {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            RewardedAd.load(context, rewardAdUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd vAd) {
                    rewardGranted = false;
                    rewardedAd = vAd;
                    Log.d("Ads Reward", "onRewardAdLoaded");
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("Ads Reward", "RewardAd was dismissed");
                            if (callback != null) {
                                // The listener gets rewardGranted before the flag is cleared at
                                // the end of this handler.
                                callback.onRewardDismissed(rewardGranted);
                            }
                            loadRewardAd(context);
                            retryCount = 0;
                            rewardReady = false;
                            // Storing the dismissal time starts the cooldown that isRewardDue and
                            // getTimeLeftText read.
                            prefsEditor.putLong(lastWatchedKey, System.currentTimeMillis());
                            prefsEditor.apply();
                            rewardGranted = false;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("Ads Reward", "RewardAd failed to show");
                            rewardReady = false;
                            rewardGranted = false;

                            // Allows up to 3 reloads after failures to show, and the count resets
                            // only on dismissal. The network check uses the InterstitialManager
                            // instance, so that instance must already exist here.
                            if (retryCount < 3 && InterstitialManager.getInstance().isNetworkAvailable(context)) {
                                retryCount++;
                                loadRewardAd(context);
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // The reference is cleared so the ad is not shown a second time.
                            Log.d("Ads Reward", "RewardAd Shown");
                            rewardedAd = null;

                            // intervalSecs is re-read from preferences each time an ad is shown,
                            // falling back to intervalMinutes, and the stored number is multiplied
                            // by 60.
                            int prefTimeInterval = prefs.getInt("timeIntervalInSecsPrefKey", intervalMinutes);
                            intervalSecs = prefTimeInterval * 60;
                        }
                    });
                    rewardReady = true;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Starts the one-minute back-off that is checked at the top of loadRewardAd.
                    lastLoadFailTime = System.currentTimeMillis();
                    // Handle the error.
                    rewardGranted = false;
                    rewardedAd = null;
                    IGT_GameActivity.logRewardError(loadAdError.getMessage());
                    ResponseInfo error = loadAdError.getResponseInfo();
                    Log.d("Ads Reward", loadAdError.getMessage());
                    Log.d("Ads Reward", error.toString());
                }
            });
        }
    }

    private static void loadIntervalFromPrefs() {
        int prefTimeInterval = prefs.getInt("timeIntervalInSecsPrefKey", intervalMinutes);
        intervalSecs = prefTimeInterval * 60;
    }

    public static void setCallback(RewardListener listener) {
        callback = listener;
    }

    private static void showRewardAd(Context ctx) {
        if (!InterstitialManager.sdkInitialized) {
            return;
        }
        // ctx must be an Activity for show. With no ad held, a load starts instead and nothing is
        // shown on this call.
        if (rewardedAd != null) {
            // Handle the reward.
            rewardedAd.show((Activity) ctx, rewardItem -> handleReward(rewardItem));
        } else {
            rewardGranted = false;
            loadRewardAd(ctx);
        }
    }
}
