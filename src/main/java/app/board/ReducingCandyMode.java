/*
 * Runs a 9x9 fruit board mode in which up to four timed bonus markers ("candies") sit on cells,
 * lose 10 per move and enlarge the refill when a scoring path crosses them. scoreMatches turns the
 * best candy on a path into bonusFillCount and the "1x"/"2x" bubble text. spawnDrops then fills up
 * to that many empty cells from a basket, and updateMonkeyFill animates the drops one at a time,
 * setting isSettling when the last one lands. cleanBonusCandy draws sliding cells, compacts the
 * grid, rechecks moves and starts gravity or a queued refill. All state is static and shared with
 * Board's cells, so flags set by one method (fillRequested, isFilling, isSettling, refillQueued)
 * gate what the next one does.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.alerts.AnimatedSprite;
import app.alerts.ScreenState;
import app.alerts.Tween;
import app.coin.BoardLayout;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.SwipeGameState;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import com.ralrozo.swipedgeo.GameMode;
import game.board.DisplaySettings;
import game.board.LevelPowerManager;
import game.board.PowerState;
import game.board.SplPowerManager;
import game.board.SwipeMover;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.Random;

/**
 * Every field and most methods are static, so all instances share one board state; the instance
 * methods load level data, reset a level and check for game over.
 */
public class ReducingCandyMode {

    // === FIELDS ===
    private static int returnAngle;
    /**
     * Number of drops queued by the last spawnDrops call; updateMonkeyFill walks drops 0 to
     * previousDropCount - 1 even after landings have lowered fillCount.
     */
    private static int previousDropCount;
    /**
     * True while the basket plays its throwing animation; drawMonkeyMachine sets it once isFilling
     * is on, and updateMonkeyFill clears it when the last drop lands.
     */
    private static boolean bonusState2;
    /**
     * Set when the throwing basket sprite's drawBounded call returns true, after which
     * drawMonkeyMachine stops drawing that sprite; cleared at the end of a fill.
     */
    public static boolean waitingForAttract;
    /**
     * One entry per level line of the asset file, indexed by level number minus one; init
     * allocates 21.
     */
    public static LevelData[] levels;
    /**
     * True from the moment every drop has landed until cleanBonusCandy finds all slides finished;
     * checkGameOver declares neither a win nor a loss while it is set.
     */
    public static boolean isSettling;
    /**
     * Result of the last group search: true when some fruit has a same-type neighbour in any of
     * the eight directions.
     */
    public static boolean hasMoves;
    /**
     * Must be true for spawnDrops to fill anything; spawnDrops always clears it on exit, so each
     * request yields at most one fill batch.
     */
    public static boolean fillRequested;
    /**
     * Set by spawnDrops as soon as one cell is filled, and cleared by updateMonkeyFill when
     * fillCount returns to zero.
     */
    public static boolean isFilling;
    public static boolean showBonusBubble;
    /**
     * While spawnDrops fills, this is the next free index into drops and activeCandies; while
     * updateMonkeyFill runs, it is the number of drops still in the air.
     */
    public static int fillCount;
    /**
     * Kept equal to the number of active candies: every activation increments it and every release
     * decrements it, and spawnCandies picks its case from it.
     */
    public static int activeCandyCount;
    /**
     * Upper limit on cells spawnDrops fills in one batch. It is set from the path length, or from
     * SwipeMover.spriteCount on a tap, and doubled for a 2x candy; at 0, spawnDrops fills nothing.
     */
    public static int bonusFillCount;
    /**
     * spawnCandies adds no candy once this many are active, which matches the four Candy slots.
     */
    private static int maxActiveCandies = 4;
    /**
     * Used as a count, not a probability: with 1 to this many candies active, spawnCandies adds
     * one or two more.
     */
    private static int bonusSpawnChance = 2;
    /**
     * Cell of the candy whose timer produced the current bonus; set by scoreMatches and
     * onCandyTapped.
     */
    public static int bonusCandyRow;
    public static int bonusCandyCol;
    /**
     * Text shown in the bonus bubble: the multiplier followed by the path length, such as "2x5".
     */
    private static String bonusWord;
    /**
     * Timer value of the scored candy, kept after the candy is released so drawBonusBubble can
     * still draw its fill level.
     */
    private static int candyScoreSnap;
    /**
     * Accumulated spin of the bonus bubble glow, passed as the angle to beginCameraFrame.
     */
    private static int bonusBubbleRotation;
    // row, column and fruit type of every cell filled by the basket
    private static final int[][] activeCandies = (int[][]) Array.newInstance(int.class, 82, 3);
    /**
     * Shared by candy placement and pickEmptyCell; fruit types use Board.randomInt instead.
     */
    private static final Random rng = new Random();
    /**
     * Drives the bubble flight from 0 to 1; setBonusPosition and drawBonusBubble reset it, so each
     * bubble starts again at the scored cell.
     */
    private static final Tween bonusBubblePopup = new Tween();
    // ==================== BONUS BUBBLE (flies from the scored candy to the basket) ====================
    private static float bonusBubbleStartX = 10f;
    private static float bonusBubbleStartY = 300f;
    private static float bonusBubbleEndX = 160f;
    private static float bonusBubbleEndY = 10f;
    /**
     * Size of the last group found by hasGroupOfTwo; the counters are static so floodFill's
     * recursion can add to one shared value.
     */
    private static int groupSize = 0;
    /**
     * floodFill increments this once for each cell it marks visited; hasGroupOfTwo resets it to 0
     * before each new group.
     */
    private static int pathLength = 0;
    /**
     * Four bonus marker slots; a cell refers to one by index through candySlot, and the candy
     * stores its cell back in row and col.
     */
    public static final Candy[] candies = new Candy[4];
    /**
     * Loads the selected level's parameters in resetLevel.
     */
    private final static LevelSetup levelSetup = new LevelSetup();
    /**
     * Sprite drawn at x 153 by drawMonkeyMachine: an idle loop normally, the throw sequence while
     * bonusState2 is set; it is reset whenever that state changes.
     */
    private static final AnimatedSprite bonusflight = new AnimatedSprite(false);
    /**
     * Basket sprite played once per fill while bonusState2 is set; its drawBounded result sets
     * waitingForAttract.
     */
    private static final AnimatedSprite candyflightnew = new AnimatedSprite(false);
    /**
     * One drop record per board cell (9 x 9 = 81), enough for a batch that fills every cell.
     */
    private static final Drop[] drops = new Drop[81];
    /**
     * One tween serves every basket turn, because only one drop waits at a time; it is reset when
     * that drop starts falling.
     */
    private static final Tween bonusAnimTween = new Tween();
    /**
     * When set, cleanBonusCandy starts a refill after the slides settle, provided no fruit is left
     * floating.
     */
    public static boolean refillQueued = false;
    /**
     * Largest candy timer seen by onCandyTapped so far, and the slot that held it; onCandyTapped
     * only ever raises it.
     */
    public static int highest = 0;
    public static int highestIndex = 0;

    /**
     * Candy and Drop are inner, non-static classes, so their instances need an enclosing object
     * and are created here rather than in static initializers; until then the static arrays hold
     * null, and each construction replaces every entry.
     */
    public ReducingCandyMode() {
        for (int ci = 0; ci < candies.length; ci++)
            candies[ci] = new Candy();
        for (int di = 0; di < drops.length; di++) drops[di] = new Drop();
    }

    /**
     * Puts the bubble start on the centre of cell (row, col) in screen space plus an offset. For
     * example, col 2 with cellWidth 30 and boardX 0 gives x = 60 + 15 + 0 + 12 = 87. The end is
     * fixed at (160, 80), and resetting the tween makes the next drawBonusBubble start from
     * progress 0.
     */
    public static void setBonusPosition(int row, int col) {

        float cellW = Board.cellWidth;
        bonusBubbleStartX = col * cellW + cellW / 2f + Board.boardX + 12f;
        float cellH = Board.cellHeight;
        bonusBubbleStartY = row * cellH + cellH / 2f + Board.boardY + 9f;
        bonusBubbleEndX = 160f;
        bonusBubbleEndY = 80f;
        bonusBubblePopup.resetState();
    }


