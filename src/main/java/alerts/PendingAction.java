package alerts;

/**
 * Room for a fixed number of pending steps of a cell.
 */
public class PendingAction {
    public final int capacity;

    public PendingAction(int capacity) {
        this.capacity = capacity;
    }
}
