/*
 * Loads and shows full-screen interstitial ads with a minimum spacing between them. init creates
 * the single instance, which starts SDK initialization asynchronously; loading and showing are
 * skipped until that callback sets sdkInitialized. showAdIfReady either shows the ad held in
 * loadedInterstitial, once nextAdTimeSecs has passed, or asks for a load. loadAd gates requests on
 * a first-ad delay and a one-minute back-off after failures, and the dismissal callback loads the
 * next ad. The spacing in minutes comes from AdInterval, and all of this state is kept in static
 * fields shared by every caller.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralrozo.swipedgeo.IGT_GameActivity;

import java.util.Arrays;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import com.google.android.gms.ads.initialization.InitializationStatus;

public class InterstitialManager extends AdInterval {

    static com.google.android.gms.ads.interstitial.InterstitialAd loadedInterstitial;
    //used to keep at least 60 seconds between a load failure and the next load
    static long lastFailedLoadTime;
    /**
     * Set at construction and compared in showAdIfReady; it only moves again when the clock is
     * found to read earlier than it.
     */
    public static long lastCheckSecs = System.currentTimeMillis() / 1000;
    public static boolean adsEnabled = true; //false once the ads are removed
    private final String adUnitId;
    /**
     * Incremented once for each request loadAd sends, whatever the outcome.
     */
    public int loadAttempts = 0;
    public static InterstitialManager instance = null;
    //time (in seconds) at which the next ad may be shown
    public static long nextAdTimeSecs = System.currentTimeMillis() / 1000;
    public static boolean sdkInitialized = false;

    /**
     * Passes the rewarded unit id to RewardedAdManager and then starts SDK initialization. The
     * lambda runs later, so sdkInitialized stays false for a while after construction. The request
     * configuration marks the listed device ids as test devices for all later requests.
     */
    private InterstitialManager(Context context, String interstitialAdUnitId, String rewardAdUnitId) {
         adUnitId = interstitialAdUnitId;
        RewardedAdManager.rewardAdUnitId = rewardAdUnitId;

        MobileAds.initialize(context, status -> onSdkInitialized(status));
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(
                        "8397ADD719915682004E34C6F837EDB4", "CF3AEBBB79DF9788D0DC08925A69F24C",
                        "836F4C78885EC5E7C67A220C6CF7C1BC", "D6D65928C74AA65631D75DA1A3BAC84F",
                        "CDD838DC616712B3DC0BB915BF24E2A6", "324A9946373CA3AAAECE63B5AF17B6ED"))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        lastCheckSecs = System.currentTimeMillis() / 1000;
        System.out.println("thiint updating value from pref");
    }

    private static long secsFromNow(int secs) {
        return System.currentTimeMillis() / 1000 + secs;
    }

    /**
     * Each call replaces the instance and starts initialization again.
     */
    public static void init(Context context, String interstitialAdUnitId, String rewardAdUnitId) {
        instance = new InterstitialManager(context, interstitialAdUnitId, rewardAdUnitId);
    }

    public static InterstitialManager getInstance() {
        return instance;
    }

    private static void onSdkInitialized(InitializationStatus initializationStatus) {
        Log.d("Ads", "Ads Initialization " + initializationStatus.getAdapterStatusMap());
        sdkInitialized = true;
    }

    /**
     * setIntervalMinutes raises values under 2 to 2 and ignores 60 or more, but the next ad is
     * still set 30 seconds ahead in every case. For example, applyAdInterval(1) gives a 2-minute
     * spacing and a first ad no earlier than 30 seconds from now.
     */
    public static void applyAdInterval(int minutes) {
        setIntervalMinutes(minutes);
        nextAdTimeSecs = secsFromNow(30);
        Log.d("Ads", "timeToShowNextAdInSecs1 = " + nextAdTimeSecs);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnectedOrConnecting();
    }


    /**
     * The ad is due once the current second reaches nextAdTimeSecs.
     */
    protected boolean isNextAdDue() {
        return nextAdTimeSecs - System.currentTimeMillis() / 1000 <= 0;
    }
    public void loadAd(Context context) {
        // There are two gates: at least 3 minutes since the stored firstAdTime setting, and more
        // than 60 seconds since the last failed load. If either fails, the method returns without
        // sending a request.
        if (System.currentTimeMillis()
                - IGT_GameActivity.settings.getLong("firstAdTime", 0, true) > 3 * 60 * 1000)//wait 3 mins to first load
            if (System.currentTimeMillis() - lastFailedLoadTime > 60 * 1000) {
                try {
                    loadAttempts++;
                    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                    com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnitId, adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                            // loadedInterstitial stays null until an ad is loaded.
                            loadedInterstitial = interstitialAd;
                            Log.d("Ads", "onAdLoaded");
                            loadedInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    // The reference is cleared so the ad is not shown a second time.
                                    loadedInterstitial = null;
                                    // Requests the next ad right after dismissal, through the same
                                    // gates, so that a new one can be ready by the next
                                    // showAdIfReady.
                                    loadAd(context);

                                    Log.d("Ads", "The ad Dismissed");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    // The reference is cleared so the ad is not shown a second time.
                                    loadedInterstitial = null;
                                    Log.d("Ads", "The ad failed to show");
                                }


                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d("Ads", "The ad Impression registered");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d("Ads", "The ad Shown");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.d("Ads", loadAdError.getMessage());
                            IGT_GameActivity.logIntsError(loadAdError.getMessage());
                            // Starts the one-minute back-off that is checked before each load.
                            lastFailedLoadTime = System.currentTimeMillis();
                            Log.d("Ads", loadAdError.getResponseInfo().toString());
                            loadedInterstitial = null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }
    public void loadAdIfEnabled(Context context) {
        if (adsEnabled && sdkInitialized) loadAd(context);
        else Log.d("Ads", "Not Load Ad From Handler");
    }

    public void showAdIfReady(Context context) {
        // Nothing happens while ads are removed or while the SDK is still initializing.
        if (!adsEnabled || !sdkInitialized) {
            return;
        }

        // An ad is shown only when one has loaded; otherwise the else branch requests a load and
        // nothing appears on this call.
        if (loadedInterstitial != null) {
            // If the clock now reads earlier than lastCheckSecs, the spacing is reset so the ad
            // becomes due. With intervalMinutes at 3, nextAdTimeSecs becomes now minus 360
            // seconds.
            if (lastCheckSecs > System.currentTimeMillis() / 1000) {
                nextAdTimeSecs = System.currentTimeMillis() / 1000 - (intervalMinutes + 3) * 60;
                lastCheckSecs = System.currentTimeMillis() / 1000;
            }
            if(isNextAdDue()) {
                // context must be an Activity, because show takes one.
                loadedInterstitial.show((Activity) context);
                // The next ad can come no sooner than intervalMinutes later; 3 minutes gives now
                // plus 180 seconds.
                nextAdTimeSecs = secsFromNow(intervalMinutes * 60);
            }
        } else loadAdIfEnabled(context);

    }
}
