/*
 * Holds one chain record: a chain number, two private ints read only by toString, an extra value,
 * a flag, a row/col point and a list of points. The natural ordering sorts by chain number from
 * high to low. The nested ChainOrder comparators order records by diff, and can be reversed or
 * applied one after another.
 */
package app.board;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Comparator;

public class Chain implements Comparable<Chain> {
    ArrayList<Point> points = new ArrayList<Point>();
    boolean flagged;
    private int index;
    private int diff;
    private int chain;
    /**
     * Row is kept in x and column in y.
     */
    private Point rc;
    private int p1;
    private int p2;
    private int extra;

    public Chain(int chain, int p1, int p2, int extra, boolean flagged, int row, int col, ArrayList<Point> points) {
        this.rc = new Point();
        this.chain = chain;
        this.p1 = p1;
        this.p2 = p2;
        this.extra = extra;
        this.flagged = flagged;
        this.rc.x = row;
        this.rc.y = col;
        if (points != null) {
            addPoints(points);
        }
    }

    private int getP1() {
        return p1;
    }

    private int getP2() {
        return p2;
    }

    @Override
    public int compareTo(Chain chain) {
        // Orders by chain number, highest first: if this chain is 5 and the other is 3, the result
        // is -1, so this record sorts first. Equal chain numbers compare as 0, whatever the other
        // fields hold.
        if (chain.getChain() == this.chain) {
            return 0;
        } else if (chain.getChain() < this.chain) {
            return -1;
        } else {
            return 1;
        }
    }

    public void addPoints(ArrayList<Point> points) {
        this.points.addAll(points);
    }

    public int getChain() {
        return chain;
    }

    public int getDiff() {
        return diff;
    }

    public int getIndex() {
        return index;
    }

    public Point getRc() {
        return rc;
    }

    @Override
    public String toString() {
        String out = "[Chain:" + getChain() + " P1:" + getP1() + " P2:" + getP2() + " Index:" + getIndex() + " Diff:" + getDiff() + " RC:" + getRc() + "]";
        return out;
    }

    /**
     * Sets only index and diff, so rc stays null and the other numbers stay 0; toString then
     * prints RC:null.
     */
    public Chain(int index, int diff) {
        this.index = index;
        this.diff = diff;
    }

    enum ChainOrder implements Comparator<Chain> {
        DIFF {
            @Override
            public int compare(Chain o1, Chain o2) {
                return Integer.valueOf(o1.getDiff()).compareTo(o2.getDiff());
            }
        };

        /**
         * Negates the wrapped result, so reversing DIFF puts a diff of 7 before a diff of 2.
         */
        public static Comparator<Chain> reversed(final Comparator<Chain> chainComparator) {
            return new Comparator<Chain>() {
                @Override
                public int compare(Chain o1, Chain o2) {
                    return chainComparator.compare(o1, o2) * -1;
                }
            };
        }

        public static Comparator<Chain> sequence(final ChainOrder... order) {
            return new Comparator<Chain>() {
                @Override
                public int compare(Chain o1, Chain o2) {
                    // Comparators are tried in the order given, and the first nonzero result
                    // decides. If none are given, or all of them tie, the result is 0.
                    for (ChainOrder o2p : order) {
                        int checkResult = o2p.compare(o1, o2);
                        if (checkResult == 0)
                            continue;
                        else
                            return checkResult;
                    }
                    return 0;
                }
            };
        }
    }
}
