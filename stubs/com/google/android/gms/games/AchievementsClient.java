// Stand-in for Play Games' com.google.android.gms.games.AchievementsClient (outside library; formerly j4.a_2): hands out the intent of the achievements screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        Task<Intent> task = new Task<>();
        task.complete(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
        return task;
    }

    /** Achievement ids unlocked for the local player. */
    public static final java.util.Set<String> unlocked = new java.util.HashSet<>();

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }
}
