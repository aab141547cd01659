package app.coin;

/**
 * Options set from remote config by IGT_GameActivity.fetchRemoteConfig. Each starts at the
 * default the activity falls back to when the fetch fails.
 */
public class GameFlags {
    public static int rewardCoins = 20;
    public static int coinAmount = 20;
    public static int coinsPerFriend = 100;
    public static int scoreSyncInterval = 2;
    public static int rewardAdInterval = 1;
    public static int intsAdInterval = 3;
    public static String rateItAlertLevels = "5~9~12";
    public static boolean enableAds = true;
    public static boolean enableGps = true;
    public static boolean enableUpdate = false;
    public static boolean enablePorting = true;
    public static boolean inAppUpdateFlexible = true;
}
