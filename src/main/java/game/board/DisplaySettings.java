package game.board;

/** Drawing quality; from 3 up the costlier per-frame effects are drawn plainly. */
public class DisplaySettings {
    public static int qualityLevel;
}
