package app.board;

import android.content.Context;

import java.util.Arrays;

import app.coin.GameProgress;

/**
 * Mode 1, classic. The board itself is played by Board (startClassic); this keeps the mode's 21
 * level records like the other mode managers. Classic has no level file: a saved point keeps the
 * level fields (13 on) it already holds, and a new one gets them from its level number.
 */
public class WorldOneTiles {
    public static LevelData[] levels;

    public void init(Context context) {
        levels = new LevelData[21];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelData();
        }
    }

    /**
     * The level fields (13 on) of point slot's record, "~"-separated. A point that has none yet
     * gets classic level level's: no negative power, layout 1, no level power, six difficulty
     * tiers, the target score, the moves and the level number.
     */
    public String getStateSuffix(int slot, int level) {
        String[] record = GameProgress.getPointsArray(slot, false);
        if (record.length > 13) return String.join("~", Arrays.copyOfRange(record, 13, record.length));
        StringBuilder fields = new StringBuilder("0~0~1~0");
        for (int tier = 0; tier < 6; tier++) fields.append('~').append(Math.min(40, 3 + (level - 1) / 3 + 2 * tier));
        return fields.append('~').append(500 + 50 * (level - 1)).append('~').append(20 + (level - 1) / 4)
                .append('~').append(level).toString();
    }
}
