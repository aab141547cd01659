package app.board;

/**
 * One letter slot of the word bar: its letter, its bar position (x, y) and the flight that brings
 * a collected letter there from (startX, startY).
 */
public class LetterTile {
    public char letter = ' ';
    public boolean found, flying;
    public float x, y, startX, startY, progress, wobble;

    /** Ends any flight, so the slot can take a new letter. */
    public void release() {
        flying = false;
        progress = 0;
        wobble = 0;
    }
}
