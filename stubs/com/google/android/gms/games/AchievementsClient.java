// Stand-in for Play Games' com.google.android.gms.games.AchievementsClient (outside library; formerly j4.a_2): hands out the intent of the achievements screen.
package com.google.android.gms.games;

import android.content.Intent;

import g5.g_2;

public class AchievementsClient {
    public g_2<Intent> getAchievementsIntent() {
        g_2<Intent> task = new g_2<>();
        task.complete(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), null);
        return task;
    }

    /** Achievement ids unlocked for the local player. */
    public static final java.util.Set<String> unlocked = new java.util.HashSet<>();

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }
}
