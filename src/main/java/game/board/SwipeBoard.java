/*
 * Animates a light that drops onto a chosen board cell and then sweeps down its column, clearing
 * filled cells it passes. autoPlaceTile picks a weighted row and an eligible column, and startFall
 * fixes the target point and the lowest row affected. Once awaitingPlace is set and the gem
 * animation reaches state 10, updateTouchState sets the start point and raises dropping.
 * animateDrop tweens the light to the target and raises resolving when done; resetBoard then
 * tweens it down the column and, on finishing, restores every cell's size and tilt. All state is
 * static, so one drop runs at a time and reset returns it to idle.
 */
package game.board;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;
import com.ralrozo.swipedgeo.FruitRegistry;

import app.alerts.AnimationPresets;
import app.alerts.SpriteAnimator;
import app.alerts.Tween;
import app.board.SpiderGame;
import app.coin.BoardLayout;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.render.SpriteRenderer;

import java.util.ArrayList;

// Handles pre-drop animation, gem handoff, and grid drop/land.
public class SwipeBoard {
    /**
     * Horizontal centre of the chosen column and top edge of the chosen row, set by startFall; the
     * drop ends here.
     */
    private static float targetX;
    private static float targetY;
    /**
     * Where the drop begins, set from Slot.levelTable by updateTouchState.
     */
    private static float startX;
    private static float startY;
    public static boolean dropping;
    /**
     * Rows from the landing row to the bottom, computed when the drop lands; scales how long the
     * sweep in resetBoard takes.
     */
    private static int rowCount;
    /**
     * Exclusive end of the tilted span and the row the sweep ends on; row + 2 or row + 3, capped
     * at 9.
     */
    private static int maxRow;
    public static float speedScale;
    public static boolean awaitingPlace;
    public static boolean resolving;
    public static boolean active;
    /**
     * Indexed by position in filledColumns, not by grid row; only the first countFilledColumns()
     * entries are summed, and nine entries cover nine rows.
     */
    private static final int[] weights = new int[]{8, 9, 10, 12, 15, 17, 15, 9, 5};
    private static int selectedRow;
    private static int selectedCol;
    /**
     * Whole degrees advanced in drawTile; spin wraps at 360, pulse at 180 so its sine stays
     * non-negative.
     */
    private static int spinAngle;
    private static int pulseAngle;
    private static final Tween yTween;
    private static final Tween xTween;

    /**
     * Rows (first grid index) holding at least one active cell, ascending; rebuilt before each
     * pick.
     */
    private static final ArrayList<Integer> filledColumns = new ArrayList<>();
    static {
        selectedRow = -1;
        selectedCol = -1;
        active = false;
        yTween = new Tween();
        xTween = new Tween();
    }

    // Starts the drop once the gem animation is far enough along, then restarts the gem animation
    private static void updateTouchState() {
        float boardAnchorX = 240.0f;
        float boardAnchorY = BoardLayout.boardHeight * 0.5f * BoardLayout.aspectRatio;
        SpriteAnimator anim = AnimationPresets.gemAnim;
        // The drop starts only in gem state 10 with a rounded value of at least 6 and a pending
        // placement; checking dropping keeps a running drop from restarting.
        if (anim.getState() == 10 && anim.getRoundedValue() >= 6) {
            if (awaitingPlace && !dropping) {
                // Since this branch needs a value of 6 or more, the slot is 5 or 6: value 6 gives
                // slot 5, any value from 7 up gives 6.
                int defaultSlot = anim.getRoundedValue() - 1;
                if (defaultSlot < 0) {
                    defaultSlot = 0;
                } else if (defaultSlot > 6) {
                    defaultSlot = 6;
                }
                int[][] offsets = Slot.levelTable;
                float xOffset = offsets[defaultSlot][0];
                setStart(boardAnchorX - xOffset, 100.0f - offsets[defaultSlot][1]);
                dropping = true;
                awaitingPlace = false;
            }
        }
        // Finished gem animations cycle: state 8 or 10 goes to 0 and state 0 goes to 8, each
        // re-anchored at the board centre with a random argument from 2 to 4.
        if (anim.isFinished() && (anim.getState() == 8 || anim.getState() == 10)) {
            anim.setPosition(boardAnchorX, boardAnchorY);
            anim.setState(0, 3, 240, 240);
            anim.setFrameTarget(-1934904819, 1, 0x10, true, Board.randomInt(3) + 2, 10.0f, false, true);
        } else if (anim.isFinished() && anim.getState() == 0) {
            anim.setPosition(boardAnchorX, boardAnchorY);
            anim.setState(8, 3, 240, 240);
            anim.setFrameTarget(-1934904819, 1, 0x10, true, Board.randomInt(3) + 2, 10.0f, false, true);
        }
    }

