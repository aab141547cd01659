package app.coin;

import android.graphics.Point;

/**
 * A linked cell of an auto-swipe path with the number of links it has itself. Sorting puts the
 * cells with the fewest links first, so the path walk visits them before the open ones.
 */
public class Neighbor implements Comparable<Neighbor> {
    public final Point point;
    public final int links;

    public Neighbor(Point point, int links) {
        this.point = point;
        this.links = links;
    }

    @Override
    public int compareTo(Neighbor other) {
        return Integer.compare(links, other.links);
    }
}
