/*
 * Finds groups of connected cells of one type on the 9x9 Board.grid and turns a chosen group into
 * a swipe path. The scan methods (findBestMove, collectGroups, findSpecialMove) start a recursive
 * flood fill from each eligible cell. The fill marks cells grouped, and qualifying regions are
 * added as Chain objects to the shared groups list. chooseGroup then simulates each group on a
 * GameBoard and picks one, or falls back to a weighted random rank. autoSwipe and solvePath link
 * the chosen cells into a graph, walk it depth-first from every start cell and keep the shortest
 * walk. All working state is static and shared, and only reset clears the grouped flags, groups
 * and candidates, so it must run before a fresh scan.
 */
package app.board;

import android.graphics.Point;

import app.coin.Neighbor;
import com.ralrozo.swipedgeo.Board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class SwipeSolver {
    /**
     * One walk per start cell, at the same index as in the starts list. autoSwipe and solvePath
     * rebuild it on each call.
     */
    public static ArrayList<Point>[] paths;

    /**
     * Tier counters for the region being flooded. Only floodRegion updates them, and only when
     * Board.gameMode is 12, so they reach each Chain as zero otherwise.
     */
    private static int type1Count = 0;
    private static int type2Count = 0;
    private static int type0Count = 0;
    /**
     * Number of cells the current flood fill has collected, including the cell it started from.
     */
    private static int regionSize = 0;
    /**
     * Points collected by the current flood fill. It is cleared before each fill and handed to the
     * Chain constructor.
     */
    private static final ArrayList<Point> region = new ArrayList<Point>();
    /**
     * One shared Point is returned by findBestMove and findSpecialMove, so a later call overwrites
     * what an earlier caller holds.
     */
    private static final Point result = new Point();
    /**
     * In findBestMove this is the start cell of the largest region. floodBest overwrites it with
     * the last bonus cell it reaches.
     */
    private static int bestRow;
    private static int bestCol;
    private static boolean hasBonus;
    /**
     * Largest region size seen since the last reset. Only reset sets it back to zero.
     */
    private static int maxRun;
    public static final List<Chain> groups = new ArrayList<Chain>();
    /**
     * Holds (group index, score) entries built by chooseGroup. They accumulate until reset.
     */
    private static final List<Chain> candidates = new ArrayList<Chain>();
    /**
     * Set by chooseGroup when it takes a group of ten or more. autoSwipe then prefers walks that
     * end on target.
     */
    private static boolean useFallback = false;
    private static Point target=new Point();

    /**
     * Runs the scan and group choice, links the chosen cells, walks them from every start and
     * starts the swipe with the selected walk.
     */
    public static void autoSwipe() {
        // Four orthogonal offsets followed by four diagonal ones, so touchPoints are filled in
        // that order before linkNeighbors sorts them.
        int[][] dirs = {
                {0, -1}, {-1, 0}, {0, 1}, {1, 0},
                {-1, -1}, {-1, 1}, {1, 1}, {1, -1}
        };
        // collectGroups runs chooseGroup, which can set useFallback and target, so it must run
        // before the branch below reads them.
        ArrayList<Point> starts = collectGroups();
        paths = new ArrayList[starts.size()];

        // Clears the walk state of every cell, so links and traversal flags from an earlier swipe
        // cannot leak into this one.
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                Board.grid[col][row].marked = false;
                Board.grid[col][row].inPath = false;
                Board.grid[col][row].traversed = false;
                Board.grid[col][row].gems.clear();
                Board.grid[col][row].touchPoints.clear();
                Board.grid[col][row].linkCount = 0;
            }
        }

        // Marks only the chosen cells inPath, which limits the neighbour search below to this
        // group. The first start's type becomes Board.swipeColor.
        for (int i = 0; i < starts.size(); i++) {
            Point p = starts.get(i);
            Board.grid[p.x][p.y].inPath = true;
            paths[i] = new ArrayList<Point>();
            if (i == 0) Board.swipeColor = Board.grid[p.x][p.y].type;
        }

        System.out.println("====Auto Swipe List = " + starts);

        // Each start records every in-path cell among its eight neighbours, and linkCount becomes
        // its degree. For example, the middle cell of a straight row of three gets linkCount 2,
        // and each end gets 1.
        for (Point p : starts) {
            for (int d = 0; d < 8; d++) {
                int nr = p.x + dirs[d][0];
                int nc = p.y + dirs[d][1];
                if (nc < 0 || nc >= 9 || nr < 0 || nr >= 9) continue;
                if (Board.inBounds(nr, nc) && Board.grid[nr][nc].inPath) {
                    Board.grid[p.x][p.y].touchPoints.add(new Point(nr, nc));
                    Board.grid[p.x][p.y].linkCount++;
                }
            }
        }

        // This call must come after the loop above, because each Neighbor carries the linkCount of
        // the adjacent cell, which is final only once every start has been counted.
        linkNeighbors(starts);
        // Each start gets a fresh walk: extendPath leaves traversed flags set and stack filled, so
        // both are cleared first.
        for (int i = 0; i < starts.size(); i++) {
            clearVisited(starts);
            stack.clear();
            extendPath(i, starts.get(i), starts);
        }

        if (useFallback) {
            pickTargeted(paths);
        } else {
            pickShortest(paths);
        }
    }

    /**
     * The first walk is taken as-is, and a later one replaces it only if strictly shorter, so ties
     * keep the earliest start. With an empty array, an empty list is passed to startSwipe.
     */
    public static void pickShortest(ArrayList<Point>[] p1) {
        ArrayList<Point> shortest = new ArrayList<Point>();
        for (int i = 0; i < p1.length; i++) {
            if (i == 0 || p1[i].size() < shortest.size()) shortest = p1[i];
        }
        Board.startSwipe(shortest);
    }

    /**
     * Among walks whose last point equals target, picks the shortest; min of 0 means none has
     * matched yet. Each walk is non-empty here because extendPath adds its start first. If nothing
     * ends on target, it defers to pickShortest.
     */
    public static void pickTargeted(ArrayList<Point>[] p1) {
        ArrayList<Point> shortest = new ArrayList<Point>();
        int min = 0;
        for (int i = 0; i < p1.length; i++) {
            Point last = p1[i].get(p1[i].size() - 1);
            if (last.equals(target.x, target.y) && (min == 0 || p1[i].size() < min)) {
                min = p1[i].size();
                shortest = p1[i];
            }
        }
        if (shortest.isEmpty()) {
            pickShortest(p1);
        } else {
            Board.startSwipe(shortest);
        }
    }

    /**
     * A cell is eligible when its type is non-negative, it is active and not yet grouped, its
     * lockCount is below 2 and its hits are below 3. The grouped check skips cells already taken
     * by an earlier region in this scan.
     */
    public static Point findBestMove() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (Board.grid[row][col].type >= 0 && Board.grid[row][col].active && !Board.grid[row][col].grouped && Board.grid[row][col].lockCount < 2 && Board.grid[row][col].hits < 3) {
                    regionSize = 0;
                    type1Count = 0;
                    type2Count = 0;
                    type0Count = 0;
                    hasBonus = false;
                    region.clear();
                    // The fill also reaches the start cell through the middle-row check with a
                    // column offset of 0, so an isolated cell gives regionSize 1 and is not
                    // recorded, while two touching cells of one type give 2.
                    floodRegion(row, col);
                    if (regionSize >= 2) {
                        Chain grp = new Chain(regionSize, type1Count, type2Count, type0Count, hasBonus, row, col, region);
                        groups.add(grp);
                    }
                    // The strict comparison keeps the first region found when sizes tie.
                    if (maxRun < regionSize) {
                        bestRow = row;
                        bestCol = col;
                        maxRun = regionSize;
                    }
                }
            }
        }
        // When Board.gameMode is 12, the result is the first point of the chosen group's path. If
        // chooseGroup returns nothing, result keeps its earlier values.
        if (Board.gameMode == 12) {
            ArrayList<Point> chosen = chooseGroup();
            if (!chosen.isEmpty()) {
                result.x = chosen.get(0).x;
                result.y = chosen.get(0).y;
            }
        } else {
            result.x = bestRow;
            result.y = bestCol;
            int extra = 1;
            while (extra <= 18 && extra < maxRun) extra++;
        }
        return result;
    }

    /**
     * Same scan and eligibility test as findBestMove, without tracking the largest region. It
     * returns chooseGroup's path.
     */
    public static ArrayList<Point> collectGroups() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (Board.grid[row][col].type >= 0 && Board.grid[row][col].active && !Board.grid[row][col].grouped && Board.grid[row][col].lockCount < 2 && Board.grid[row][col].hits < 3) {
                    regionSize = 0;
                    type1Count = 0;
                    type2Count = 0;
                    type0Count = 0;
                    hasBonus = false;
                    region.clear();
                    floodRegion(row, col);
                    if (regionSize >= 2) {
                        Chain grp = new Chain(regionSize, type1Count, type2Count, type0Count, hasBonus, row, col, region);
                        groups.add(grp);
                    }
                }
            }
        }
        return chooseGroup();
    }

    /**
     * Uses floodBest and needs at least three cells. A region is kept only if its Chain is
     * flagged, and result then takes the bonus cell floodBest last recorded.
     */
    public static Point findSpecialMove() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (Board.grid[row][col].type >= 0 && Board.grid[row][col].active && !Board.grid[row][col].grouped && Board.grid[row][col].lockCount < 2 && Board.grid[row][col].hits < 3) {
                    regionSize = 0;
                    type1Count = 0;
                    type2Count = 0;
                    type0Count = 0;
                    hasBonus = false;
                    region.clear();
                    floodBest(row, col);
                    if (regionSize >= 3) {
                        Chain grp = new Chain(regionSize, type1Count, type2Count, type0Count, hasBonus, row, col, region);
                        if (grp.flagged) {
                            groups.add(grp);
                            result.x = bestRow;
                            result.y = bestCol;
                        }
                    }
                }
            }
        }
        // groups is not cleared here, so reset must run first for this check to reflect only this
        // scan. Otherwise the result is (-1, -1).
        if (groups.size() > 0) {
            return result;
        }
        result.x = -1;
        result.y = -1;
        return result;
    }

    /**
     * Same linking and walking as autoSwipe, but for the caller's cells. It ignores useFallback
     * and returns the shortest walk instead of starting a swipe.
     */
    public static ArrayList<Point> solvePath(ArrayList<Point> starts) {
        int[][] dirs = {
                {0, -1}, {-1, 0}, {0, 1}, {1, 0},
                {-1, -1}, {-1, 1}, {1, 1}, {1, -1}
        };
        paths = new ArrayList[starts.size()];

        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                Board.grid[col][row].marked = false;
                Board.grid[col][row].inPath = false;
                Board.grid[col][row].traversed = false;
                Board.grid[col][row].gems.clear();
                Board.grid[col][row].touchPoints.clear();
                Board.grid[col][row].linkCount = 0;
            }
        }

        for (int i = 0; i < starts.size(); i++) {
            Point p = starts.get(i);
            Board.grid[p.x][p.y].inPath = true;
            paths[i] = new ArrayList<Point>();
            if (i == 0) Board.swipeColor = Board.grid[p.x][p.y].type;
        }

        for (Point p : starts) {
            for (int d = 0; d < 8; d++) {
                int nr = p.x + dirs[d][0];
                int nc = p.y + dirs[d][1];
                if (nc < 0 || nc >= 9 || nr < 0 || nr >= 9) continue;
                if (Board.inBounds(nr, nc) && Board.grid[nr][nc].inPath) {
                    Board.grid[p.x][p.y].touchPoints.add(new Point(nr, nc));
                    Board.grid[p.x][p.y].linkCount++;
                }
            }
        }

        linkNeighbors(starts);
        for (int i = 0; i < starts.size(); i++) {
            clearVisited(starts);
            stack.clear();
            extendPath(i, starts.get(i), starts);
        }

        return pickShortestList(paths);
    }

    /**
     * Same tie rule as pickShortest. It returns a new empty list when there are no walks.
     */
    public static ArrayList<Point> pickShortestList(ArrayList<Point>[] p1) {
        ArrayList<Point> shortest = new ArrayList<Point>();
        for (int i = 0; i < p1.length; i++) {
            if (i == 0 || p1[i].size() < shortest.size()) shortest = p1[i];
        }
        return shortest;
    }

    /**
     * Ends extendPath's loop. It is true for an empty list, because only start cells are checked.
     */
    public static boolean allVisited(ArrayList<Point> starts) {
        for (int i = 0; i < starts.size(); i++) {
            Point p = starts.get(i);
            if (!Board.grid[p.x][p.y].traversed) return false;
        }
        return true;
    }

    /**
     * Shared by every walk. It must be cleared before each extendPath call.
     */
    public static Stack<Point> stack = new Stack<Point>();

    // Depth-first walk over the linked cells; every step and every backtrack is recorded in paths[n].
    public static void extendPath(int n, Point start, ArrayList<Point> starts) {
        // The start is marked and recorded before the loop, so every walk is non-empty.
        Board.grid[start.x][start.y].traversed = true;
        stack.push(start);
        paths[n].add(start);

        do {
            int i = 0;
            boolean dead = true;
            // Steps to the first untraversed neighbour in gems order, which linkNeighbors sorted.
            while (i < Board.grid[start.x][start.y].gems.size()) {
                Point next = Board.grid[start.x][start.y].gems.get(i).point;
                if (!Board.grid[next.x][next.y].traversed) {
                    Board.grid[next.x][next.y].traversed = true;
                    stack.push(next);
                    paths[n].add(next);
                    start = next;
                    dead = false;
                    break;
                }
                i++;
            }

            // The cell at the top of the stack is popped and the one beneath is appended again, so
            // returning through a cell adds it twice. For a row A-B-C, the walk from A is A,B,C (3
            // points), while from B it is B,A,B,C (4 points) if A is tried first, so the shortest
            // pick favours starting at an end. The loop ends only when every start is traversed,
            // which relies on the starts forming one 8-connected group, as a flood-filled region
            // does.
            if (dead) {
                start = stack.peek();
                boolean backtrack = true;
                int j = 0;
                while (j < Board.grid[start.x][start.y].gems.size()) {
                    Point next = Board.grid[start.x][start.y].gems.get(j).point;
                    if (!Board.grid[next.x][next.y].traversed) {
                        backtrack = false;
                    }
                    j++;
                }
                if (backtrack) {
                    stack.pop();
                    if (!stack.isEmpty()) {
                        start = stack.peek();
                        paths[n].add(start);
                    }
                }
            }
        } while (!allVisited(starts));
    }

    // Once the level passes the target, spreads the last positive weight over the leading slots.
    private static void adjustWeights() {
        // Raising gaugeTarget by gaugeStep makes the redistribution happen once per crossing of
        // the target.
        if (Board.currentScale > CatchTheFlagMode.gaugeTarget) {
            CatchTheFlagMode.gaugeTarget += CatchTheFlagMode.gaugeStep;
            int total = 0;
            int end = 0;
            // Scans forward until the first non-positive slot, clamping it to 0. end ends as the
            // index of the last positive slot and total as that slot's value, not a sum. If all
            // five slots are positive, slot 4 is zeroed inside the loop.
            for (int i = 0; i < 5; i++) {
                if (CatchTheFlagMode.lastMoveCells[i] <= 0) {
                    CatchTheFlagMode.lastMoveCells[i] = 0;
                    break;
                }
                end = i;
                total = CatchTheFlagMode.lastMoveCells[i];
                if (i == 4) CatchTheFlagMode.lastMoveCells[i] = 0;
            }
            // The last positive slot is emptied, and its value is dealt one unit at a time
            // round-robin over slots 0 to end-1. For example, {50,30,20,0,0} gives end 2 and total
            // 20, which becomes {60,40,0,0,0}. When end is 0, idx always resets to 0, so slot 0
            // gets its own value back.
            CatchTheFlagMode.lastMoveCells[end] = 0;
            int idx = 0;
            for (int k = 0; k < total; k++) {
                if (idx > end - 1) idx = 0;
                CatchTheFlagMode.lastMoveCells[idx]++;
                idx++;
            }
        }
    }

    /**
     * Only start cells need resetting, because extendPath follows gems links and those only point
     * at in-path cells.
     */
    public static void clearVisited(ArrayList<Point> starts) {
        for (int i = 0; i < starts.size(); i++) {
            Point p = starts.get(i);
            Board.grid[p.x][p.y].traversed = false;
        }
    }

    /**
     * Returns the Chain's points field itself.
     */
    public static ArrayList<Point> getPath(Chain grp) {
        return grp.points;
    }

    /**
     * Clears all scan state and every grouped flag. A scan started without it would skip cells
     * grouped earlier and append to the old groups.
     */
    public static void reset() {
        groups.clear();
        candidates.clear();
        maxRun = 0;
        regionSize = 0;
        region.clear();
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Board.grid[row][col].grouped = false;
            }
        }
    }

    // Collects the connected same-colour cells around (row, col), counting tiers in mode 12.
    private static void floodRegion(int row, int col) {
        // Checks the three cells of the row above, then the row itself, then the row below. This
        // covers all eight neighbours plus the cell itself. Each match is compared against the
        // current cell's type, so the whole region shares the start's type.
        if (row - 1 >= 0 && row - 1 < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                if (col + dc >= 0 && col + dc < 9) {
                    if (Board.grid[row - 1][col + dc].type == Board.grid[row][col].type
                            && Board.grid[row - 1][col + dc].active
                            && !Board.grid[row - 1][col + dc].grouped
                            && Board.grid[row - 1][col + dc].lockCount < 2
                            && Board.grid[row - 1][col + dc].hits < 3) {
                        // Bonus values 1 to 5 set hasBonus, and tiers 0 to 2 are counted, but only
                        // when Board.gameMode is 12.
                        if (Board.gameMode == 12) {
                            if (Board.grid[row - 1][col + dc].active
                                    && Board.grid[row - 1][col + dc].bonus >= 1
                                    && Board.grid[row - 1][col + dc].bonus <= 5) {
                                hasBonus = true;
                            }
                            if (Board.grid[row - 1][col + dc].tier == 2) type2Count++;
                            if (Board.grid[row - 1][col + dc].tier == 1) type1Count++;
                            if (Board.grid[row - 1][col + dc].tier == 0) type0Count++;
                        }
                        region.add(new Point(row - 1, col + dc));
                        // Marking the cell grouped before recursing is what stops the fill from
                        // revisiting it and keeps the recursion finite.
                        Board.grid[row - 1][col + dc].grouped = true;
                        regionSize++;
                        floodRegion(row - 1, col + dc);
                    }
                }
            }
        }

        if (row >= 0 && row < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                if (col + dc >= 0 && col + dc < 9) {
                    if (Board.grid[row][col + dc].type == Board.grid[row][col].type
                            && Board.grid[row][col + dc].active
                            && !Board.grid[row][col + dc].grouped
                            && Board.grid[row][col + dc].lockCount < 2
                            && Board.grid[row][col + dc].hits < 3) {
                        if (Board.gameMode == 12) {
                            if (Board.grid[row][col + dc].active
                                    && Board.grid[row][col + dc].bonus >= 1
                                    && Board.grid[row][col + dc].bonus <= 5) {
                                hasBonus = true;
                            }
                            if (Board.grid[row][col + dc].tier == 2) type2Count++;
                            if (Board.grid[row][col + dc].tier == 1) type1Count++;
                            if (Board.grid[row][col + dc].tier == 0) type0Count++;
                        }
                        region.add(new Point(row, col + dc));
                        Board.grid[row][col + dc].grouped = true;
                        regionSize++;
                        floodRegion(row, col + dc);
                    }
                }
            }
        }

        if (row + 1 >= 0 && row + 1 < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                if (col + dc >= 0 && col + dc < 9) {
                    if (Board.grid[row + 1][col + dc].type == Board.grid[row][col].type
                            && Board.grid[row + 1][col + dc].active
                            && !Board.grid[row + 1][col + dc].grouped
                            && Board.grid[row + 1][col + dc].lockCount < 2
                            && Board.grid[row + 1][col + dc].hits < 3) {
                        if (Board.gameMode == 12) {
                            if (Board.grid[row + 1][col + dc].active
                                    && Board.grid[row + 1][col + dc].bonus >= 1
                                    && Board.grid[row + 1][col + dc].bonus <= 5) {
                                hasBonus = true;
                            }
                            if (Board.grid[row + 1][col + dc].tier == 2) type2Count++;
                            if (Board.grid[row + 1][col + dc].tier == 1) type1Count++;
                            if (Board.grid[row + 1][col + dc].tier == 0) type0Count++;
                        }
                        region.add(new Point(row + 1, col + dc));
                        Board.grid[row + 1][col + dc].grouped = true;
                        regionSize++;
                        floodRegion(row + 1, col + dc);
                    }
                }
            }
        }
    }

    // Same flood fill, remembering the last bonus cell found in bestRow/bestCol.
    private static void floodBest(int row, int col) {
        if (row - 1 >= 0 && row - 1 < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                if (col + dc >= 0 && col + dc < 9) {
                    if (Board.grid[row - 1][col + dc].type == Board.grid[row][col].type
                            && Board.grid[row - 1][col + dc].active
                            && !Board.grid[row - 1][col + dc].grouped
                            && Board.grid[row - 1][col + dc].lockCount < 2
                            && Board.grid[row - 1][col + dc].hits < 3) {
                        // Unlike floodRegion, bonus cells are tracked in every mode and no tier
                        // counts are kept. bestRow and bestCol end on the last bonus cell reached,
                        // or keep old values if there is none.
                        if (Board.grid[row - 1][col + dc].active
                                && Board.grid[row - 1][col + dc].bonus >= 1
                                && Board.grid[row - 1][col + dc].bonus <= 5) {
                            hasBonus = true;
                            bestRow = row - 1;
                            bestCol = col + dc;
                        }
                        region.add(new Point(row - 1, col + dc));
                        Board.grid[row - 1][col + dc].grouped = true;
                        regionSize++;
                        floodBest(row - 1, col + dc);
                    }
                }
            }
        }

        if (row >= 0 && row < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                if (col + dc >= 0 && col + dc < 9) {
                    if (Board.grid[row][col + dc].type == Board.grid[row][col].type
                            && Board.grid[row][col + dc].active
                            && !Board.grid[row][col + dc].grouped
                            && Board.grid[row][col + dc].lockCount < 2
                            && Board.grid[row][col + dc].hits < 3) {
                        if (Board.grid[row][col + dc].active
                                && Board.grid[row][col + dc].bonus >= 1
                                && Board.grid[row][col + dc].bonus <= 5) {
                            hasBonus = true;
                            bestRow = row;
                            bestCol = col + dc;
                        }
                        region.add(new Point(row, col + dc));
                        Board.grid[row][col + dc].grouped = true;
                        regionSize++;
                        floodBest(row, col + dc);
                    }
                }
            }
        }

        if (row + 1 >= 0 && row + 1 < 9) {
            for (int dc = -1; dc <= 1; dc++) {
                if (col + dc >= 0 && col + dc < 9) {
                    if (Board.grid[row + 1][col + dc].type == Board.grid[row][col].type
                            && Board.grid[row + 1][col + dc].active
                            && !Board.grid[row + 1][col + dc].grouped
                            && Board.grid[row + 1][col + dc].lockCount < 2
                            && Board.grid[row + 1][col + dc].hits < 3) {
                        if (Board.grid[row + 1][col + dc].active
                                && Board.grid[row + 1][col + dc].bonus >= 1
                                && Board.grid[row + 1][col + dc].bonus <= 5) {
                            hasBonus = true;
                            bestRow = row + 1;
                            bestCol = col + dc;
                        }
                        region.add(new Point(row + 1, col + dc));
                        Board.grid[row + 1][col + dc].grouped = true;
                        regionSize++;
                        floodBest(row + 1, col + dc);
                    }
                }
            }
        }
    }

    private static ArrayList<Point> chooseGroup() {
        ArrayList<Point> moves = new ArrayList<Point>();
        GameBoard[] sims = new GameBoard[groups.size()];
        int i = 0;
        boolean ran = false;
        boolean fallback = false;

        // Cleared on every call, so only this call's choice decides whether autoSwipe uses
        // pickTargeted.
        useFallback = false;
        // Sets these GameBoard static values before any simulation is created in the loop.
        GameBoard.seed = CatchTheFlagMode.timeLimit + 1;
        GameBoard.level = Board.currentScale + 1;

        // Groups are tried in scan order, each on its own GameBoard simulation started at the
        // group's stored cell.
        for (; i < groups.size(); i++) {
            sims[i] = new GameBoard();
            sims[i].initGrid();
            Chain grp = groups.get(i);
            Point pt = grp.getRc();
            ran = sims[i].tryMove(pt.x, pt.y, grp.flagged);
            // In currentMode 0, a successful tryMove is discarded, and the two checks below also
            // require a non-zero mode, so every group in mode 0 ends up scored.
            if (CatchTheFlagMode.currentMode == 0) {
                if (ran) ran = false;
            }

            // The first group whose simulated move succeeds is taken at once. Later groups are
            // neither simulated nor added as candidates.
            if (ran) {
                moves = getPath(grp);
                break;
            }

            // A flagged group of at least three is taken directly, and fallback skips the ranking
            // step.
            if (CatchTheFlagMode.currentMode != 0 && grp.flagged && grp.getChain() >= 3) {
                moves = getPath(grp);
                fallback = true;
                break;
            }

            // A group of ten or more is taken, and the simulation's hint cell becomes target for
            // pickTargeted.
            if (CatchTheFlagMode.currentMode != 0 && grp.getChain() >= 10) {
                useFallback = true;
                target = sims[i].findHintMove();
                moves = getPath(grp);
                break;
            }

            // Otherwise the simulation's score is stored with the group's index, so the candidate
            // can point back into groups after sorting.
            int s = sims[i].scoreMove();
            Chain candidate = new Chain(i, s);
            candidates.add(candidate);
        }

        // Stays -1 whenever a group was picked directly rather than by rank.
        CatchTheFlagMode.roundCount = -1;

        // No group was chosen directly: rank the scored candidates and pick one of them.
        if (!ran && !useFallback && !fallback) {
            // Sorts with the comparator built from Chain.ChainOrder. chooseIndex returns 0 by
            // default, which selects the entry that ends up first.
            Collections.sort(candidates, Chain.ChainOrder.reversed(Chain.ChainOrder.sequence(Chain.ChainOrder.DIFF)));
            System.out.println(" ");
            for (int s = 0; s < candidates.size(); s++) {
                System.out.print(" " + candidates.get(s));
            }
            System.out.println(" ");
            CatchTheFlagMode.roundCount = chooseIndex();
            CatchTheFlagMode.flagA = false;
            // Guards against an empty candidate list. The chosen entry's index selects the group
            // whose points become the path.
            if (!candidates.isEmpty()) {
                moves = getPath(groups.get(candidates.get(CatchTheFlagMode.roundCount).getIndex()));
            }
        }

        return moves;
    }

    // Picks a candidate rank: usually the best one, otherwise drawn from the weights in lastMoveCells.
    private static int chooseIndex() {
        // Weights may be redistributed before the draw, so the roll uses the updated
        // lastMoveCells.
        adjustWeights();
        int picked = 0;
        // The value is reduced mod 100, and when it does not exceed gaugeBase the first candidate
        // is kept.
        int dice = Board.randomInt(10000) % 100;
        if (dice > CatchTheFlagMode.gaugeBase) {
            int roll = Board.randomInt(10000) % 100;
            // With fewer than five candidates, the pick is always 0. Otherwise the running total
            // of the weights picks the first rank whose total exceeds roll. For example, weights
            // {60,40,0,0,0} with a roll of 75 give 60, then 100, so rank 1 is picked.
            if (candidates.size() >= 5) {
                int total = 0;
                for (; picked < 5; picked++) {
                    total += CatchTheFlagMode.lastMoveCells[picked];
                    if (total > roll) {
                        break;
                    }
                }
            }
        }
        System.out.println("===Log Calc index = " + picked + " ==size = " + candidates.size() + " == " + dice + " == " + Board.currentScale);
        return picked;
    }

    /**
     * Turns each start's touchPoints into Neighbor entries that carry the adjacent cell's
     * linkCount. It then sorts them in Neighbor's natural order, which sets the order extendPath
     * tries.
     */
    public static void linkNeighbors(ArrayList<Point> starts) {
        for (int i = 0; i < starts.size(); i++) {
            Point p = starts.get(i);
            for (int k = 0; k < Board.grid[p.x][p.y].touchPoints.size(); k++) {
                Point n = Board.grid[p.x][p.y].touchPoints.get(k);
                int s = Board.grid[n.x][n.y].linkCount;
                Board.grid[p.x][p.y].gems.add(new Neighbor(n, s));
            }
            Collections.sort(Board.grid[p.x][p.y].gems);
        }
    }
}
