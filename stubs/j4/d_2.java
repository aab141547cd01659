// Stand-in for Play Games' LeaderboardsClient (outside library, renamed j4.d_2): hands out the intent of the leaderboards screen.
package j4;

import android.content.Intent;

import g5.g_2;

public class d_2 {
    /** getAllLeaderboardsIntent */
    public g_2<Intent> a() {
        g_2<Intent> task = new g_2<>();
        task.complete(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null);
        return task;
    }
}
