/*
 * Hosts the game inside one Activity: onCreate builds a full-screen window around the GL surface,
 * records total RAM and screen size, and creates the Session whose intro state later code reads
 * and changes. startGameInit runs initGameState on a worker thread, which seeds default
 * preferences, fetches Firebase Remote Config into the static GameFlags and first-open settings,
 * schedules or cancels WorkManager notifications, and then starts billing on the UI thread.
 * Purchases from BillingDataSource reach grantPurchase, which credits coins, lives and powers;
 * unlimited-life packs also start a server-time fetch whose result is posted back to
 * updateUnlimitedLife on the main thread. onBackPressed sends the back key through an ordered
 * chain of screen-state checks, and static helpers send Firebase Analytics events once
 * initServices has created the analytics instance.
 */
package com.ralrozo.swipedgeo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralrozo.an.billing.BillingDataSource;
import com.ralrozo.an.gllibrary.music.BackgroundMusic;
import com.talrolin.slib.IGT_Preference;

import app.achievements.Achievements;
import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.GiftGame;
import app.achievements.LuckyWheel;
import app.achievements.MapManager;
import app.achievements.MapLevels;
import app.achievements.SceneManager;

import app.alert.AlertScreen;
import app.alert.PrivacyPolicyView;
import app.alert.RateItScreen;

import app.alerts.BeeManager;
import app.alerts.IntroScreen;

import app.board.BoardLogic;
import app.board.BringMeDownLevels;
import app.board.CatchTheFlagMode;
import app.board.ReducingCandyMode;
import app.board.RevealItMode;
import app.board.SpiderGame;
import app.board.TargetSequence;

import app.zenvadex.ZenvaDexHelper;
import app.zenvadex.GameHelper;

import app.coin.CoinBoard;
import app.coin.FriendsScreen;
import app.coin.GameFlags;
import app.coin.Haptics;
import app.coin.Session;
import app.coin.SoundPlayer;
import app.coin.StateHolder;

import events.MessageEvent;

import app.hud.CloudBackup;
import app.hud.CloudRestore;
import app.hud.FriendDatabase;
import app.hud.InviteFriendsSync;
import app.hud.HudScreen;
import app.hud.MoreGamesPanel;

import app.selnovia.SelnoViaScreen;

import app.render.SpriteRenderer;

import resids.ResourceHelper;

import ads.AdManager;
import ads.RewardedAdManager;

import game.board.LevelPowerManager;
import game.board.LevelUpScreen;
import game.board.Slot;
import game.board.SplPowerManager;

import game.sprite.GameMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements GameHelper.CloudListener because initServices registers this activity with
 * setListener, so the helper's sign-in callbacks arrive in onSignedIn, onSignInRequested and
 * onSilentSignInRequested below.
 */
public class IGT_GameActivity extends Activity implements GameHelper.CloudListener {
    /**
     * Static preference stores shared by the static helpers in this class. They are not assigned
     * here, yet methods such as migrateTutorialFlags, showAdIfDue and applyPrivacyPolicy
     * dereference settings and progress without null checks, so they must be set before any of
     * those run.
     */
    public static IGT_Preference settings;
    public static IGT_Preference progress;
    public static IGT_Preference cloudSettings;
    /**
     * Created by initRemoteConfig; initGameState calls initRemoteConfig before fetchRemoteConfig,
     * and applyRemoteConfig reads it, so that order is required.
     */
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    /**
     * Milliseconds since the epoch, written by fetchServerTime on a worker thread and read by
     * refreshUnlimitedLife only after the handler has posted that call to the main thread, so the
     * write comes first.
     */
    private long lastServerTime;
    /**
     * Created in initServices only when GameFlags.enableUpdate is true, which is why onResume and
     * onActivityResult check it for null.
     */
    public static InAppUpdate inAppUpdate;
    //Define your new skus here.
    static final String[] inAppSkus = new String[]{
            "igt.500coins",
            "igt.1250coins",
            "igt.2000coins",
            "igt.5000coins",
            "igt.10000coins",
            "igt.20000coins",
            "igt.3dayslives",
            "igt.7dayslives",
            "igt.30dayslives",
            "igt.7daycombo",
            "igt.30dayscombo"
    };
    /**
     * Empty, so BillingDataSource is handed no subscription products.
     */
    static final String[] subscriptionSkus = new String[]{

    };
    /**
     * Holds the same eleven product ids as inAppSkus. Each id must also have a case in
     * grantPurchase and showPurchaseMessages; an id with no case there is granted nothing and
     * shows no message.
     */
    static final String[] consumableSkus = new String[]{
            "igt.500coins",
            "igt.1250coins",
            "igt.2000coins",
            "igt.5000coins",
            "igt.10000coins",
            "igt.20000coins",
            "igt.3dayslives",
            "igt.7dayslives",
            "igt.30dayslives",
            "igt.7daycombo",
            "igt.30dayscombo"
    };

    Context context;
    public static GameScreen gameState;
    public BillingDataSource billingSource;
    public Session introController;
    /**
     * Carries string resource ids for purchase toasts; observePurchases links it to the
     * consumed-purchase LiveData and showPurchaseMessages sends one id per product.
     */
    final MessageEvent<Integer> toastEvents = new MessageEvent<>();
    public static BackgroundMusic backgroundMusic;
    private GameHelper zenvaDexHelper;
    public static int screenWidth, screenHeight;
    /**
     * Set true in onCreate, onStart and onResume and false in onPause, onStop and onDestroy.
     */
    public static boolean activityVisible = false;
    private VideoView videoView;
    /**
     * Total device RAM in gigabytes, filled in by onCreate; it stays 1.0 when the memory query
     * throws. applyRemoteConfig compares it with the remote RAM limits for ads and GPS.
     */
    private float mem1 = 1.0F;
    public static boolean pendingFlag = false;
    public RelativeLayout rootLayout;
    /**
     * Stays null until initServices creates it; each log helper checks it, so events raised before
     * that are dropped.
     */
    private static FirebaseAnalytics analytics;
    public GameRenderer gameController;
    public GLSurface glSurface;
    /**
     * Set by restartGame when more than an hour has passed since the stored "mapFPS" time, and
     * cleared by logMapFps.
     */
    public static boolean mapFpsDue = false;
    public static String appVersion = "";
    /**
     * Taken from the "firstopen_nickname" remote key; it becomes false when that value is empty,
     * when reading it throws, or when the whole fetch fails.
     */
    public static boolean nicknameAsked = false;

    /**
     * Builds a bundle with the frame rate, and clears GameRenderer's FPS samples only once
     * analytics exists.
     */
    public static void logGFps(int fps) {
        Bundle bundle = new Bundle();
        bundle.putInt("gFPS_", fps);
        if (analytics != null) {
            GameRenderer.resetFpsSamples();
        }
    }

    /**
     * Stores the current time under "mapFPS" and clears mapFpsDue; restartGame later subtracts
     * that stored time from the clock to decide whether another map reading is due.
     */
    public static void logMapFps(int fps) {
        new Bundle().putInt("mFPS_", fps);
        if (analytics != null) {
            long now = System.currentTimeMillis();
            settings.setLong("mapFPS", now, true);
            mapFpsDue = false;

            GameRenderer.resetFpsSamples();

        }
    }

    /**
     * Maps steps 0 to 5 to an "Intro" label; any other step logs an "Actions" event with an empty
     * bundle.
     */
    public static void logIntroStep(int step) {
        Bundle bundle = new Bundle();
        switch (step) {
            case 0:
                bundle.putString("Intro", "Play_Tap");
                break;
            case 1:
                bundle.putString("Intro", "Name_Entered");
                break;

            case 2:
                bundle.putString("Intro", "Video_Showing");
                break;

            case 3:
                bundle.putString("Intro", "Video_Skip");
                break;

            case 4:
                bundle.putString("Intro", "MapTour_Showing");
                break;

            case 5:
                bundle.putString("Intro", "MapTour_Skip");
                break;
        }
        if (analytics != null)
            analytics.logEvent("Actions", bundle);
    }