    // Gravity-style placement animation
    public static void animateDrop() {
        // Both tweens share this progress value, so x and y arrive together.
        float progress = (targetY - startY) / 35.0f;
        float curX = xTween.tweenByTypeRealtime(600.0f, 10.0f, startX, targetX, progress, 30);
        float curY = yTween.tweenByTypeRealtime(600.0f, 10.0f, startY, targetY, progress, 30);
        drawTile(curX, curY, 14);
        if (yTween.isFinished() && xTween.isFinished()) {
            dropping = false;
            resolving = true;
            // Maps the landing y to a grid row using 32-pixel rows and counts rows to the bottom;
            // row 3 gives rowCount 6, a row of 9 or more gives 0.
            int targetGridRow = (int) ((targetY - Board.boardY) / 32.0f);
            rowCount = 0;
            while (targetGridRow < 9) {
                rowCount++;
                targetGridRow++;
            }
            // Clearing the tweens lets resetBoard start yTween fresh.
            xTween.resetState();
            yTween.resetState();
        }
        // Every frame, cells from the chosen row to maxRow-1 in the chosen column tilt further;
        // empty cells (type below 0) are skipped.
        int row = selectedRow;
        while (row < maxRow) {
            if (Board.grid[row][selectedCol].type >= 0) {
                float angle = GameRenderer.getFrameDelta() * 0.225f;
                Board.grid[row][selectedCol].tilt += angle;
                // Tilt stops at 90 degrees, where the sine is 1, so cells grow by at most 10
                // pixels each way.
                if (Board.grid[row][selectedCol].tilt >= 90.0f) {
                    Board.grid[row][selectedCol].tilt = 90.0f;
                }
                float swing = (float) (Math.sin(Math.toRadians(Board.grid[row][selectedCol].tilt)) * 10.0);
                Board.grid[row][selectedCol].width = Math.round(Board.cellWidth + swing);
                Board.grid[row][selectedCol].height = Math.round(Board.cellHeight + swing);
                FruitRegistry.buildFruitVertices(Board.grid[row][selectedCol].type, Board.grid[row][selectedCol].drawX, Board.grid[row][selectedCol].drawY, Board.grid[row][selectedCol].width, Board.grid[row][selectedCol].height);
            }
            row++;
        }
    }

    /**
     * Tweens the light from targetY to the middle of row maxRow-1 over a time of rowCount times
     * 1.5; when done it clears resolving, restores every cell's width, height and tilt changed by
     * animateDrop, and resets StateHolder.bufferU.
     */
    public static void resetBoard() {
        float curY = yTween.tweenWithDuration(16.0f, targetY, (float) Board.rowToY(maxRow - 1) + ((float) Board.cellHeight / 2.0f), (float) rowCount * 1.5f, 30);
        drawTile(targetX, curY, 14);
        if (yTween.isFinished()) {
            resolving = false;
            yTween.resetState();
            for (int r = 0; r < 9; ++r) {
                for (int c = 0; c < 9; ++c) {
                    Board.grid[r][c].width = Board.cellWidth;
                    Board.grid[r][c].height = Board.cellHeight;
                    Board.grid[r][c].tilt = 0.0f;
                }
            }
            StateHolder.bufferU.resetState();
            StateHolder.bufferU.resetWithLoop(false);
        }
    }