    /**
     * Handles a tap on a cell in mode 11. The tapped candy updates the running maximum, and the
     * bonus size comes from the candy holding that maximum: SwipeMover.spriteCount, doubled at a
     * timer of 80 or more. The tapped candy is then released.
     */
    public static void onCandyTapped(int gridRow, int gridCol) {
        // Only mode 11 has candies; taps in other modes are ignored here.
        if (Board.gameMode != 11) return;
        SwipeGameState[][] cells = Board.cells;
        // Cells without a candy hold -1.
        if (cells[gridRow][gridCol].candySlot < 0) return;

        int candyIdx = cells[gridRow][gridCol].candySlot;
        if (!candies[candyIdx].isActive) return;

        // Strictly greater, so on a tie the earlier candy stays the maximum.
        if (candies[candyIdx].timerMs > highest) {
            highestIndex = candyIdx;
            highest = candies[candyIdx].timerMs;
            bonusCandyRow = gridRow;
            bonusCandyCol = gridCol;
        }
        // Uses the slot with the recorded maximum, which may differ from the tapped slot; if that
        // slot has since been released, its timer is 0 and neither branch changes the bonus.
        if (candies[highestIndex].timerMs >= 80) {
            bonusFillCount = SwipeMover.spriteCount * 2;
            bonusWord = "2x" + SwipeMover.spriteCount;
            candyScoreSnap = candies[highestIndex].timerMs;
        } else if (candies[highestIndex].timerMs < 80 && candies[highestIndex].timerMs > 0) {
            bonusFillCount = SwipeMover.spriteCount;
            bonusWord = "1x" + SwipeMover.spriteCount;
            candyScoreSnap = candies[highestIndex].timerMs;
        }

        // With PowerState.keepCandy set, the cell keeps its candySlot index even though the slot
        // itself is released below.
        if (!PowerState.keepCandy) {
            cells[gridRow][gridCol].candySlot = -1;
        }

        candies[candyIdx].isActive = false;
        candies[candyIdx].timerMs = 0;
        candies[candyIdx].row = -1;
        candies[candyIdx].col = -1;
        // Keeps the count in step with the slot released above: one decrement per tap on an active
        // candy.
        activeCandyCount--;
    }


    /**
     * Ages every active candy by 10 and retires it at zero. From 100 a candy reads 90 and 80 with
     * alpha unchanged, 70 to 20 with alpha 0.2, then 10 with alpha 0.09; it reaches 0 and is
     * removed on the tenth call.
     */
    public static void updateCandies() {
        for (int ci = 0; ci < 4; ci++) {
            // Each move costs a candy 10 points; it fades out as it runs low
            if (candies[ci].isActive && candies[ci].timerMs > 0) {
                candies[ci].timerMs = candies[ci].timerMs - 10;
                // Values of 80 and above keep their alpha, so the candy stays fully visible while
                // it is still in the 2x range.
                if (candies[ci].timerMs > 10 && candies[ci].timerMs < 80) {
                    candies[ci].alpha = 0.2f;
                } else if (candies[ci].timerMs == 10) {
                    candies[ci].alpha = 0.09f;
                }
            }

            // A separate check rather than an else, so a candy that reaches 0 in this call is
            // removed in the same call.
            if (candies[ci].isActive && candies[ci].timerMs <= 0) {
                candies[ci].isActive = false;
                candies[ci].timerMs = 0;
                // Clears the cell through the candy's stored row and col, which is why every move
                // of a cell's contents calls syncCandyPosition.
                Board.cells[candies[ci].row][candies[ci].col].candySlot = -1;
                candies[ci].row = -1;
                candies[ci].col = -1;
                activeCandyCount--;
            }
        }
    }

    /**
     * After a cell's contents move, points the candy record it holds back at its new cell; cells
     * without a candy are ignored.
     */
    public static void syncCandyPosition(int row, int col) {
        int idx = Board.cells[row][col].candySlot;
        if (idx >= 0) {
            candies[idx].row = row;
            candies[idx].col = col;
        }
    }


    /**
     * Returns the lowest inactive slot index, or -1 when all four are active.
     */
    private static int findFreeCandySlot() {
        for (int i = 0; i < 4; i++) {
            if (!candies[i].isActive) return i;
        }
        return -1;
    }