    /**
     * The event name joins the mode's name from GameProgress.modeNames with world and level, e.g.
     * mode 1, world 2, level 5 gives modeNames[1] + "_2_5". The array is indexed before the
     * analytics check, so mode must be a valid index even when analytics is null.
     */
    public static void logLevelResult(int points, int mode, int world, int level) {
        Bundle bundle = new Bundle();
        bundle.putString("Lev_", app.coin.GameProgress.modeNames[mode] + "_" + world + "_" + level);
        bundle.putString("Pt_", points + "");
        if (analytics != null)
            analytics.logEvent("Level", bundle);
    }

    /**
     * Records only the first true flag, in the order rewarded, alerted, purchased; with all three
     * false the "ZeroLife" event is logged with an empty bundle.
     */
    public static void logZeroLife(boolean rewarded, boolean alerted, boolean purchased) {
        Bundle bundle = new Bundle();
        if (rewarded) {
            bundle.putString("Click_", "Reward");
        } else if (alerted) {
            bundle.putString("Alert_", "Shown");
        } else if (purchased) {
            bundle.putString("Click_", "InApp");
        }
        if (analytics != null) {
            analytics.logEvent("ZeroLife", bundle);
            GameRenderer.resetFpsSamples();
        }
    }

    public static void logRewardError(String error) {
        Bundle bundle = new Bundle();
        bundle.putString("Reward_Error", error);
        if (analytics != null) {
            analytics.logEvent("Ad", bundle);
        }
    }

    public static void logIntsError(String error) {
        Bundle bundle = new Bundle();
        bundle.putString("Ints_Error", error);
        if (analytics != null)
            analytics.logEvent("Ad", bundle);
    }

    public static void logNewFriend(int method) {
        Bundle bundle = new Bundle();
        bundle.putInt("NewFriend", method);
        if (analytics != null)
            analytics.logEvent("Share", bundle);
    }

    public static void logRateItStar(int star) {
        Bundle bundle = new Bundle();
        bundle.putInt("Star", star);
        if (analytics != null)
            analytics.logEvent("RateIt", bundle);
    }

    /**
     * Ignores level numbers of zero or less. The level becomes the key and rv picks the value,
     * e.g. level 7 with rv 9 logs "Level_7" = "SwpChain3+"; an rv outside 0 to 13 logs the event
     * with an empty bundle.
     */
    public static void logHintTap(int level_no, int rv) {
        if (level_no <= 0) return;
        Bundle bundle = new Bundle();
        String level_name = "Level_" + level_no;
        System.out.println("====Post Tap Analytics = " + rv + " level = " + level_no);
        switch (rv) {
            case 0:
                bundle.putString(level_name, "Click");
                break;
            case 1:
                bundle.putString(level_name, "Play");
                break;
            case 2:
                bundle.putString(level_name, "Next");
                break;
            case 3:
                bundle.putString(level_name, "Retry");
                break;
            case 4:
                bundle.putString(level_name, "Home");
                break;
            case 5:
                bundle.putString(level_name, "HintSwp1");
                break;
            case 6:
                bundle.putString(level_name, "HintSwp2");
                break;
            case 7:
                bundle.putString(level_name, "HintSwp3");

                break;
            case 8:
                bundle.putString(level_name, "SwpChain2");
                break;
            case 9:
                bundle.putString(level_name, "SwpChain3+");
                break;
            case 10:
                bundle.putString(level_name, "SwpChain5+");
                break;
            case 11:
                bundle.putString(level_name, "SwpChain10+");
                break;
            case 12:
                bundle.putString(level_name, "Completed");
                break;
            case 13:
                bundle.putString(level_name, "Failed");

                break;
        }
        if (analytics != null)
            analytics.logEvent("Hint_Level", bundle);
    }

    /**
     * grantPurchase is the caller here, and it passes phase 2 together with the product id.
     */
    private static void logPurchase(int phase, String skuid) {
        Bundle bundle = new Bundle();
        bundle.putString("PurchaseObjName", skuid);
        bundle.putInt("PurchaseStatus", phase);
        if (analytics != null)
            analytics.logEvent("Purchase", bundle);
    }

    public static void logShareVia(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("ShareVia", type);
        if (analytics != null)
            analytics.logEvent("Share", bundle);
    }

    /**
     * Hides tutorial hands once enough levels have been played: after one level the map-button
     * hand, after three or more the map-play and main-menu hands. Writes pass false as the last
     * argument, and commitEditor at the end commits them together.
     */
    public static void migrateTutorialFlags() {
        int levelsPlayed = progress.getInt("levelsPlayed", 0, true);
        if (levelsPlayed >= 1 && settings.getBoolean("showhandinmapbtn", true, false)) {
            settings.setBoolean("showhandinmapbtn", false, false);
            GameScreen.showHint = false;
        }
        if (levelsPlayed > 2 && (settings.getBoolean("showhandinmapplay", true, false)
                || settings.getBoolean("showhandinmainmenu", true, false))) {
            settings.setBoolean("showhandinmapplay", false, false);
            settings.setBoolean("showhandinmainmenu", false, false);
        }
        settings.commitEditor();
    }

    /**
     * Interstitials wait until 420,000 ms, i.e. seven minutes, after the "firstAdTime" that
     * initDefaultPrefs sets on first run; e.g. three minutes after the first launch nothing is
     * shown. Billing must also exist and have no purchase in progress.
     */
    public static void showAdIfDue() {
        long firstAdTime = settings.getLong("firstAdTime", 0L, true);
        if (System.currentTimeMillis() - firstAdTime > 420000L) {
            if (GameHolder.getGameActivity().billingSource != null && !GameHolder.getGameActivity().billingSource.isPurchaseInProgress()) {
                System.out.println("===Ad Display");
                AdManager.showInterstitialIfReady(GameHolder.getContext());
            }

        }
    }

    /**
     * Cancels the three game tags before enqueueing, so repeated calls replace earlier requests
     * instead of stacking them. One-time reminders fire after 3 and 7 days, and a periodic one
     * repeats every 14 days after a first 14-day delay. The life notification tag is left
     * untouched.
     */
    public static void scheduleNotifications() {

        WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("game_notification_3");
        WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("game_notification_7");
        WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("game_notification_14");
        WorkManager.getInstance(GameHolder.getContext()).pruneWork();
        // Built with no requirements, so the requests run on any network, battery or idle state.
        Constraints constraints = new Constraints.Builder().build();
        OneTimeWorkRequest request_1 = new OneTimeWorkRequest.Builder(AndroidNotification.class)
                .setConstraints(constraints)
                .setInitialDelay(3, TimeUnit.DAYS)
                .addTag("game_notification_3")
                .build();
        WorkManager.getInstance(GameHolder.getContext()).enqueue(request_1);
        OneTimeWorkRequest request_2 = new OneTimeWorkRequest.Builder(AndroidNotification.class)
                .setConstraints(constraints)
                .setInitialDelay(7, TimeUnit.DAYS)
                .addTag("game_notification_7")
                .build();
        WorkManager.getInstance(GameHolder.getContext()).enqueue(request_2);
        PeriodicWorkRequest request_3 = new PeriodicWorkRequest.Builder(AndroidNotification.class, 14L, TimeUnit.DAYS)
                .setInitialDelay(14L, TimeUnit.DAYS)
                .setConstraints(constraints)
                .addTag("game_notification_14")
                .build();
        WorkManager.getInstance(GameHolder.getContext()).enqueue(request_3);
    }

