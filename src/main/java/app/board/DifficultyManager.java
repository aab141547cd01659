/*
 * Chooses a difficulty for each newly played level and keeps per-mode counters in
 * IGT_GameActivity.progress. onLevelPlayed applies fixed rules to the first three levels of a
 * mode. After that it adjusts the stored mode difficulty using a weight built from the three
 * newest pre-played scores. Those scores live in four preference slots per mode, newest first;
 * recordPrePlayed writes them through prefs, so init must run before any of them.
 */
package app.board;

import android.content.Context;

import app.coin.GameProgress;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.talrolin.slib.IGT_Preference;

public class DifficultyManager {
    /**
     * Only rows 0 to 2 are written, by computeWeight on each call.
     */
    public static final int[][] diffTable = new int[5][2];//0-points, 1-level stat of the points
    /**
     * Weights for the newest, second and third pre-played scores; together they add to 1.
     */
    private static final float[] weights = new float[]{0.5f, 0.34f, 0.16f};
    static public IGT_Preference prefs;
    static public float lastWeight = 0f;

    public static void onLevelPlayed(int level, int playerMode) {
        int diff = 0;
        // A level with both X and Y already recorded returns at once and changes no counter or
        // difficulty.
        if (GameProgress.getLevelY(level) != -1 && GameProgress.getLevelX(level) != -1) {
            return;
        }
        int levelsPlayed = IGT_GameActivity.progress.getInt("levelsPlayed", 0, true) + 1;
        int modeLevelsPlayed = IGT_GameActivity.progress.getInt("modeLevelsPlayed" + playerMode, 0, true);
        modeLevelsPlayed++;

        if (levelsPlayed > 2 && (IGT_GameActivity.settings.getBoolean("showhandinmapplay", true, false) || IGT_GameActivity.settings.getBoolean("showhandinmainmenu", true, false))) {
            IGT_GameActivity.settings.setBoolean("showhandinmapplay", false, true);
            IGT_GameActivity.settings.setBoolean("showhandinmainmenu", false, true);
        }
        if (levelsPlayed >= 1 && IGT_GameActivity.settings.getBoolean("showhandinmapbtn", true, false)) {
            IGT_GameActivity.settings.setBoolean("showhandinmapbtn", false, true);
        }

        // The first level of a mode starts at 0, and so do the first eight levels while
        // Board.gameMode is 1.
        if ((Board.gameMode == 1 && modeLevelsPlayed <= 8) || modeLevelsPlayed == 1) {
            diff = 0;
        } else if (modeLevelsPlayed == 2) {
            // The second and third levels start below the last player difficulty; a negative
            // result is clamped to 0 further down.
            diff = IGT_GameActivity.progress.getInt("player_diff", 0, true) - 2;
        } else if (modeLevelsPlayed == 3) {
            diff = IGT_GameActivity.progress.getInt("player_diff", 0, true) - 1;
        } else {
            int current_diff = IGT_GameActivity.progress.getInt("modeDifficulty" + playerMode, 0, true);
            float playWeight = computeWeight(playerMode);

            // A low weight raises difficulty. With current 3 and weight 1.0 it becomes 4 and then
            // 5; the random extra step would reach 6, which is capped back to 5.
            if (playWeight < 2.5f) {
                current_diff++;
                if (playWeight < 1.3f) {
                    if (Board.randomInt(20000) % 100 > 50)
                        current_diff++;
                    current_diff++;
                }
                if (current_diff >= 5)
                    current_diff = 5;
                // Up to level 8, any difficulty of 2 or more is held at exactly 2.
                if (level > 8 || current_diff < 2)
                    diff = current_diff;
                else
                    diff = 2;
            } else {
                // Easing needs the change counter above 2. The counter is reset to 0 here and
                // raised to 1 at the end, so the next decrease can come no sooner than the third
                // level after this one.
                if (IGT_GameActivity.progress.getInt("modeDifficultyChange" + playerMode, 0, true) > 2) {
                    current_diff = current_diff - 1;
                    if (playWeight >= 4f)
                        current_diff--;
                    if (current_diff <= 0)
                        current_diff = 0;
                    IGT_GameActivity.progress.setInt("modeDifficultyChange" + playerMode, 0, true);
                } else {
                    // Even with a high weight, the difficulty still rises by one when the level
                    // stat of the newest pre-played score is 1 or less.
                    if (topPrePlayedDiff(playerMode) <= 1)
                        current_diff++;
                    if (current_diff >= 5)
                        current_diff = 5;
                }
                diff = current_diff;
            }
            // high difficulties are capped until enough levels have been played
            if (diff >= 4) {
                // With 10 levels played in total, a 4 or 5 becomes 3; with 20, it becomes 4; from
                // 25 on it is kept.
                if (GameProgress.getTotalLevelsPlayed() < 15)
                    diff = 3;
                else if (GameProgress.getTotalLevelsPlayed() < 25)
                    diff = 4;
            }
            setPlayerDiff(diff);
        }

        if (diff < 0)
            diff = 0;
        setPlayerDiff(diff);
        setModeDiff(diff, playerMode);
        GameProgress.setLevelY(level, diff);

        IGT_GameActivity.progress.setInt("modeLevelsPlayed" + playerMode, modeLevelsPlayed, true);
        IGT_GameActivity.progress.setInt("levelsPlayed", levelsPlayed, true);

        int modeDiffChange = IGT_GameActivity.progress.getInt("modeDifficultyChange" + playerMode, 0, true);
        modeDiffChange++;
        IGT_GameActivity.progress.setInt("modeDifficultyChange" + playerMode, modeDiffChange, true);
    }

