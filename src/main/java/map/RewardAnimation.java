package map;

/**
 * State of the reward tab's cycle on the map: whether a reward flight plays or waits, whether the
 * label is counting up, a skip request, and the map point it targets (-1 none).
 */
public class RewardAnimation {
    public static boolean playing;
    public static boolean waiting;
    public static boolean counting;
    public static boolean skipRequested;
    public static int target = -1;

    /** Ends the cycle; the next reward starts counting afresh. */
    public static void finish(int result) {
        playing = false;
        waiting = false;
        counting = false;
        skipRequested = false;
        target = result > 0 ? -1 : target;
    }
}
