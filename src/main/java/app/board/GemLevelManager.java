/*
 * Runs the gem-collection goal mode. It loads level definitions from an asset file, builds their
 * parameter strings, and at level start sets up at most three goal slots with targets, colors and
 * counter positions. During play, collectMatches and fillTile launch matched tiles toward a
 * counter. updateFlights moves them each frame and subtracts their counts on arrival, and
 * checkResult turns remaining goals, moves and board state into a win or a loss. The static fields
 * gems, gemX, tweens, gemCount and animating are shared by all of these and by the draw routines,
 * so startLevel must run before the per-frame methods use them.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.alerts.AlertLayouts;
import app.alerts.Tween;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import game.board.KnifeTrail;
import game.board.LevelPowerManager;
import game.board.Slot;
import game.board.SplashEffects;
import game.board.SwipeMover;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The instance methods load levels, build level strings, start a level and check the result, while
 * the static methods do the per-tap and per-frame work; all of them act on the same static fields.
 */
public class GemLevelManager {
    /**
     * One entry per data line of the level file, with 21 slots allocated by init; buildLevelString
     * indexes it with a 1-based level number.
     */
    public static LevelData[] levels;
    /**
     * Once checkResult sets this, it stays true until startLevel clears it.
     */
    public static boolean goalReached;
    /**
     * Number of active goal slots, read from field 23 in startLevel; it must not exceed 3, the
     * size of gems, gemX and each cell's collected rows as used here.
     */
    public static int gemCount;
    /**
     * True while at least one tile is in flight; a launch sets it, and updateFlights clears it
     * once no flight, knife trail or swipe move remains.
     */
    public static boolean animating;
    public static int selectedIndex;
    // Per gem: [0] gem color, [1] target count, [2] remaining count
    public static final int[][] gems;
    /**
     * One pulse tween per goal slot, rebuilt in startLevel; updateFlights resets a slot's tween
     * when a gem lands there, which restarts the pulse that drawGems draws.
     */
    public static final ArrayList<Tween> tweens;
    /**
     * Screen x of each goal counter, used both as the end point of flights and as the place where
     * drawGems puts the icons.
     */
    public static final int[] gemX;
    /**
     * Shared by every instance; startLevel passes it the selected mode and that mode's parameter
     * array.
     */
    private static final LevelSetup setup;

    public GemLevelManager() {
    }

    static {
        gems = new int[3][3];
        tweens = new ArrayList<>();
        gemX = new int[3];
        setup = new LevelSetup();
    }

    /**
     * Starts a flight for each of the first i2 cells given by Board.cellPoint when color i belongs
     * to a goal slot. Because i is the same for every cell, either all cells find the same slot
     * and fly to its counter, or none does and each only has its progress zeroed. Every visited
     * cell's count returns to 1 either way, so the count must be copied into collected before that
     * reset. Color -1, or an active SplashEffects, makes the call do nothing.
     */
    public static void collectMatches(int i, int i2) {
        if (i == -1 || SplashEffects.active) {
            return;
        }
        int i3 = 0;
        for (int i4 = 0; i4 < i2; i4++) {
            Point point = Board.cellPoint(i4);
            int i5 = point.x;
            int i6 = point.y;
            int i7 = 0;
            while (true) {
                if (i7 >= gemCount) {
                    break;
                } else if (i == gems[i7][0]) {
                    // Keeping the color beside the carried count lets updateFlights check the
                    // color again on landing before charging the slot.
                    Board.cells[i5][i6].collected[i7][0] = i;
                    Board.cells[i5][i6].collected[i7][1] = Board.cells[i5][i6].count;
                    Board.cells[i5][i6].flyingGem = i;
                    Board.cells[i5][i6].flying = true;
                    Board.cells[i5][i6].targetX = gemX[i7];
                    Board.cells[i5][i6].progress = 0.0f;
                    // The cell's current drawn position becomes the first control point of the
                    // curve in updateFlights.
                    Board.cells[i5][i6].startX = Board.cells[i5][i6].x;
                    Board.cells[i5][i6].startY = Board.cells[i5][i6].y;
                    animating = true;
                    // i3 is never cleared, but since every cell compares the same color, it only
                    // records that the color matched a slot.
                    i3 = 1;
                    break;
                } else {
                    i7++;
                }
            }
            if (i3 == 0) {
                Board.cells[i5][i6].progress = 0.0f;
            }
            Board.cells[i5][i6].count = 1;
        }
    }

