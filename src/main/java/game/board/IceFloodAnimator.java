/*
 * Finds the largest group of touching same-type cells, then flies a glow to each of its cells in
 * turn, shrinks each cell, gives it a new random type and grows it back. startAnimation runs the
 * search and fills pathCells. updateAnimation is called every frame and runs the grow phase while
 * animating is set, then the shrink and regrow phase while finishing is set. advanceState drives
 * the orb sprite from animState, which updateAnimation sets to 5 when growing ends. The searches
 * share the visited flags of Board cells and the static regionSize and pathCount counters, so
 * these must be cleared before each search.
 */
package game.board;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.alerts.AnimationPresets;
import app.alerts.SpriteAnimator;
import app.alerts.Tween;
import app.board.BoardLogic;
import app.board.LevelTable;
import app.board.SpiderGame;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.easing.LinearMap;
import app.render.SpriteRenderer;

public class IceFloodAnimator {
    /**
     * Running total of countRegion; it is never reset inside the search, so the caller must zero
     * it first.
     */
    private static int regionSize;
    /**
     * Size of the chosen region; it is also the length of both timer arrays and of the used part
     * of pathCells.
     */
    private static int largestRegion;
    /**
     * First cell in row-major order whose region reached largestRegion; -1 after resetState.
     */
    private static int startRow;
    private static int startCol;
    /**
     * Next free row of pathCells.
     */
    private static int pathCount;

    /** Row, column and start delay in milliseconds of each cell in the flooded region. */
    private static final int[][] pathCells = new int[81][3];
    /**
     * One timer per region cell, indexed like pathCells.
     */
    private static Tween[] growTimers;
    private static Tween[] shrinkTimers;
    public static boolean paused = false;
    public static boolean animating = false;
    public static boolean finishing = false;
    /**
     * Wall-clock milliseconds when the animation started; each cell's delay is measured from it.
     */
    private static long startTime = 0;
    /**
     * Read by advanceState; set to 5 when the grow phase ends.
     */
    public static int animState;

    /** Counts the connected cells of the same type around the given cell, marking them visited. */
    private static int countRegion(int row, int col) {
        // The three row blocks check all eight neighbours plus the cell itself through offset 0.
        // Neighbours are compared with the current cell, which already has the region's type.
        // Marking visited before recursing counts each cell once, and recursion can reach 81
        // levels.
        if (row - 1 >= 0 && row - 1 < 9) {
            for (int offset = -1; offset <= 1; offset++) {
                if (col + offset >= 0 && col + offset < 9 && Board.cells[row - 1][col + offset].type == Board.cells[row][col].type && Board.cells[row - 1][col + offset].enabled && !Board.cells[row - 1][col + offset].visited && !Board.cells[row - 1][col + offset].locked) {
                    Board.cells[row - 1][col + offset].visited = true;
                    regionSize++;
                    countRegion(row - 1, col + offset);
                }
            }
        }
        if (row >= 0 && row < 9) {
            for (int offset = -1; offset <= 1; offset++) {
                if (col + offset >= 0 && col + offset < 9 && Board.cells[row][col + offset].type == Board.cells[row][col].type && Board.cells[row][col + offset].enabled && !Board.cells[row][col + offset].visited && !Board.cells[row][col + offset].locked) {
                    Board.cells[row][col + offset].visited = true;
                    regionSize++;
                    countRegion(row, col + offset);
                }
            }
        }
        if (row + 1 >= 0 && row + 1 < 9) {
            for (int offset = -1; offset <= 1; offset++) {
                if (col + offset >= 0 && col + offset < 9 && Board.cells[row + 1][col + offset].type == Board.cells[row][col].type && Board.cells[row + 1][col + offset].enabled && !Board.cells[row + 1][col + offset].visited && !Board.cells[row + 1][col + offset].locked) {
                    Board.cells[row + 1][col + offset].visited = true;
                    regionSize++;
                    countRegion(row + 1, col + offset);
                }
            }
        }
        // Returns the static total, which includes anything counted before this call.
        return regionSize;
    }

