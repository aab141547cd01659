/*
 * Keeps a connectivity flag updated by a background socket probe and decides when level scores are
 * uploaded. onLevelChanged stores the selected level and hides the leaderboard lists. If at least
 * ten minutes have passed since the stored "syncTimePost" time, it collects qualifying level ids
 * into ProgressCache.gameIds and uploads them in the background. It then always syncs and ranks
 * friends.
 */
package app.hud;

import com.ralrozo.swipedgeo.IGT_GameActivity;

import app.achievements.EndpointMap;
import app.achievements.LevelStats;
import app.achievements.MapLevels;
import app.achievements.MapRenderer;
import app.alerts.Tween;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncManager {

    /**
     * Volatile because the probe thread writes it and other threads read it through isOnline.
     */
    private static volatile boolean online;

    public static final ConcurrentHashMap<Integer, List<FriendEntry>> callbacksByGame = new ConcurrentHashMap<>(new HashMap<>());

    public static final Tween syncHelper = new Tween();
    private static final HashSet<String> seenKeys = new HashSet<>();

    // flags
    public static boolean syncing = false;

    public static int currentLevel = 1;
    public static int levelIndex = 0;

    // Adler-32 style checksum over the string's chars
    public static long checksum(String s) {

        // Example for "ab": after 'a' (97), a = 98 and b = 98; after 'b' (98), a = 196 and b =
        // 294; the result is 294 << 16 | 196 = 19267780.
        long a = 1, b = 0;

        int len = s.length();

        for (int i = 0; i < len; i++) {

            // Both sums are reduced modulo 65521, so each fits in 16 bits and b can be shifted
            // into the upper half without overlapping a.
            a = (a + s.charAt(i)) % 65521;

            b = (b + a) % 65521;
        }
        return (b << 16) | a;
    }

    private static void pingInBackground() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> pingServer());
        executor.shutdown();
    }

    /*
    Collects the ids of levels whose scores have not been posted yet into the upload list.
    */
    public static void collectUnsynced() {

        // The list is rebuilt from both level maps on each call, so ids from an earlier call never
        // carry over.
        ProgressCache.gameIds.clear();

        for (Map.Entry<Integer, LevelStats> m : MapLevels.levelStats.entrySet()) {
            LevelStats p = m.getValue();
            if (p == null) continue;
            // A level is added only when it is completed, has the extra flag and is not marked
            // score-pending; null entries are skipped.
            if (p.completed && p.hasExtra && !p.scorePending) {
                ProgressCache.gameIds.add(p.levelId);
            }
        }

        // An id present in both this map and levelStats is added twice, because the list is not
        // de-duplicated.
        for (Map.Entry<Integer, LevelStats> m : EndpointMap.points.entrySet()) {
            LevelStats p = m.getValue();
            if (p == null) continue;
            if (p.completed && p.hasExtra && !p.scorePending) {
                ProgressCache.gameIds.add(p.levelId);
            }
        }
    }

    public static boolean isOnline() {
        return online;
    }

    // online if a connection to a public DNS server succeeds within 1.5 s
    private static void pingServer() {
        try {
            Socket socket = new Socket();
            // Host and port can be overridden through system properties; connect gives up after
            // 1500 ms and throws, which marks the device offline.
            socket.connect(new InetSocketAddress(System.getProperty("net.probe.host", "8.8.8.8"), Integer.getInteger("net.probe.port", 53)), 1500);
            // Set before close, so an exception thrown by close still reaches the catch and
            // reports offline.
            online = true;
            socket.close();
        } catch (Exception e) {
            online = false;
        }
    }

    /**
     * Returns at once; isOnline reflects the result only after the background probe has finished.
     */
    public static void checkConnectivity() {
        pingInBackground();
    }

    /*
    * Stores the selected level, hides the leaderboard lists, uploads unposted
    * scores at most every 10 minutes and refreshes the friends ranking.
    * */
    public static void onLevelChanged(int level) {

        currentLevel = level;
        // The zero-based index is clamped, so level 0 or a negative level gives index 0, while
        // level 3 gives 2.
        levelIndex = level - 1;
        if (levelIndex < 0) levelIndex = 0;

        LeaderboardScreen.setWorldListVisible(false);
        LeaderboardScreen.setRegionListVisible(false);

        // synch timer: >= 10mins
        long currentTime = System.currentTimeMillis();
        // With no stored time the default of 0 makes the gap huge, so the first call uploads; this
        // method only reads the timestamp and never writes it.
        long lastSyncTime = IGT_GameActivity.settings.getLong("syncTimePost", 0, false);

        long diff = currentTime - lastSyncTime;
        // 10 × 60000 = 600000 ms: a gap of 599999 ms skips the upload, and exactly 600000 ms
        // triggers it.
        if (diff >= 10 * 60000) {

            collectUnsynced();

            InviteFriendsSync.uploadLevelScoresInBackground(ProgressCache.gameIds);

        }

        // Friend sync and ranking run on every level change, whatever the upload timer says.
        FriendSync.syncFriends();

        FriendSync.rankFriendsByLevel(MapRenderer.getSelectedMode());
    }
}
