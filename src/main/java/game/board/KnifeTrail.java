/*
 * Turns a swipe into sampled trail points, cuts the board cells those points cross, draws the
 * trail and a cursor sprite, and settles the swipe after a time limit. drawTrail samples the
 * shared static path one unit of length at a time, resuming from pointCount, and hands each
 * sampled cell to cutCell. cutCell marks cut cells as cleared and raises
 * SplPowerManager.sliceCount, which commitMoves later reads to set the score before it resets the
 * cleared flags, refreshes the board and zeroes the count. reset restarts the timer and empties
 * the trail; all state here is static and shared across calls.
 */
package game.board;

import android.graphics.Path;
import android.graphics.PathMeasure;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.alerts.FruitParticles;
import app.board.BoardLogic;
import app.board.CatchTheFlagMode;
import app.board.GemLevelManager;
import app.board.ReducingCandyMode;
import app.board.TargetSequence;
import app.board.TouchState;
import app.coin.CoinBoard;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;

public class KnifeTrail {
    public static boolean active;
    public static long startTime;
    private static float stepSize = 40f;
    /**
     * Number of trail points stored in points, which is also how many whole units of path length
     * have already been sampled.
     */
    private static int pointCount;

    /** x, y and the two sprite sizes per trail point. */
    private static final float[][] points = new float[800][4];
    /**
     * Swipe path shared with other code; pathMeasure below supplies its length and the position at
     * each sampled distance.
     */
    public static final Path path = new Path();
    public static final PathMeasure pathMeasure = new PathMeasure(path, false);
    public static boolean pending;

    /**
     * Runs once per frame: it samples the new part of the path, draws the trail in two sprite
     * batches, draws the cursor and ends the swipe once time runs out.
     */
    public static void drawTrail() {
        int pathLen = (int) pathMeasure.getLength();
        float[] tempPos;
        // One point per whole unit of length, e.g. length 120.7 gives pathLen 120, so with
        // pointCount 100 it samples distances 100 to 119 and ends at 120; the 800 cap keeps writes
        // inside points.
        while (pathLen > pointCount && pointCount < points.length) {
            tempPos = new float[]{0.0f, 0.0f};
            // Only the position is wanted, so the tangent output is null.
            pathMeasure.getPosTan((float) pointCount, tempPos, null);
            float lx = tempPos[0];
            float ly = tempPos[1];
            points[pointCount][0] = tempPos[0];
            points[pointCount][1] = tempPos[1];
            // Sizes 5 and 15 feed the two batches drawn below: index 2 for texture 1002 and index
            // 3 for texture 1003.
            float trailRadius = 5.0f;
            points[pointCount][2] = trailRadius;
            float trailRadius2 = 15.0f;
            points[pointCount][3] = trailRadius2;
            pointCount++;
            int col = Board.columnAt(lx);
            int row = Board.rowAt(ly);
            // Cutting happens as each point is sampled, so every cell the path passes over is
            // visited, often more than once; cutCell ignores cells already cleared.
            cutCell(row, col);
            // In mode 12, in-bounds cells that are marked are also handed to CatchTheFlagMode.
            if (Board.gameMode == 12 && Board.inBounds(row, col) && Board.cells[row][col].marked) {
                CatchTheFlagMode.markCellOwned(row, col);
            }
        }
        System.currentTimeMillis();
        SpriteRenderer.setBatchTexture(1002, pointCount, true);
        for (int i = 0; i < pointCount; i++) {
            SpriteRenderer.drawSpriteRotated(1002, true, points[i][0], points[i][1], points[i][2], points[i][2], 0.0f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f, 0.0f);
        }
        SpriteRenderer.setBatchFlipX(1002, true);
        SpriteRenderer.setBatchTexture(1003, pointCount, true);
        for (int i = 0; i < pointCount; i++) {
            SpriteRenderer.drawSpriteRotated(1003, true, points[i][0], points[i][1], points[i][3], points[i][3], 0.0f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f, 0.0f);
        }
        SpriteRenderer.setBatchFlipX(1003, true);
        SpriteRenderer.setBatchAlpha(1003, 486993211, 1);
        SpriteRenderer.setBatchAlpha(1002, R.drawable.knife_cut_32x32, 1);
        // The cursor is always drawn outside mode 9; in mode 9 it stops once idleTicks reaches 15.
        if (Board.gameMode == 9 && BoardLogic.idleTicks < 15 || Board.gameMode != 9) {
            SpriteRenderer.drawTexture(635491391, true, Board.cursorX, Board.cursorY + 32.0f, 64.0f, 64.0f, 0.0f, 0.0f, 0.125f, 0.5f, 0.08f, 0.76f);
        }
        // The swipe ends on its own after 3.75 seconds.
        if (GameRenderer.currentFrameTime - startTime >= 3750L && Board.gameMode != 9) {
            // Under a challenge, fewer than 3 slices resets it; challengeActive is read again
            // after that call, and with challenge 103 and at least 3 slices one power use is
            // consumed and the challenge advances.
            if (GameMode.challengeActive) {
                if (SplPowerManager.sliceCount < 3) {
                    GameMode.resetChallenge();
                }
                if (GameMode.challengeActive && GameMode.challengeId == 103 && SplPowerManager.sliceCount >= 3) {
                    SplPowerManager.consumePower(103, 1);
                    GameMode.advanceChallenge(1);
                }
            }
            // Ends the swipe and clears its state.
            commitMoves();
        }
    }