    /**
     * Replaces any pending life notification, so only the latest delay counts; e.g. a delay of
     * 1800 fires once, 30 minutes later.
     */
    public static void scheduleLifeNotification(int delaySeconds) {
        WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("life_notification");
        Constraints constraints = new Constraints.Builder().build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AndroidNotification.class)
                .setConstraints(constraints)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .addTag("life_notification")
                .build();
        WorkManager.getInstance(GameHolder.getContext()).enqueue(request);
    }

    /**
     * Replaces the static player with a new instance each call; the one held before is not stopped
     * here.
     */
    public static void startBackgroundMusic(Context context) {
        IGT_GameActivity.backgroundMusic = new BackgroundMusic();
        IGT_GameActivity.backgroundMusic.bindAndCheckScreen(context);
    }

    /**
     * Uses default fetch settings; must run before fetchRemoteConfig, which uses the instance
     * stored here.
     */
    private void initRemoteConfig() {
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder().build();

        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * Asks PackageManager for the package with that fixed name; NameNotFoundException means it is
     * absent and gives false.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saves both preference stores; backupPrefsAsync runs this on a worker thread.
     */
    private static void backupPreferences() {
        settings.backupPref(GameHolder.getContext());
        progress.backupPref(GameHolder.getContext());
    }

    /**
     * A single-thread executor runs this one task; shutdown lets the queued task finish and then
     * ends the thread. Because initGameState then runs off the main thread, it posts its UI work
     * with runOnUiThread.
     */
    public void startGameInit() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> initGameState());
        executorService.shutdown();
    }


    /**
     * The whole block runs only when parameters.isSuccessful() is true. Otherwise no flag is changed, and
     * neither applyPrivacyPolicy nor applyFirstOpenSettings is called.
     */
    private void applyRemoteConfig(Task parameters) {
        // Local defaults used when a remote value is empty: privacy policy not accepted, story
        // video and map tour on.
        if (parameters.isSuccessful()) {
            boolean privacyPolicyOk = false;
            boolean storyVideo = true;
            boolean tourMap = true;
            remoteConfig.activate();

            // Each integer key falls back to its default when parsing throws; e.g. an empty
            // "reward_coins" makes parseInt throw NumberFormatException, so rewardCoins becomes
            // 20.
            try {
                GameFlags.rewardCoins = Integer.parseInt(remoteConfig.getString("reward_coins"));
            } catch (Exception ex) {
                GameFlags.rewardCoins = 20;
            }
            try {
                GameFlags.coinAmount = Integer.parseInt(remoteConfig.getString("ask_friend_coins"));
            } catch (Exception ex) {
                GameFlags.coinAmount = 20;
            }
            try {
                GameFlags.coinsPerFriend = Integer.parseInt(remoteConfig.getString("new_friend_coins"));
            } catch (Exception ex) {
                GameFlags.coinsPerFriend = 100;
            }
            try {
                GameFlags.scoreSyncInterval = Integer.parseInt(remoteConfig.getString("score_sync_interval"));
            } catch (Exception ex) {
                GameFlags.scoreSyncInterval = 2;
            }
            try {
                GameFlags.rewardAdInterval = Integer.parseInt(remoteConfig.getString("reward_ad_interval"));
            } catch (Exception ex) {
                GameFlags.rewardAdInterval = 1;
            }
            try {
                GameFlags.intsAdInterval = Integer.parseInt(remoteConfig.getString("ints_ad_interval"));
            } catch (Exception ex) {
                GameFlags.intsAdInterval = 3;
            }

            // A tilde-separated list of levels; an empty value or an exception gives "5~9~12".
            try {
                GameFlags.rateItAlertLevels = remoteConfig.getString("rateit_alert_levels");
                if (GameFlags.rateItAlertLevels.isEmpty()) {
                    GameFlags.rateItAlertLevels = "5~9~12";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GameFlags.rateItAlertLevels = "5~9~12";
            }
            try {

                // Boolean.parseBoolean is true only for "true" in any case, so any other non-empty
                // value reads as false, while an empty value keeps the local default.
                String showPolicy = remoteConfig.getString("firstopen_privacypolicy");
                if (!showPolicy.isEmpty()) {
                    privacyPolicyOk = Boolean.parseBoolean(showPolicy);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            boolean rateThanks = true;
            try {

                String showRateIt = remoteConfig.getString("rateit_showthanks");
                if (!showRateIt.isEmpty()) {
                    rateThanks = Boolean.parseBoolean(showRateIt);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {

                // Unlike the other boolean keys, an empty value here sets false rather than
                // keeping a default.
                String showName = remoteConfig.getString("firstopen_nickname");
                if (showName.isEmpty()) {
                    nicknameAsked = false;
                } else {
                    nicknameAsked = Boolean.parseBoolean(showName);
                }

            } catch (Exception ex) {
                nicknameAsked = false;
                ex.printStackTrace();
            }
            try {

                String showVideo = remoteConfig.getString("firstopen_storyvideo");
                if (!showVideo.isEmpty()) {
                    storyVideo = Boolean.parseBoolean(showVideo);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {

                // Unlike storyVideo, an exception here turns the tour off instead of keeping it
                // on.
                String showTour = remoteConfig.getString("firstopen_maptour");
                if (!showTour.isEmpty()) {
                    tourMap = Boolean.parseBoolean(showTour);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                tourMap = false;
            }
            try {
                // Each flag read by getBoolean falls back on an exception: ads and porting to on,
                // GPS on, updates off.
                GameFlags.enableAds = remoteConfig.getBoolean("enable_ads");
            } catch (Exception ex) {
                GameFlags.enableAds = true;
                ex.printStackTrace();
            }
            try {
                GameFlags.enableGps = remoteConfig.getBoolean("enable_gps");
            } catch (Exception ex) {
                GameFlags.enableGps = true;
                ex.printStackTrace();
            }

            try {
                GameFlags.enableUpdate = remoteConfig.getBoolean("enable_update");
            } catch (Exception ex) {
                GameFlags.enableUpdate = false;
                ex.printStackTrace();
            }
            double ads_ram;
            // The RAM gate applies only while ads are still on; e.g. mem1 of 1.8 with
            // "restrict_ad_bygb" of 2.0 turns ads off, while 3.0 keeps them.
            if (GameFlags.enableAds) {
                try {
                    ads_ram = remoteConfig.getDouble("restrict_ad_bygb");
                    // Devices with less RAM (in GB) than the remote limit get no ads
                    if (mem1 < ads_ram) {
                        GameFlags.enableAds = false;
                    }
                    System.out.println("====firebase 16 reward = " + GameFlags.enableAds + " ram = " + ads_ram);

                } catch (Exception ex) {
                    GameFlags.enableAds = true;
                    System.out.println("====firebase 16 reward catch = " + GameFlags.enableAds);
                    ex.printStackTrace();
                }
            }

            double gps_ram;
            // Same gate for GPS: with mem1 of 3.5 and "restrict_gps_bygb" of 4.0, enableGps
            // becomes false.
            if (GameFlags.enableGps) {
                try {
                    gps_ram = remoteConfig.getDouble("restrict_gps_bygb");
                    if (mem1 < gps_ram) {
                        GameFlags.enableGps = false;
                    }
                    System.out.println("====firebase 17 reward = " + GameFlags.enableGps + " " + gps_ram);

                } catch (Exception ex) {
                    GameFlags.enableGps = true;
                    System.out.println("====firebase 17 reward catch = " + GameFlags.enableGps);
                    ex.printStackTrace();
                }
            }
            try {
                GameFlags.enablePorting = remoteConfig.getBoolean("enable_porting");
                System.out.println("====firebase 18 reward = " + GameFlags.enablePorting);
            } catch (Exception ex) {
                GameFlags.enablePorting = true;
                System.out.println("====firebase 18 reward catch = " + GameFlags.enablePorting);
                ex.printStackTrace();
            }
            try {
                GameFlags.inAppUpdateFlexible = remoteConfig.getBoolean("inapp_update_flexible");
                System.out.println("====firebase 19 reward = " + GameFlags.inAppUpdateFlexible);
            } catch (Exception ex) {
                GameFlags.inAppUpdateFlexible = true;
                System.out.println("====firebase 19 reward catch = " + GameFlags.inAppUpdateFlexible);
                ex.printStackTrace();
            }

            // Hands the parsed intervals to AdManager, so the remote values replace those initAds
            // set.
            AdManager.setAdIntervalMinutes(GameFlags.intsAdInterval);
            AdManager.setRewardIntervalMinutes(GameFlags.rewardAdInterval);
            // Runs last, after all flags are set; applyFirstOpenSettings reads introController and
            // GameRenderer.hudScene, so both must exist by now.
            applyPrivacyPolicy(privacyPolicyOk, rateThanks);
            applyFirstOpenSettings(nicknameAsked, storyVideo, tourMap);
        }
    }

    /**
     * RateItScreen.androidMarketAvailable ends up true only when rateItThanks is false. With policyOk
     * false, "privacypolicy" is set to true on the first call, and later calls skip that block.
     */
    private static void applyPrivacyPolicy(boolean policyOk, boolean rateItThanks) {
        // While "privacypolicy" is unset, the int at index 0 is written as 0 before either branch
        // below. With policyOk true that index then becomes 1 without the flag being set, so a
        // later call again writes 0 and then 1.
        if (!settings.getBoolean("privacypolicy", false, true)) {
            settings.setInt(0, 0, true);
        }
        // Reset to false first, so the field follows rateItThanks on each call: false here gives
        // true.
        RateItScreen.androidMarketAvailable = false;
        if (!rateItThanks) {
            RateItScreen.androidMarketAvailable = true;
        }
        if (!policyOk) {
            // The flag is set only on this path, so after one call with policyOk false, later
            // calls skip both branches.
            if (!settings.getBoolean("privacypolicy", false, false)) {
                settings.setInt(0, 0, true);
                settings.setBoolean("privacypolicy", true, true);
            }
        } else {
            if (!settings.getBoolean("privacypolicy", false, false)) {
                settings.setInt(0, 1, true);
            }
        }
    }

    private static void applyFirstOpenSettings(boolean askName, boolean showVideo, boolean showTour) {
        // With the prompt off and the name still the default "Player", copies "def_playerName",
        // which falls back to "gamer".
        if (!askName) {
            String playerName = settings.getNameInString("playerName", "Player", false);
            if (playerName.equals("Player")) {
                String defaultName = settings.getNameInString("def_playerName", "gamer", false);
                settings.setNameInString("playerName", defaultName, true);
            }
        }
        if (!showVideo) {
            // With the video off and not yet played, moves the intro world to phase 1 and records
            // the video as played, so later launches skip this block.
            boolean videoPlayed = settings.getBoolean("VideoPlayed", false, true);
            if (!videoPlayed) {
                GameHolder.getGameActivity().introController.world.ready = false;
                GameHolder.getGameActivity().introController.world.hintShown = false;
                GameHolder.getGameActivity().introController.world.phase = 1;
                settings.setBoolean("VideoPlayed", true, true);
            }
        }
        if (!showTour) {
            // Tour off: clears "mapmovehint" once and calls setRestart(false). Tour on with the
            // hint still pending: marks the intro world ready and calls setRestart(true).
            boolean mapHint = settings.getBoolean("mapmovehint", true, false);
            if (mapHint) {
                settings.setBoolean("mapmovehint", false, true);
                GameRenderer.hudScene.setRestart(false);
            }
        } else {
            boolean mapHint = settings.getBoolean("mapmovehint", true, false);
            if (mapHint) {
                GameHolder.getGameActivity().introController.world.ready = true;
                GameRenderer.hudScene.setRestart(true);
            }
        }
    }

    private void handleDynamicLink() {
        // Listeners bound to the activity are removed when it stops, as the Tasks API does for
        // activity-scoped listeners. startDynamicLinkCheck calls this from a worker thread.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(com.google.firebase.dynamiclinks.PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                String link = deepLink.toString();
                                // Keeps only the last path segment; e.g. a link ending in
                                // "/join/abc123" becomes "/abc123" and then "abc123".
                                link = link.substring(link.lastIndexOf("/"));
                                link = link.replace("/", "");
                                // A friend request is sent only after "initialpost" has been set;
                                // otherwise the link is dropped.
                                boolean in_initial_post = settings.getBoolean("initialpost", false, false);
                                if (in_initial_post) {
                                    InviteFriendsSync.sendFriendRequestInBackground(link);
                                }
                            }
                        }
                    }
                })
                .addOnCanceledListener(this, new OnCanceledListener() {
                    @Override
                    public void onCanceled() {

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * Runs backupPreferences on a one-task executor; grantPurchase calls this after every grant.
     */
    public static void backupPrefsAsync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> backupPreferences());
        executorService.shutdown();
    }

    private void fetchRemoteConfig() {
        // The complete listener calls applyRemoteConfig for any outcome, but that method acts only
        // on success; on failure the listener below applies fixed defaults instead, so exactly one
        // of them changes the flags.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> applyRemoteConfig(task))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Fallbacks on failure: ads and GPS on, updates off, no nickname prompt,
                        // policy not accepted, rate-it thanks shown, and story video and map tour
                        // both on.
                        GameFlags.enableAds = true;
                        GameFlags.enableGps = true;
                        GameFlags.enableUpdate = false;
                        nicknameAsked = false;
                        applyPrivacyPolicy(false, true);
                        applyFirstOpenSettings(nicknameAsked, true, true);
                    }
                });
    }

    /**
     * Bridges the main-thread post in fetchServerTime to updateUnlimitedLife, passing the time
     * just fetched.
     */
    private void refreshUnlimitedLife() {
        updateUnlimitedLife(lastServerTime);
    }

    private void fetchServerTime(Handler handler) {
        try {
            // The base address comes from the "game.server" system property when it is set; both
            // connect and read time out after 10 seconds.
            URL url = new URL(System.getProperty("game.server", "https://www.game-server.example") + "/fb/android/sertim.php");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = bufferedReader.readLine();
            if (line != null) {
                // Server answers with seconds since epoch
                lastServerTime = Long.parseLong(line) * 1000L;
                // unlimitedActive turns true only when the server answered; on an IOException the
                // device clock is used and it stays false.
                Haptics.unlimitedActive = true;
            }
            bufferedReader.close();
        } catch (IOException e) {
            lastServerTime = System.currentTimeMillis();
            Haptics.unlimitedActive = false;
            e.printStackTrace();
        }
        // Posted after either the server answer or an IOException, so updateUnlimitedLife runs on
        // the main thread with the server time or the local clock.
        handler.post(() -> refreshUnlimitedLife());
    }

    private void processPurchases(List<String> skus) {
        // Grants each id in list order; an id that appears twice is granted twice.
        for (String string : skus) {
            grantPurchase(string);
        }
    }

    private void initGameState() {
        // On the first load, prefs are seeded before remote config is fetched, so values such as
        // "mapmovehint" and "VideoPlayed" exist when applyFirstOpenSettings reads them. On a
        // reload only the two alert timers are reset.
        if (!LoadingScreen.isLoaded()) {
            FriendDatabase.checkNewDay();
            initDefaultPrefs();
            initRemoteConfig();
            fetchRemoteConfig();
            loadAppVersion();
        } else {
            settings.setLong("frnds_alt_time", 0L, false);
            settings.setLong("msg_alt_time", 0L, false);
            settings.commitEditor();
        }
        // The user's notification setting decides between rescheduling reminders and cancelling
        // all of them, including the life notification.
        if (GameScreen.isNotificationEnabled()) {
            scheduleNotifications();
        } else {
            cancelNotifications();
        }
        Board.resumeMusic = false;
        // Billing setup and the menu phase change are posted to the UI thread because this method
        // runs on the worker from startGameInit; billing starts only on the first load.
        GameHolder.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!LoadingScreen.isLoaded()) {
                    initBilling();
                }
                LoadingScreen.menuPhase = 1;
            }
        });
    }

    /**
     * Groups must match grantPurchase: coin packs show the coin message, lives and combo packs the
     * unlimited message, and unknown ids show nothing.
     */
    private void showPurchaseMessages(List<String> skuList) {
        for (String sku : skuList) {
            switch (sku) {
                case "igt.500coins":
                case "igt.1250coins":
                case "igt.2000coins":
                case "igt.5000coins":
                case "igt.10000coins":
                case "igt.20000coins":
                    toastEvents.send(R.string.message_coin_purchase_success);
                    break;
                case "igt.3dayslives":
                case "igt.7dayslives":
                case "igt.30dayslives":
                case "igt.7daycombo":
                case "igt.30dayscombo":
                    toastEvents.send(R.string.message_unlimited_purchase_success);
                    break;
            }
        }
    }


    @Override
    public void onSilentSignInRequested() {
        // Opens the leaderboards screen with request code 9004; the result comes back through
        // onActivityResult, which forwards it to the cloud helper.
        com.google.android.gms.games.Games.getLeaderboardsClient(this, com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this))
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        IGT_GameActivity.this.startActivityForResult(intent, 9004);
                    }
                });
    }

    @Override
    public void onSignedIn() {
        System.out.println("====Cloud Check Availability Sign in Sucess");
        // Checks for a cloud restore only when cloud backup is not yet enabled.
        boolean enabled = CloudBackup.isCloudBackupEnabled();
        if (!enabled) {
            System.out.println("====Cloud Check Available");
            CloudBackup.checkRestoreAvailable();
        }

    }

    @Override
    public void onSignInRequested() {
        // Opens achievements with request code 9003, and only when the cloud helper was created.
        if (getCloudSync() != null) {
            com.google.android.gms.games.Games.getAchievementsClient(this, com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            IGT_GameActivity.this.startActivityForResult(intent, 9003);
                        }
                    });
        }
    }

    public void initDefaultPrefs() {
        // Guarded by "GameAssets", which is set last in the block, so the defaults are written
        // once. A new player starts with 25 coins, 12 lives, two of each special power 101 to 103
        // and one of power 3.
        if (!settings.getBoolean("GameAssets", false, false)) {
            settings.setLong("firstAdTime", System.currentTimeMillis(), false);
            settings.setBoolean("Notification", true, false);
            settings.setBoolean("Sound", true, false);
            settings.setBoolean("Music", true, false);
            settings.setInt("mapHint", 0, false);
            settings.setLong("moregamesnewtime", System.currentTimeMillis(), false);
            settings.setBoolean("moregamesshow", true, false);
            settings.setInt("gamecoins", 25, false);
            settings.setInt("gamelife", 12, false);
            settings.setLong("updatealertshowntime", 0L, true);
            // First rate-it prompt two days after install
            long showTime = System.currentTimeMillis() + 172800000L;
            settings.setLong("rateItAlertShownTime", showTime, false);
            settings.setInt("rateItAlertShownCount", 0, false);
            settings.setBoolean("showhandinmainmenu", true, false);
            settings.setBoolean("showhandinmapplay", true, false);
            settings.setBoolean("showhandinmapbtn", true, false);
            settings.setLong("showhandinmainmenutime", 0L, false);
            settings.setInt("SplPowerCount101", 2, false);
            settings.setInt("SplPowerCount102", 2, false);
            settings.setInt("SplPowerCount103", 2, false);
            settings.setInt("SplPowerCount3", 1, false);
            settings.setBoolean("TappedGeoHowToPlay_SplPower101", true, false);
            settings.setBoolean("TappedGeoHowToPlay_SplPower102", true, false);
            settings.setBoolean("TappedGeoHowToPlay_SplPower103", true, false);
            settings.setBoolean("Sound", true, false);
            settings.setBoolean("Music", true, false);
            settings.setBoolean("mapmovehint", true, false);
            settings.setBoolean("GameAssets", true, false);
            progress.setInt("player_diff", 3, false);
            settings.commitEditor();
        }
        // Reset on every call; migrateTutorialFlags then runs and ends with commitEditor.
        settings.setLong("syncTime", 0L, false);
        migrateTutorialFlags();
    }

    void observePurchases() {
        // billingSource must already be set; initBilling assigns it right before calling this.
        LiveData<List<String>> purchasesLiveData = billingSource.getConsumedPurchases();
        toastEvents.observeSource(purchasesLiveData, this::showPurchaseMessages);
    }

    public void grantPurchase(String skuId) {
        // Provision the Entitlement purchased by the consumer.
        int _RoundKey = 12;
        // Bonus coins for combos: the 7-day combo adds 5000 and the 30-day combo 3 × 5000 =
        // 15,000.
        int _CoinKey = 5000;
        int currentLives = LifeManager.getLives();
        logPurchase(2, skuId);

        switch (skuId) {
            case "igt.500coins":
            case "igt.1250coins":
            case "igt.2000coins":
            case "igt.5000coins":
            case "igt.10000coins":
            case "igt.20000coins":
                int coin = 1;
                switch (skuId) {
                    case "igt.500coins":
                        coin = 500;
                        break;
                    case "igt.1250coins":
                        coin = 1250;
                        break;
                    case "igt.2000coins":
                        coin = 2000;
                        break;
                    case "igt.5000coins":
                        coin = 5000;
                        break;
                    case "igt.10000coins":
                        coin = 10000;
                        break;
                    case "igt.20000coins":
                        coin = 20000;
                        break;
                }
                // Adds the pack size to the current balance, e.g. 300 coins plus igt.1250coins
                // stores 1550.
                int _CoinKeyN = CoinBoard.getGameCoins() + coin;
                settings.setInt("gamecoins", _CoinKeyN, true);
                break;
            case "igt.3dayslives":
                // unlimitedMode is 1, 2 or 3 for the 3, 7 and 30 day packs. unlimitedActive starts
                // false and becomes true only if the server-time fetch started here succeeds; its
                // result then reaches updateUnlimitedLife.
                Haptics.unlimitedMode = 1;
                Haptics.unlimitedActive = false;
                startServerTimeFetch();
                if (currentLives < _RoundKey) {
                    LifeManager.saveLives(_RoundKey);
                }
                break;
            case "igt.7dayslives":
                Haptics.unlimitedMode = 2;
                Haptics.unlimitedActive = false;
                startServerTimeFetch();
                if (currentLives < _RoundKey) {
                    LifeManager.saveLives(_RoundKey);
                }
                break;
            case "igt.30dayslives":
                Haptics.unlimitedMode = 3;
                Haptics.unlimitedActive = false;
                startServerTimeFetch();
                if (currentLives < _RoundKey) {
                    LifeManager.saveLives(_RoundKey);
                }
                break;
            case "igt.7daycombo":
                Haptics.unlimitedMode = 2;
                Haptics.unlimitedActive = false;
                startServerTimeFetch();
                if (currentLives < _RoundKey) {
                    LifeManager.saveLives(_RoundKey);
                }
                _CoinKeyN = CoinBoard.getGameCoins() + _CoinKey;
                settings.setInt("gamecoins", _CoinKeyN, true);
                break;
            case "igt.30dayscombo":
                Haptics.unlimitedMode = 3;
                Haptics.unlimitedActive = false;
                startServerTimeFetch();
                if (currentLives < _RoundKey) {
                    LifeManager.saveLives(_RoundKey);
                }
                _CoinKeyN = CoinBoard.getGameCoins() + 3 * _CoinKey;
                settings.setInt("gamecoins", _CoinKeyN, true);
                // The 30-day combo also adds 50 of each special power 101, 102 and 103.
                SplPowerManager.addPower(102, 50);
                SplPowerManager.addPower(103, 50);
                SplPowerManager.addPower(101, 50);
                break;
        }
        // Backs up both preference stores off the main thread after every grant, including ids
        // that matched no case.
        backupPrefsAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results to the update flow and the cloud helper before super, so both see
        // sign-in, achievement, leaderboard and update request codes.
        if (inAppUpdate != null)
            inAppUpdate.onUpdateFlowResult(requestCode, resultCode);
        if (getCloudSync() != null) {
            getCloudSync().handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void updateUnlimitedLife(Long serverTime) {
        // tickUnlimited runs with the given time whenever an unlimited pack mode is set, even when
        // that time came from the local clock.
        if (Haptics.unlimitedMode != 0) {
            Haptics.tickUnlimited(serverTime);
        }
        // Only a server-confirmed time is used to rebase the deadline. The remaining span is moved
        // onto the local clock, e.g. an end of 10,000,000 and a server time of 9,400,000 leave
        // 600,000 ms, so the local deadline becomes now plus ten minutes.
        if (Haptics.unlimitedActive) {
            long unlimitedLifeEndsAt = LifeManager.getPrefLong("UnLtdLifeTime");
            serverTime = unlimitedLifeEndsAt - serverTime;
            if (serverTime > 0L) {
                LifeManager.setPrefLong("UnLtdLifeTimeLoacal", System.currentTimeMillis() + serverTime);
            } else if (unlimitedLifeEndsAt > 0L) {
                LifeManager.setPrefLong("UnLtdLifeTime", 0L);
                LifeManager.setPrefLong("UnLtdLifeTimeLoacal", 0L);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Checks run in order, and the first match handles the press and returns, so each later
        // check assumes every earlier one failed. Renderer state 0 opens the exit dialog and state
        // 4 the cloud restore dialog.
        if (GameRenderer.getScreenState() == 0) {
            showExitDialog(this);
            return;
        } else if (GameRenderer.getScreenState() == 4) {
            CloudRestore.showRestoreDialog(GameHolder.getContext());
            return;
        }
        // A queued update restart is cleared and its transition restarted with false, but only in
        // renderer state 1 with game screen state 0 or 1.
        if (GameRenderer.getScreenState() == 1 && (GameScreen.getScreenState() == 0 || GameScreen.getScreenState() == 1) && InAppUpdate.restartQueued) {
            InAppUpdate.restartQueued = false;
            InAppUpdate.transition.restart(false);
            return;
        }
        if (PrivacyPolicyView.visible && introController != null && introController.engine != null) {
            introController.engine.hide();
            return;
        }
        // While the privacy prompt is needed, back is ignored until badgeTimer has finished and
        // after that closes the activity.
        if (GameScreen.getScreenState() == 0 && GameRenderer.needsPrivacyPrompt && !GameScreen.badgeTimer.isFinished()) {
            return;
        }
        if (GameScreen.getScreenState() == 0 && GameRenderer.needsPrivacyPrompt) {
            finish();
            return;
        }
        // During intro phase 2 with the hint shown and the intro not done, back asks the intro
        // world to skip the video.
        if (introController != null && introController.world.hintShown && introController.world.phase == 2 && !IntroScreen.introDone) {
            introController.world.requestSkipVideo(this);
            return;
        }
        // Back does nothing while the gift game is active or its blast has played.
        if (GiftGame.active || GiftGame.blastPlayed) {
            return;
        }
        if (LuckyWheel.showFreeSpin && GameScreen.getScreenState() == 1 && GameRenderer.screenState == 1) {
            LuckyWheel.initSlices();
            return;
        }

        // Each panel ignores back while its tween is still running; once that tween has finished,
        // restart(false) is called on it.
        if (FriendsScreen.friendsPanelShown) {
            if (!FriendsScreen.friendsPanel.isFinished()) {
                return;
            }
            FriendsScreen.friendsPanel.restart(false);
            return;
        }
        if (FriendsScreen.sharePanelShown) {
            if (!FriendsScreen.sharePanel.isFinished()) {
                return;
            }
            FriendsScreen.sharePanel.restart(false);
            return;
        }
        if (MoreGamesPanel.isVisible() && introController != null) {
            introController.renderer.hide();
            return;
        }

        // After a win, back waits for panelTimer to finish; then the won branch below resets both
        // timers.
        if (GameScreen.getScreenState() == 1 && GameScreen.won) {
            if (GameScreen.panelTimer.isFinished() == false) {
                return;
            }
        }

        if (GameScreen.panelFlags[0] == 1) {
            return;
        }

        if (GameScreen.won) {
            GameScreen.panelTimer.resetWithLoop(false);
            GameScreen.fadeTimer.resetWithLoop(false);
            return;
        } else if (GameScreen.getScreenState() == 0) {
            // On game screen state 0, an open Haptics dialog or an alert is closed first.
            if (Haptics.isDialogOpen()) {
                Haptics.closeDialog();
                return;
            } else if (AlertScreen.showAlert) {
                AlertScreen.showAlert = false;
                return;
            }
        }

        if (AdManager.isTestMode()) {
            return;
        }

        // An open game menu waits for its tween and then restarts both menu tweens with false.
        if (GameMenu.menuOpen) {
            if (StateHolder.menuTween.isFinished() == false) {
                return;
            }
            StateHolder.menuBackTween.restart(false);
            StateHolder.menuTween.restart(false);
            return;
        } else if (GameRenderer.getScreenState() == 2) {
            if (RateItScreen.showRatePrompt) {
                RateItScreen.sceneManager.restart(false);
                return;
            } else if (Haptics.isDialogOpen()) {
                Haptics.closeDialog();
                return;
            }
            boolean selected = false;
            // A power that is ready to use is cancelled by resetting its tweens and setting
            // powerInfo to 100, the same value passed to setSelectedPower in the loop below.
            if (SplPowerManager.powerEnabled == true) {
                selected = true;
                SplPowerManager.powerEnabled = false;
                Haptics.powerInfo = 100;
                SplPowerManager.popTween.resetState();
                StateHolder.powerPanelTween.resetState();
                LuckyWheel.spinAnim.resetState();

            } else {
                // Otherwise the first of the three slots that is animating and marked used is
                // undone: the challenge is stepped back by one when active, the slot tween
                // restarts and the used flag is cleared.
                for (int i = 0; i < 3; i++) {
                    if (SplPowerManager.powerAnimating[i] && SplPowerManager.powerUsedFlags[i] == 1) {
                        if (GameMode.challengeActive) {
                            GameMode.advanceChallenge(-1);
                        }
                        selected = true;
                        SplPowerManager.setSelectedPower(100);
                        StateHolder.powerSlotTweens[i].restart(true);
                        SplPowerManager.powerUsedFlags[i] = 0;
                        break;
                    }
                }
            }
            if (selected) {
                return;
            } else if (Slot.isBusy()) {
                return;
            } else if (SelnoViaScreen.helpShown && SelnoViaScreen.isActive == false) {
                SelnoViaScreen.startHelp();
                return;
            } else if (SelnoViaScreen.helpShown == false && !Board.sheetOpen && !GameScreen.transitionActive) {

                // Inside a running level, back is ignored while any mode-specific animation or
                // turn is in progress (modes 8 to 13) or while a target sequence is active.
                if (Board.inLevel && Board.isInGame() && !LevelUpScreen.active && Board.gameState == 0) {
                    if (Board.gameMode == 12 && CatchTheFlagMode.isAnimating()) {
                        return;
                    }
                    if (LevelPowerManager.animating) {
                        return;
                    }
                    if (Board.gameMode == 8 && BringMeDownLevels.needsRefresh) {
                        return;
                    }
                    if (!Board.isInGame()) {
                        return;
                    }
                    if (Board.gameMode == 12 && (CatchTheFlagMode.turn == 2 || CatchTheFlagMode.turnCounts[1] >= CatchTheFlagMode.winThreshold)) {
                        return;
                    }
                    // With mode index 0, only game modes 12 and 2 get past this point.
                    if (GameMode.modeIndex == 0 && Board.gameMode != 12 && Board.gameMode != 2) {
                        return;
                    }
                    if (Board.gameMode == 11 && (ReducingCandyMode.isFilling || ReducingCandyMode.fillRequested)) {
                        return;
                    }
                    if (TargetSequence.phase != 0) {
                        return;
                    }
                    if (TargetSequence.state != 0) {
                        return;
                    }
                    if (Board.gameMode == 9 && (BoardLogic.animating || BoardLogic.selecting
                            || BoardLogic.targetReached)) {
                        return;
                    }
                    if (Board.gameMode == 10 && RevealItMode.isBusy()) {
                        return;
                    }
                    if (Board.gameMode == 13 && (SpiderGame.moving || SpiderGame.placing || SpiderGame.dropping)) {
                        return;
                    }

                    // Leaving a level asks first (the quit prompt) only after more than max_count
                    // levels in this mode: more than 7 in mode 1, more than 1 in any other mode.
                    // For example, on the 2nd level played in mode 4, the quit prompt opens
                    // (quitToMenu, pauseAlert) instead of the map.
                    int levelViewed = progress.getInt("modeLevelsPlayed" + Board.gameMode, 0, true);
                    int max_count;
                    max_count = 1;
                    if (Board.gameMode == 1) {
                        max_count = 7;
                    }
                    // The first matching flag wins. A pending skip or an open quit prompt is
                    // consumed by one back press without leaving the level.
                    if (Board.skipNextAd) {
                        Board.skipNextAd = false;
                    } else if (Board.quitToMenu || Board.quitToMap) {
                        Board.quitToMenu = Board.quitToMap = false;
                    } else if (Haptics.overlayOpen) {
                        Haptics.overlayTween.restart(false);
                    } else if (!GameMode.challengeActive && levelViewed > max_count && LifeManager.getLives() > 0
                            && !Haptics.overlayOpen && Board.getSubMode() != 5) {
                        Board.quitToMenu = true;
                        StateHolder.pauseAlert.restart(true);
                    } else if (Board.getSubMode() == 5) {
                        StateHolder.blastTween.resetState();
                        BeeManager.clearFinished();
                        if (GameScreen.isSoundEnabled()) {
                            SoundPlayer.play(R.raw.bubbleblast_sud);
                        }
                    } else {
                        // The fallback calls setPanelFlags(true, false, 1, 1) and marks the map
                        // for redraw, and fades the music when music is enabled; the same three
                        // steps appear in the branches below.
                        GameScreen.setPanelFlags(true, false, 1, 1);
                        MapManager.setRedrawPending(true);
                        if (GameScreen.isMusicEnabled()) {
                            if (backgroundMusic != null)
                                backgroundMusic.fadeOut();
                        }
                    }
                    // Every in-level path returns here, so one press never reaches the checks
                    // below.
                    return;
                }


                // From level-up phase 4 in sub-mode 7 or 4 on screen 16, back waits for the
                // achievement tween, then marks achievements for saving and restarts that tween.
                if (LevelUpScreen.phase >= 4 && (Board.getSubMode() == 7 || Board.getSubMode() == 4) && SceneManager.getScreenId() == 16) {
                    if (StateHolder.achievementTween.isFinished() == false) {
                        return;
                    } else {
                        if (SceneManager.getScreenId() == 16) {
                            Achievements.needsSave = true;
                            StateHolder.achievementTween.restart(false);
                        }
                        return;
                    }
                } else if (LevelUpScreen.phase >= 6 && (Board.getSubMode() == 7 || Board.getSubMode() == 4)) {
                    if (Board.getSubMode() == 4) {
                        if (!RewardedAdManager.isLoaded()) {
                            RewardedAdManager.load(GameHolder.getContext());
                        }
                        GameScreen.openNextLevel();
                    } else if (Haptics.overlayOpen) {
                        Haptics.overlayTween.restart(false);
                    } else if (Haptics.isDialogOpen()) {
                        Haptics.closeDialog();
                        return;
                    } else {
                        GameScreen.setPanelFlags(true, false, 1, 1);
                        MapManager.setRedrawPending(true);
                        if (GameScreen.isMusicEnabled()) {
                            if (backgroundMusic != null)
                                backgroundMusic.fadeOut();
                        }
                    }
                    return;
                } else if (Board.getSubMode() == 5) {
                    if (Haptics.isDialogOpen()) {
                        Haptics.closeDialog();
                        return;
                    } else {
                        if (StateHolder.blastTween.isLooping()) {
                            StateHolder.blastTween.restart(false);
                            BeeManager.clearFinished();
                        }
                        return;
                    }
                } else if (Board.inLevel == false) {
                    GameScreen.setPanelFlags(true, false, 1, 1);
                    MapManager.setRedrawPending(true);
                    if (GameScreen.isMusicEnabled()) {
                        if (backgroundMusic != null)
                            backgroundMusic.fadeOut();
                    }
                    return;
                } else {
                    return;
                }
            }
            return;

        } else if (GameScreen.getScreenState() == 1) {
            // Game screen state 1: while "mapmovehint" is still true, back asks the intro world to
            // skip the animation before any map panel is handled.
            if (settings.getBoolean("mapmovehint", true, false)) {
                introController.world.requestSkipAnim(this);
                return;
            }
            if (GameScreen.gatePopup.active) {
                GameScreen.gatePopup.begin(-1, 0, false);
                return;
            } else if (MapLevels.bonusUnlocked) {
                StateHolder.bonusTween.resetState();
                return;
            } else if (Haptics.isDialogOpen()) {
                Haptics.closeDialog();
                return;
            } else if (SceneManager.getScreenId() == 15) {
                if (LuckyWheel.closing && LuckyWheel.spinAnim.isFinished()) {
                    LuckyWheel.spinAnim.restart(false);
                    return;
                } else if (LuckyWheel.state <= -1) {
                    StateHolder.wheelTween.restart(false);
                    return;
                } else {
                    return;
                }
            } else if (SceneManager.getScreenId() > 0) {
                SceneManager.setScreen(0, -1);
                return;
            } else if (HudScreen.mode != 0) {
                HudScreen.closeMessages();
                return;
            } else if (HudScreen.phase == 2) {
                if (StateHolder.messageTween.isLooping()) {
                    StateHolder.messageTween.restart(false);
                }
                StateHolder.menuTween.restart(false);
                return;
            } else if (GameRenderer.hudPanel.portPending) {
                GameRenderer.hudPanel.portPending = false;
                return;
            } else if (SceneManager.getScreenId() == 15) {
                if (LuckyWheel.state == -1) {
                    SceneManager.setScreen(0, 0);
                    showAdIfDue();
                }
                return;
            } else if (Haptics.overlayOpen) {
                Haptics.overlayTween.restart(false);
                return;
            } else {
                GameScreen.changeState(0);
                showAdIfDue();
            }

        } else if (GameScreen.getScreenState() == 0) {
            // On game screen state 0, the first press shows the exit tween unless the intro is in
            // phase 4; a later press restarts it with false once it has finished.
            if (GameRenderer.showExitDialog == false) {
                if (introController != null && introController.world.phase != 4) {
                    GameRenderer.showExitDialog = true;
                    StateHolder.exitTween.restart(true);
                }
            } else {
                if (StateHolder.exitTween.isFinished()) {
                    StateHolder.exitTween.restart(false);
                }
            }
        }
    }

    /**
     * Cancels all four tags, including the life notification that scheduleNotifications leaves
     * alone.
     */
    public static void cancelNotifications() {
        WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("game_notification_3");
        WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("game_notification_7");
        WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("game_notification_14");
        WorkManager.getInstance(GameHolder.getContext()).cancelAllWorkByTag("life_notification");
        WorkManager.getInstance(GameHolder.getContext()).pruneWork();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback but keeps the player, which onResume can start again.
        if (backgroundMusic != null) {
            backgroundMusic.stopPlayback();
        }
        activityVisible = false;
    }

    @Override
    protected void onDestroy() {
        long startTime = System.currentTimeMillis();
        // Releases the music, then System.exit(0) ends the process, so none of the static fields
        // here survive into the next launch.
        super.onDestroy();
        if (backgroundMusic != null) {
            backgroundMusic.stopAndRelease(this);
        }

        activityVisible = false;
        System.exit(0);
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    /**
     * Children are deleted before their directory because File.delete fails on a directory that is
     * not empty; the delete result is not checked.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        // Checks for an already downloaded update only when updates are enabled and the helper
        // exists.
        if (GameFlags.enableUpdate) {
            if (inAppUpdate != null)
                inAppUpdate.checkDownloadedOnAppResume();
        }
        if (billingSource != null)
            billingSource.resume();
        // Marks the map for redraw when both renderer and game screen are in state 1.
        if (GameRenderer.getScreenState() == 1 && GameScreen.getScreenState() == 1) {
            MapManager.setRedrawPending(true);
        }
        System.out.println("---Media OnResume Music onResume = " + LevelUpScreen.phase);
        BackgroundMusic.unmute();
        // An intro video paused by onPause (phase 3) returns to phase 2 and resumes; otherwise
        // music restarts when enabled and the level-up phase is not 6.
        if (introController != null && introController.world != null &&
                introController.world.hintShown && introController.world.phase == 3) {
            introController.world.phase = 2;
            introController.world.resumeVideo();
        } else if (backgroundMusic != null && GameScreen.isMusicEnabled() && LevelUpScreen.phase != 6) {
            if (BackgroundMusic.isPlaying()) {
                Board.resumeMusic = true;
            }
            backgroundMusic.startAsync(1);
        }
        // Both frame timestamps get the same moment, so the next difference between them starts at
        // zero.
        GameRenderer.previousFrameTime = System.currentTimeMillis();
        GameRenderer.currentFrameTime = System.currentTimeMillis();
    }

    /**
     * Cleared first, so it stays empty when the version lookup throws.
     */
    public static void loadAppVersion() {
        appVersion = "";
        try {
            String version = GameHolder.getContext().getPackageManager().getPackageInfo(
                    GameHolder.getContext().getPackageName(),
                    0
            ).versionName;
            appVersion = version;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes plays the button sound when enabled and finishes the activity; No only plays the sound.
     */
    private void showExitDialog(Context context) {
        new GameDialog(context, R.style.EditTextTintTheme, true)
                .setAccentColor(R.color.indigo)
                .setTitle("Swiped Geo")
                .setMessage("Are you sure, you want to leave?")
                .setCancelable(false)
                .setYesButton("Yes", new GameDialog.PositiveListener() {
                    @Override
                    public void onPositive() {
                        if (GameScreen.isSoundEnabled()) {
                            SoundPlayer.play(R.raw.button_sud);
                        }
                        IGT_GameActivity.this.finish();
                    }
                })
                .setNoButton("No", new GameDialog.NegativeListener() {
                    @Override
                    public void onNegative() {
                        if (GameScreen.isSoundEnabled()) {
                            SoundPlayer.play(R.raw.button_sud);
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;


        // Music keeps playing during level-up phase 6, matching onResume, which skips the restart
        // in that phase.
        if (LevelUpScreen.phase != 6) {
            BackgroundMusic.mute();
            if (backgroundMusic != null) {
                backgroundMusic.pause();
            }
        }
        // A playing intro video (phase 2) is paused and moved to phase 3, which onResume checks to
        // resume it. introController is created in onCreate and used here without a null check.
        if (introController.world.hintShown && introController.world.phase == 2) {
            introController.world.phase = 3;
            introController.world.pauseVideo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityVisible = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 30 and later the bars are hidden on every focus change; on older versions the
        // immersive flags are set again only when focus is gained.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            WindowInsetsControllerCompat controller = androidx.core.view.ViewCompat.getWindowInsetsController(getWindow().getDecorView());
            if (controller != null) {
                controller.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
            }
        } else if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ResourceHelper is set up before super.onCreate, and GameHolder right after it, so static
        // getters such as GameHolder.getContext work in every later call.
        ResourceHelper.init(this);
        super.onCreate(savedInstanceState);
        GameHolder.init(this);
        try {
            ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;
            // Total RAM in GB
            mem1 = totalMemory / 1073741824.0F;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        activityVisible = true;
        setContentView(R.layout.glview);
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Keeps the layout out of display cutouts on API 28 and later.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(params);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            final WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
            controller.setSystemBarsBehavior(2);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        glSurface = (GLSurface) findViewById(R.id.oglView);
        glSurface.initRenderer(this, getApplicationContext());
        // Keeps the GL context across pause so textures need not be reloaded after onResume.
        glSurface.setPreserveEGLContextOnPause(true);
        glSurface.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so screen size and the sprite
                // renderer are set once, from the first measured layout.
                glSurface.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                screenHeight = glSurface.getMeasuredHeight();
                screenWidth = glSurface.getMeasuredWidth();
                SpriteRenderer.setScreenSize(screenWidth, screenHeight, 0.0F);
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.layout);
        videoView = (VideoView) findViewById(R.id.video);
        // Created last; onPause, onResume, onBackPressed and applyFirstOpenSettings read its world
        // state.
        introController = new Session();
    }

    public void restartGame() {
        // Clears unlimited-life state before init runs again.
        Haptics.unlimitedMode = 0;
        Haptics.unlimitedActive = false;
        startGameInit();
        // Map FPS becomes due after more than 3,600,000 ms; e.g. a stored "mapFPS" two hours old
        // gives 7,200,000, so it is due, and a missing value of 0 also makes it due.
        long epochTimeInMillis = System.currentTimeMillis();
        epochTimeInMillis -= settings.getLong("mapFPS", 0L, false);
        mapFpsDue = epochTimeInMillis > 3600000L;
    }

    /**
     * Runs handleDynamicLink on a one-task executor; that method attaches listeners to a Task, so
     * this call returns at once.
     */
    public void startDynamicLinkCheck() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> handleDynamicLink());
        executorService.shutdown();
    }

    public GameHelper getCloudSync() {
        return zenvaDexHelper;
    }

    public void startServerTimeFetch() {
        // The handler is bound to the main looper so fetchServerTime can post its result back from
        // the worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> fetchServerTime(handler));
        executorService.shutdown();
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /**
     * New purchases go to processPurchases and then grantPurchase; consumed purchases drive the
     * toast messages through observePurchases.
     */
    public void initBilling() {
        billingSource = BillingDataSource.getInstance(
                GameHolder.getContext(), inAppSkus, subscriptionSkus, consumableSkus);
        observePurchases();
        billingSource.getNewPurchases().subscribe(this::processPurchases);
    }

    private void initGPS(Activity act) {
        try {
            // Auto-connect starts off here; initServices turns it on after setup and setListener.
            // When the constructor throws, zenvaDexHelper stays null.
            zenvaDexHelper = new GameHelper(act);
            zenvaDexHelper.setAutoConnect(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void initServices() {
        // Runs only on the first load. Ads and the update helper are created only when their flags
        // are true at the moment this runs.
        if (!LoadingScreen.isLoaded()) {
            analytics = FirebaseAnalytics.getInstance(GameHolder.getContext());
            if (GameFlags.enableAds) {
                initAds();
            }
            if (GameFlags.enableUpdate) {
                inAppUpdate = new InAppUpdate();
            }
            initGPS(this);
            getCloudSync()
                    .setup(getCloudSync(),
                            3,
                            true,
                            true,
                            settings.getPrefName(),
                            progress.getPrefName()
                    );
            getCloudSync().setAutoConnect(true);
            getCloudSync()
                    .setListener(this);
            if (GameFlags.enableGps) {
                CloudBackup.registerListener();
                boolean cloudAvailable = cloudSettings.getBoolean(CloudBackup.cloudKey, false, false);
                System.out.println("====Cloud Init = " + cloudAvailable);
                // Logging is turned on only when the stored cloud key is false or missing.
                ZenvaDexHelper.getInstance().setLoggingEnabled(!cloudAvailable);
                getCloudSync().initialize();
            }
        }
    }

    private void initAds() {
        AdManager.initAds(IGT_GameActivity.this, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/1111111111");
        // Intervals come from GameFlags as they are now; applyRemoteConfig sets them again after a
        // successful fetch.
        AdManager.initRewardedAds(this, GameFlags.rewardAdInterval);
        AdManager.setAdIntervalMinutes(GameFlags.intsAdInterval);
        AdManager.setRewardIntervalMinutes(GameFlags.rewardAdInterval);
        AdManager.setAdsDisabled(false);
    }


}