    /**
     * Clears the visited marks, then floods each unvisited fruit cell until it finds a group of at
     * least two same-type cells joined through any of the eight neighbours. floodFill marks the
     * start cell too, so a lone cell returns 1 and a pair returns 2.
     */
    private static boolean hasGroupOfTwo() {
        groupSize = 0;
        SwipeGameState[][] cells = Board.cells;

        // Clear visited flags for all cells
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                cells[row][col].visited = false;
            }
        }

        // Check every cell to find if any part of a 2+ group exists
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {

                // Only consider active cells that have a fruit
                if (cells[row][col].type >= 0 && cells[row][col].active && !cells[row][col].visited) {
                    // Reset for each group because floodFill adds to the shared counter.
                    pathLength = 0;
                    groupSize = floodFill(row, col);  // This will mark all connected cells
                }

                // If we found a group of 2+ anywhere, we can stop early
                if (groupSize >= 2) break;
            }
            // The inner break only leaves the column loop; this second check ends the row loop
            // too.
            if (groupSize >= 2) break;
        }

        return groupSize >= 2;  // true if any group of 2+ exists
    }

    /**
     * Walks the cells of the current path, releases every candy on it and sets the refill bonus
     * from the candy with the highest timer. Example: a 5-cell path over candies at 60 and 90
     * gives bonusFillCount 10 and bonusWord "2x5" from the 90 candy. fillCount is zeroed first so
     * the next spawnDrops fills from drops[0]; with no candy on the path, bonusFillCount stays 0.
     */
    public static void scoreMatches() {
        bonusFillCount = 0;
        fillCount = 0;
        // Highest timer seen on this path so far; a candy at or below it leaves the bonus
        // unchanged.
        int maxBonusVal = 0;

        for (int idx = 0; idx < Board.pathCount; idx++) {

            // Board.cellPoint gives the path cell as row in x and column in y; a negative
            // coordinate ends the walk early.
            Point candy = Board.cellPoint(idx);
            int candyRow = candy.x;
            int candyCol = candy.y;

            if (candyRow < 0 || candyCol < 0) break;

            SwipeGameState[][] cells = Board.cells;
            if (Board.gameMode == 11 && cells[candyRow][candyCol].candySlot >= 0) {
                // The whole path length, not this cell's place in it, sets the bonus size.
                int pointsAch = Board.pathCount;

                if (pointsAch >= 2) {

                    int slotIndex = cells[candyRow][candyCol].candySlot;
                    // The comparison runs before the candy is released below, so its timer is
                    // still live here.
                    if (candies[slotIndex].timerMs > maxBonusVal) {
                        maxBonusVal = candies[slotIndex].timerMs;
                        bonusCandyRow = candyRow;
                        bonusCandyCol = candyCol;
                        if (candies[slotIndex].timerMs >= 80) {
                            showBonusBubble = true;
                            bonusFillCount = pointsAch * 2;
                            bonusWord = "2x" + Board.pathCount;
                            candyScoreSnap = candies[slotIndex].timerMs;
                        } else if (candies[slotIndex].timerMs < 80 && candies[slotIndex].timerMs > 0) {
                            showBonusBubble = true;
                            bonusFillCount = pointsAch;
                            bonusWord = "1x" + Board.pathCount;
                            candyScoreSnap = candies[slotIndex].timerMs;
                        }
                    }
                    // Releases every candy the path crosses, not only the one that set the bonus.
                    if (candies[slotIndex].isActive) {
                        candies[slotIndex].isActive = false;
                        candies[slotIndex].timerMs = 0;
                        candies[slotIndex].row = -1;
                        candies[slotIndex].col = -1;
                        cells[candyRow][candyCol].candySlot = -1;
                        activeCandyCount--;
                    }
                } else if (pointsAch == 2) {
                    if (cells[candyRow][candyCol].candySlot >= 0) {
                        int slotIndex = cells[candyRow][candyCol].candySlot;
                        candies[slotIndex].isActive = false;
                        candies[slotIndex].timerMs = 0;
                        cells[candyRow][candyCol].candySlot = -1;
                        candies[slotIndex].row = -1;
                        candies[slotIndex].col = -1;
                        activeCandyCount--;
                    }
                }
            }

        }
    }

    // Pulls the fruit of every column toward its middle: the upper part from index 3
    // (or 4 if the lower part is empty) down to 0, the lower part from index 4 up to 8.
    private static void compactColumns() {
        SwipeGameState[][] cells = Board.cells;
        for (int c = 0; c < 9; c++) {
            // Scans positions 8 down to 4 for any fruit. If one is found, the upper pass starts at
            // 3; otherwise the loop runs on to -1 and the upper pass starts at 4, so an empty
            // lower part lets position 4 take fruit from above.
            int arr = 8;
            int index2;
            while (true) {
                if (arr < 0) {
                    index2 = 4;
                    break;
                }
                if (arr >= 4 && (cells[c][arr].type) >= 0) {
                    index2 = 3;
                    break;
                }
                arr--;
            }
            int arr2 = index2;
            while (arr2 >= 0) {
                // An empty playable cell pulls the nearest fruit from a lower position; the search
                // stops at an inactive cell, so fruit never crosses a hole in the layout.
                if (cells[c][arr2].type < 0 && cells[c][arr2].active) {
                    for (int arr3 = arr2; arr3 >= 0; arr3--) {
                        if (cells[c][arr3].type >= 0 && cells[c][arr3].active) {
                            cells[c][arr2].type = cells[c][arr3].type;
                            cells[c][arr2].brilliantValue = cells[c][arr3].brilliantValue;
                            cells[c][arr2].showSparkle = false;
                            cells[c][arr2].candyTimer = cells[c][arr3].candyTimer;
                            cells[c][arr2].isBonusRacket = cells[c][arr3].isBonusRacket;
                            cells[c][arr2].candySlot = cells[c][arr3].candySlot;
                            cells[c][arr2].selected = cells[c][arr2].settled = false;    // new to the Genie's trail

                            // Sync candy position after moving cell
                            syncCandyPosition(c, arr2);
                            // Runs after the copy: the destination's own draw coordinates become
                            // the slide target and the source's become its start.
                            startSlide(cells[c][arr3], cells[c][arr2]);

                            // The source is cleared completely, including candySlot, so the candy
                            // exists only at its new cell.
                            cells[c][arr3].type = -1;
                            cells[c][arr3].brilliantValue = -1;
                            cells[c][arr3].showSparkle = true;
                            cells[c][arr3].candyTimer = -1;
                            cells[c][arr3].isBonusRacket = false;
                            cells[c][arr3].candySlot = -1;
                            break;
                        }
                        if (!cells[c][arr3].active) break;
                    }
                    arr2--;
                } else {
                    arr2--;
                }
            }
            // Lower pass: each empty playable position from 4 to 8 takes the nearest fruit above
            // it. Example with positions 4 to 8 holding -1, 2, -1, 5, -1: position 4 takes the 2,
            // then position 5 takes the 5, leaving 2, 5, -1, -1, -1.
            for (int index3 = 4; index3 < 9; index3++) {
                if (cells[c][index3].type < 0 && cells[c][index3].active) {
                    for (int arr4 = index3; arr4 < 9; arr4++) {
                        if (cells[c][arr4].type >= 0 && cells[c][arr4].active) {
                            cells[c][index3].type = cells[c][arr4].type;
                            cells[c][index3].brilliantValue = cells[c][arr4].brilliantValue;

                            cells[c][index3].showSparkle = false;
                            cells[c][index3].candySlot = cells[c][arr4].candySlot;
                            cells[c][index3].isBonusRacket = cells[c][arr4].isBonusRacket;
                            cells[c][index3].candyTimer = cells[c][arr4].candyTimer;
                            cells[c][index3].selected = cells[c][index3].settled = false;

                            // Sync candy position after moving cell
                            syncCandyPosition(c, index3);
                            startSlide(cells[c][arr4], cells[c][index3]);

                            cells[c][arr4].type = -1;
                            cells[c][arr4].brilliantValue = -1;
                            cells[c][arr4].showSparkle = true;
                            cells[c][arr4].candySlot = -1;
                            cells[c][arr4].isBonusRacket = false;
                            cells[c][arr4].candyTimer = -1;
                            break;
                        }
                        if (!cells[c][arr4].active) break;
                    }
                }
            }
        }
    }

    // The fruit moved from one cell to another slides there in cleanBonusCandy
    private static void startSlide(SwipeGameState from, SwipeGameState to) {
        // Only x is animated; the fruit is drawn at the destination's y throughout the slide.
        to.isSliding = true;
        to.slideFromX = from.drawX;
        to.slideToX = to.drawX;
        to.slideY = to.drawY;
    }

    // Animates sliding cells; once all have settled the board is compacted and refilled if needed
    public static void cleanBonusCandy() {
        // Stays true when no cell is sliding, so with nothing in motion the settle step below runs
        // on every call.
        boolean allSettled = true;
        for (int r = 0; r < 9; r++) {
            for (int cc = 0; cc < 9; cc++) {
                SwipeGameState[][] cells = Board.cells;
                if (cells[r][cc].isSliding) {
                    // Interpolated x from the source's to the destination's draw position; each
                    // cell's own moveTween keeps its slide progress separate.
                    float x = cells[r][cc].moveTween.tweenByTypeRealtime(500f, 1f, cells[r][cc].slideFromX, cells[r][cc].slideToX, 1f, 0);
                    if (cells[r][cc].type >= 0) {
                        FruitRegistry.buildFruitVertices(cells[r][cc].type, x, cells[r][cc].slideY,
                                Board.iconWidth, Board.iconHeight);
                    }
                    // The candy is drawn here while its cell slides, because drawCandy skips
                    // sliding cells.
                    if (cells[r][cc].candySlot >= 0 && cells[r][cc].active) {
                        Candy candy = candies[cells[r][cc].candySlot];
                        if (candy.timerMs > 0 && !cells[r][cc].isDropTarget) {
                            float fill;
                            // Same fill scale as drawCandy. The 2x range 80 to 100 maps to 1/3 to
                            // 1 through (t - 70) / 30, and the 1x range 10 to 70 maps to 1/7 to 1
                            // through t / 70; for example 90 gives 0.667 and a fill height of 12.
                            if (candy.timerMs > 70) {
                                fill = (candy.timerMs - 70f) / 30f;
                            } else {
                                fill = candy.timerMs / 70f;
                            }
                            float fillV = fill * 1f;
                            float fillH = fill * 18f;
                            SpriteRenderer.drawFrameRotated(-1770283475, "fruit_glow8.png", true,
                                    x + Board.cellWidth * 0.375f,
                                    cells[r][cc].drawY + Board.cellHeight * 0.281f, 26f, 26f,
                                    candy.alpha, 0.5f, 0.5f);
                            if (candy.timerMs >= 80) {
                                SpriteRenderer.drawSpriteNoFlip(296030492, Board.cellWidth * 0.375f + x,
                                        cells[r][cc].drawY + Board.cellHeight * 0.281f, 18f, 18f, 0.5f,
                                        0f, 1f, 1f, 0.5f, 0.5f);
                                SpriteRenderer.drawSpriteNoFlip(296030492, Board.cellWidth * 0.375f + x,
                                        cells[r][cc].drawY + Board.cellHeight * 0.562f, 18f, fillH, 0f,
                                        1f - fillV, 0.5f, 1f, 0.5f, 1f);
                                FontStyles.labelFont.drawAndMeasure(5, "2x", x + Board.cellWidth * 0.375f,
                                        cells[r][cc].drawY + Board.cellHeight * 0.25f, 200f, 100f,
                                        0.3f, -4f, -1, 255f, 0);
                            } else {
                                SpriteRenderer.drawSpriteNoFlip(296030492, Board.cellWidth * 0.375f + x,
                                        cells[r][cc].drawY + Board.cellHeight * 0.281f, 18f, 18f, 0.5f,
                                        0f, 1f, 1f, 0.5f, 0.5f);
                                SpriteRenderer.drawSpriteNoFlip(296030492, Board.cellWidth * 0.375f + x,
                                        cells[r][cc].drawY + Board.cellHeight * 0.562f, 18f, fillH, 0f,
                                        1f - fillV, 0.5f, 1f, 0.5f, 1f);
                                FontStyles.labelFont.drawAndMeasure(5, "1x", x + Board.cellWidth * 0.375f,
                                        cells[r][cc].drawY + Board.cellHeight * 0.25f, 200f, 100f,
                                        0.3f, -4f, -1, 255f, 0);
                            }
                        }
                    }
                    CoinBoard.drawCoinFrameAt(r, cc, x, cells[r][cc].drawY);
                    if (!cells[r][cc].moveTween.isFinished()) {
                        allSettled = false;
                    }
                }
            }
        }
        // The sliding flags are cleared before compactColumns because compactColumns starts new
        // slides; clearing them afterwards would drop those slides.
        if (allSettled) {
            for (int r = 0; r < 9; r++) {
                for (int cc = 0; cc < 9; cc++) {
                    SwipeGameState[][] cells = Board.cells;
                    cells[r][cc].isSliding = false;
                    cells[r][cc].moveTween.resetState();
                }
            }
            compactColumns();
            isSettling = false;
            checkMoves();
            // Gravity takes precedence: while fruit is still floating, a queued refill stays
            // queued for a later settle.
            if (hasFloatingCandy()) {
                Board.startGravity();
            } else if (refillQueued) {
                // spawnDrops only fills when fillRequested is set.
                fillRequested = true;
                spawnDrops();
                refillQueued = false;
            }
            // Tap and selection positions go back to -1 once the board has settled.
            LevelPowerManager.tapRow = -1;
            LevelPowerManager.tapCol = -1;
            SwipeMover.selRow = -1;
            SwipeMover.selCol = -1;
        }
    }

    /**
     * Deactivates all four slots without touching cells or activeCandyCount; setupBoard clears the
     * cells' candySlot values itself.
     */
    private static void clearCandySlots() {
        for (int i = 0; i < 4; i++) {
            candies[i].isActive = false;
            candies[i].timerMs = 0;
            candies[i].row = -1;
            candies[i].col = -1;
        }
    }

    /**
     * Recursive depth-first search over the eight neighbours of (cRow, cCol); each row's loop also
     * covers the cell's own column. Every same-type, active, unvisited cell is marked and counted
     * once in the shared pathLength, which is returned. Nested calls' return values are ignored
     * because they add to the same counter, and recursion depth is bounded by the 81 cells.
     */
    private static int floodFill(int cRow, int cCol) {
        SwipeGameState[][] cells = Board.cells;
        // Check UP neighbor
        if (cRow - 1 >= 0 && cRow - 1 < 9) {
            for (int rr = cCol - 1; rr <= cCol + 1; rr++) {
                if (rr >= 0 && rr < 9) {
                    if (cells[cRow - 1][rr].type == (cells[cRow][cCol].type) && cells[cRow - 1][rr].active && !cells[cRow - 1][rr].visited) {
                        cells[cRow - 1][rr].visited = true;
                        pathLength++;
                        floodFill(cRow - 1, rr);
                    }
                }
            }
        }

        // Check current row (left and right neighbors)
        if (cRow >= 0 && cRow < 9) {
            // Includes ci == cCol, so the start cell marks and counts itself when no neighbour
            // reaches it first.
            for (int ci = cCol - 1; ci <= cCol + 1; ci++) {
                if (ci >= 0 && ci < 9) {
                    if (cells[cRow][ci].type == (cells[cRow][cCol].type) && cells[cRow][ci].active && !cells[cRow][ci].visited) {
                        cells[cRow][ci].visited = true;
                        pathLength++;
                        floodFill(cRow, ci);
                    }
                }
            }
        }

        // Check DOWN neighbor
        if (cRow + 1 >= 0 && cRow + 1 < 9) {
            for (int ci2 = cCol - 1; ci2 <= cCol + 1; ci2++) {
                if (ci2 >= 0 && ci2 < 9) {
                    if (cells[cRow + 1][ci2].type == (cells[cRow][cCol].type) && cells[cRow + 1][ci2].active && !cells[cRow + 1][ci2].visited) {
                        cells[cRow + 1][ci2].visited = true;
                        pathLength++;
                        floodFill(cRow + 1, ci2);
                    }
                }
            }
        }

        return pathLength;
    }

    // Places new candies on cells that were just filled by the basket
    private static void spawnCandies() {
        // Candidates are the fillCount cells recorded by spawnDrops in activeCandies; with no fill
        // there is nothing to choose from.
        if (fillCount <= 0) return;
        // The cases keep the total within the four slots: 0 active adds up to 2, 1 or 2 active add
        // up to 2 more, 3 active add at most 1 more, and 4 active add none.
        if (activeCandyCount == 0) {

            int index = rng.nextInt(fillCount);
            int slot1 = findFreeCandySlot();

            int cRow1 = activeCandies[index][0];
            int cCol1 = activeCandies[index][1];
            Board.cells[cRow1][cCol1].candySlot = slot1;

            candies[slot1].isActive = true;
            candies[slot1].timerMs = 100;
            candies[slot1].alpha = 1f;
            candies[slot1].row = cRow1;
            candies[slot1].col = cCol1;
            activeCandyCount++;

            if (fillCount >= 2) {
                int attempts = 0;
                int index2;
                // Rerolls while the pick has the same fruit, for up to 20 attempts, and always
                // while it is the first cell. Cells recorded by spawnDrops are distinct, so a
                // second cell exists whenever fillCount is at least 2.
                do {
                    attempts++;
                    index2 = rng.nextInt(fillCount);
                    // prefer a different fruit, never the same cell
                } while ((activeCandies[index2][2] == activeCandies[index][2] && attempts < 20) || (activeCandies[index2][0] == activeCandies[index][0] && activeCandies[index2][1] == activeCandies[index][1]));

                int cRow2 = activeCandies[index2][0];
                int cCol2 = activeCandies[index2][1];
                int slot2 = findFreeCandySlot();

                Board.cells[cRow2][cCol2].candySlot = slot2;
                candies[slot2].isActive = true;
                candies[slot2].timerMs = 100;
                candies[slot2].alpha = 1f;
                candies[slot2].row = cRow2;
                candies[slot2].col = cCol2;
                activeCandyCount++;
            }
        } else if (activeCandyCount <= bonusSpawnChance && activeCandyCount > 0) {

            int method = rng.nextInt(2) + 1; // spawn 1 or 2 candies

            if (method == 1) {
                int slot = findFreeCandySlot();
                int index = rng.nextInt(fillCount);
                int cRow = activeCandies[index][0];
                int cCol = activeCandies[index][1];
                Board.cells[cRow][cCol].candySlot = slot;
                candies[slot].isActive = true;
                candies[slot].timerMs = 100;
                activeCandyCount++;
                candies[slot].alpha = 1f;
                candies[slot].row = cRow;
                candies[slot].col = cCol;
            } else if (method == 2) {

                int slot = findFreeCandySlot();
                int index = rng.nextInt(fillCount);
                int cRow = activeCandies[index][0];
                int cCol = activeCandies[index][1];
                Board.cells[cRow][cCol].candySlot = slot;
                candies[slot].isActive = true;
                candies[slot].timerMs = 100;
                activeCandyCount++;
                candies[slot].alpha = 1f;
                candies[slot].row = cRow;
                candies[slot].col = cCol;

                if (fillCount >= 2) {
                    int secondIndex; // prefer a different fruit, never the same cell
                    int attempts = 0;
                    do {
                        secondIndex = rng.nextInt(fillCount);
                        attempts++;
                    } while ((activeCandies[secondIndex][2] == activeCandies[index][2] && attempts < 20) || (activeCandies[secondIndex][0] == activeCandies[index][0] && activeCandies[secondIndex][1] == activeCandies[index][1]));
                    int slot2 = findFreeCandySlot();
                    int cRow2 = activeCandies[secondIndex][0];
                    int cCol2 = activeCandies[secondIndex][1];
                    Board.cells[cRow2][cCol2].candySlot = slot2;
                    candies[slot2].isActive = true;
                    candies[slot2].timerMs = 100;
                    candies[slot2].alpha = 1f;
                    activeCandyCount++;
                    candies[slot2].row = cRow2;
                    candies[slot2].col = cCol2;
                }
            }
        } else if (activeCandyCount > bonusSpawnChance && activeCandyCount < maxActiveCandies) {
            // An even chance: nextInt(2) is 0 or 1, and only 1 adds a candy.
            int bonusChance = rng.nextInt(2);
            if (bonusChance == 1) {
                int slot = findFreeCandySlot();
                int index = rng.nextInt(fillCount);
                int cRow = activeCandies[index][0];
                int cCol = activeCandies[index][1];
                Board.cells[cRow][cCol].candySlot = slot;
                candies[slot].isActive = true;
                candies[slot].timerMs = 100;
                candies[slot].alpha = 1f;
                candies[slot].row = cRow;
                candies[slot].col = cCol;
                activeCandyCount++;
            }
        }
    }

    /**
     * Rolls random cells until one is playable and has no candy, giving up after 200 rolls and
     * returning the last roll as it is. The cell's fruit is not checked, so the result may hold
     * fruit.
     */
    private static Point pickEmptyCell() {
        Point cell = new Point();
        int safety = 0;
        SwipeGameState[][] cells = Board.cells;
        do {
            cell.x = rng.nextInt(9);
            cell.y = rng.nextInt(9);
            safety++;
        } while (safety < 200 && (!cells[cell.x][cell.y].active || cells[cell.x][cell.y].candySlot >= 0));
        return cell;
    }

    /**
     * Checks fruit, not candy slots: true when any playable cell has a type of 0 or more.
     */
    public static boolean hasCandies() {
        boolean hasCandies = false;
        SwipeGameState[][] cells = Board.cells;
        for (int r = 0; r < 9; r++)
            for (int cc = 0; cc < 9; cc++)
                if (cells[r][cc].active && cells[r][cc].type >= 0)
                    hasCandies = true;
        return hasCandies;
    }

    /**
     * Refreshes hasMoves, which checkGameOver reads.
     */
    private static void checkMoves() {
        hasMoves = hasGroupOfTwo();
    }

    /**
     * For each second index r, walks the first index from 8 down to 0 and returns true as soon as
     * fruit appears after an empty playable cell seen at a higher index. Example: cells[8][r]
     * empty and cells[7][r] holding fruit gives true. Inactive cells neither count as empty nor
     * reset the count.
     */
    public static boolean hasFloatingCandy() {
        SwipeGameState[][] cells = Board.cells;
        for (int r = 0; r < 9; r++) {
            int empty = 0;
            for (int cc = 8; cc >= 0; cc--) {
                if (cells[cc][r].type < 0 && cells[cc][r].active) {
                    empty++;
                } else if (empty > 0 && cells[cc][r].type >= 0 && cells[cc][r].active)
                    return true;
            }
        }
        return false;
    }

    // Fills empty cells with new fruit thrown from the basket, one drop per cell
    public static void spawnDrops() {
        // Basket position used as the origin of every arc and of the angle to each target.
        float[] monkPos = {160f, BoardLayout.boardHeight * 0.52f * 0.81f};

        if (fillRequested) {
            boolean dropPlaced = false;
            // Scans from the last row and column backwards, so drops are queued in that order and
            // land one after another.
            for (int r = 8; r >= 0; r--) {
                int prev = -1;
                for (int c = 8; c >= 0; c--) {
                    // Caps the batch at bonusFillCount cells; continue rather than break, so the
                    // loops still run but fill nothing further.
                    if (fillCount >= bonusFillCount) continue;
                    SwipeGameState[][] cells = Board.cells;
                    // Only playable, empty cells are filled.
                    if (cells[r][c].type >= 0 || !cells[r][c].active) continue;

                    cells[r][c].isDropTarget = true;
                    cells[r][c].isBeingFilled = true;

                    // Angle in degrees from the basket to the cell, stored for this drop's basket
                    // turn and as the next drop's starting angle.
                    float itemAngle = (float) Math.toDegrees((float) Math.atan2(cells[r][c].drawY - monkPos[1],
                            cells[r][c].drawX - monkPos[0]));

                    drops[fillCount].row = r;
                    drops[fillCount].col = c;
                    // Only the first drop of the batch starts waiting; updateMonkeyFill wakes each
                    // later one when the previous one lands.
                    drops[fillCount].isWaiting = !dropPlaced;
                    drops[fillCount].isFalling = false;
                    drops[fillCount].progress = 0f;
                    // The first turn starts at 0, and each later turn starts from the previous
                    // drop's angle truncated to an int.
                    drops[fillCount].fromAngle = !dropPlaced ? 0f : returnAngle;
                    drops[fillCount].angle = itemAngle;

                    // Arc path between basket and cell
                    drops[fillCount].basketX = monkPos[0];
                    drops[fillCount].cellY = cells[r][c].drawY;
                    drops[fillCount].cellX = cells[r][c].drawX;
                    drops[fillCount].basketY = monkPos[1];
                    drops[fillCount].distance = 0f;
                    drops[fillCount].arcHeight = 45f;

                    // The next drop turns the basket from this angle
                    returnAngle = (int) itemAngle;

                    // Weighted random fruit type, different from the previous one in this row
                    int newType = prev;
                    // Weighted pick: the roll is taken modulo 100, and the first type whose
                    // running weight total exceeds it wins. With weights 30, 30, 40, a roll of 45
                    // gives 30 (not above), then 60, so type index 1. The loop repeats while the
                    // pick equals the previous index in this row, so cells next to each other in
                    // the scan differ.
                    while (newType == prev) {
                        int roll = Board.randomInt(10000) % 100;
                        newType = 0;
                        int cumulative = 0;
                        for (; newType < 9; newType++) {
                            cumulative += LevelTable.getValue(Board.currentScale, newType);
                            if (cumulative > roll) {
                                break;
                            }
                        }
                    }
                    // The index selects a colour from Board.gemColors; the stored type is that
                    // entry, not the index.
                    cells[r][c].type = Board.gemColors[newType];

                    // Recorded for spawnCandies, which picks candy cells from these entries.
                    activeCandies[fillCount][0] = r;
                    activeCandies[fillCount][1] = c;
                    activeCandies[fillCount][2] = cells[r][c].type;

                    isFilling = true;
                    cells[r][c].impactCushion = 1f;
                    // A freshly filled cell never carries a candy; spawnCandies may add one after
                    // the loop.
                    cells[r][c].candySlot = -1;
                    // Incremented after the writes, so drops and activeCandies stay indexed from 0
                    // to fillCount - 1.
                    fillCount++;

                    if (cells[r][c].type >= 0 && cells[r][c].type <= 7) {
                        CoinBoard.spawnCoin(r, c);
                    }

                    prev = newType;
                    dropPlaced = true;
                }
            }
            // Candies are added only outside GameMode, after every cell of the batch has been
            // recorded.
            if (!GameMode.enabled) {
                spawnCandies();
            }
        }
        // Cleared even when nothing was filled, so one call consumes the request.
        fillRequested = false;
        // Tells updateMonkeyFill how many drop records to animate, since fillCount itself falls as
        // drops land.
        previousDropCount = fillCount;
    }

    // ==================== BONUS CANDY METHODS ====================

    /**
     * Clears candy markers on the grid and places the first bonus candies at random empty cells.
     */
    public static void setupBoard() {
        SwipeGameState[][] cells = Board.cells;
        // Clears every candy link and in-flight mark first, so no cell keeps an index to the slots
        // cleared next.
        for (int r = 0; r < 9; r++)
            for (int cc = 0; cc < 9; cc++) {
                cells[r][cc].isDropTarget = false;
                cells[r][cc].candySlot = -1;
            }
        clearCandySlots();

        Point center = new Point();
        // Picked before any candy is placed, so any playable cell qualifies; in GameMode, the
        // fixed cell (3, 4) is used instead.
        Point randomEmptyCell = pickEmptyCell();
        candies[0].isActive = true;
        candies[0].timerMs = 100;
        if (GameMode.enabled) {
            candies[0].row = 3;
            candies[0].col = 4;
            cells[3][4].candySlot = 0;
        } else {
            candies[0].row = randomEmptyCell.x;
            candies[0].col = randomEmptyCell.y;
            cells[randomEmptyCell.x][randomEmptyCell.y].candySlot = 0;
        }
        candies[0].alpha = 1f;
        // Incremented rather than set, so the count is right only if it was 0 before; resetLevel
        // sets it to 0.
        activeCandyCount++;

        if (!GameMode.enabled) {
            Point candy2Cell = new Point();
            // Repeats until candy 1's cell holds a different fruit type than candy 0's;
            // pickEmptyCell already skips candy 0's cell because its candySlot is now set.
            do {
                candy2Cell = pickEmptyCell();
            } while (cells[candy2Cell.x][candy2Cell.y].type == cells[randomEmptyCell.x][randomEmptyCell.y].type);  // Make sure it's on a different fruit

            candies[1].isActive = true;
            candies[1].timerMs = 100;
            candies[1].row = candy2Cell.x;
            candies[1].col = candy2Cell.y;
            cells[candy2Cell.x][candy2Cell.y].candySlot = 1;
            candies[1].alpha = 1f;
            activeCandyCount++;
        }
    }

    /**
     * Draws the monkey and the basket next to the board.
     */
    public static void drawMonkeyMachine() {
        // Outside GameMode the sprites are drawn only on screen state 6, on states 19 and above,
        // or with Board.forceBasket; in GameMode the check below also allows states 5 and above.
        if (!GameMode.enabled) {
            int screen = ScreenState.current;
            if (screen != 6 && screen < 19 && !Board.forceBasket) {
                return;
            }
        }
        int screen = ScreenState.current;
        if (screen != 6 && screen < 5 && !Board.forceBasket) {
            return;
        }
        float h = BoardLayout.boardHeight * 0.52f * 0.8f;
        // Throwing state: plays the throw sequence and the basket sprite, and stops drawing the
        // basket once its drawBounded returns true.
        if (bonusState2) {
            bonusflight.drawBounded(17270820, true, 153f, h, 64f, 64f, 8f, 8);
            if (!waitingForAttract && candyflightnew.drawBounded(1754638512, true, 160f, h, 30f, 30f, 8f, 8)) {
                waitingForAttract = true;
            }
        } else {
            // Monk idle animation
            bonusflight.drawAdvancing(1866702972, true, 153f, h, 64f, 64f, 1f, 0.5f, 0.5f, 5f);

            // Fixed basket (closed)
            SpriteRenderer.drawTexture(1754638512, true, 160f, h, 30f, 30f, 0f, 0f, 0.125f, 1f, 0.5f, 0.5f);

            // The first frame with a fill running switches to the throwing state and restarts the
            // sprite.
            if (isFilling) {
                bonusState2 = true;
                bonusflight.reset();
            }
        }
    }

    /**
     * Turns the basket toward each target cell in turn and flies the new fruit along an arc.
     */
    public static void updateMonkeyFill() {
        // Frame time step; the arc distance and the waiting progress both scale with it.
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        PointF pos = new PointF();
        float h = BoardLayout.boardHeight * 0.52f * 0.8f;

        // Walks the whole batch on each call. A drop whose turn finishes here also takes its first
        // falling step in the same call, and landed drops draw nothing.
        for (int i2 = 0; i2 < previousDropCount; i2++) {
            if (drops[i2].isWaiting) {
                drops[i2].progress += 0.02f * deltaTime;
                // Turns the basket from the previous angle to this drop's angle; the shared tween
                // is reset when it finishes, so the next waiting drop starts fresh.
                float delayProgress = bonusAnimTween.tweenWithDuration(10f, drops[i2].fromAngle, drops[i2].angle, 1f, 4);
                if (bonusAnimTween.isFinished()) {
                    drops[i2].progress = 1f;
                    drops[i2].isFalling = true;
                    drops[i2].isWaiting = false;
                    bonusAnimTween.resetState();
                }
                // Rotates the view by angle - 90 about the basket at (160, h), draws the basket,
                // then restores the default view.
                SpriteRenderer.beginCameraFrame(delayProgress - 90f, 160f, h, 0f, 0f, 0f, 1f);
                SpriteRenderer.drawTexture(1754638512, true, 160f, h, 30f, 30f, 0.875f, 0f, 1f, 1f, 0.5f, 0.5f);
                SpriteRenderer.restoreDefaultView();
            }
            if (drops[i2].isFalling) {
                // Arc distance grows with frame time: a step of 16 adds 24, so a drop reaches the
                // cap of 180 after 8 such frames.
                drops[i2].distance += 1.5f * deltaTime;
                SwipeGameState[][] cells = Board.cells;
                int candyType = cells[drops[i2].row][drops[i2].col].type;
                if (drops[i2].distance >= 180f) {
                    cells[drops[i2].row][drops[i2].col].isBeingFilled = false;
                    cells[drops[i2].row][drops[i2].col].isDropTarget = false;
                    drops[i2].distance = 180f;
                    drops[i2].isFalling = false;
                    // Each landing releases the cell and lowers fillCount, and the fill ends below
                    // once it reaches 0; the next drop in order then starts its turn.
                    fillCount--;
                    if (i2 + 1 < previousDropCount) drops[i2 + 1].isWaiting = true;
                }
                // 0 at the basket, 1 at the cell.
                float fillProgress = drops[i2].distance / 180f;
                SpriteRenderer.beginCameraFrame(drops[i2].angle - 90f, 160f, h, 0f, 0f, 0f, 1f);
                SpriteRenderer.drawTexture(1754638512, true, 160f, h, 30f, 30f, 0.875f, 0f, 1f, 1f, 0.5f, 0.5f);
                SpriteRenderer.restoreDefaultView();
                pos = Board.computeArc(drops[i2].distance, drops[i2].basketX, drops[i2].cellY,
                        drops[i2].basketY - drops[i2].cellY, drops[i2].cellX, drops[i2].arcHeight, 0.18f);
                float sz;
                // Size grows from 5 to 30 over the first half, following sin of 0 to 90 degrees;
                // over the second half it runs from 40 at the midpoint down to Board.baseRadius at
                // the cell.
                if (fillProgress <= 0.5f) {
                    sz = (float) Math.sin(fillProgress / 0.5f * 1.5707963267948966) * 25f + 5f;
                } else {
                    float baseRadius = Board.baseRadius;
                    sz = baseRadius + (40f - baseRadius) * (float) Math.sin((1f - fillProgress) / 0.5f * 1.5707963267948966);
                }
                if (candyType >= 0 && candyType <= 7) {
                    // Spin is 0 at both ends and 360 at the midpoint.
                    float flipAngle = (float) Math.sin(fillProgress * 3.141592653589793) * 360f;
                    SpriteRenderer.beginCameraFrame(flipAngle, pos.x, pos.y, 1.0f, 0.0f, 0.0f, 1.0f);
                    FruitRegistry.buildFruitVertices(candyType, pos.x, pos.y, sz, sz);
                    SpriteRenderer.restoreDefaultView();
                }
            }
        }

        // All drops have landed, or none were queued: the fill ends, isSettling hands the board to
        // the settle step, and the throw state is reset so the idle animation returns.
        if (fillCount <= 0) {
            isFilling = false;
            Board.finishFill();
            isSettling = true;
            bonusFillCount = 0;
            waitingForAttract = false;
            bonusState2 = false;
            bonusflight.reset();
            candyflightnew.reset();
        }
    }

    /**
     * Passes level fields to the target panel. In the string layout written by loadLevels, index
     * 23 is the target score, 24 the moves, 16 the power type, and 13 and 14 the slot flag and
     * slot mode.
     */
    public static void applySettings(LevelStats levelStats, String[] params) {
        GameScreen.drawTargetPanel(11, Integer.parseInt(params[23]), Integer.parseInt(params[24]), Integer.parseInt(params[16]),
                Integer.parseInt(params[13]), Integer.parseInt(params[14]), null);
    }

    /**
     * Draws the "1x"/"2x" bubble flying from the scored candy to the basket.
     */
    public static void drawBonusBubble() {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        Tween popup = bonusBubblePopup;
        float progress = popup.tweenByTypeRealtime(1200f, 1f, 0f, 1f, 1f, 11);
        // Places the bubble on a cubic Bezier from the candy cell through control points (160,
        // 240) and (endX, endY + 80) to (endX, endY), with progress running from 0 to 1.
        PointF pos = Board.cubicBezier(progress, bonusBubbleStartX, bonusBubbleStartY, 160f, 240f,
                bonusBubbleEndX, bonusBubbleEndY + 80f, bonusBubbleEndX, bonusBubbleEndY);
        bonusBubbleRotation = (int) (bonusBubbleRotation + deltaTime * 0.12f);
        // pulse is the sine of 180 * progress in degrees: 0 at both ends and 1 halfway. It scales
        // the glow from 26 to 58 and the text from 0.3 to 0.4, and lifts the text by up to 3.
        float pulse = (float) Math.sin(Math.toRadians(180f * progress));
        float glowSize = 32f * pulse + 26f;
        float textScale = 0.1f * pulse + 0.3f;
        float textLift = 3f * pulse;
        SpriteRenderer.beginCameraFrame(bonusBubbleRotation, pos.x, pos.y, 0f, 0f, 0f, 1f);
        SpriteRenderer.drawFrameRotated(-1770283475, "fruit_glow8.png", true, pos.x, pos.y, glowSize, glowSize, 0.5f, 0.5f);
        SpriteRenderer.restoreDefaultView();
        float span = 70f;
        float value;
        // Fill uses the same two ranges as the board markers: a snapshot of 90 gives 20 / 30 =
        // 0.667, and one of 50 gives 50 / 70 = 0.714.
        if (candyScoreSnap > 70) {
            value = candyScoreSnap - 70f;
            span = 30f;
        } else {
            value = candyScoreSnap;
        }
        float fill = value / span;
        float clamped = progress >= 1f ? 1f : progress;
        float starSize = pulse * 26f + 18f;
        float fillHeight = fill * starSize;
        SpriteRenderer.drawTexture(296030492, true, pos.x, pos.y, starSize, starSize, 0.5f, 0f, 1f, 1f, 0.5f, 0.5f);
        // Second star layer, placed half a star below the centre, with height argument fill *
        // starSize and 1 - fill passed as an offset.
        SpriteRenderer.drawTexture(296030492, true, pos.x, pos.y + starSize / 2f, starSize, fillHeight, 0f, 1f - fill, 0.5f, 1f, 0.5f, 1f);
        FontStyles.labelFont.drawAndMeasure(10, "" + bonusWord, pos.x, pos.y - textLift, 200f, 100f, textScale, -4f, -1, 255f, 0);
        // At progress 1 the bubble hides and the tween resets for the next one.
        if (clamped >= 1f) {
            showBonusBubble = false;
            popup.resetState();
            if (isFilling) {
                bonusflight.reset();
            }
        }
    }

    /**
     * drawCandy filters out cells without a visible candy, so every cell is passed in.
     */
    public static void drawAllCells() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                drawCandy(r, c);
            }
        }
    }

    /**
     * Draws the candy marker of one cell: a glow, a star, a star fill whose height follows the
     * timer, and a "1x" or "2x" label. Cells without a candy, with an expired timer, receiving a
     * drop or sliding are skipped; cleanBonusCandy draws sliding cells instead.
     */
    public static void drawCandy(int row, int col) {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        SwipeGameState[][] cells = Board.cells;
        int slot = cells[row][col].candySlot;
        if (cells[row][col].candySlot < 0 || !cells[row][col].active) return;
        if (candies[slot].timerMs <= 0 || cells[row][col].isDropTarget || cells[row][col].isSliding) return;

        Candy candy = candies[slot];
        // Spin accumulates per candy; the glow is rotated by it only below quality level 3.
        candy.rotation = (int) (candy.rotation + deltaTime * 0.12f);
        if (DisplaySettings.qualityLevel >= 3) {
            SpriteRenderer.drawFrameRotated(-1770283475, "fruit_glow8.png", true,
                    cells[row][col].drawX + Board.cellWidth * 0.375f,
                    cells[row][col].drawY + Board.cellHeight * 0.28f, 26f, 26f, candy.alpha, 0.5f, 0.5f);
        } else {
            SpriteRenderer.beginCameraFrame(candy.rotation, cells[row][col].drawX + Board.cellWidth * 0.375f,
                    cells[row][col].drawY + Board.cellHeight * 0.28f, 0f, 0f, 0f, 1f);
            SpriteRenderer.drawFrameRotated(-1770283475, "fruit_glow8.png", true,
                    cells[row][col].drawX + Board.cellWidth * 0.375f,
                    cells[row][col].drawY + Board.cellHeight * 0.28f, 26f, 26f, candy.alpha, 0.5f, 0.5f);
            SpriteRenderer.restoreDefaultView();
        }
        // Timers move in steps of 10 from 100, so this split picks the same values as the > 70
        // tests in cleanBonusCandy and drawBonusBubble.
        if (candy.timerMs >= 80) {
            // Fill per timer: 100 gives 1, 90 gives 0.667 and 80 gives 0.333; when the timer drops
            // to 70, the 1x branch starts again at 1.
            float fill = (candy.timerMs - 70f) / 30f;
            float fillV = fill * 1f;
            float fillH = fill * 18f;
            float pulseAngle;
            // Pulse once when the candy drops to the 2x threshold
            if (candy.timerMs == 80) {
                // The tween runs from 0 to 180 and is reset when finished, so the pulse repeats
                // for as long as the timer stays at 80.
                pulseAngle = candy.idleAnim.tweenByTypeRealtime(500f, 1f, 0f, 180f, 1f, 30);
                if (candy.idleAnim.isFinished()) {
                    candy.idleAnim.resetState();
                }
            } else {
                pulseAngle = 0f;
            }
            double rad = pulseAngle;
            // The sine of the pulse angle, going 0 to 1 and back, grows the star by up to 5,
            // stretches the fill by up to 20 percent of its height, bobs it by up to 7 percent of
            // the cell height and enlarges the label by up to 0.1.
            float grow = (float) Math.sin(Math.toRadians(rad)) * 5f;
            float stretch = (float) Math.sin(Math.toRadians(rad)) * (0.2f * fillH);
            float wave = (float) Math.sin(Math.toRadians(rad));
            float bob = Board.cellHeight * 0.07f * wave;
            float textGrow = (float) Math.sin(Math.toRadians(rad)) * 0.1f;
            float size = grow + 18f;
            // Array form of a star draw: position in the first two entries, size in the next two,
            // then the same six constants as the other star draws.
            float[] star = new float[10];
            star[0] = cells[row][col].drawX + Board.cellWidth * 0.375f;
            star[1] = cells[row][col].drawY + Board.cellHeight * 0.28f;
            star[2] = size;
            star[3] = size;
            star[4] = 0.5f;
            star[5] = 0f;
            star[6] = 1f;
            star[7] = 1f;
            star[8] = 0.5f;
            star[9] = 0.5f;
            SpriteRenderer.drawTexture(296030492, true, star);
            SpriteRenderer.drawTexture(296030492, true, cells[row][col].drawX + Board.cellWidth * 0.375f,
                    cells[row][col].drawY + Board.cellHeight * 0.562f + bob, size, fillH + stretch, 0f,
                    1f - fillV, 0.5f, 1f, 0.5f, 1f);
            FontStyles.labelFont.drawAndMeasure(5, "2x", cells[row][col].drawX + Board.cellWidth * 0.375f,
                    cells[row][col].drawY + Board.cellHeight * 0.28f, 200f, 100f, textGrow + 0.3f,
                    -4f, -1, 255f, 0);
        } else {
            // 1x range: 70 gives 1, 40 gives 0.571 and 10 gives 0.143.
            float fill = candy.timerMs / 70f;
            float fillV = fill * 1f;
            float fillH = fill * 18f;
            float pulseAngle;
            // Pulse once when the candy is about to expire
            if (candy.timerMs == 10) {
                pulseAngle = candy.idleAnim.tweenByTypeRealtime(500f, 1f, 0f, 180f, 1f, 30);
                if (candy.idleAnim.isFinished()) {
                    candy.idleAnim.resetState();
                }
            } else {
                pulseAngle = 0f;
            }
            double rad = pulseAngle;
            float grow = (float) Math.sin(Math.toRadians(rad)) * 5f;
            float textGrow = 0.1f * (float) Math.sin(Math.toRadians(rad));
            float wave = (float) Math.sin(Math.toRadians(rad));
            float bob = Board.cellHeight * 0.07f * wave;
            float stretch = (float) Math.sin(Math.toRadians(rad)) * (0.2f * fillH);
            float size = grow + 18f;
            float[] star = new float[10];
            star[0] = cells[row][col].drawX + Board.cellWidth * 0.375f;
            star[1] = cells[row][col].drawY + Board.cellHeight * 0.28f;
            star[2] = size;
            star[3] = size;
            star[4] = 0.5f;
            star[5] = 0f;
            star[6] = 1f;
            star[7] = 1f;
            star[8] = 0.5f;
            star[9] = 0.5f;
            SpriteRenderer.drawTexture(296030492, true, star);
            SpriteRenderer.drawTexture(296030492, true, cells[row][col].drawX + Board.cellWidth * 0.375f,
                    cells[row][col].drawY + Board.cellHeight * 0.562f + bob, size, fillH + stretch, 0f,
                    1f - fillV, 0.5f, 1f, 0.5f, 1f);
            FontStyles.labelFont.drawAndMeasure(5, "1x", cells[row][col].drawX + Board.cellWidth * 0.375f,
                    cells[row][col].drawY + Board.cellHeight * 0.28f, 200f, 100f, textGrow + 0.3f, -4f,
                    -1, 255f, 0);
        }
    }

    /**
     * Loads the selected level and rebuilds mode state from its points string: moves from index
     * 24, layout from 15, target from 23 and power type from 16.
     */
    public void resetLevel() {
        int level = MapRenderer.getSelectedMode();
        String[] params = GameProgress.getPointsArray(level, true);
        levelSetup.loadLevel(level, params);
        isSettling = false;
        hasMoves = true;
        fillRequested = false;
        isFilling = false;
        showBonusBubble = false;
        bonusBubblePopup.resetState();
        fillCount = 0;
        activeCandyCount = 0;
        bonusFillCount = 0;
        pathLength = 0;
        groupSize = 0;
        bonusSpawnChance = 2;
        maxActiveCandies = 4;
        // Moves left start equal to the total.
        Board.movesLeft = Board.totalMoves = Integer.parseInt(params[24]);
        Board.layoutIndex = Integer.parseInt(params[15]);
        Board.targetValue = LevelTable.getTarget(Board.currentScale);
        Board.startTargetScore = Board.targetScore = Integer.parseInt(params[23]);
        LevelPowerManager.setPowerType(Integer.parseInt(params[16]));
        LevelPowerManager.pendingCount = 0;
        SplPowerManager.selectedPower = -1;
        SplPowerManager.powerActive = false;
        // Layout entries are "row-col" pairs of playable cells
        String[] layout = Board.layouts.get(Board.layoutIndex - 1).split("-");
        // Entries are read two at a time, so "0-0-0-1" marks (0, 0) and (0, 1); brilliantValue 1
        // serves as a temporary marker for the pass below.
        for (int li = 0; li < layout.length; li += 2) {
            int row = Integer.parseInt(layout[li]);
            int col = Integer.parseInt(layout[li + 1]);
            Board.cells[row][col].brilliantValue = 1;
        }
        // Marked cells are kept and their marker cleared, while every other cell is emptied in
        // both cells and backupCells; this is why the marking pass must come first.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                SwipeGameState[][] cells = Board.cells;
                cells[r][c].visited = false;
                if (cells[r][c].brilliantValue == 1) {
                    cells[r][c].brilliantValue = -1;
                } else {
                    cells[r][c].type = -1;
                    cells[r][c].brilliantValue = -1;
                    SwipeGameState[][] backup = Board.backupCells;
                    backup[r][c].brilliantValue = -1;
                    backup[r][c].type = -1;
                    cells[r][c].showSparkle = true;
                    backup[r][c].showSparkle = true;
                }
            }
        }
        Board.resetBoard();
        // GameMode state is reset for every level and set to mode 0 only when enabled.
        GameMode.modeIndex = -1;
        GameMode.reset();
        if (GameMode.enabled) {
            GameMode.modeIndex = 0;
            GameMode.setMode(0);
        }
    }

    /**
     * Sets Board.levelMode: 1 for a won, idle board, 2 for a lost one, and 0 while a game with
     * hints is still running. The score is read from the stored "scr" value.
     */
    public void checkGameOver() {
        // Win and running states are set only while hintCount is above 0; a loss sets it to 0, so
        // later calls skip this block.
        if (Board.hintCount > 0) {
            if (!isSettling && IGT_GameActivity.progress.getInt("scr", 0, false) >= Board.targetScore
                    && Board.isIdle()) {
                Board.levelMode = 1;
            } else {
                Board.levelMode = 0;
            }
        }
        // && binds tighter than ||, so a loss needs an idle board, no settle running and a score
        // below target, plus one of: no group of two left, no moves left, or moves left but no
        // fruit on the board. A win needs the score at or above target, so the two outcomes
        // exclude each other.
        if (Board.isIdle() && (!isSettling && !hasMoves
                && IGT_GameActivity.progress.getInt("scr", 0, false) < Board.targetScore || !isSettling
                && Board.movesLeft <= 0
                && IGT_GameActivity.progress.getInt("scr", 0, false) < Board.targetScore || !isSettling
                && IGT_GameActivity.progress.getInt("scr", 0, false) < Board.targetScore
                && Board.movesLeft > 0 && !hasCandies())) {
            Board.hintCount = 0;
            Board.levelMode = 2;
        }
    }

    /**
     * Rebuilds the tail of a default points string from index 13 on, capping the target and
     * scaling the moves to match. Example: target 2000, moves 20, cap 5000 and difficulty 1 give a
     * limit of 4000, so the cap becomes 4000 and moves round(4000 / 2000 * 20) = 40. Index 23
     * becomes the cap and 24 the scaled moves, and the stats are reset with the cap as their
     * target.
     */
    public String buildLevelPoints(int level, LevelStats levelStats) {
        String[] params = GameProgress.getDefaultLevelPoints(11, level);
        int idx = 13;
        // In the layout written by loadLevels, index 13 holds slotEnabled and 14 holds slotMode.
        boolean hasBonus = Integer.parseInt(params[13]) >= 1;
        int bonusValue = Integer.parseInt(params[14]);
        levelStats.hasBonus = hasBonus;
        levelStats.bonusValue = bonusValue;
        int moves = Integer.parseInt(params[24]);
        int target = Integer.parseInt(params[23]);
        int cap = Integer.parseInt(params[26]);
        Integer.parseInt(params[22]);
        int limit = (LevelGenerator.difficulty + 1) * 1000 + target;
        if (limit < cap) {
            cap = limit;
        }
        // Float division: a target of 0 makes the ratio infinite or NaN, which Math.round turns
        // into Integer.MAX_VALUE or 0.
        int scaledMoves = levelStats.moves = Math.round((float) cap / target * moves);
        levelStats.targetScore = cap;
        levelStats.score = 0;
        levelStats.stars = 0;
        levelStats.attempts = 0;
        StringBuilder builder = new StringBuilder();
        // Fields are joined with '~', and the last one has no trailing separator.
        for (; idx < params.length; idx++) {
            if (idx < params.length - 1) {
                if (idx == 24) {
                    builder.append(scaledMoves).append("~");
                } else if (idx == 23) {
                    builder.append(cap).append("~");
                } else {
                    builder.append(params[idx]).append("~");
                }
            } else {
                builder.append(params[idx]);
            }
        }
        return builder.toString();
    }

    /**
     * Serialises one LevelData (level is 1-based) as 17 '~'-separated fields, starting with
     * slotEnabled, slotMode, rows and powerType; after the 13-field prefix loadLevels adds, they
     * sit at indexes 13 to 29. A group other than 0 also writes the level's moves and target into
     * that group's stats, with score, stars and attempts zeroed.
     */
    public String encodeLevel(int group, int level) {

        String levelCode = levels[level - 1].slotEnabled + "~" + levels[level - 1].slotMode + "~" + levels[level - 1].rows + "~" + levels[level - 1].powerType + "~" + levels[level - 1].fruitWeights[0] + "~" + levels[level - 1].fruitWeights[1] + "~" + levels[level - 1].fruitWeights[2] + "~" + levels[level - 1].fruitWeights[3] + "~" + levels[level - 1].fruitWeights[4] + "~" + levels[level - 1].fruitWeights[5] + "~" + levels[level - 1].targetScore + "~" + levels[level - 1].moves + "~" + levels[level - 1].goalValue + "~" + levels[level - 1].scoreCap + "~" + levels[level - 1].levelNumber + "~" + levels[level - 1].lockValue + "~" + levels[level - 1].extraValue;
        if (group != 0) {
            LevelStats levelStats = GameProgress.getEntry(group);
            levelStats.moves = levels[level - 1].moves;
            levelStats.targetScore = levels[level - 1].targetScore;
            levelStats.score = 0;
            levelStats.stars = 0;
            levelStats.attempts = 0;
            GameProgress.putLevel(group, levelStats);
        }
        return levelCode;
    }

    // ==================== INIT BONUS CANDY ====================
    public void init(Context context) {

        // loadLevels writes one entry per level line, so the file must hold at most 21 of them.
        levels = new LevelData[21];

        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelData();
        }

        loadLevels(context);

    }

    // ==================== LOAD BONUS CANDY TEXTURES ====================
    public void loadTextures(Context context) {

        // Registers each texture under the numeric id the draw calls use; the glow texture is
        // loaded from an app resource rather than an asset.
        SpriteRenderer.loadTextureFromAsset(context, 1866702972, "Game/GameTextures/Reducing/monk_reducefruit.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 17270820, "Game/GameTextures/Reducing/monbasket_256.webp", false);
        SpriteRenderer.loadTextureFromResource(context, R.drawable.glow3);
        SpriteRenderer.loadTextureFromAsset(context, 1754638512, "Game/GameTextures/Reducing/basket_256.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 296030492, "Game/GameTextures/Reducing/reducing_star.webp", false);

        // Monk/Chimp character textures
        SpriteRenderer.loadTextureFromAsset(context, 211428528, "Game/LevelPowers/Monkey/monkey_static.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -791159141, "Game/LevelPowers/Chimp/angel_anim.webp", false);

    }

    // ==================== LOAD BONUS CANDY LEVELS ====================
    public void loadLevels(Context context) {

        // Reads the level file line by line into levels. Then, once, as recorded by the
        // "DefModes11" flag, it writes default points strings for levels 1 to 21.
        AssetManager assetManager = context.getAssets();
        try {

            InputStream isN = assetManager.open("Game/Mode_LevelFiles/ReducingCandy.txt");
            InputStreamReader valN = new InputStreamReader(isN);
            BufferedReader readN = new BufferedReader(valN);

            String strN;
            int levelIdx = 0;

            do {
                strN = readN.readLine();
                // continue in a do-while jumps to the condition, so a null line ends the loop,
                // while comment lines starting with "//" and blank lines are skipped.
                if (strN == null || strN.startsWith("//") || (strN.trim()).length() == 0) continue;
                // Fields 0 to 13 are required; field 14 is read only when field 13 is 1.
                String[] leveldefN = strN.split("~");
                levels[levelIdx].levelId = Integer.parseInt(leveldefN[0]);
                levels[levelIdx].rows = Integer.parseInt(leveldefN[1]);
                levels[levelIdx].powerType = Integer.parseInt(leveldefN[2]);
                levels[levelIdx].fruitWeights[0] = Integer.parseInt(leveldefN[3]);
                levels[levelIdx].fruitWeights[1] = Integer.parseInt(leveldefN[4]);
                levels[levelIdx].fruitWeights[2] = Integer.parseInt(leveldefN[5]);
                levels[levelIdx].fruitWeights[3] = Integer.parseInt(leveldefN[6]);
                levels[levelIdx].fruitWeights[4] = Integer.parseInt(leveldefN[7]);
                levels[levelIdx].fruitWeights[5] = Integer.parseInt(leveldefN[8]);
                levels[levelIdx].targetScore = Integer.parseInt(leveldefN[9]);
                levels[levelIdx].moves = Integer.parseInt(leveldefN[10]);
                levels[levelIdx].goalValue = Integer.parseInt(leveldefN[11]);
                levels[levelIdx].scoreCap = Integer.parseInt(leveldefN[12]);
                levels[levelIdx].slotEnabled = Integer.parseInt(leveldefN[13]);
                if (levels[levelIdx].slotEnabled == 1) levels[levelIdx].slotMode = Integer.parseInt(leveldefN[14]);
                // levelNumber mirrors levelId.
                levels[levelIdx].levelNumber = levels[levelIdx].levelId;

                levelIdx++;

            } while (strN != null);

            isN.close();
            valN.close();

        } catch (Exception e) {

            // A read or parse error is printed, and the defaults below still run with whatever
            // levels were loaded.
            e.printStackTrace();
            System.err.println(e.toString());
        }
        if (!IGT_GameActivity.progress.getBoolean("DefModes11", false, false)) {
            int level = 0;
            while (level < 21) {
                level++;
                // Thirteen fixed fields come before encodeLevel's fields, with mode 11 at index 2
                // and the level number at index 3; this is why resetLevel and buildLevelPoints
                // read level data from index 13 on.
                String levelPoints = "0~0~11~" + level + "~false~false~false~0~0~false~-1~-1~0~" + encodeLevel(0, level);
                GameProgress.setPreGenPoints(11, level, levelPoints, false);
                GameProgress.setDefaultLevelPoints(11, level, levelPoints, false);
            }
            // The flag is set only after all 21 levels are stored, and then the points are
            // committed.
            IGT_GameActivity.progress.setBoolean("DefModes11", true, true);
            GameProgress.commitPointsAlt();
        }
    }

    /**
     * State of one thrown fruit: a waiting phase while the basket turns from fromAngle to angle,
     * then a falling phase along an arc from (basketX, basketY) to (cellX, cellY), with distance
     * running from 0 to 180.
     */
    public class Drop {
        float progress;
        int row = -1;
        int col = -1;
        boolean isWaiting = false;
        /**
         * Starts true, but spawnDrops sets it false for every queued drop.
         */
        boolean isFalling = true;
        float fromAngle = 0f;
        float angle = 0f;
        float basketX = 0f;
        float cellY = 0f;
        float cellX = 0f;
        float basketY = 0f;
        float distance = 0f;
        float arcHeight = 0f;
    }

    /**
     * One bonus marker slot; isActive, timerMs, row and col are cleared together whenever the slot
     * is released.
     */
    public class Candy {
        public boolean isActive = false;
        public int timerMs = 0;          // 100 when placed, 10 lost per move
        public int row = -1;             // grid row
        public int col = -1;             // grid col
        /**
         * Glow spin accumulated by drawCandy.
         */
        public int rotation = 0;
        /**
         * Glow alpha: 1 when placed, 0.2 from 70 down to 20, and 0.09 at 10.
         */
        public float alpha = 1f;
        /**
         * Pulse tween, run while the timer sits at 80 or at 10.
         */
        public final Tween idleAnim = new Tween();
    }
}
