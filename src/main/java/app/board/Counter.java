/*
 * Holds a mutable tally in the public count; reset sets it back to zero.
 */
package app.board;

public class Counter {
    public int count = 0;

    public void reset() {
        count = 0;
    }
}