    /** Records the connected cells of the same type around the given cell into pathCells. */
    private static void collectRegion(int row, int col) {
        // Follows the same rules and order as countRegion, so when the board is unchanged since
        // counting, pathCount ends equal to largestRegion.
        if (row - 1 >= 0 && row - 1 < 9) {
            for (int offset = -1; offset <= 1; offset++) {
                if (col + offset >= 0 && col + offset < 9 && Board.cells[row - 1][col + offset].type == Board.cells[row][col].type && Board.cells[row - 1][col + offset].enabled && !Board.cells[row - 1][col + offset].visited && !Board.cells[row - 1][col + offset].locked) {
                    Board.cells[row - 1][col + offset].visited = true;
                    int[] cell = pathCells[pathCount];
                    cell[0] = row - 1;
                    cell[1] = col + offset;
                    pathCount++;
                    collectRegion(row - 1, col + offset);
                }
            }
        }
        if (row >= 0 && row < 9) {
            for (int offset = -1; offset <= 1; offset++) {
                if (col + offset >= 0 && col + offset < 9 && Board.cells[row][col + offset].type == Board.cells[row][col].type && Board.cells[row][col + offset].enabled && !Board.cells[row][col + offset].visited && !Board.cells[row][col + offset].locked) {
                    Board.cells[row][col + offset].visited = true;
                    int[] cell = pathCells[pathCount];
                    cell[0] = row;
                    cell[1] = col + offset;
                    pathCount++;
                    collectRegion(row, col + offset);
                }
            }
        }
        if (row + 1 >= 0 && row + 1 < 9) {
            for (int offset = -1; offset <= 1; offset++) {
                if (col + offset >= 0 && col + offset < 9 && Board.cells[row + 1][col + offset].type == Board.cells[row][col].type && Board.cells[row + 1][col + offset].enabled && !Board.cells[row + 1][col + offset].visited && !Board.cells[row + 1][col + offset].locked) {
                    Board.cells[row + 1][col + offset].visited = true;
                    int[] cell = pathCells[pathCount];
                    cell[0] = row + 1;
                    cell[1] = col + offset;
                    pathCount++;
                    collectRegion(row + 1, col + offset);
                }
            }
        }
    }