    /**
     * Per-frame pass over the 9x9 grid that moves each flying tile along its curve, shrinks it,
     * and on arrival subtracts its count from the goal. z stays true only if no cell was flying
     * when visited this frame, so a tile that lands this frame holds back the finishing block
     * until the next call.
     */
    public static void updateFlights() {
        long lastFrameTime = GameRenderer.previousFrameTime;
        long currentFrameTime = GameRenderer.currentFrameTime;
        boolean z = true;
        for (int i = 0; i < 9; i++) {
            for (int i2 = 0; i2 < 9; i2++) {
                if (Board.cells[i][i2].flying) {
                    // tempPos supplies progress from 0 to 1 using duration argument 1200 and
                    // easing type 11; progress reaching 1 is the landing test below.
                    Board.cells[i][i2].progress = Board.cells[i][i2].tempPos.tweenByTypeRealtime(1200.0f, 1.0f, 0.0f, 1.0f, 1.0f, 11);
                    // Quadratic Bezier from the cell through (160, 100) to the gem counter
                    float f = ((1.0f - Board.cells[i][i2].progress) * (1.0f - Board.cells[i][i2].progress) * Board.cells[i][i2].startX) + ((1.0f - Board.cells[i][i2].progress) * 2.0f * Board.cells[i][i2].progress * 160.0f) + (Board.cells[i][i2].progress * Board.cells[i][i2].progress * Board.cells[i][i2].targetX);
                    // The y path bends through 100 and always ends at 14, the fixed height the
                    // curve aims the counters at.
                    float f1 = ((1.0f - Board.cells[i][i2].progress) * (1.0f - Board.cells[i][i2].progress) * Board.cells[i][i2].startY) + ((1.0f - Board.cells[i][i2].progress) * 2.0f * Board.cells[i][i2].progress * 100.0f) + (Board.cells[i][i2].progress * Board.cells[i][i2].progress * 14.0f);
                    // Size shrinks linearly from Board.gemSize to 18 and is truncated to int: with
                    // gemSize 40 and progress 0.5, (int)(0.5 * 22) + 18 = 29.
                    float f2 = ((int) ((1.0f - Board.cells[i][i2].progress) * (Board.gemSize - 18.0f))) + 18;
                    float[] scaleToPixels = SpriteRenderer.scaleToPixels(f2, f2);
                    FruitRegistry.buildFruitVertices(Board.cells[i][i2].flyingGem, f, f1, scaleToPixels[0], scaleToPixels[1]);
                    if (Board.cells[i][i2].progress >= 1.0f) {
                        // Charges each slot whose recorded color equals its goal color, then
                        // clears the entry so the same flight cannot be charged a second time.
                        for (int i3 = 0; i3 < gemCount; i3++) {
                            if (Board.cells[i][i2].collected[i3][0] == gems[i3][0]) {
                                int[] iArr = gems[i3];
                                iArr[2] = iArr[2] - Board.cells[i][i2].collected[i3][1];
                                Board.cells[i][i2].collected[i3][0] = -1;
                                Board.cells[i][i2].collected[i3][1] = 0;
                                // Restarting the slot's tween makes drawGems pulse that counter
                                // once.
                                tweens.get(i3).resetState();
                                // Remaining is clamped at 0, so a tile carrying 4 against 2
                                // remaining leaves 0, not -2; drawGems and checkResult both test
                                // for <= 0.
                                if (gems[i3][2] <= 0) {
                                    gems[i3][2] = 0;
                                }
                            }
                        }
                        Board.cells[i][i2].progress = 0.0f;
                        Board.cells[i][i2].flying = false;
                        Board.cells[i][i2].flyingGem = -1;
                        // Resetting tempPos lets the cell's next flight run its tween from the
                        // start.
                        Board.cells[i][i2].tempPos.resetState();
                    }
                    z = false;
                }
            }
        }
        // The stage advance, the clearing of animating and the board refresh all wait until no
        // flight, knife trail or swipe move is active.
        if (z && !KnifeTrail.active && !SwipeMover.animating) {
            if (GameMode.enabled) {
                GameMode.advanceStage(1);
            }
            animating = false;
            // A paused swipe is released only after refreshCells, which therefore runs after the
            // collected gems have landed.
            if (SwipeMover.paused) {
                Board.refreshCells();
                SwipeMover.paused = false;
            }
        }
    }

