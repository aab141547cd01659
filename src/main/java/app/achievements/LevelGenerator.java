package app.achievements;

import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.Board;

import java.util.Arrays;
import java.util.Random;

import app.coin.GameProgress;

/**
 * Builds the generated (endpoint) levels from the 21 levels of each mode's level file. Point n of
 * a mode plays file level (n - 1) % 21 + 1; every full pass through the file raises difficulty by
 * one, and the mode builders raise their targets by it.
 */
public class LevelGenerator {
    public static int difficulty;
    /** Target factors for the five bands of randomValue on the top tier. */
    public static final float[] scaleFactors = {0.8f, 0.9f, 1.0f, 1.1f, 1.2f};
    private static final Random random = new Random();

    public static void resetGenerator() {
        difficulty = 0;
    }

    /** [0] is the file level of point levelId; difficulty is set to the point's pass. */
    public static int[] levelTargets(int mode, int levelId) {
        int n = levelId % 10000 - 1;
        difficulty = n / 21;
        return new int[]{n % 21 + 1};
    }

    /** A value in 0..bands * 0.4, one band of LevelSetup's five per 0.3 to 0.5. */
    public static float randomValue(int bands) {
        return random.nextFloat() * bands * 0.4f;
    }

    /** Appends the mode's level fields (13 on) to point id's record. */
    public static void generateLevel(int id) {
        LevelStats p = GameProgress.getEntry(id);
        int level = levelTargets(p.mode, id)[0];
        String fields;
        switch (p.mode) {
            case 2: fields = Board.butterfly.buildLevelString(level, p); break;
            case 3: fields = Board.gemLevels.generateLevel(level, p); break;
            case 4: fields = Board.wordMania.encodeLevel(level, p); break;
            case 5: fields = Board.mining.buildLevelRecord(level, p); break;
            case 6: fields = Board.snowFall.encodeLevelRecord(level, p); break;
            case 7: fields = Board.freezing.buildLevelString(level, p); break;
            case 8: fields = Board.bringMeDown.encodeLevel(level, p); break;
            case 9: fields = Board.boardLogic.buildLevelString(level, p); break;
            case 10: fields = Board.revealIt.fillLevelInfo(level, p); break;
            case 11: fields = Board.reducingCandy.buildLevelPoints(level, p); break;
            case 12: fields = Board.catchTheFlag.loadLevelInfo(level, p); break;
            case 13: fields = Board.spider.buildLevelString(level, p); break;
            default: return;
        }
        String[] record = GameProgress.getPointsArray(id, false);
        GameProgress.setPoints(id, String.join("~", Arrays.copyOf(record, 13)) + "~" + fields);
        p.hasExtra = true;
    }

    /** Selects endpoint point id and opens its level popup. */
    public static void openLevel(int id) {
        EndpointMap.selectPoint(EndpointMap.worldIndex, id);
        MapRenderer.selectedMode = id;
        GameScreen.finishLevel(true, false);
    }
}
