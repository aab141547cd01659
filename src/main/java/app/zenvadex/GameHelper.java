package app.zenvadex;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Play Games sign-in of the activity. Connecting takes the signed-in player, hands this helper to
 * the saved-games store (ZenvaDexHelper), runs what the store asked for while signed out, checks
 * which preference files have a saved game and then reports the sign-in to the listener. The
 * achievements and leaderboards screens are opened through the listener too; scores and
 * finished achievements are sent to Play Games.
 */
public class GameHelper {
    /** Set by the store while signed out: 2 loads its named preference files once connected. */
    public static int pendingAction;
    /** Told by the store each time a saved-game check ends. */
    public static final CheckProgress failureHandler = new CheckProgress();
    private static GameHelper current;

    private final Activity activity;
    private CloudListener listener;
    private boolean autoConnect, connected, reported, checkFiles;
    private String[] prefNames = new String[0];

    public interface CloudListener {
        void onSignedIn();

        /** Opens the achievements screen (request 9003). */
        void onSignInRequested();

        /** Opens the leaderboards screen (request 9004). */
        void onSilentSignInRequested();
    }

    public static class CheckProgress {
        public void hide() {
            if (current != null) {
                current.reportIfChecked();
            }
        }
    }

    public GameHelper(Activity activity) {
        this.activity = activity;
        current = this;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setListener(CloudListener listener) {
        this.listener = listener;
    }

    /**
     * The store is given helper; with checkFiles each named preference file is looked up in the
     * saved games on connecting, reporting through failureHandler when showProgress is set.
     */
    public void setup(GameHelper helper, int clients, boolean checkFiles, boolean showProgress,
                      String settingsName, String progressName) {
        ZenvaDexHelper.getInstance().init(helper);
        this.checkFiles = checkFiles;
        prefNames = new String[]{settingsName, progressName};
    }

    public void initialize() {
        if (autoConnect) {
            signIn();
        }
    }

    public boolean isSignedIn() {
        return connected;
    }

    public void signIn() {
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            return;
        }
        connected = true;
        reported = false;
        ZenvaDexHelper store = ZenvaDexHelper.getInstance();
        store.connectRequested = false;
        if (pendingAction == 2) {
            pendingAction = 0;
            for (String name : store.listenersByName.keySet().toArray(new String[0])) {
                store.loadNamedSnapshot(name, true);
            }
        }
        if (store.saving) {
            for (String name : store.preferencesByName.keySet().toArray(new String[0])) {
                store.saveNamed(name);
            }
        }
        if (checkFiles) {
            for (String name : prefNames) {
                store.checkNamedSnapshot(name, true);
            }
        } else {
            reportIfChecked();
        }
    }

    public void signOut() {
        connected = false;
    }

    public void showAchievements() {
        if (connected && listener != null) {
            activity.runOnUiThread(listener::onSignInRequested);
        }
    }

    public void showLeaderboards() {
        if (connected && listener != null) {
            activity.runOnUiThread(listener::onSilentSignInRequested);
        }
    }

    public void submitScore(String leaderboardId, long score) {
        if (connected) {
            com.google.android.gms.games.Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).submitScore(leaderboardId, score);
        }
    }

    /** Only a finished achievement (100 percent) is sent, as an unlock; incremental is not used. */
    public void setAchievementProgress(String achievementId, boolean incremental, int percent) {
        if (connected && percent >= 100) {
            com.google.android.gms.games.Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).unlock(achievementId);
        }
    }

    /** A Play Games screen closed with RESULT_RECONNECT_REQUIRED means the player signed out there. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10001) {
            signOut();
        }
    }

    private synchronized void reportIfChecked() {
        if (reported || !connected) {
            return;
        }
        if (checkFiles) {
            for (String name : prefNames) {
                if (!ZenvaDexHelper.getInstance().snapshotExists.containsKey(name)) {
                    return;
                }
            }
        }
        reported = true;
        if (listener != null) {
            activity.runOnUiThread(listener::onSignedIn);
        }
    }
}
