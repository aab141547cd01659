// Stand-in for Play Games' com.google.android.gms.games.LeaderboardsClient (outside library; formerly j4.d_2): hands out the intent of the leaderboards screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public Task<Intent> getAllLeaderboardsIntent() {
        Task<Intent> task = new Task<>();
        task.complete(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"), null);
        return task;
    }

    /** Best score submitted per leaderboard id, kept for the local player. */
    public static final java.util.Map<String, Long> scores = new java.util.HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
    }
}
