package app.board;

/**
 * A fruit flying from a cut cell (x1, y1) over the control point (f, g) to the cell (x0, y0) of its
 * kind's largest group; progress runs from 0 to 1 over speed ms.
 */
public class FlyingGem {
    public int type;
    public float x0, y0, x1, y1, f, g, progress, speed;
    public boolean active;

    public void reset() {
        type = 0;
        x0 = y0 = x1 = y1 = f = g = progress = speed = 0;
        active = false;
    }
}
