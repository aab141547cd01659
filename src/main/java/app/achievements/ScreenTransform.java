package app.achievements;

import java.util.Map;

/** State of the running wheel payout, and the gift boxes collected for the achievements. */
public class ScreenTransform {
    /** Cleared by each payout starter; set once the payout has been saved. */
    public static boolean rewardApplied;
    /** Gift type of the running payout: 500 coins, 501 lives. */
    public static int rewardCode;

    /** Gift boxes collected: gift points (type 101) that have been reached. */
    public static int getGiftCount() {
        int count = 0;
        for (Map.Entry<Integer, LevelStats> e : MapLevels.levelStats.entrySet()) {
            if (e.getValue().pointType == 101 && e.getValue().visited) count++;
        }
        return count;
    }
}
