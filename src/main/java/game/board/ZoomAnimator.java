package game.board;

/**
 * The zoom on the last tapped cell of the board: state 0 is idle, 1 zooming on the cell, 2 held
 * while a level power flies to it (no new zoom starts then).
 */
public class ZoomAnimator {

    public static int state;
    public static int row = -1, col = -1;

    public static void startZoom(int r, int c) {
        row = r;
        col = c;
        state = 1;
    }

    public static void stop() {
        row = col = -1;
        state = 0;
    }

    public static void setPaused(boolean paused) {
        state = paused ? 2 : (row >= 0 ? 1 : 0);
    }
}
