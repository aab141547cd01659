package game.board;

/**
 * The board's touch state, read by the power effects to tell a tap from a swipe. Board's touch
 * handling writes it.
 */
public class InputState {
    /** A finger is down on the board. */
    public static boolean dragging;
    /** How far the finger has moved since it went down; under 13 counts as a tap. */
    public static float dragDistance;
}