    /**
     * Draws the count of each active cell that holds more than 1, offset by 0.32 of the cell width
     * and 0.31 of the cell height from its position; nothing is drawn while SplashEffects is
     * active.
     */
    public static void drawTileCounts() {
        for (int i = 0; i < 9; i++) {
            for (int i2 = 0; i2 < 9; i2++) {
                if (Board.cells[i][i2].active && !Board.cells[i][i2].removing && !Board.cells[i][i2].blocked && Board.cells[i][i2].count > 1 && !SplashEffects.active) {
                    FontStyles.scoreDigits.drawAndMeasure(5, "" + Board.cells[i][i2].count, Board.cells[i][i2].x + (Board.cellWidth * 0.32f), Board.cells[i][i2].y + (Board.cellHeight * 0.31f), 200.0f, 100.0f, 0.3f, -4.0f, -1, 255.0f, 0);
                }
            }
        }
    }

    /**
     * Draws the target panel from a level parameter array: field 30 holds the moves, 23 the goal
     * count, 16 the power type, 13 and 14 the slot settings, and fields 24 to 26 the per-goal
     * targets shown next to each fruit.
     */
    public static void drawTargets(LevelStats levelStats, String[] strArr) {
        int parseInt = Integer.parseInt(strArr[30]);
        int parseInt2 = Integer.parseInt(strArr[23]);
        GameScreen.drawTargetPanel(3, parseInt2, parseInt, Integer.parseInt(strArr[16]), Integer.parseInt(strArr[13]), Integer.parseInt(strArr[14]), null);
        for (int i = 0; i < parseInt2; i++) {
            int i2;
            // Icons are centered on x 106 of the panel layout: one goal at 106, two at 86 and 126,
            // three at 74, 106 and 138; any other count puts them at 0.
            if (parseInt2 == 1) {
                i2 = 106;
            } else if (parseInt2 == 2) {
                i2 = 86 + (i * 40);
            } else if (parseInt2 == 3) {
                i2 = 74 + (i * 32);
            } else {
                i2 = 0;
            }
            // The sine of GameScreen.sway swings the icon size by up to 5 around 20.
            float f = ((float) Math.sin(GameScreen.sway)) * 5.0f;
            float f1 = AlertLayouts.squareAlertTall.scaleX(i2);
            float f2 = AlertLayouts.squareAlertTall.scaleY(106.0f);
            float f3 = f + 20.0f;
            // The fruit is chosen by the loop index i.
            float[] buildFruitVertices = FruitRegistry.buildFruitVertices(i, f1, f2, AlertLayouts.squareAlertTall.scaleWidth(f3), AlertLayouts.squareAlertTall.scaleHeight(f3));
            int parseInt3 = Integer.parseInt(strArr[i + 24]);
            // When buildFruitVertices returns null, no number is drawn; otherwise the number is
            // placed by adding elements 2 and 3 of the returned array to elements 0 and 1.
            if (buildFruitVertices != null) {
                FontStyles.alfaBlank.drawAndMeasure(5, "" + parseInt3, buildFruitVertices[0] + buildFruitVertices[2], buildFruitVertices[1] + buildFruitVertices[3], AlertLayouts.squareAlertTall.scaleWidth(32.0f), AlertLayouts.squareAlertTall.scaleHeight(32.0f), AlertLayouts.squareAlertTall.scale(GameScreen.sway + 0.33f), -3.0f, -1, 255.0f, 0);
            }
        }
    }

