// Stand-in for Play Games' com.google.android.gms.games.LeaderboardsClient (outside library; formerly j4.d_2): hands out the intent of the leaderboards screen.
package com.google.android.gms.games;

import android.content.Intent;

import g5.g_2;

public class LeaderboardsClient {
    public g_2<Intent> getAllLeaderboardsIntent() {
        g_2<Intent> task = new g_2<>();
        task.complete(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null);
        return task;
    }

    /** Best score submitted per leaderboard id, kept for the local player. */
    public static final java.util.Map<String, Long> scores = new java.util.HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
    }
}