    /**
     * Draws the rotating light at the given point and clears the filled cells
     * it has passed in the selected column.
     *
     * @param x x of the light on the board
     * @param y y of the light on the board
     * @param size base size of the glow
     */
    public static void drawTile(float x, float y, int size) {
        // Angles advance with elapsed frame time and are truncated to whole degrees.
        float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        pulseAngle = (int) ((float) pulseAngle + 0.18f * dt);
        spinAngle = (int) ((float) spinAngle + dt * 0.24f);
        if (pulseAngle >= 180) {
            pulseAngle = 0;
        }
        if (spinAngle >= 360) {
            spinAngle = 0;
        }
        int spinLight = 360 - spinAngle;
        // Base size is speedScale times size plus a 0 to 3 pixel pulse; with speedScale 0, as
        // after reset, only the pulse remains.
        int glowSize = (int) (speedScale * (float) size) + (int) (Math.sin(Math.toRadians(pulseAngle)) * 3.0);
        float[] lightParams = {x, y, (float) glowSize * 2.5f, (float) glowSize * 2.5f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f};
        // The light is drawn at 2.5 times the glow size, the colour glow at 1.8 times turning the
        // other way (360 minus spin).
        SpriteRenderer.drawTextureRotated(R.drawable.rotate_light, spinAngle, true, lightParams);
        float[] glowParams = {x, y, (float) glowSize * 1.8f, (float) glowSize * 1.8f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.5f, 0.5f};
        SpriteRenderer.drawTextureRotated(R.drawable.colorglow, spinLight, true, glowParams);
        // No cells are cleared while the light is still above targetY.
        if (y < targetY) {
            return;
        }
        // Row under the light with 32-pixel rows; y = boardY + 100 gives row 3.
        int startRow = (int) ((y - Board.boardY) / 32.0f);
        int startCol = selectedCol;
        int iy = 0;
        // walk up from the light to the target row, clearing filled cells on the way
        while (y - (float) iy * 32.0f >= targetY) {
            // Each step moves 32 pixels up and maps back to a row; rows off the grid and inactive
            // cells are skipped, so cells cleared on earlier frames are not reported again.
            int row = (int) (((y - (float) iy * 32.0f) - Board.boardY) / 32.0f);
            int col = selectedCol;
            if (row >= 0 && col >= 0 && row < 9 && col < 9 && Board.grid[row][col].active) {
                Board.grid[row][col].active = false;
                Board.grid[row][col].type = -1;
                Board.grid[row][col].overlay = -1;
                Board.grid[row][col].height = Board.cellHeight;
                // In game mode 13 each cleared cell is also passed to SpiderGame.tapCell.
                if (Board.gameMode == 13) {
                    SpiderGame.tapCell(row, col);
                }
                Board.onCellCleared();
            }
            ++iy;
        }
        if (startRow >= 0 && startCol >= 0 && startRow < 9 && startCol < 9 && Board.grid[startRow][startCol].active) {
            Board.grid[startRow][startCol].active = false;
            Board.grid[startRow][startCol].type = -1;
            Board.grid[startRow][startCol].overlay = -1;
            Board.grid[startRow][startCol].height = Board.cellHeight;
            if (Board.gameMode == 13) {
                SpiderGame.tapCell(startRow, startCol);
            }
            Board.onCellCleared();
        }
    }

    // update gem state + touch animations
    public static void update() {
        AnimationPresets.gemAnim.update(false);
        updateTouchState();
    }