    /**
     * Searches each of the 81 start cells for its region size, keeps the largest, records that
     * region into pathCells with staggered delays, and starts the grow phase with a sound.
     */
    public static void startAnimation() {
        largestRegion = 0;
        boolean found = false;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Visited flags are cleared on enabled cells before each start cell, so every
                // search sees a fresh board.
                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < 9; j++) {
                        if (Board.cells[i][j].enabled) {
                            Board.cells[i][j].visited = false;
                        }
                    }
                }
                regionSize = 0;
                // The second call finds every reachable cell already visited, adds nothing and
                // returns the same total. The strict comparison keeps the first region found when
                // sizes tie.
                if (countRegion(r, c) > largestRegion) {
                    largestRegion = countRegion(r, c);
                    startRow = r;
                    startCol = c;
                    found = true;
                }
            }
        }
        // All flags are cleared, disabled cells included, so collectRegion starts from a clean
        // board.
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Board.cells[row][col].visited = false;
            }
        }
        // If every count was zero, for example when no cell is enabled and unlocked, nothing is
        // started.
        if (found) {
            startTime = System.currentTimeMillis();
            pathCount = 0;
            collectRegion(startRow, startCol);
            growTimers = new Tween[largestRegion];
            shrinkTimers = new Tween[largestRegion];
            for (int k = 0; k < largestRegion; k++) {
                // Delays step by 100 ms, so a 5-cell region starts at 0, 100, 200, 300 and 400 ms.
                pathCells[k][2] = k * 100;
                growTimers[k] = new Tween();
                shrinkTimers[k] = new Tween();
            }
            animating = true;
            if (GameScreen.isSoundEnabled()) {
                SoundPlayer.play(R.raw.dragon_sud, true);
            }
        }
    }

    /**
     * Runs one frame of the grow phase or of the shrink and regrow phase; with neither flag set it
     * returns at once.
     */
    public static void updateAnimation() {
        float tweenValue;
        int finishedCount;
        boolean allGrowDone;
        if (!animating) {
            if (finishing) {
                finishedCount = 0;
                for (int i = 0; i < largestRegion; i++) {
                    int r = pathCells[i][0];
                    int c = pathCells[i][1];
                    if (shrinkTimers[i].isLooping()) {
                        // Shrinks the width from cellWidth to 0 and scales the height to match;
                        // with cellWidth 80, cellHeight 90 and a width of 40, the height is 45.
                        tweenValue = shrinkTimers[i].tweenByTypeRealtime(700.0f, 8.0f, Board.cellWidth, 0.0f, 5.0f, 18);
                        float x = LinearMap.remap(Board.cellWidth, 0.0f, Board.cellHeight, 0.0f, tweenValue);
                        if (shrinkTimers[i].isFinished()) {
                            // breakCell changes the type while the cell is hidden and restarts the
                            // timer with false, which sends this cell to the regrow branch on
                            // later frames.
                            breakCell(i);
                        }
                        Board.cells[r][c].drawWidth = tweenValue;
                        Board.cells[r][c].drawHeight = x;
                    } else {
                        // Grows the cell from width 5 back to cellWidth; only here are finished
                        // timers counted.
                        tweenValue = shrinkTimers[i].tweenByTypeRealtime(700.0f, 8.0f, 5.0f, Board.cellWidth, 5.0f, 19);
                        float x = LinearMap.remap(0.0f, Board.cellWidth, 0.0f, Board.cellHeight, tweenValue);
                        if (shrinkTimers[i].isFinished()) {
                            finishedCount++;
                        }
                        Board.cells[r][c].drawWidth = tweenValue;
                        Board.cells[r][c].drawHeight = x;
                    }
                }
                // Once every cell has regrown, the phase ends, the StateHolder buffer is reset and
                // all highlights are cleared.
                if (finishedCount >= largestRegion) {
                    finishing = false;
                    StateHolder.bufferU.resetState();
                    StateHolder.bufferU.resetWithLoop(false);
                    for (int row = 0; row < 9; row++) {
                        for (int col = 0; col < 9; col++) {
                            Board.cells[row][col].highlighted = false;
                        }
                    }
                    return;
                }
                return;
            }
            return;
        }
        // The flag starts true and becomes false if any started glow is still moving; cells whose
        // delay has not yet passed leave it unchanged.
        allGrowDone = true;
        for (int i = 0; i < largestRegion; i++) {
            int r = pathCells[i][0];
            int c = pathCells[i][1];
            // A cell joins only after its delay has passed since startTime.
            if (System.currentTimeMillis() - startTime >= pathCells[i][2]) {
                // The glow moves from y 63 to the cell's row. x is remapped from 234 to the cell's
                // column, and size from 8 to 40, as y advances, so it flies in from a fixed point
                // and grows.
                tweenValue = growTimers[i].tweenByTypeRealtime(500.0f, 12.0f, 63.0f, Board.rowToY(r), 5.0f, 18);
                float x = LinearMap.remap(63.0f, Board.rowToY(r), 234.0f, Board.columnX(c), tweenValue);
                float scale = LinearMap.remap(63.0f, Board.rowToY(r), 8.0f, 40.0f, tweenValue);
                SpriteRenderer.drawTexture(R.drawable.glow3, true, x, tweenValue, scale, scale, 0.5f, 0.5f);
                if (growTimers[i].isFinished()) {
                    // When the glow lands, the cell's shrink timer starts and the cell is
                    // highlighted.
                    shrinkTimers[i].restart(true);
                    Board.cells[r][c].highlighted = true;
                    allGrowDone = true;
                } else {
                    allGrowDone = false;
                }
            }
        }
        // Switching flags hands the next frames to the shrink branch; animState 5 starts the orb's
        // end sequence.
        if (allGrowDone) {
            animState = 5;
            animating = false;
            finishing = true;
        }
    }

    /** Steps the orb animation through its states. */
    public static void advanceState() {
        // Steps a small state machine. States 2 and 3 start looping clips and return to 0. State 4
        // waits for frame 16 of state 11, then switches to 3. State 5 waits for frame 12 of state
        // 13, then switches to 2. The orb is updated on every call, in any state.
        SpriteAnimator anim = AnimationPresets.orbAnim;
        switch (animState) {
            case 2:
                anim.setState(11, 3, 240, 240);
                anim.startFrame(1636522203);
                anim.setFrameTarget(1636522203, 1, 16, true, -1, 10.0f, false, true);
                animState = 0;
                break;
            case 3:
                anim.setState(13, 3, 240, 240);
                anim.startFrame(-215519473);
                anim.setFrameTarget(-215519473, 1, 15, true, -1, 10.0f, false, true);
                animState = 0;
                break;
            case 4:
                if (anim.getRoundedValue() >= 16 && anim.getState() == 11) {
                    anim.setState(13, 3, 240, 240);
                    anim.startFrame(-215519473);
                    anim.setFrameTarget(-215519473, 1, 4, false, 0, 5.0f, false, true);
                    animState = 3;
                }
                break;
            case 5:
                if (anim.getRoundedValue() >= 12 && anim.getState() == 13) {
                    anim.setState(13, 3, 240, 240);
                    anim.startFrame(-215519473);
                    anim.setFrameTarget(-215519473, 12, 15, false, 0, 5.0f, false, true);
                    animState = 2;
                }
                break;
        }
        AnimationPresets.orbAnim.update(false);
    }

    /**
     * Clears the counters and flags; animState, the timer arrays and pathCells keep their values.
     */
    static void resetState() {
        regionSize = 0;
        startRow = -1;
        startCol = -1;
        pathCount = 0;
        paused = false;
        animating = false;
        finishing = false;
        largestRegion = 0;
    }

    /**
     * Called when a cell finishes shrinking: it refreshes hints, picks a new type by game mode,
     * applies mode 3 and spider rules, and restarts the timer so the cell regrows.
     */
    private static void breakCell(int index) {
        BoardLogic.refreshHints();
        int r = pathCells[index][0];
        int c = pathCells[index][1];
        int target = LevelTable.getTarget(Board.currentScale);
        // target must be positive, since zero would throw ArithmeticException. For example, target
        // 6 and a random 8437 give 8437 % 6 = 1.
        int newValue = Board.randomInt(10000) % target;
        // In mode 4 only cells not of type 13 change; every mode other than 4 and 9 always takes
        // the new type below.
        if (Board.gameMode == 4 && Board.cells[r][c].type != 13) {
            Board.cells[r][c].type = newValue;
        }
        if (Board.gameMode == 9) {
            for (int i = 0; i < BoardLogic.hintSlots.length; i++) {
                // In mode 9 the gem changes only when its type matches a hint slot and the cell's
                // level differs from the best level reached (selectedValue).
                if (BoardLogic.hintSlots[i].index == Board.cells[r][c].type && Board.cells[r][c].level != BoardLogic.selectedValue) {
                    Board.cells[r][c].type = newValue;
                    break;
                }
            }
        } else if (Board.gameMode != 4) {
            Board.cells[r][c].type = newValue;
        }
        // In mode 3 any count of one or more is cut to 1.
        if (Board.gameMode == 3 && Board.cells[r][c].count >= 1) {
            Board.cells[r][c].count = 1;
        }
        // An occupied cell, or one with state 1 or more, is passed to the spider game as a tap.
        if (SpiderGame.isOccupied(r, c) || Board.cells[r][c].state >= 1) {
            SpiderGame.tapCell(r, c);
        }
        // Restarting with false ends the shrink branch for this cell.
        shrinkTimers[index].restart(false);
    }
}
