package game.board;

/** Power flags the mode boards read while a power clears cells. */
public class PowerState {
    /** A cleared candy cell keeps its slot index (the candy itself is still taken). */
    public static boolean keepCandy;
}
