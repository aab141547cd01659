package game.board;

/** Drawing quality; from 3 up the costlier per-frame effects are drawn plainly. */
public class DisplaySettings {
    /** Set nowhere: the game has no quality setting, so the candy glow always turns. */
    public static int qualityLevel;
}