    /**
     * Draws each goal counter at height i: a highlight while its tween runs, the goal fruit, and
     * then either a tick or the remaining number. The tween sweeps 0 to 180 degrees, so its sine
     * rises to 1 at 90 and falls back, growing the icon from 16 to at most 21 and the highlight
     * from 32 to at most 37 once per restart.
     */
    public static void drawGems(int i) {
        for (int i2 = 0; i2 < gemCount; i2++) {
            float f = (float) Math.sin(Math.toRadians(tweens.get(i2).tweenByTypeRealtime(1000.0f, 1.0f, 0.0f, 180.0f, 1.0f, 4)));
            float f1 = 5.0f * f;
            float f2 = 16.0f + f1;
            float[] scaleToPixels = SpriteRenderer.scaleToPixels(f2, f2);
            // The highlight is drawn before the fruit so the fruit sits on top of it.
            if (!tweens.get(i2).isFinished()) {
                float[] fArr = new float[6];
                fArr[0] = gemX[i2];
                fArr[1] = i;
                fArr[3] = fArr[2] = 32.0f + f1;
                fArr[4] = 0.5f;
                fArr[5] = 0.5f;
                SpriteRenderer.drawTexture(-646044808, true, fArr);
            }
            float f4 = i;
            float[] buildFruitVertices = FruitRegistry.buildFruitVertices(gems[i2][0], gemX[i2], f4, scaleToPixels[0], scaleToPixels[1]);
            // A goal with nothing remaining shows a tick instead of its number.
            if (gems[i2][2] <= 0) {
                float[] fArr2 = new float[6];
                fArr2[0] = gemX[i2];
                fArr2[1] = f4;
                fArr2[3] = fArr2[2] = f1 + 25.0f;
                fArr2[4] = 0.2f;
                fArr2[5] = 0.2f;
                SpriteRenderer.drawFrameRotated(-1053373691, "tick.png", true, fArr2);
            } else if (buildFruitVertices != null) {
                FontStyles.digitSymbols.drawAndMeasure(5, " " + gems[i2][2], buildFruitVertices[0] + (buildFruitVertices[2] * 1.1f), buildFruitVertices[1] + (buildFruitVertices[3] * 0.95f), 200.0f, 100.0f, (f * 0.1f) + 0.33f, -2.0f, -256, 255.0f, 0);
            }
        }
    }

    /**
     * Same drawing as drawGems, but slot i2 takes its x from fArr[i2] instead of gemX, so fArr
     * must hold at least gemCount values.
     */
    public static void drawGemsAt(float[] fArr, int i) {
        for (int i2 = 0; i2 < gemCount; i2++) {
            float f = (float) Math.sin(Math.toRadians(tweens.get(i2).tweenByTypeRealtime(1000.0f, 1.0f, 0.0f, 180.0f, 1.0f, 4)));
            float f1 = 5.0f * f;
            float f2 = 16.0f + f1;
            float[] scaleToPixels = SpriteRenderer.scaleToPixels(f2, f2);
            if (!tweens.get(i2).isFinished()) {
                float[] fArr3 = new float[6];
                fArr3[0] = fArr[i2];
                fArr3[1] = i;
                fArr3[3] = fArr3[2] = 32.0f + f1;
                fArr3[4] = 0.5f;
                fArr3[5] = 0.5f;
                SpriteRenderer.drawTexture(-646044808, true, fArr3);
            }
            float f4 = i;
            float[] buildFruitVertices = FruitRegistry.buildFruitVertices(gems[i2][0], fArr[i2], f4, scaleToPixels[0], scaleToPixels[1]);
            if (gems[i2][2] <= 0) {
                float[] fArr4 = new float[6];
                fArr4[0] = fArr[i2];
                fArr4[1] = f4;
                fArr4[3] = fArr4[2] = f1 + 25.0f;
                fArr4[4] = 0.2f;
                fArr4[5] = 0.2f;
                SpriteRenderer.drawFrameRotated(-1053373691, "tick.png", true, fArr4);
            } else if (buildFruitVertices != null) {
                FontStyles.digitSymbols.drawAndMeasure(5, " " + gems[i2][2], buildFruitVertices[0] + (buildFruitVertices[2] * 1.1f), buildFruitVertices[1] + (buildFruitVertices[3] * 0.95f), 200.0f, 100.0f, (f * 0.1f) + 0.33f, -2.0f, -256, 255.0f, 0);
            }
        }
    }

    /**
     * For a spawn cell whose type is a goal color, rolls Board.randomInt(10000) % 100; residues 0
     * to 15 (16 of the 100) give the cell a count of 2 plus randomInt(3). The roll is drawn only
     * on a type match, and the method returns on the first success.
     */
    public static void rollSpawnCount(int i, int i2) {
        for (int i3 = 0; i3 < gemCount; i3++) {
            if (Board.spawnCells[i][i2].type == gems[i3][0] && Board.randomInt(10000) % 100 <= 15) {
                Board.spawnCells[i][i2].count = Board.randomInt(3) + 2;
                return;
            }
        }
    }

