package app.alerts;

/** The screen (level of the mode) in play, which decides the extras the board shows. */
public class ScreenState {
    public static int current;
}
