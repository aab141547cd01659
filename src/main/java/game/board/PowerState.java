package game.board;

/** Power flags the mode boards read while a power clears cells. */
public class PowerState {
    /**
     * A cleared candy cell keeps its slot index (the candy itself is still taken). Set nowhere: false
     * clears the slot, so a candy slot reused by spawnCandies is never also shown on the old cell.
     */
    public static boolean keepCandy;
}