    // weighted sum of the level stats of the last three pre-played points
    private static float computeWeight(int playerMode) {
        int[] prePlayedScores = loadPrePlayed(playerMode);
        float totalWeightedScore = 0;
        int validEntries = 0;
        // loadPrePlayed returns four slots, so only the three newest are weighted. For example,
        // level stats 2, 3 and 4 give 1.0 + 1.02 + 0.64 = 2.66, which is not below 2.5.
        int i = prePlayedScores.length > 3 ? 3 : prePlayedScores.length;
        for (int j = 0; j < i; j++) {
            int score = prePlayedScores[j];
            int level = GameProgress.getLevelStat(score);
            diffTable[j][0] = score;
            diffTable[j][1] = level;
            totalWeightedScore += (level * weights[j]);
            if (score > 0)
                validEntries++;
        }
        // With no positive score the weight is forced to 0, which counts as a low weight and
        // pushes difficulty up.
        if (validEntries <= 0)
            totalWeightedScore = 0;
        lastWeight = totalWeightedScore;
        return totalWeightedScore;
    }

    private static int topPrePlayedDiff(int playerMode) {
        return GameProgress.getLevelStat(loadPrePlayed(playerMode)[0]);
    }

    /**
     * Slot 0 holds the newest score, and unset slots read as 0.
     */
    public static int[] loadPrePlayed(int playerMode) {
        int[] scores = new int[4];
        for (int i = 0; i < 4; i++) {
            scores[i] = prefs.getInt("prePlayedPoints" + playerMode + "_" + i, 0, true);
        }
        return scores;
    }

    public static void init(Context context) {
        prefs = new IGT_Preference(context);
    }

    public static void recordPrePlayed(int score, int playerMode) {
        // A duplicate score is dropped. Because unset slots read as 0, a score of 0 is also
        // dropped while any slot is still unset.
        if (!containsPrePlayed(playerMode, score)) {
            int[] scores = loadPrePlayed(playerMode);
            // Shifts each slot down one from the end, dropping slot 3, then writes the new score
            // to slot 0. Recording 9 over 7, 5, 3, 1 gives 9, 7, 5, 3.
            for (int i = scores.length - 1; i > 0; i--) {
                scores[i] = scores[i - 1];
                prefs.setInt("prePlayedPoints" + playerMode + "_" + i, scores[i], true);
            }
            scores[0] = score;
            prefs.setInt("prePlayedPoints" + playerMode + "_0", scores[0], true);
        }
    }

    private static boolean containsPrePlayed(int playerMode, int thisScore) {
        boolean found = false;
        for (int i = 0; i < 4; i++) {
            int score = prefs.getInt("prePlayedPoints" + playerMode + "_" + i, 0, true);
            if (score == thisScore) {
                found = true;
            }
        }
        return found;
    }

    public static void setPlayerDiff(int difficulty) {
        IGT_GameActivity.progress.setInt("player_diff", difficulty, true);
    }

    public static void setModeDiff(int difficulty, int playerMode) {
        IGT_GameActivity.progress.setInt("modeDifficulty" + playerMode, difficulty, true);
    }
}