    /**
     * Sends the tile at (i, i2) to the counter of the first goal slot matching its type, carrying
     * its count. Unlike collectMatches, it sets counted so that a tile already sent is skipped on
     * later calls, and it restarts tempPos itself. Blocked tiles and tiles of other types are left
     * untouched.
     */
    public static void fillTile(int i, int i2) {
        if (Board.cells[i][i2].blocked) {
            return;
        }
        int i3 = 0;
        while (true) {
            if (i3 >= gemCount) {
                break;
            } else if (Board.cells[i][i2].type == gems[i3][0] && !Board.cells[i][i2].counted) {
                Board.cells[i][i2].flyingGem = Board.cells[i][i2].type;
                Board.cells[i][i2].collected[i3][0] = Board.cells[i][i2].type;
                Board.cells[i][i2].collected[i3][1] = Board.cells[i][i2].count;
                Board.cells[i][i2].flying = true;
                Board.cells[i][i2].counted = true;
                Board.cells[i][i2].tempPos.resetState();
                Board.cells[i][i2].targetX = gemX[i3];
                Board.cells[i][i2].progress = 0.0f;
                Board.cells[i][i2].startX = Board.cells[i][i2].x;
                Board.cells[i][i2].startY = Board.cells[i][i2].y;
                animating = true;
                break;
            } else {
                i3++;
            }
        }
    }

    /**
     * Sets Board.levelMode to 1 for a win, 2 for a loss, 0 while still playing.
     */
    public void checkResult() {
        // The win test runs only while Board.hintCount is above 0; the loss test below runs on
        // every call.
        if (Board.hintCount > 0) {
            int i = 0;
            // Counts the slots whose color appears among the 8 entries of Board.gemColors and
            // whose remaining count is 0. With two goals both met, i becomes 2 and the goal is
            // reached; with zero goals, 0 >= 0 marks it reached at once.
            for (int i2 = 0; i2 < gemCount; i2++) {
                if (gems[i2][0] >= 0) {
                    for (int i3 = 0; i3 < 8; i3++) {
                        if (Board.gemColors[i3] == gems[i2][0] && gems[i2][2] <= 0) {
                            i++;
                        }
                    }
                }
            }
            if (i >= gemCount) {
                goalReached = true;
            }
            // A reached goal turns into a win only once the board is idle and no gem is flying, so
            // the last arrivals finish their animation first.
            if (goalReached && Board.isIdle() && !animating) {
                Board.levelMode = 1;
            } else {
                Board.levelMode = 0;
            }
        }
        // A loss needs the moves spent or no group of 2 left, an unreached goal and a still board;
        // zeroing hintCount also stops the win branch on later calls.
        if ((Board.movesLeft <= 0 || !Board.hasGroupOfSize(2)) && !goalReached && Board.isIdle() && !animating) {
            Board.hintCount = 0;
            Board.levelMode = 2;
        }
    }