    /**
     * Prepares a new swipe: the trail is emptied so drawTrail resamples from distance 0, and the
     * 3.75 second timer restarts.
     */
    public static void reset() {
        active = false;
        pointCount = 0;
        startTime = System.currentTimeMillis();
        SplPowerManager.sliceCount = 0;
    }

    /**
     * Settles the swipe: score, power-use count, cleared cells, board refresh and touch state, in
     * that order.
     */
    public static void commitMoves() {
        // The score is set only with no challenge or at least 3 slices: mode 9 scores idleTicks,
        // mode 12 sets nothing, and other modes score the slice count capped at 15, so 18 slices
        // score 15.
        if (GameMode.challengeActive == false || SplPowerManager.sliceCount >= 3) {
            if (Board.gameMode == 9) {
                GameHolder.getBoard().setScore(BoardLogic.idleTicks);
            } else if (Board.gameMode == 12) {
            } else {
                if (SplPowerManager.sliceCount >= 15) {
                    SplPowerManager.sliceCount = 15;
                }
                GameHolder.getBoard().setScore(SplPowerManager.sliceCount);
            }
        }
        // Power 103's use count rises under the same condition, but only while it is below 2.
        int usedCount = SplPowerManager.getPowerUsedCount(103);
        if (GameMode.challengeActive == false || SplPowerManager.sliceCount >= 3) {
            if (usedCount < 2) {
                SplPowerManager.incrementPowerUsed(103);
            }
        }
        // Clears the cleared flag on the 9 by 9 board; in mode 11 each cleared cell is first
        // reported as a tapped candy.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.cells[r][c].cleared) {
                    if (Board.gameMode == 11) {
                        ReducingCandyMode.onCandyTapped(r, c);
                    }
                    Board.cells[r][c].cleared = false;
                }
            }
        }
        if (Board.gameMode == 11 && ReducingCandyMode.bonusFillCount > 0) {
            ReducingCandyMode.setBonusPosition(ReducingCandyMode.bonusCandyRow, ReducingCandyMode.bonusCandyCol);
            ReducingCandyMode.showBonusBubble = true;
        }
        // Refresh runs after the flags are cleared, and sliceCount is zeroed only after it was
        // used for the score.
        Board.refreshCells();
        SplPowerManager.sliceCount = 0;
        if (Board.sequencePending) {
            TargetSequence.setActiveTarget(TargetSequence.TARGET_PLAY);
            TargetSequence.sequencePaused = true;
            Board.sequencePending = false;
        }
        // Both flags drop and the touch position goes to -1, -1.
        active = false;
        pending = false;
        SplPowerManager.touchRow = -1;
        SplPowerManager.touchCol = -1;
    }

    /**
     * Returns false for out-of-bounds cells, types below 0 or from 8 to 12, and cells already
     * cleared; any cell past those checks returns true.
     */
    public static boolean cutCell(int row, int col) {
        boolean bossHandled = false;
        if (Board.inBounds(row, col) == false) return bossHandled;
        // && binds tighter than ||, so this reads: type < 0, or 8 <= type <= 12, or cleared.
        if (Board.cells[row][col].type < 0 || Board.cells[row][col].type >= 8 && Board.cells[row][col].type <= 12 || Board.cells[row][col].cleared) {
            return bossHandled;
        }
        int mode = Board.gameMode;
        if (mode == 9) {
            // A cell holding a slot is removed from Slot unless Slot.mode is 2, emptied to type
            // -1, and returns at once; the sound is limited to once per 100 ms through
            // lastSoundTime.
            if (Board.cells[row][col].hasSlot) {
                if (Board.cells[row][col].hasSlot && Slot.mode != 2) {
                    Slot.removeCell(row, col);
                }
                Board.cells[row][col].type = -1;
                bossHandled = true;
                if (GameScreen.isSoundEnabled() && System.currentTimeMillis() >= Board.lastSoundTime) {
                    SoundPlayer.load(R.raw.knifecut_sud);
                    SoundPlayer.play(R.raw.knifecut_sud, true);
                    Board.lastSoundTime = System.currentTimeMillis() + 100L;
                }
                return bossHandled;
            }
            // Each hint slot whose index equals this cell's type is processed; with no match the
            // cell is left untouched.
            for (TouchState slot : BoardLogic.hintSlots) {
                if (slot.index == Board.cells[row][col].type) {
                    int moved = 0;
                    // Move the slot's target to the biggest other group of the same type.
                    if (slot.rowIndex == row && slot.colIndex == col || slot.rowIndex == -1 && slot.colIndex == -1) {
                        // Picks the slot-less, same-type cell other than this one with strictly
                        // largest groupSize; moved tracks the best size, so ties keep the first
                        // cell in row-major order.
                        for (int scanRow = 0; scanRow < 9; scanRow++) {
                            for (int scanCol = 0; scanCol < 9; scanCol++) {
                                if (Board.cells[scanRow][scanCol].hasSlot == false && Board.cells[scanRow][scanCol].type == slot.index && ((scanRow != row || scanCol != col) && Board.cells[scanRow][scanCol].groupSize > moved)) {
                                    slot.rowIndex = scanRow;
                                    slot.colIndex = scanCol;
                                    slot.scale = Board.columnX(scanCol);
                                    slot.offset = Board.rowToY(scanRow);
                                    slot.mode = Board.cells[scanRow][scanCol].groupSize;
                                    moved = slot.mode;
                                }
                            }
                        }
                    }
                    // A flyer is queued only when the slot points somewhere else, or was just
                    // moved, and is assigned; idleTicks serves as the flyer index and goes up
                    // after each one.
                    if ((slot.rowIndex != row || slot.colIndex != col || moved > 0) && slot.rowIndex != -1 && slot.colIndex != -1) {
                        BoardLogic.flyers[BoardLogic.idleTicks].type = Board.cells[row][col].type;
                        BoardLogic.flyers[BoardLogic.idleTicks].x0 = slot.scale;
                        BoardLogic.flyers[BoardLogic.idleTicks].y0 = slot.offset;
                        BoardLogic.flyers[BoardLogic.idleTicks].x1 = Board.columnX(col);
                        BoardLogic.flyers[BoardLogic.idleTicks].y1 = Board.rowToY(row);
                        float dx = BoardLogic.flyers[BoardLogic.idleTicks].x0 - BoardLogic.flyers[BoardLogic.idleTicks].x1;
                        float dy = BoardLogic.flyers[BoardLogic.idleTicks].y0 - BoardLogic.flyers[BoardLogic.idleTicks].y1;
                        // atan2 of the vector from the cut cell to the slot cell, e.g. slot (100,
                        // 300) and cell (100, 100) give dx 0, dy 200, angle about 1.5708.
                        float angle = (float) Math.atan2((double) dy, (double) dx);
                        float finalAngle = 0.0f;
                        // Angles from 0 to 3.15 set f to the x midpoint (100 in the example),
                        // angles below -1.57 to x1 + 50, the rest to x1 - 50; g is always 50 above
                        // y1.
                        if (angle >= 0.0f && angle <= 3.15f) {
                            finalAngle = angle < 1.57f ? -1.0f : angle == 1.57f ? 0.0f : 1.0f;
                            finalAngle = (BoardLogic.flyers[BoardLogic.idleTicks].x1 + BoardLogic.flyers[BoardLogic.idleTicks].x0) / 2.0f;
                        } else if (angle < -1.57f) {
                            finalAngle = BoardLogic.flyers[BoardLogic.idleTicks].x1 + 50.0f;
                        } else {
                            finalAngle = BoardLogic.flyers[BoardLogic.idleTicks].x1 - 50.0f;
                        }
                        BoardLogic.flyers[BoardLogic.idleTicks].f = finalAngle;
                        BoardLogic.flyers[BoardLogic.idleTicks].g = BoardLogic.flyers[BoardLogic.idleTicks].y1 - 50.0f;
                        BoardLogic.flyers[BoardLogic.idleTicks].active = true;
                        BoardLogic.idleTicks++;
                        Board.cells[row][col].type = -1;
                        // The cut cell's group size is added to the slot cell before the cut cell
                        // is reset to 1.
                        Board.cells[slot.rowIndex][slot.colIndex].groupSize += Board.cells[row][col].groupSize;
                        Board.overlayCells[row][col].groupSize = 1;
                        Board.cells[row][col].groupSize = 1;
                    }
                    if (Board.cells[row][col].hasCoin) {
                        CoinBoard.collectCoin(row, col);
                        GameScreen.setRewardType(1, 1);
                    }
                    if (GameScreen.isSoundEnabled() && System.currentTimeMillis() >= Board.lastSoundTime) {
                        SoundPlayer.load(R.raw.knifecut_sud);
                        SoundPlayer.play(R.raw.knifecut_sud, true);
                        Board.lastSoundTime = System.currentTimeMillis() + 100L;
                    }
                    // A groupSize of 0 is raised to 1 on both the slot cell and the cut cell.
                    if (slot.rowIndex != -1 && slot.colIndex != -1 && Board.cells[slot.rowIndex][slot.colIndex].groupSize == 0) {
                        Board.cells[slot.rowIndex][slot.colIndex].groupSize = 1;
                    }
                    if (Board.cells[row][col].groupSize == 0) {
                        Board.cells[row][col].groupSize = 1;
                    }
                }
            }
            // Mode 9 returns true once every slot has been checked, whether or not any matched.
            BoardLogic.comboActive = true;
            return true;
        } else {
            if (mode == 3) {
                // Sets bossHandled when the cell type equals the first entry of any of the first
                // gemCount gems.
                int gemIdx = 0;
                while (true) {
                    if (gemIdx < GemLevelManager.gemCount) {
                        if (Board.cells[row][col].type == GemLevelManager.gems[gemIdx][0]) {
                            bossHandled = true;
                        } else {
                            gemIdx++;
                            continue;
                        }
                    }
                    break;
                }
            }
            // Slot-less cells spawn slice particles when outside mode 3 with type 0 to 7, or in
            // mode 3 when the type matched no gem.
            if (Board.cells[row][col].hasSlot == false) {
                if (mode != 3 && Board.cells[row][col].type >= 0 && Board.cells[row][col].type <= 7 || mode == 3 && bossHandled == false) {
                    FruitParticles.spawn(R.drawable.fruit_slice, Board.cells[row][col].type, Board.cells[row][col].drawX, Board.cells[row][col].drawY);
                }
            }
            if (Board.cells[row][col].pendingPower != -1) {
                LevelPowerManager.markFalling(row, col);
            }
            // A counted cut is type 0 to 7, or type 13 in mode 4; only slot-less cells raise
            // sliceCount, and type 13 stays while still being marked cleared.
            if (Board.cells[row][col].type >= 0 && Board.cells[row][col].type <= 7 || Board.gameMode == 4 && Board.cells[row][col].type == 13) {
                if (Board.cells[row][col].hasSlot == false) {
                    SplPowerManager.sliceCount++;
                }
                if (Board.gameMode == 3) {
                    LevelPowerManager.activateCell(row, col);
                }
                Board.cells[row][col].cleared = true;
                if (Board.cells[row][col].type >= 0 && Board.cells[row][col].type <= 7) {
                    Board.cells[row][col].type = -1;
                }
                Board.cells[row][col].pendingPower = -1;
                Board.cells[row][col].linkGroup = -1;
                if (GameScreen.isSoundEnabled() && System.currentTimeMillis() >= Board.lastSoundTime) {
                    SoundPlayer.load(R.raw.knifecut_sud);
                    SoundPlayer.play(R.raw.knifecut_sud, true);
                    Board.lastSoundTime = System.currentTimeMillis() + 100L;
                }
            }
            // Outside mode 3 activateCell runs for every cell reaching this point; in mode 3 it
            // ran above only for counted cuts.
            if (Board.gameMode != 3) {
                LevelPowerManager.activateCell(row, col);
            }
            return true;
        }
    }
}
