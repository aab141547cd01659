package app.board;

/**
 * One level of a mode, as read from its file in Game/Mode_LevelFiles (21 per mode). The fields
 * every mode shares: levelId (file field 0) and its copy levelNumber, the move limit moves, and,
 * at their places in the stored level string, slotEnabled 13 (negative power on), slotMode 14 (its
 * kind), rows 15 (the board layout value), powerType 16 (level power) and params 17 to 22. The
 * other fields belong to single modes.
 */
public class LevelData {

    public int levelId, levelNumber, slotEnabled, slotMode, rows, powerType, moves;

    /** The six difficulty-tier values; each mode reads them under its own name. */
    public final int[] params = new int[6], values = params, slotValues = params, extras = params,
            ruleCounts = params, fruitWeights = params, options = params, thresholds = params,
            letterCounts = params, layout = params;

    public final int[] slotGoals = new int[3], slotMax = new int[3], gemTargets = new int[3],
            maxGemTargets = new int[3];

    public int bonus, bonusB, bonusC, bonusKind, bonusScore, extra, extra1, extra2, extra3, extraA,
            extraB, extraCount, extraOne, extraTwo, extraValue, flagB, flagF, flagK, flags, gemCount,
            goalValue, gridCols, gridRows, gridSize, imageIndex, indexInType, limit, lockValue,
            maxScore, minMoves, mode, reserved, rewardB, rewardC, score, scoreCap,
            scoreTarget, slotCount, spare, stageLimit, stars, startCol, startRow, startScore, status,
            target, targetScore, valueI, valueL, valueM, wordLengthType;
}