    /**
     * Builds a harder variant of mode 3 level i from its default parameters. It raises the gem
     * targets by difficulty + 1 steps, scales the moves to match, stores the slot settings, moves
     * and targets in levelStats, and returns fields 13 onward joined by '~', with fields 24 to 26
     * and 30 replaced.
     */
    public String generateLevel(int i, LevelStats levelStats) {
        int i2;
        String[] defaultLevelPoints = GameProgress.getDefaultLevelPoints(3, i);
        // Field 13 is the slot switch and field 14 its mode, as laid out by buildLevelString.
        boolean slotEnabled = Integer.parseInt(defaultLevelPoints[13]) >= 1;
        int slotMode = Integer.parseInt(defaultLevelPoints[14]);
        levelStats.slotEnabled = slotEnabled;
        levelStats.slotMode = slotMode;
        int baseMoves = Integer.parseInt(defaultLevelPoints[30]);
        int[] baseTargets = {Integer.parseInt(defaultLevelPoints[24]), Integer.parseInt(defaultLevelPoints[25]), Integer.parseInt(defaultLevelPoints[26])};
        int[] maxTargets = {Integer.parseInt(defaultLevelPoints[27]), Integer.parseInt(defaultLevelPoints[28]), Integer.parseInt(defaultLevelPoints[29])};
        int targetCount = Integer.parseInt(defaultLevelPoints[23]);
        int[] raisedTargets = new int[3];
        int[] newTargets = new int[3];
        raisedTargets[0] = baseTargets[0];
        raisedTargets[1] = baseTargets[1];
        raisedTargets[2] = baseTargets[2];
        // Each difficulty step raises one gem target by 2, passing the rise on to the next gem once the cap is hit
        for (int i4 = 0; i4 < LevelGenerator.difficulty + 1; i4++) {
            int i5 = i4;
            while (true) {
                i2 = i4 + 1;
                if (i5 >= i2) {
                    break;
                }
                // The inner loop runs exactly once per step, so step i4 raises gem i4 % targetCount.
                // targetCount (field 23) must be at least 1, or the modulo throws.
                int i6 = i5 % targetCount;
                raisedTargets[i6] = raisedTargets[i6] + 2;
                // Each gem is capped at its own max target, fields 27..29. Example: targets 10, 12,
                // 8 with caps 14 and difficulty 1 give two steps. Gem 0 goes to 12; gem 1 goes to
                // 14 and hits its cap, so gem 2 takes the extra and goes to 10.
                if (raisedTargets[i6] >= maxTargets[i6]) {
                    raisedTargets[i6] = maxTargets[i6];
                    int i7 = 0;
                    while (true) {
                        if (i7 >= targetCount) {
                            break;
                        } else if (raisedTargets[(i6 + i7 + 1) % targetCount] + 2 <= maxTargets[(i6 + i7 + 1) % targetCount]) {
                            int i8 = ((i6 + i7) + 1) % targetCount;
                            raisedTargets[i8] = raisedTargets[i8] + 2;
                            break;
                        } else {
                            i7++;
                        }
                    }
                }
                i5++;
            }
            // newTargets is copied on every step, so it ends with the values of the last step.
            newTargets[0] = raisedTargets[0];
            newTargets[1] = raisedTargets[1];
            newTargets[2] = raisedTargets[2];
        }
        int baseSum = 0;
        int newSum = 0;
        // Only the first targetCount gems enter the sums; unused slots keep their base values but
        // add nothing.
        for (int gem = 0; gem < targetCount; gem++) {
            newSum += newTargets[gem];
            baseSum += baseTargets[gem];
        }
        // Moves scale with how much the gem targets grew
        levelStats.moves = Math.round(((float) newSum / baseSum) * baseMoves);
        levelStats.score = 0;
        levelStats.target1 = newTargets[0];
        levelStats.target2 = newTargets[1];
        levelStats.target3 = newTargets[2];
        StringBuilder sb = new StringBuilder();
        // The output starts at field 13, dropping the 13-field prefix; every field is followed by
        // '~' except the last one.
        for (int field = 13; field < defaultLevelPoints.length; field++) {
            if (field >= defaultLevelPoints.length - 1) {
                sb.append("");
                sb.append(defaultLevelPoints[field]);
            } else if (field == 30) {
                sb.append("");
                sb.append(levelStats.moves);
                sb.append("~");
            } else if (field == 24) {
                sb.append("");
                sb.append(newTargets[0]);
                sb.append("~");
            } else if (field == 25) {
                sb.append("");
                sb.append(newTargets[1]);
                sb.append("~");
            } else if (field == 26) {
                sb.append("");
                sb.append(newTargets[2]);
                sb.append("~");
            } else {
                sb.append("");
                sb.append(defaultLevelPoints[field]);
                sb.append("~");
            }
        }
        return sb.toString();
    }

    /**
     * Joins level i2, a 1-based index into levels, into 22 '~'-separated fields running from
     * slotEnabled to stars. Counting the 13-field prefix added in loadLevels, slotEnabled lands at
     * index 13, gemCount at 23, targets at 24 to 26, caps at 27 to 29 and moves at 30, which are
     * the indices that generateLevel, drawTargets and startLevel read.
     */
    public String buildLevelString(int i, int i2) {
        String str = levels[i2 - 1].slotEnabled + "~" + levels[i2 - 1].slotMode + "~" + levels[i2 - 1].rows + "~" + levels[i2 - 1].powerType + "~" + levels[i2 - 1].layout[0] + "~" + levels[i2 - 1].layout[1] + "~" + levels[i2 - 1].layout[2] + "~" + levels[i2 - 1].layout[3] + "~" + levels[i2 - 1].layout[4] + "~" + levels[i2 - 1].layout[5] + "~" + levels[i2 - 1].gemCount + "~" + levels[i2 - 1].gemTargets[0] + "~" + levels[i2 - 1].gemTargets[1] + "~" + levels[i2 - 1].gemTargets[2] + "~" + levels[i2 - 1].maxGemTargets[0] + "~" + levels[i2 - 1].maxGemTargets[1] + "~" + levels[i2 - 1].maxGemTargets[2] + "~" + levels[i2 - 1].moves + "~" + levels[i2 - 1].bonus + "~" + levels[i2 - 1].levelNumber + "~" + levels[i2 - 1].score + "~" + levels[i2 - 1].stars;
        // For a nonzero i, the base moves and targets are also written into progress entry i with
        // score 0; loadLevels passes 0, so building the defaults touches no saved entry.
        if (i != 0) {
            LevelStats levelStats = GameProgress.getEntry(i);
            levelStats.moves = levels[i2 - 1].moves;
            levelStats.score = 0;
            levelStats.target1 = levels[i2 - 1].gemTargets[0];
            levelStats.target2 = levels[i2 - 1].gemTargets[1];
            levelStats.target3 = levels[i2 - 1].gemTargets[2];
            GameProgress.putLevel(i, levelStats);
        }
        return str;
    }

