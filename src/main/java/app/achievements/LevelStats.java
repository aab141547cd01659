package app.achievements;

import app.alerts.AnimatedSprite;
import map.view.Bounds;
import map.view.MapSprite;

/**
 * One map point and its level record. The saved "~" record holds, in order: world, levelId, mode,
 * variant, unlocked, visited, completed, score, stars, scorePending, hintsUsed, retries, points
 * (then hardMode and hardLevel when present).
 */
public class LevelStats {
    // Saved record.
    public int world;
    public int levelId;
    public int mode;
    public int variant;
    public boolean unlocked;
    public boolean visited;
    public boolean completed;
    public int score;
    public int stars;
    public boolean scorePending;
    public int hintsUsed;
    public int retries;
    public int points;
    public boolean hasExtra;
    public boolean hardMode;
    public int hardLevel;

    // Map point, from Map_Files/mappoints.txt.
    public int mapX;
    public int mapY;
    public int kind;
    /** 100 dock, 101 gift point, 102 bonus point. */
    public int pointType;
    public int childCount;
    public int[] children = new int[10];
    public int reward;
    public int extra;
    public int rewardType;
    public int rewardAmount;
    public boolean visible;
    public int chapter;
    public MapSprite sprite;
    public AnimatedSprite glow = new AnimatedSprite(false);
    public AnimatedSprite[] labels = {new AnimatedSprite(false), new AnimatedSprite(false)};
    public Bounds bounds = new Bounds();

    // Kept with the record by GameProgress.copyEntry.
    public int attempts;
    public int startTime;
    public int elapsed;
    public int rating;
    public int bestTime;
    public int bestMoves;
    public boolean perfect;

    // Per-level values written by the mode loaders and the friends sync.
    public int moves, targetScore, bonus, combo, target, limit, clearedCount, presetCount;
    public int firstGoal, secondGoal, thirdGoal, misses, tries, target1, target2, target3;
    public int targetMoves, gems, cleared, chains, gridRows, gridCols, scoreEstimate, scoreTarget;
    public int starScore, maxScore, bonusCount, extraMoves, wordCount, wordIndex, progress;
    public int bonusValue, tutorialMode, extraValue, specialValue, bonusLevel, slotMode;
    public int count;
    public boolean timed, hasBonus, slotEnabled, tutorial, extraFlag, hasSpecial, bonusEnabled;
    public boolean hasBonusFlag;
}
