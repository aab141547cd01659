// Stand-in for Play Games' AchievementsClient (outside library, renamed j4.a_2): hands out the intent of the achievements screen.
package j4;

import android.content.Intent;

import g5.g_2;

public class a_2 {
    /** getAchievementsIntent */
    public g_2<Intent> d() {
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
