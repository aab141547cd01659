package app.achievements;

/**
 * Map-screen flags GameRenderer checks before it re-enables map taps on a press: the intro tour
 * is running, or the view is on its way back from a level.
 */
public class PolicyScreen {
    public static boolean intro;
    public static boolean returning;

    /** Clears both flags when the game objects are built. */
    public void init() {
        intro = false;
        returning = false;
    }
}