    /**
     * Allocates the 21 level slots that loadLevels fills; loadLevels needs them, so init calls it
     * last.
     */
    public void init(Context context) {
        levels = new LevelData[21];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelData();
        }
        // gemCount starts at 0 and only startLevel sets it, so a first call clears nothing here;
        // later calls clear the slots left by the previous level.
        for (int i2 = 0; i2 < gemCount; i2++) {
            gems[i2][0] = -1;
            gems[i2][1] = 0;
            gems[i2][2] = 0;
        }
        loadLevels(context);
    }

    /**
     * Reads the level lines from the asset, then, on a first run, writes default and pre-generated
     * parameter strings for all 21 levels.
     */
    public void loadLevels(Context context) {
        AssetManager assets = context.getAssets();
        try {
            InputStream open = assets.open("Game/Mode_LevelFiles/GemMania.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(open);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str = "";
            int i = 0;
            do {
                str = bufferedReader.readLine();
                // Null, blank and '//' lines take no slot, so i counts only data lines; a 22nd
                // data line would go past the 21 slots and be stopped by the catch below, leaving
                // the earlier levels loaded.
                if (str != null && !str.startsWith("//") && str.trim().length() != 0) {
                    String[] split = str.split("~");
                    levels[i].levelId = Integer.parseInt(split[0]);
                    levels[i].rows = Integer.parseInt(split[1]);
                    levels[i].powerType = Integer.parseInt(split[2]);
                    levels[i].layout[0] = Integer.parseInt(split[3]);
                    levels[i].layout[1] = Integer.parseInt(split[4]);
                    levels[i].layout[2] = Integer.parseInt(split[5]);
                    levels[i].layout[3] = Integer.parseInt(split[6]);
                    levels[i].layout[4] = Integer.parseInt(split[7]);
                    levels[i].layout[5] = Integer.parseInt(split[8]);
                    levels[i].gemCount = Integer.parseInt(split[9]);
                    levels[i].gemTargets[0] = Integer.parseInt(split[10]);
                    levels[i].gemTargets[1] = Integer.parseInt(split[11]);
                    levels[i].gemTargets[2] = Integer.parseInt(split[12]);
                    // Each cap is 1.4 times its target, rounded: 10 gives 14, 12 gives 17 (from
                    // 16.8), and 8 gives 11 (from 11.2).
                    levels[i].maxGemTargets[0] = Math.round(levels[i].gemTargets[0] * 1.4f);
                    levels[i].maxGemTargets[1] = Math.round(levels[i].gemTargets[1] * 1.4f);
                    levels[i].maxGemTargets[2] = Math.round(levels[i].gemTargets[2] * 1.4f);
                    levels[i].moves = Integer.parseInt(split[13]);
                    levels[i].bonus = Integer.parseInt(split[14]);
                    levels[i].slotEnabled = Integer.parseInt(split[15]);
                    // slotMode is read only when the slot switch is 1; otherwise it keeps the
                    // value LevelData gives it.
                    if (levels[i].slotEnabled == 1) {
                        levels[i].slotMode = Integer.parseInt(split[16]);
                    }
                    levels[i].levelNumber = levels[i].levelId;
                    i++;
                }
            } while (str != null);
            open.close();
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.toString());
        }
        // This block runs only while the DefModes3 flag is false, and the flag is set only after
        // all 21 strings have been written.
        if (!IGT_GameActivity.progress.getBoolean("DefModes" + 3, false, false)) {
            int i2 = 0;
            // i2 is raised before use, so levels 1 to 21 are written, matching buildLevelString's
            // 1-based index.
            while (i2 < 21) {
                i2++;
                // This 13-field prefix pads the string so that the level's own fields start at
                // index 13.
                String str2 = "0~0~3~" + i2 + "~false~false~false~0~0~false~-1~-1~0~";
                String str3 = str2 + buildLevelString(0, i2);
                GameProgress.setPreGenPoints(3, i2, str3, false);
                GameProgress.setDefaultLevelPoints(3, i2, str3, false);
            }
            IGT_GameActivity.progress.setBoolean("DefModes" + 3, true, true);
            GameProgress.commitPointsAlt();
        }
    }

    /**
     * Sets up the board and the goal state for the level chosen on the map, from its stored
     * parameter array, which must hold at least 31 fields because field 30 is read.
     */
    public void startLevel() {
        int selectedMode = MapRenderer.getSelectedMode();
        String[] pointsArray = GameProgress.getPointsArray(selectedMode, true);
        setup.loadLevel(selectedMode, pointsArray);
        goalReached = false;
        // Field 15 is the rows value from the level file, used here as the board layout index.
        Board.movesLeft = Board.totalMoves = Integer.parseInt(pointsArray[30]);
        Board.layoutIndex = Integer.parseInt(pointsArray[15]);
        Board.resetBoard();
        Board.targetValue = LevelTable.getTarget(Board.currentScale);
        LevelPowerManager.powerType = Integer.parseInt(pointsArray[16]);
        GameMode.modeIndex = -1;
        GameMode.reset();
        if (GameMode.enabled) {
            GameMode.modeIndex = 0;
            GameMode.setMode(0);
        }
        // gemCount must be set before the tweens are rebuilt and before the remaining counts below
        // are copied.
        gemCount = Integer.parseInt(pointsArray[23]);
        // The tweens are recreated so the list length equals gemCount and each slot starts with a
        // new pulse state.
        tweens.clear();
        for (int i = 0; i < gemCount; i++) {
            tweens.add(new Tween());
        }
        // All three targets are read even when fewer goals are used; only the first gemCount of
        // them become remaining counts.
        gems[0][1] = Integer.parseInt(pointsArray[24]);
        gems[1][1] = Integer.parseInt(pointsArray[25]);
        gems[2][1] = Integer.parseInt(pointsArray[26]);
        Slot.mode = -1;
        Slot.running = false;
        // The slot machine runs only when field 13 is exactly 1.
        if (Integer.parseInt(pointsArray[13]) == 1) {
            Slot.running = true;
            Slot.mode = Integer.parseInt(pointsArray[14]);
            Slot.setLevel(Integer.parseInt(pointsArray[13]), Integer.parseInt(pointsArray[14]));
        }
        for (int i2 = 0; i2 < gemCount; i2++) {
            gems[i2][2] = gems[i2][1];
        }
        for (int i3 = 0; i3 < gemCount; i3++) {
            // Goal colors are taken from Board.gemColors after Board.resetBoard has run.
            gems[i3][0] = Board.gemColors[i3];
        }
        // Counter x positions: one goal at 118, two at 96 and 136, three at 98, 133 and 168; other
        // counts get spacing 0 from 118.
        int parseInt = 118;
        int parseInt2;
        if (gemCount == 2) {
            parseInt = 96;
            parseInt2 = 40;
        } else if (gemCount == 3) {
            parseInt = 98;
            parseInt2 = 35;
        } else {
            parseInt2 = 0;
        }
        for (int i4 = 0; i4 < gemCount; i4++) {
            gemX[i4] = (i4 * parseInt2) + parseInt;
        }
        // Clears flights left over from the last level and resets every count to 1; then active
        // cells passing randomInt(20) < 3 (3 of 20 values) and holding a goal color get a count of
        // 3 plus randomInt(4).
        for (int i5 = 0; i5 < 9; i5++) {
            for (int i6 = 0; i6 < 9; i6++) {
                Board.cells[i5][i6].flying = false;
                Board.cells[i5][i6].tempPos.resetState();
                Board.cells[i5][i6].count = 1;
                if (Board.cells[i5][i6].active && Board.randomInt(20) < 3) {
                    // Collected entries are cleared only for cells that pass the roll, and only up
                    // to the first slot whose color matches.
                    for (int i7 = 0; i7 < gemCount; i7++) {
                        Board.cells[i5][i6].collected[i7][0] = -1;
                        Board.cells[i5][i6].collected[i7][1] = 0;
                        if (Board.cells[i5][i6].type == gems[i7][0]) {
                            Board.cells[i5][i6].count = Board.randomInt(4) + 3;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing; the static state stays until init or startLevel overwrites it.
     */
    public void unload(Context context) {
    }
}
