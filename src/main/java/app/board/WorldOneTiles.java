package app.board;

import android.content.Context;

import java.util.Arrays;

import app.coin.GameProgress;

/**
 * Mode 1, classic. The board itself is played by Board (startClassic); this keeps the mode's 21
 * level records like the other mode managers, and classic has no level file, so a saved point
 * keeps the level fields (13 on) it already holds.
 */
public class WorldOneTiles {
    public static LevelData[] levels;

    public void init(Context context) {
        levels = new LevelData[21];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelData();
        }
    }

    /** The level fields (13 on) of point slot's record, "~"-separated. */
    public String getStateSuffix(int slot, int level) {
        String[] record = GameProgress.getPointsArray(slot, false);
        return record.length > 13 ? String.join("~", Arrays.copyOfRange(record, 13, record.length)) : "";
    }
}
