/*
 * Runs a two-sided capture game on a shared 9x9 board: cells owned by side 1 ("blue") or side 2
 * ("red") are tallied into turnCounts, and each tally becomes a step from 0 to 8 on a ladder drawn
 * under a flag. All state is static and shared with Board, the power managers and the renderer.
 * Ownership enters through markCellOwned, which recounts at once, or through openCellsFromCount.
 * That method queues flips, and updateFlipAnimations finishes them, recounts and calls
 * updateBarTargets. updateAndDraw then hops the tokens along curves, one side at a time, and
 * checkTurn and checkWinCondition decide turns and the result. init loads the level table and must
 * run before startNewGame.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.alerts.AnimationPresets;
import app.alerts.SpriteAnimator;
import app.alerts.Tween;
import app.coin.BoardLayout;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import game.board.LevelPowerManager;
import game.board.Slot;
import game.board.SplPowerManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CatchTheFlagMode {
    /**
     * switchTurn sets both flags true; updateTurnBanner slides the banner in while sliderActive
     * holds, then slides it back out and clears turnBannerVisible.
     */
    public static boolean sliderActive = false;
    public static boolean turnBannerVisible = false;
    /**
     * Set when cells change owner through flips; updateFlipAnimations recounts once every flip has
     * ended and then clears it, and checkWinCondition waits while it is set.
     */
    public static boolean needsRecount = false;

    /**
     * Holds 21 entries, created in init; loadLevelFile fills them in file order and serializeLevel
     * reads them by 1-based level number.
     */
    public static LevelData[] levels = null;
    /**
     * Set whenever switchTurn hands play to turn 2, both on a normal swap and on an extra turn for
     * side 2.
     */
    public static boolean turnSwapPending = false;

    /**
     * Written only through setGauge from applyLevelDifficulty; gaugeTarget starts equal to the
     * speed value.
     */
    public static int gaugeBase = 0;
    private static int gaugeSpeed = 0;
    public static int gaugeStep = 0;
    public static int gaugeTarget = 0;
    public static int bonusCount = 0;

    private static final LevelSetup levelLoader = new LevelSetup();

    private static float elapsedTime = 0f;
    /**
     * bluePos and redPos are the target ladder steps from 0 to 8; lastBluePos and lastRedPos are
     * the steps the tokens last settled on, and any difference between the two means a hop is due.
     */
    private static int bluePos = 0;
    private static int lastBluePos = 0;
    private static int redPos = 0;
    private static int lastRedPos = 0;

    /**
     * Not set anywhere in this class; checkTurn acts only while it is true, and switchTurn clears
     * it.
     */
    public static boolean awaitingTurnEnd = false;

    /**
     * Index 0 counts active neutral cells, 1 counts cells owned by side 1 and 2 counts cells owned
     * by side 2; recountCells rebuilds all three.
     */
    public static final int[] turnCounts = new int[3];
    /**
     * Takes the values 1 and 2 after startNewGame; markCellOwned gives new cells the owner equal
     * to this value.
     */
    public static int turn = 0;
    public static boolean extraTurn = false;
    /**
     * Read from field 23 of the level entry; reaching it ends the game for that side and puts its
     * token on step 8.
     */
    public static int winThreshold = 0;
    public static int timeLimit = 100;
    /**
     * Filled by setHintState: slot 0 always gets 1 and slots 1 to 4 get the four per-mode values.
     */
    public static final int[] lastMoveCells = new int[5];
    private static float animTime = 0f;
    /**
     * Each holds the start, control and end points of one token's hop, its progress from 0 to 1, a
     * moving flag and a pending flag that stops updateAndDraw from re-posing the tokens more than
     * once.
     */
    private static final TweenState blueTween = new TweenState();
    private static final TweenState redTween = new TweenState();
    /**
     * Selects which token's hop updateAndDraw advances, so the two tokens hop in turn and never
     * together.
     */
    private static boolean focusBlue = false;

    /**
     * Scans the board row by row and starts a flip on the first maxFlipWidth active cells owned by
     * side 2. It also counts the active side-2 cells that are not flipping, and once that running
     * count reaches winThreshold, that cell and every later active side-2 cell become neutral.
     * Example with winThreshold 3 and maxFlipWidth 1: the first red cell flips, and the third
     * counted red cell and all after it are cleared. Afterwards play goes back to turn 1 with all
     * turn flags reset.
     */
    public static void openCellsFromCount(int maxFlipWidth) {
        int flipCount = 0;
        int activeCount = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (flipCount < maxFlipWidth && Board.cells[row][col].active && Board.cells[row][col].owner == 2) {
                    Board.cells[row][col].marked = true;
                    Board.cells[row][col].flipping = true;
                    Board.cells[row][col].flipQueued = true;
                    flipCount++;
                }

                if (Board.cells[row][col].owner == 2 && Board.cells[row][col].active && !Board.cells[row][col].flipping) {
                    activeCount++;
                }
                // The cell that brings the count up to the threshold is cleared as well, so at
                // most winThreshold - 1 non-flipping red cells stay red.
                if (activeCount >= winThreshold && Board.cells[row][col].active && Board.cells[row][col].owner == 2) {
                    Board.cells[row][col].owner = 0;
                    Board.cells[row][col].marked = false;
                    Board.cells[row][col].flipProgress = 0;
                }
            }
        }
        // The recount waits for updateFlipAnimations, because the flipping cells only become side
        // 1 when their animation ends.
        needsRecount = true;
        turn = 1;
        moveLocked = false;
        extraTurn = false;
        redStarts = false;
        awaitingTurnEnd = false;
    }

    /**
     * Cleared by switchTurn, openCellsFromCount and startNewGame.
     */
    public static boolean moveLocked = false;

    // Step positions on the 512x128 ladder texture, one side each
    private static final int[][] bluePathPoints = new int[][]{
            new int[]{27, 122}, new int[]{80, 107}, new int[]{114, 91}, new int[]{145, 77},
            new int[]{170, 64}, new int[]{194, 54}, new int[]{215, 46}, new int[]{237, 35},
            new int[]{259, 29}
    };
    /**
     * Both paths have nine points, one for each step from 0 to 8, given in the pixel space of the
     * ladder texture. Both end at (259, 29), the shared top step, and 29/128 is the height at
     * which updateAndDraw draws the flag.
     */
    private static final int[][] redPathPoints = new int[][]{
            new int[]{491, 122}, new int[]{441, 107}, new int[]{404, 91}, new int[]{373, 77},
            new int[]{346, 64}, new int[]{323, 54}, new int[]{300, 46}, new int[]{282, 35},
            new int[]{259, 29}
    };

    /**
     * Gives one cell to the side whose turn it is and recounts straight away, unlike the flip
     * path, which defers the recount.
     */
    public static void markCellOwned(int row, int col) {
        System.out.println("====CTF Row = "+row+" Col = "+col+" Turn = "+turn);
        Board.cells[row][col].marked = true;
        // A turn value other than 1 or 2 leaves the owner as it was, but the cell is still marked
        // and its fade restarts.
        if (turn==1) Board.cells[row][col].owner = 1;
        if (turn==2) Board.cells[row][col].owner = 2;
        // Zero restarts the fade-in that drawCell advances for owned cells.
        Board.cells[row][col].flipProgress = 0.0f;
        recountCells();
    }

    public static int roundCount = 0;
    public static boolean flagA = false;

    /**
     * Uses the level's mode to pick the gauge and hint values, then lowers the gauge base by 5 for
     * every pair of boards. Example: board number 5 rounds down to 4, giving stage 2 and
     * complexity 10, so mode 2 calls setGauge(50, 25, 20).
     */
    private static void applyLevelDifficulty(int levelIndex) {
        currentMode = GameProgress.getLevelY(levelIndex);
        int boardNumber = GameProgress.getLevelStat(levelIndex);

        int adjustedLevel = boardNumber%2 !=0 ? (boardNumber-1) : boardNumber;
        int stage = adjustedLevel/2;
        int complexity = 5 * stage;

        // A mode outside 0 to 5 changes neither the gauge nor the hint state, so the values from
        // the previous game stay.
        if (currentMode==0) {
            setGauge(10-complexity, 50, 50);
            setHintState(1,17,23,28,31);
        }
        if (currentMode==1) {
            setGauge(40-complexity, 30, 30);
            setHintState(1,21,28,27,23);
        }
        if (currentMode==2) {
            setGauge(60-complexity, 25, 20);
            setHintState(1,31,30,22,16);
        }
        if (currentMode==3) {
            setGauge(75-complexity, 25, 15);
            setHintState(1,33,29,23,14);
        }
        if (currentMode==4) {
            setGauge(90-complexity, 25, 15);
            setHintState(1,45,31,18,5);
        }
        if (currentMode==5) {
            setGauge(100-complexity, 30, 20);
            setHintState(1,50,49,0,0);
        }
    }

    private static void setGauge(int base, int speed, int step) {
        // The base never drops below 10, so in mode 0 it is always 10 whatever the board number.
        gaugeBase = (base <= 10) ? 10 : base;
        gaugeSpeed = speed;
        gaugeStep = step;
        gaugeTarget = speed;
    }

    private static void setHintState(int index, int first, int second, int third, int fourth) {
        lastMoveCells[0] = index;
        lastMoveCells[1] = first;
        lastMoveCells[2] = second;
        lastMoveCells[3] = third;
        lastMoveCells[4] = fourth;
    }

    /**
     * For turn 1 it slides the "your turn" glow and text in, then back out, using redTweener. For
     * turn 2 it runs the same two-phase timing with different values. Each phase resets the
     * tweener when it finishes, so the next phase starts from the beginning.
     */
    private static void updateTurnBanner() {
        float xPos = 0;
        if (turn == 1 && turnBannerVisible) {
            if (sliderActive) {
                // The slide-out call swaps the second and third arguments of the slide-in call.
                xPos = redTweener.tweenWithDuration(5, 20, 100f, 3f, 1);
                if (redTweener.isFinished()) {
                    sliderActive = false;
                    redTweener.resetState();
                }
            } else if (!sliderActive) {
                xPos = redTweener.tweenWithDuration(5, 100, 20f, 3f, 0);
                if (redTweener.isFinished()) {
                    turnBannerVisible = false;
                    redTweener.resetState();
                }
            }
            // xPos from the tween is passed as the y position, so the banner slides vertically at
            // a fixed x of 160.
            SpriteRenderer.drawSpriteNoFlip(R.drawable.glow3, 160, xPos, 204f, 52f, 0.5f, 0.5f);
            FontStyles.bannerLabels[3].drawCached(R.string.txt_YourTurn, GameHolder.getContext().getString(R.string.txt_YourTurn), 160f, xPos, 150f, 80f, 0.4f, -3f, Color.WHITE, 255f, 0);
        }

        if (turn == 2 && turnBannerVisible) {
            if (sliderActive) {
                xPos = redTweener.tweenWithDuration(5, 20, 80f, 3f, 1);
                if (redTweener.isFinished()) {
                    sliderActive = false;
                    redTweener.resetState();
                }
            } else if (!sliderActive) {
                xPos = redTweener.tweenWithDuration(5, 80, 20f, 3f, 0);
                if (redTweener.isFinished()) {
                    redTweener.resetState();
                    turnBannerVisible = false;
                }
            }
        }
    }

    /**
     * Takes 1000 from the stored "scr" score and one from bonusCount, but only when
     * Board.hintCount is even and the score is at least 2000. Otherwise nothing changes.
     */
    public static void spendCoins() {
        int coins =  IGT_GameActivity.progress.getInt("scr", 0, false);
        if (Board.hintCount % 2 == 0 && coins >= 2000) {
            bonusCount--;
            coins-=1000;
            IGT_GameActivity.progress.setInt("scr", coins, true);
        }
    }

    /**
     * Unlike spendCoins, this has no condition: every call adds 1000 to "scr" and one to
     * bonusCount.
     */
    public static void addCoins() {
        int coins =  IGT_GameActivity.progress.getInt("scr", 0, false);
        bonusCount++;
        coins+=1000;
        IGT_GameActivity.progress.setInt("scr", coins, true);
    }

    /**
     * Inactive cells and owners other than 0, 1 and 2 are left out of every tally.
     */
    private static void recountCells() {
        turnCounts[0] = 0;
        turnCounts[1] = 0;
        turnCounts[2] = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (Board.cells[row][col].owner == 1 && Board.cells[row][col].active) {
                    turnCounts[1]++;
                } else if (Board.cells[row][col].owner == 2 && Board.cells[row][col].active){
                    turnCounts[2]++;
                } else if (Board.cells[row][col].owner == 0 && Board.cells[row][col].active){
                    turnCounts[0]++;
                }
            }
        }
        // Best blue and red most captured cells
        if (bestBlue<=turnCounts[1]) bestBlue = turnCounts[1];
        // bestBlue and bestRed only ever grow within a game; startNewGame resets them to 0.
        if (bestRed<=turnCounts[2]) bestRed = turnCounts[2];
    }

    /**
     * Turns are held back while either side has reached the threshold or while any level or
     * special power is pending, animating or active.
     */
    private static boolean isGameOngoing() {
        return turnCounts[1] < winThreshold && turnCounts[2] < winThreshold && !LevelPowerManager.powersPending && !LevelPowerManager.animating && !SplPowerManager.powerActive;
    }


    public static int currentMode = 0;
    public static boolean redStarts = false;

    /**
     * Without an extra turn, play passes to the other side; with one, the current side plays again
     * and extraTurn is cleared. Whenever turn 2 begins, redStarts is set and Board.restartLevel
     * runs. Example: turn 1 with extraTurn false becomes turn 2, sets turnSwapPending and restarts
     * the level. Every path shows the banner and unlocks moves.
     */
    private static void switchTurn() {
        System.out.println("====CTF Change turn = "+turn);
        awaitingTurnEnd = false;
        turnBannerVisible = true;
        sliderActive = true;
        if (turn==1 && !extraTurn) {
            turn = 2;
            redStarts = true;
            turnSwapPending = true;
        } else
        if (turn==2 && !extraTurn) {
            turn = 1;
            redStarts = false;
        }

        // These two checks can only match when extraTurn was already set, because the if/else
        // above does nothing when extraTurn is true.
        if (turn==2 && extraTurn) {
            redStarts = true;
            extraTurn = false;
            turnSwapPending = true;
        }
        if (turn==1 && extraTurn) {
            turn = 1;
            extraTurn = false;
            redStarts = false;
        }
        moveLocked = false;
        if (turn==2 && redStarts) {
            Board.restartLevel();
        }
    }

    /**
     * Runs only while awaitingTurnEnd is set and the game is still going. If a side has reached
     * the threshold or a power is busy, the flag stays set and the check runs again on the next
     * call.
     */
    public static void checkTurn() {
        if (awaitingTurnEnd) {
            System.out.println("====CTF Check turn = "+awaitingTurnEnd);
            if (isGameOngoing()) {
                switchTurn();
                // Resetting both tweeners makes the new turn banner start its slide from the
                // beginning.
                blueTweener.resetState();
                redTweener.resetState();
            }
        }
    }

    /**
     * Draws side 1's progress bar 45 units above its token, with its left edge 10 units to the
     * left of the token, so the 20-wide bar is centred on it. The bar follows the token as it
     * hops.
     */
    public static void drawBlueBar() {
        SpriteAnimator blueSprite = AnimationPresets.smallTokenAnim;
        float blueRatio = turnCounts[1] * 1.0f / (winThreshold * 1.0f);
        float barWidth = 20;
        float barHeight = 6;
        float maxBarWidth = 20;
        // The fill is the share of the threshold reached, capped at full width. Example: 10 cells
        // out of a threshold of 40 gives 0.25 × 20 = 5.
        float fillWidth = blueRatio * barWidth;
        float[] dummy = new float[10];
        dummy[0] = blueSprite.getCurrentX() - 10f;
        dummy[1] = blueSprite.getCurrentY() - 45f;
        dummy[2] = 20;
        dummy[3] = 6;
        dummy[4] = 0;
        dummy[5] = 0;
        dummy[6] = 1;
        dummy[7] = (float) 0.5;
        dummy[8] = 0;
        dummy[9] = 0;
        // The full-size draw returns the placed rectangle, which positions the count label; the
        // draw below it adds the fill.
        float[] data = SpriteRenderer.drawFrameRotated(-1770283475, "character_pbar_green_80x20.png", false, dummy);
        if (fillWidth >= maxBarWidth) fillWidth = maxBarWidth;
        SpriteRenderer.drawFrameRotated(-1770283475, "character_pbar_green_80x20.png", false, blueSprite.getCurrentX() - 10f, blueSprite.getCurrentY() - 45f, fillWidth, barHeight, 0, (float) 0.5, 1f, 1f, 0, 0);
        // The count is placed a tenth of the bar width to the right of the bar's right edge.
        FontStyles.digitSymbols.drawAndMeasure(5, "" + (turnCounts[1]), (data[0] + (data[2] * 1.1f)), (data[1] + (data[3] * 0.4f)), 200, 100, 0.28f, -3f, Color.WHITE, 255f, 2);
    }

    /**
     * Same layout as drawBlueBar, but for side 2's token and count, with the red bar texture.
     */
    public static void drawRedBar() {
        SpriteAnimator redSprite = AnimationPresets.halfTokenAnim;
        float redRatio = turnCounts[2] * 1.0f / (winThreshold * 1.0f);
        float redBarWidth = 20;
        float redBarHeight = 6;
        float redMaxBarWidth = 20;
        float redFill = redRatio * redBarWidth;
        float[] dummy = new float[10];
        dummy[0] = redSprite.getCurrentX() - 10f;
        dummy[1] = redSprite.getCurrentY() - 45f;
        dummy[2] = 20;
        dummy[3] = 6;
        dummy[4] = 0;
        dummy[5] = 0;
        dummy[6] = 1;
        dummy[7] = (float) 0.5;
        dummy[8] = 0;
        dummy[9] = 0;
        float[] data = SpriteRenderer.drawFrameRotated(-1770283475, "character_pbar_red_80x20.png", false, dummy);
        if (redFill >= redMaxBarWidth) redFill = redMaxBarWidth;
        SpriteRenderer.drawFrameRotated(-1770283475, "character_pbar_red_80x20.png", false, redSprite.getCurrentX() - 10f, redSprite.getCurrentY() - 45f, redFill, redBarHeight, 0, (float) 0.5, 1f, 1f, 0, 0);
        // data[0] + w - 1.1w puts the count a tenth of the bar width to the left of the bar's left
        // edge, mirroring the blue label.
        FontStyles.digitSymbols.drawAndMeasure(5, "" + (turnCounts[2]), (data[0] + (data[2])) - (data[2] * 1.1f), (data[1] + (data[3] * 0.4f)), 200, 100, 0.28f, -3f, Color.WHITE, 255f, 1);
    }

    private static final Tween blueTweener = new Tween();
    private static final Tween redTweener = new Tween();

    /**
     * Runs every frame. It draws the ladder and stores its screen rectangle in Board.cellCoords
     * for the step-position helpers, then moves at most one token along its hop. When neither
     * token is moving, it poses both tokens once to show who leads. Finally it updates both token
     * sprites and draws both bars.
     */
    public static void updateAndDraw() {
        float[] data = SpriteRenderer.drawFrameRotated(-1770283475, "laddersteps_1.png", false, 160, (BoardLayout.boardHeight * 0.5f) * 0.9f, 256, BoardLayout.boardHeight * 0.5f * 64.0f / 128.0f, 0.5f, 1f);
        Board.cellCoords = data;
        // 0.2265625 is 29/128, so the flag sits at the height of the ladder's shared top step.
        SpriteRenderer.drawFrameRotated(-1770283475, "flag.png", true, 160, data[1] + data[3] * 0.2265625f, 25, 25, 0.23f, 0.88f);
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        // elapsedTime grows only while a turn end is awaited and no token moves; it goes back to 0
        // once it reaches 1 on turn 1, and on every frame on turn 2.
        if (!blueTween.moving && !redTween.moving) {
            if (awaitingTurnEnd) {
                elapsedTime += deltaTime * 0.01f;
                if ((turn==1 && elapsedTime>=1.0f) || turn==2) {
                    elapsedTime = 0.0f;
                }
            }
        }

        // The banner waits until both tokens are still, no turn end is awaited, no swipe is
        // running and TargetSequence is not in state 1.
        if (!blueTween.moving && !redTween.moving && !awaitingTurnEnd && !game.board.SwipeSlicer.running && TargetSequence.state != 1) {
            updateTurnBanner();
        }

        // Only the token that has focus hops. When its hop ends, focus passes to the other token.
        if (lastBluePos != bluePos && focusBlue) {
            advanceBlueTween();
        }

        if (lastRedPos != redPos && !focusBlue) {
             advanceRedTween();
        }

        // This block runs only when neither pending flag is set; setting both flags afterwards
        // keeps the poses from being reapplied every frame until updateBarTargets clears the
        // flags.
        if (bluePos>redPos) {
            if (!blueTween.pending && !redTween.pending && !blueTween.moving && !redTween.moving) {
                float[] bluePoint = blueStepPos(bluePos);
                placeBlueSprite(bluePoint[0], bluePoint[1]);

                float[] redPoint = redStepPos(redPos);
                placeRedBase(redPoint[0], redPoint[1]);

                blueTween.pending = true; redTween.pending = true;
            }
        }

        if (bluePos<redPos) {
            if (!blueTween.pending && !redTween.pending && !blueTween.moving && !redTween.moving) {
                float[] bluePoint = blueStepPos(bluePos);
                placeRedStart(bluePoint[0], bluePoint[1]);

                float[] redPoint = redStepPos(redPos);
                placeRedPin(redPoint[0], redPoint[1]);

                blueTween.pending = true; redTween.pending = true;
            }
        }

        // On a tie the tokens are posed at their last settled steps rather than the target steps.
        if (bluePos==redPos) {
            if (!blueTween.pending && !redTween.pending && !blueTween.moving && !redTween.moving) {
                float[] bluePoint = blueStepPos(lastBluePos);
                placeBlueSprite(bluePoint[0], bluePoint[1]);

                float[] redPoint = redStepPos(lastRedPos);
                placeRedPin(redPoint[0], redPoint[1]);

                blueTween.pending = true; redTween.pending = true;
            }

        }

        AnimationPresets.smallTokenAnim.update(false);
        AnimationPresets.halfTokenAnim.update(false);

        drawBlueBar();
        drawRedBar();
    }

    /**
     * Reads the threshold and the power type from the same entry indexes that startNewGame uses,
     * 23 and 16.
     */
    public static void loadLevelEntry(LevelStats target, String[] spec) {
        GameScreen.drawTargetPanel(12, Integer.parseInt(spec[23]), 0, Integer.parseInt(spec[16]), 0, -1, null);
    }

    /**
     * The first parameter selects the row offset along boardY and the second the column offset
     * along boardX. Each owned cell's flipProgress climbs by deltaTime/1500, so a fade takes 1.5
     * seconds of frame time before it stays at 1. Neutral and inactive cells are not drawn here.
     */
    public static void drawCell(int col, int row) {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        if (Board.cells[col][row].active) {
            if (Board.cells[col][row].owner == 1) {
                Board.cells[col][row].flipProgress += deltaTime * 0.00066666666f;
                if (Board.cells[col][row].flipProgress >= 1.0f) Board.cells[col][row].flipProgress = 1.0f;
                SpriteRenderer.drawFrameRotated(-1770283475, "ctf_green2.jpg", false,
                        Board.boardX + row * Board.cellWidth, Board.boardY + col * Board.cellHeight,
                        Board.cellWidth, Board.cellHeight, 0f, 0f, 1f, 1f, Board.cells[col][row].flipProgress, 0f, 0f);
            } else if (Board.cells[col][row].owner == 2) {
                Board.cells[col][row].flipProgress += deltaTime * 0.00066666666f;
                if (Board.cells[col][row].flipProgress >= 1.0f) Board.cells[col][row].flipProgress = 1.0f;
                SpriteRenderer.drawFrameRotated(-1770283475, "ctf_red2.jpg", false,
                        Board.boardX + row * Board.cellWidth, Board.boardY + col * Board.cellHeight,
                        Board.cellWidth, Board.cellHeight, 0f, 0f, 1f, 1f, Board.cells[col][row].flipProgress, 0f, 0f);
            }
        }
    }

    /**
     * Turns each side's count into a step from 0 to 8 and, if the step changed, sets up a hop from
     * the last settled step to the new one. Focus goes to the side that changed, or to the side
     * whose turn it is when both changed, and that token is switched into the moving pose, state
     * 14.
     */
    public static void updateBarTargets() {
        // Example: a threshold of 40 gives 5 cells per step, so 15 cells means step 3, and 45
        // cells gives 9, which is capped at 8.
        int blueTarget = (int)((turnCounts[1] * 1.0f) / ((winThreshold * 1.0f)/8.0f));
        bluePos = blueTarget >= 8 ? 8 : ((blueTarget <= 0) ? (0) : blueTarget);
        if (lastBluePos != bluePos) {
            float[] bluePoint = blueStepPos(lastBluePos);
            blueTween.startX = bluePoint[0];
            blueTween.startY = bluePoint[1];
            int ctrlAngle = 270;
            // The control point lies 50 units from the start at an angle of 270, which bends the
            // hop into an arc instead of a straight line.
            PointF bluePoint2 = Board.polarPoint(blueTween.startX, blueTween.startY, 50.0f, ctrlAngle);
            blueTween.ctrlX = bluePoint2.x;
            blueTween.ctrlY = bluePoint2.y;

            bluePoint = blueStepPos(bluePos);
            blueTween.endX = bluePoint[0];
            blueTween.endY = bluePoint[1];

            blueTween.moving = true;
            blueTween.progress = 0;

            if (turn==1) {
                focusBlue = true;
                placeRedSprite(blueTween.startX, blueTween.startY);
            }
        }; blueTween.pending =false;

        int redTarget = (int)((turnCounts[2] * 1.0f) / ((winThreshold * 1.0f)/8.0f));
        redPos = redTarget >= 8 ? 8 : ((redTarget <= 0) ? (0) : redTarget);
        if (lastRedPos != redPos) {
            float[] redPoint = redStepPos(lastRedPos);
            redTween.startX = redPoint[0];
            redTween.startY = redPoint[1];
            int ctrlAngle = 270;
            PointF redPoint2 = Board.polarPoint(redTween.startX, redTween.startY, 50.0f, ctrlAngle);
            redTween.ctrlX = redPoint2.x;
            redTween.ctrlY = redPoint2.y;

            redPoint = redStepPos(redPos);
            redTween.endX = redPoint[0];
            redTween.endY = redPoint[1];

            redTween.moving = true;
            redTween.progress = 0;

            if (turn==2) {
                focusBlue = false;
                placeRedMarker(redTween.startX, redTween.startY);
            }
        }; redTween.pending =false;

        // When both sides changed, the side whose turn it is hops first; advanceBlueTween or
        // advanceRedTween starts the other token when its own hop ends.
        if (turn==1) focusBlue = true;
        if (turn==2) focusBlue = false;


        // When only one side changed, that side takes focus whatever the turn, since a hop for the
        // other side would never finish.
        if (lastBluePos==bluePos && lastRedPos!=redPos) {
            focusBlue = false;
            placeRedMarker(redTween.startX, redTween.startY);
        }

        if (lastRedPos==redPos && lastBluePos!=bluePos) {
            focusBlue = true;
            placeRedSprite(blueTween.startX, blueTween.startY);
        }
    }

    /**
     * Maps a ladder step into screen space through Board.cellCoords as x, y, width and height.
     * Example: with cellCoords (32, 100, 256, 64), red step 0 is at (32 + 256 × 491/512, 100 + 64
     * × 122/128) = (277.5, 161). pos must be between 0 and 8.
     */
    private static float[] redStepPos(int pos) {
        float originX = Board.cellCoords[0];
        float originY = Board.cellCoords[1];
        float scaleX = Board.cellCoords[2];
        float scaleY = Board.cellCoords[3];
        float[] point = new float[2];
        point[0] = originX + (scaleX * (redPathPoints[pos][0]/512.0f));
        point[1] = originY + (scaleY * (redPathPoints[pos][1]/128.0f));

        return point;
    }

    /**
     * Same mapping on the blue path. Example with the same rectangle: step 0 is at (32 + 256 ×
     * 27/512, 100 + 61) = (45.5, 161).
     */
    private static float[] blueStepPos(int pos) {
        float originX = Board.cellCoords[0];
        float originY = Board.cellCoords[1];
        float scaleX = Board.cellCoords[2];
        float scaleY = Board.cellCoords[3];
        float[] point = new float[2];
        point[0] = originX + (scaleX * (bluePathPoints[pos][0]/512.0f));
        point[1] = originY + (scaleY * (bluePathPoints[pos][1]/128.0f));

        return point;
    }

    private static int bestBlue = 0;
    private static int bestRed = 0;

    /**
     * Example: 12 blue cells and 8 red cells give 150.
     */
    public static int blueRedPercent() {
        // Blue cells as a percentage of red cells
        return (int)((turnCounts[1]*1.0f)/(turnCounts[2]*1.0f)*100);
    }

    /**
     * True while either token is hopping or a turn end is awaited.
     */
    public static boolean isAnimating() {
        return blueTween.moving || redTween.moving || awaitingTurnEnd;
    }

    /**
     * Poses the token that drawBlueBar follows, smallTokenAnim, in state 13; updateAndDraw uses
     * this pose when side 2 leads.
     */
    private static void placeRedStart(float x, float y) {
        SpriteAnimator sprite = AnimationPresets.smallTokenAnim;
        sprite.setState(13, 3, 40, 40);
        sprite.startFrame(13);
        sprite.setPosition(x, y);
        sprite.setFrameTarget(1611566023, 1, 6, true, -1, 4f, false, false);
    }

    /**
     * Poses smallTokenAnim in state 11; updateAndDraw uses it for side 1 when side 1 leads or the
     * two sides are tied.
     */
    private static void placeBlueSprite(float x, float y) {
        SpriteAnimator sprite = AnimationPresets.smallTokenAnim;
        sprite.setState(11, 3, 40, 40);
        sprite.startFrame(11);
        sprite.setPosition(x, y);
        sprite.setFrameTarget(936035740, 1, 16, true, -1, 10f, false, false);
    }

    private void placeBlueStart(float x, float y) {
        SpriteAnimator sprite = AnimationPresets.smallTokenAnim;
        sprite.setState(0, 3, 40, 40);
        sprite.startFrame(0);
        sprite.setPosition(x, y);
        sprite.setFrameTarget(-1534745112, 1, 8, true, -1, 8f, false, false);
    }

    /**
     * Poses side 2's token, halfTokenAnim, in state 11 with the image that preloadImages registers
     * from goblin_joy.
     */
    private static void placeRedPin(float x, float y) {
        SpriteAnimator sprite = AnimationPresets.halfTokenAnim;
        sprite.setState(11, 3, 40, 40);
        sprite.startFrame(11);
        sprite.setPosition(x, y);
        sprite.setFrameTarget(1202179530, 1, 8, true, -1, 8f, false, false);
    }

    private void placeBlueBase(float x, float y) {
        SpriteAnimator sprite = AnimationPresets.halfTokenAnim;
        sprite.setState(0, 3, 280, 280);
        sprite.startFrame(0);
        sprite.setPosition(x, y);
        sprite.setFrameTarget(2014384233, 1, 8, true, -1, 8f, false, false);
    }

    /**
     * Poses halfTokenAnim in state 13 with the goblin_spell image, for when side 1 leads.
     */
    private static void placeRedBase(float x, float y) {
        SpriteAnimator sprite = AnimationPresets.halfTokenAnim;
        sprite.setState(13, 3, 40, 40);
        sprite.startFrame(13);
        sprite.setPosition(x, y);
        sprite.setFrameTarget(-558699274, 1, 8, true, -1, 8f, false, false);
    }

    /**
     * Puts halfTokenAnim into state 14, the only state in which advanceRedTween moves it, so
     * calling this is what lets side 2's hop start.
     */
    private static void placeRedMarker(float x, float y) {
        SpriteAnimator sprite = AnimationPresets.halfTokenAnim;
        sprite.setState(14, 3, 40, 40);
        sprite.startFrame(14);
        sprite.setPosition(x, y);
        sprite.setFrameTarget(-959711008, 1, 16, true, -1, 16f, false, false);
    }

    /**
     * Puts smallTokenAnim into state 14, the only state in which advanceBlueTween moves it, so
     * calling this starts side 1's hop.
     */
    private static void placeRedSprite(float x, float y) {
        SpriteAnimator sprite = AnimationPresets.smallTokenAnim;
        sprite.setState(14, 3, 40, 40);
        sprite.startFrame(14);
        sprite.setPosition(x, y);
        sprite.setFrameTarget(-777127255, 1, 16, true, -1, 32f, false, false);
    }

    /**
     * Resets all per-game state for the level selected on the map. Level data is loaded before
     * applyLevelDifficulty and before the fields read from it. Board.cellCoords must be set before
     * the step positions are looked up, and updateAndDraw overwrites it on every frame.
     */
    public void startNewGame() {
        roundCount = 0;
        flagA = false;
        bestRed = 0;
        bestBlue = 0;
        turn = 1;
        moveLocked = false;

        int levelIndex = MapRenderer.getSelectedMode();
        String[] levelData = GameProgress.getPointsArray(levelIndex, true);

        // The level loader and applyLevelDifficulty both use the same selected index.
        levelLoader.loadLevel(levelIndex, levelData);
        applyLevelDifficulty(levelIndex);

        // Clear board cells
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Board.cells[row][col].active = false;
                Board.cells[row][col].revealed = false;
                Board.cells[row][col].value = 0;
                Board.cells[row][col].kind = 0;
                Board.cells[row][col].index = 0;
                Board.cells[row][col].locked = false;
                Board.cells[row][col].owner = 0;
                Board.cells[row][col].marked = false;
            }
        }

        // A new game starts with a bonus count of 30; addCoins and spendCoins change it from
        // there.
        bonusCount = 30;

        turnCounts[1] = 0;
        turnCounts[2] = 0;
        turnCounts[0] = 0;
        awaitingTurnEnd = false;
        focusBlue = true;
        elapsedTime = 0f;
        bluePos = 0;
        lastBluePos = 0;
        redPos = 0;
        lastRedPos = 0;
        redStarts = false;
        Board.cellCoords = SpriteRenderer.applyPivot(1223510642, false, 160f, (BoardLayout.boardHeight * 0.5f) * 0.94f, 256f, BoardLayout.boardHeight * 0.5f * 64.0f / 128.0f, 0.5f, 1f);

        float[] bluePoint = blueStepPos(0);
        blueTween.startX = bluePoint[0]; blueTween.startY = bluePoint[1];
        blueTween.moving = false;
        blueTween.progress = 0;
        // Blue starts out pending and red does not, and the tokens' first poses come from
        // placeBlueStart and placeBlueBase.
        blueTween.pending = true;
        placeBlueStart(bluePoint[0], bluePoint[1]);

        float[] redPoint = redStepPos(0);
        redTween.startX = redPoint[0]; redTween.startY = redPoint[1];
        redTween.pending = false;
        redTween.moving = false;
        redTween.progress = 0;
        placeBlueBase(redPoint[0], redPoint[1]);

        extraTurn = false;
        Board.bestCombo = 0;
        Board.hintCount = 0;
        Board.hintCount = 0;
        // In the default entries that loadLevelFile writes, index 15 holds rows, 16 powerType and
        // 23 flags.
        Board.layoutIndex = Integer.parseInt(levelData[15]);
        Board.resetBoard();
        Board.targetValue = LevelTable.getTarget(Board.currentScale);
        LevelPowerManager.powerType = Integer.parseInt(levelData[16]);
        Slot.mode = -1;
        Slot.running = false;

        needsRecount = false;

        winThreshold = Integer.parseInt(levelData[23]);
        // The limit is 100 plus whatever Board.randomInt returns for 1000.
        timeLimit = 100 + (Board.randomInt(1000));
        animTime = 0f;

        GameMode.modeIndex = -1;
        GameMode.reset();
        if (GameMode.enabled) { GameMode.modeIndex = 0; GameMode.setMode(GameMode.modeIndex); }
    }

    /**
     * Advances side 1's hop only while its sprite is in state 14. Progress grows by deltaTime ×
     * 0.01, so at 16 ms per frame it reaches 1 in about seven frames. At 1 the token snaps exactly
     * onto its step, the step is recorded as settled, and focus passes to side 2.
     */
    private static void advanceBlueTween() {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        SpriteAnimator tween = AnimationPresets.smallTokenAnim;
        if (tween.getState() == 14) {
            if (blueTween.progress < 1.0f) {
                blueTween.progress += deltaTime * 0.01f;
                if (blueTween.progress >= 1.0f) blueTween.progress = 1.0f;
                PointF point = Board.curvePoint(blueTween.progress, blueTween.startX, blueTween.startY, blueTween.ctrlX, blueTween.ctrlY, blueTween.endX, blueTween.endY);
                tween.setPosition(point.x, point.y);
            } else {
                float[] basePoint = blueStepPos(bluePos);
                tween.setPosition(basePoint[0], basePoint[1]);
                lastBluePos = bluePos;
                focusBlue = false;

                blueTween.moving = false;
                // If side 2 also has a hop waiting, its token is switched into state 14 here;
                // otherwise it would never move, because advanceRedTween needs that state.
                if (redPos!=lastRedPos) {
                    placeRedMarker(redTween.startX, redTween.startY);
                }
            }
        }
    }

    /**
     * Mirrors advanceBlueTween for side 2: it moves only in state 14, snaps onto the step at the
     * end and passes focus back to side 1.
     */
    private static void advanceRedTween() {
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        SpriteAnimator tween = AnimationPresets.halfTokenAnim;
        if (tween.getState() == 14) {
            if (redTween.progress < 1.0f) {
                redTween.progress += deltaTime * 0.01f;
                if (redTween.progress >= 1.0f) redTween.progress = 1.0f;
                PointF point = Board.curvePoint(redTween.progress, redTween.startX, redTween.startY, redTween.ctrlX, redTween.ctrlY, redTween.endX, redTween.endY);
                tween.setPosition(point.x, point.y);
            } else {
                float[] basePoint = redStepPos(redPos);
                tween.setPosition(basePoint[0], basePoint[1]);
                lastRedPos = redPos;
                focusBlue = true;
                redTween.moving = false;
                // Starts side 1's waiting hop by putting its token into state 14.
                if (bluePos!=lastBluePos) {
                    placeRedSprite(blueTween.startX, blueTween.startY);
                }
            }
        }
    }

    /**
     * Both checks wait until the board is idle, no recount is pending and neither token moves. The
     * first sets levelMode to 1 for a side 1 win and to 0 otherwise, but only while
     * Board.hintCount is above 0. The second, which runs afterwards and so overrides it, sets
     * levelMode to 2 when side 2 reaches the threshold or the board has no group of size 2.
     */
    public void checkWinCondition() {
        if (Board.hintCount > 0) {
            if (turnCounts[1] >= winThreshold && Board.isIdle() && !needsRecount && !blueTween.moving && !redTween.moving) {
                Board.levelMode = 1;
            } else {
                Board.levelMode = 0;
            }
        }

        if ((turnCounts[2] >= winThreshold || (!Board.hasGroupOfSize(2))) && Board.isIdle() && !needsRecount && !blueTween.moving && !redTween.moving) {
            // Zeroing hintCount also stops the first check from running on later calls.
            Board.hintCount = 0;
            Board.levelMode = 2;
            Board.setHintIndex(7);
        }
    }

    /**
     * The flag and value come from fields 13 and 14, which are slotEnabled and slotMode in the default
     * entries. Fields 13 onward are joined with "~" and no trailing separator.
     */
    public String loadLevelInfo(int level, LevelStats stats) {
        String[] levelData = GameProgress.getDefaultLevelPoints(12, level);
        boolean bonusLevelSwitch = false;
        int bonusTarget = 0;
        // A value of 1 or more counts as enabled.
        bonusLevelSwitch = Integer.parseInt(levelData[13]) >= 1;
        bonusTarget = Integer.parseInt(levelData[14]);

        stats.extraFlag = bonusLevelSwitch;
        stats.extraValue = bonusTarget;

        StringBuilder builder = new StringBuilder();
        // With a default entry, this rebuilds exactly the string that serializeLevel produced for
        // the level.
        for (int k = 13; k < levelData.length; k++) {
            if (k < levelData.length - 1) {
                builder.append("");
                builder.append(levelData[k]);
                builder.append("~");
            } else {
                builder.append("");
                builder.append(levelData[k]);
            }
        }

        return builder.toString();
    }

    /**
     * level is 1-based. This writes 14 "~"-separated fields, and the file's mode travels as
     * levelNumber.
     */
    public String serializeLevel(int gameMode, int level) {
        // Reads levels, so init must have run; a level outside 1 to 21 throws.
        return "" + levels[level - 1].slotEnabled
                + "~" + levels[level - 1].slotMode
                + "~" + levels[level - 1].rows
                + "~" + levels[level - 1].powerType
                + "~" + levels[level - 1].params[0]
                + "~" + levels[level - 1].params[1]
                + "~" + levels[level - 1].params[2]
                + "~" + levels[level - 1].params[3]
                + "~" + levels[level - 1].params[4]
                + "~" + levels[level - 1].params[5]
                + "~" + levels[level - 1].flags
                + "~" + levels[level - 1].levelNumber
                + "~" + levels[level - 1].limit
                + "~" + levels[level - 1].extra;
    }

    /**
     * For each flipping cell with a non-negative type, flipTime grows by deltaTime/400 until it
     * reaches 6, that is 2400 ms. The cell then becomes side 1's and leaves the flipping state.
     * Only after a pass finds no flipping cell does it recount and retarget the ladder.
     */
    public static void updateFlipAnimations() {
        float deltaTime = GameRenderer.getFrameDelta();
        boolean allComplete = true;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (Board.cells[row][col].flipping && Board.cells[row][col].type >= 0) {
                    Board.cells[row][col].flipTime += deltaTime / 400f;
                    if (Board.cells[row][col].flipTime >= 6.0f) {
                        Board.cells[row][col].owner = 1;
                        Board.cells[row][col].flipTime = 0f;
                        Board.cells[row][col].flipProgress = 0f;
                        Board.cells[row][col].flipping = false;
                        Board.cells[row][col].flipQueued = false;
                    }
                    // The icon grows by up to 15% where the sine is positive and shrinks where it
                    // is negative. For example, flipTime 0.5 gives +15% and 1.5 gives -15%, so the
                    // icon pulses six times.
                    float progress = (float) Math.sin(Board.cells[row][col].flipTime * Math.PI);
                    float offsetX = 0f;
                    float offsetY = 0f;
                    offsetX += Board.iconWidth * progress * 0.15f;
                    offsetY += Board.iconHeight * progress * 0.15f;
                    FruitRegistry.buildFruitVertices(Board.cells[row][col].type, Board.cells[row][col].cellX, Board.cells[row][col].cellY, Board.iconWidth + offsetX, Board.iconHeight + offsetY);
                    // A cell that finishes in this pass still counts as incomplete, so the recount
                    // happens on the next pass.
                    allComplete = false;
                }
            }
        }
        // Recount once on all flips complete
        if (allComplete && needsRecount) {
            recountCells();
            updateBarTargets();
            needsRecount = false;
        }
    }

    /**
     * Creates empty level entries before loadLevelFile parses into them.
     */
    public void init(Context context) {
        levels = new LevelData[21];
        for (int i = 0; i < levels.length; ++i) {
            levels[i] = new LevelData();
        }
        animTime = 0f;
        loadLevelFile(context);
    }

    /**
     * placeBlueBase, placeRedMarker, placeRedPin and placeRedBase pass the ids registered here for
     * the goblin idle, jump, joy and spell images.
     */
    public void preloadImages(Context context) {
        SpriteRenderer.loadTextureFromResource(context, R.drawable.sys_hand);
        SpriteRenderer.loadTextureFromAsset(context, -1934904819, "Game/NegPowers/Alien/alien_ideal.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 2014384233, "Game/NegPowers/Goblin/goblin_ideal_256.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -959711008, "Game/NegPowers/Goblin/goblin_jump_256.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 263868314, "Game/Characters/boy_color.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1202179530, "Game/NegPowers/Goblin/goblin_joy_256.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -558699274, "Game/NegPowers/Goblin/goblin_spell_256.webp", false);
    }

    /**
     * Fills levels from the "~"-separated asset file, skipping lines that start with "//" and
     * blank lines. On its first run it also stores default entries for mode 12 and sets a flag so
     * they are never written again.
     */
    public void loadLevelFile(Context context) {
        AssetManager assets = context.getAssets();
        try {
            InputStream input = assets.open("Game/Mode_LevelFiles/CatchTheFlag.txt");
            InputStreamReader streamReader = new InputStreamReader(input);
            BufferedReader reader = new BufferedReader(streamReader);
            String line = null;
            int levelIndex = 0;
            do {
                line = reader.readLine();
                if (line != null) {
                    if (!line.startsWith("//")) {
                        if (line.trim().length() != 0) {
                            // Each data line needs at least 10 fields. A short line, a non-number,
                            // or more than 21 data lines throws, and the catch below only prints
                            // the error; entries not yet parsed keep their initial values.
                            String[] parts = line.split("~");
                            levels[levelIndex].levelId = Integer.parseInt(parts[0]);
                            levels[levelIndex].rows = Integer.parseInt(parts[1]);
                            levels[levelIndex].powerType = Integer.parseInt(parts[2]);
                            levels[levelIndex].params[0] = Integer.parseInt(parts[3]);
                            levels[levelIndex].params[1] = Integer.parseInt(parts[4]);
                            levels[levelIndex].params[2] = Integer.parseInt(parts[5]);
                            levels[levelIndex].params[3] = Integer.parseInt(parts[6]);
                            levels[levelIndex].params[4] = Integer.parseInt(parts[7]);
                            levels[levelIndex].params[5] = Integer.parseInt(parts[8]);
                            levels[levelIndex].flags = Integer.parseInt(parts[9]);
                            // levelNumber copies the first column; the slot fields are always
                            // reset to 0 here.
                            levels[levelIndex].levelNumber = levels[levelIndex].levelId;
                            levels[levelIndex].slotEnabled = 0;
                            levels[levelIndex].slotMode = 0;
                            ++levelIndex;
                        }
                    }
                }
            } while (line != null);
            input.close();
            streamReader.close();
        } catch (Exception err) {
            err.printStackTrace();
        }

        // The defaults are written even when parsing failed, using whatever levels holds at that
        // point.
        boolean defaultsCreated = IGT_GameActivity.progress.getBoolean("DefModes12", false, false);
        if (!defaultsCreated) {
            int levelIndex = 0;
            for (; levelIndex < 21; ++levelIndex) {
                // The 13 fixed fields hold the mode 12 at index 2 and the 1-based level at index
                // 3; serializeLevel's 14 fields follow from index 13 on.
                String entry = "0~0~12~" + (levelIndex + 1) + "~false~false~false~0~0~false~-1~-1~0~"
                        + serializeLevel(0, levelIndex + 1);
                GameProgress.setPreGenPoints(12, levelIndex + 1, entry, false);
                GameProgress.setDefaultLevelPoints(12, levelIndex + 1, entry, false);
            }
            IGT_GameActivity.progress.setBoolean("DefModes12", true, true);
            GameProgress.commitPointsAlt();
        }
    }
}