    // Choose a weighted row that still has filled cells, then a column in it, then drop
    public static void autoPlaceTile() {
        // Also refills filledColumns, which the pick below indexes into.
        int fullColumns = countFilledColumns();
        int weightTotal = 0;
        int rowIdx = 0;
        while (rowIdx < fullColumns) {
            int w = weights[rowIdx];
            weightTotal += w;
            rowIdx++;
        }
        // Three rows give weights 8, 9, 10 (total 27); a pick of 12 passes slot 0 (sum 8) and
        // stops at slot 1 (sum 17), choosing the second listed row.
        int pick = Board.randomInt(weightTotal);
        int runningWeight = 0;
        boolean placed = false;
        int attempts = 0;
        int columnSlot = 0;
        while (columnSlot < fullColumns) {
            int weight = weights[columnSlot];
            runningWeight += weight;
            if (runningWeight > pick) {
                // Up to 201 random columns are tried; attempts is shared across slots, so only the
                // first chosen slot gets random tries.
                while (!placed && attempts <= 200) {
                    selectedRow = filledColumns.get(columnSlot);
                    selectedCol = Board.randomInt(9);
                    ++attempts;
                    if (canPlaceAt(selectedRow, selectedCol)) {
                        placed = true;
                        break;
                    }
                }
                // After the random tries fail, columns 0 to 8 are scanned in order; if none fits,
                // the outer loop moves to the next row, where the running sum still exceeds pick
                // and only this scan runs.
                if (attempts >= 200 && !placed) {
                    selectedRow = filledColumns.get(columnSlot);
                    for (int i = 0; i < 9; ++i) {
                        selectedCol = i;
                        if (canPlaceAt(selectedRow, selectedCol)) {
                            placed = true;
                            break;
                        }
                    }
                }
            }
            if (placed) break;
            ++columnSlot;
        }
        // If no row has an eligible cell, nothing starts and no sound plays.
        if (placed && Board.grid[selectedRow][selectedCol].active) {
            startFall(selectedRow, selectedCol);
            if (GameScreen.isSoundEnabled()) {
                SoundPlayer.play(R.raw.green_monster_sud, true);
            }
        }
    }

    /**
     * Scans the first grid index and records each row with at least one active cell; returns how
     * many.
     */
    private static int countFilledColumns() {
        filledColumns.clear();
        int count = 0;
        for (int i = 0; i < 9; i++) {
            boolean hasSpace = false;
            for (int j = 0; j < 9; j++) {
                if (Board.grid[i][j].active) {
                    hasSpace = true;
                    break;
                }
            }
            if (hasSpace) {
                filledColumns.add(i);
                count++;
            }
        }
        return count;
    }

    /**
     * A cell qualifies only if inside the board, active, with a blank stepA symbol, at most one
     * layer, a type outside 8 to 13, not special, fewer than 3 hits, no lock timer and no overlay.
     */
    private static boolean canPlaceAt(int row, int col) {
        if (!Board.inBounds(row, col)) return false;
        if (!Board.grid[row][col].active) return false;
        if (Board.grid[row][col].stepA.symbol != ' ') return false;
        if (Board.grid[row][col].layers > 1) return false;
        if (Board.grid[row][col].type >= 8 && Board.grid[row][col].type <= 12) return false;
        if (Board.grid[row][col].type == 13 || Board.grid[row][col].special) return false;
        if (Board.grid[row][col].hits >= 3) return false;
        if (Board.grid[row][col].lockTimer > 0) return false;
        if (Board.grid[row][col].overlay >= 0) return false;
        return true;
    }

    /**
     * Returns flags, targets, selection, speed and angles to idle and resets both tweens; rowCount
     * and maxRow keep their values until the next drop sets them.
     */
    static void reset() {
        awaitingPlace = false;
        dropping = false;
        resolving = false;
        active = false;
        targetX = 0.0f;
        targetY = 0.0f;
        startX = 0.0f;
        startY = 0.0f;
        selectedRow = -1;
        selectedCol = -1;
        speedScale = 0.0f;
        spinAngle = 0;
        pulseAngle = 0;
        xTween.resetState();
        yTween.resetState();
    }

    private static void setStart(float x, float y) {
        startX = x;
        startY = y;
    }

    private static void startFall(int row, int col) {
        float cellX = Board.boardX;
        float cellSize = Board.cellWidth;
        // Column 2 with 40-pixel cells at boardX 20 gives 20 + 80 + 20 = 120, the column's centre.
        targetX = (cellX + ((float) col * cellSize)) + (cellSize / 2.0f);
        targetY = Board.boardY + ((float) row * (float) Board.cellHeight);
        // Adds 0 or 1, so the tilted span covers two or three rows starting at the chosen one, cut
        // at 9; row 7 gives 9 either way.
        maxRow = row + (Board.randomInt(10000) % 2) + 2;
        if (maxRow >= 9) {
            maxRow = 9;
        }
        xTween.resetState();
        yTween.resetState();
    }
}
