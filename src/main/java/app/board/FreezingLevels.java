/*
 * Runs the freezing mode on the shared 9x9 Board.cells grid: it loads the mode's 21 level
 * definitions, drops ice onto cells, grows and spreads that ice, draws it, and decides when a
 * level ends. updateFreezing spawns a drop and animates its fall; on landing the cell is fully
 * frozen and one neighbour starts to freeze. updateIce then grows each landed iced cell toward a
 * freezeLevel of 150 and spreads ice outward. drawWaterDrops draws cells whose drop is still
 * falling and drawIceCubes draws landed ones. updateState checks for the end of the level and
 * refreshes canMove, and resetBoard must run before each level so every cell starts landed and
 * ice-free.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;
import game.board.LevelPowerManager;
import game.board.Slot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FreezingLevels {
    /**
     * Holds one entry per level of this mode; init allocates 21 and loadLevels fills them in file
     * order, so encodeLevel's mode 1 reads index 0.
     */
    public static LevelData[] levels;
    /**
     * Picks the growth speed in updateIce: true gives fixed steps per call, false a slow
     * time-based creep. resetBoard sets it true, and it is recomputed only once updateMoveState
     * sees at least 30% of the board frozen.
     */
    public static boolean canMove;
    /**
     * Result of the last flood fill in hasValidMove, kept so the loop can break out and the
     * threshold can be tested afterwards.
     */
    private static int countMatch;
    /**
     * Running total that floodMatch and floodClear add to while recursing; callers must zero it
     * before each fill, or counts from earlier groups leak in.
     */
    private static int matchCount;
    /**
     * Set once a drop has been spawned, which blocks further spawns in updateFreezing; in this
     * file only resetBoard clears it.
     */
    public static boolean spawned;
    public static boolean freezePending; // true while dripping is in progress

    /**
     * Shared loader used by resetBoard to apply the selected level's points.
     */
    private static final LevelSetup loader = new LevelSetup();

    /**
     * Reports whether any group can still be played, in two passes. First it looks for 2 or more
     * connected same-type cells whose freezeLevel is exactly 0; if none exist, it looks for 3 or
     * more same-type cells that are not fully frozen (iceStage below 3). Both passes count
     * connections in all eight directions.
     */
    private static boolean hasValidMove() {
        // Every pass starts by clearing visited so cells marked by an earlier search are not
        // skipped.
        countMatch = 0;
        for(int outer = 0; outer < 9; outer++)
            for(int a = 0; a < 9; a++)
                Board.cells[outer][a].visited = false;
        outer:
        for(int x=0; x<9; x++)
            for (int y=0; y<9; y++) {
                // Empty cells (type below 0), inactive cells, cells already counted in a group,
                // and cells with any ice growth are not used as starting points.
                if(Board.cells[x][y].type < 0 || !Board.cells[x][y].active || Board.cells[x][y].visited || Board.cells[x][y].freezeLevel != 0)
                    continue;
                matchCount = 0;
                // The fill also counts the start cell, because its own position passes the
                // same-type test. So two horizontally adjacent free cells of one type give 2,
                // which ends the first pass.
                countMatch = floodClear(x, y);
                if(countMatch >= 2)
                    break outer;
            }
        if(countMatch >= 2)
            return true;
        // The second pass needs its own reset because the first pass left visited marks on every
        // group it checked.
        countMatch = 0;
        for(int outer = 0; outer < 9; outer++)
            for(int a = 0; a < 9; a++)
                Board.cells[outer][a].visited = false;
        outer:
        for(int x=0; x<9; x++)
            for (int y=0; y<9; y++) {
                // Partly grown ice (iceStage 1 or 2) still counts here, so a group can include
                // cells that the first pass rejected.
                if(Board.cells[x][y].type < 0 || !Board.cells[x][y].active || Board.cells[x][y].visited || Board.cells[x][y].iceStage >= 3)
                    continue;
                matchCount = 0;
                countMatch = floodMatch(x, y);
                if(countMatch >= 3)
                    break outer;
            }
        // Groups smaller than three in this pass do not count as a move.
        return countMatch >= 3;
    }

    /**
     * Once at least 30% of the board is frozen, re-checks whether a move is still possible.
     */
    private static void updateMoveState() {
        int num = 0;
        for(int outer = 0; outer < 9; outer++)
            for(int a = 0; a < 9; a++) {
                if(Board.cells[outer][a].active && Board.cells[outer][a].iceStage >= 3)
                    num++;
            }
        // With 81 active cells the threshold is 24.3, so 25 frozen cells trigger the check; below
        // it, canMove keeps its previous value.
        if(num >= Board.cellCount * 0.3f) canMove = hasValidMove();
    }

    /**
     * Removes ice from the four orthogonal neighbours of (x, y), but only where the ice was marked
     * and has not grown yet (freezeLevel 0). Neighbours that have started to freeze keep their ice
     * and stage.
     */
    public static void thawNeighbors(int x, int y) {
        if(Board.inBounds(x-1, y)) {
            if(Board.cells[x-1][y].iced && Board.cells[x-1][y].freezeLevel == 0) {
                Board.cells[x-1][y].iced = false;
                Board.cells[x-1][y].iceStage = 0;
            }
        }
        if(Board.inBounds(x, y-1)) {
            if(Board.cells[x][y-1].iced && Board.cells[x][y-1].freezeLevel == 0) {
                Board.cells[x][y-1].iced = false;
                Board.cells[x][y-1].iceStage = 0;
            }
        }
        if(Board.inBounds(x, y+1)) {
            if(Board.cells[x][y+1].iced && Board.cells[x][y+1].freezeLevel == 0) {
                Board.cells[x][y+1].iced = false;
                Board.cells[x][y+1].iceStage = 0;
            }
        }
        if(Board.inBounds(x+1, y)) {
            if(Board.cells[x+1][y].iced && Board.cells[x+1][y].freezeLevel == 0) {
                Board.cells[x+1][y].iced = false;
                Board.cells[x+1][y].iceStage = 0;
            }
        }
    }

    /**
     * Clears ice row by row, starting at the first row index 0. Every active iced cell in a
     * visited row is passed to Board.clearIce. A row adds 1 to iceCount only if it holds at least
     * one cell with grown ice, and the loop stops right after the row where iceCount reaches num.
     * With num 2, rows are cleared until two rows containing grown ice have been counted.
     */
    public static void breakIce(int num) {
        int iceCount = 0;
        for (int y = 0; y < 9; y++) {
            boolean flag = true;
            for (int x = 0; x < 9; x++) {
                if (Board.cells[y][x].active && Board.cells[y][x].iced) {
                    // The flag limits counting to one per row, so three grown cells in one row
                    // still add only 1.
                    if (Board.cells[y][x].freezeLevel > 0 && flag) {
                        iceCount++;
                        flag = false;
                    }
                    // Ice that has not grown yet is also cleared from each visited row, though it
                    // does not count.
                    Board.clearIce(y, x);
                }
            }
            if(iceCount == num)
                break;
        }
        if(iceCount > 0) {
            // Stopping first means a break that is already playing restarts instead of overlapping
            // itself.
            SoundPlayer.stop(R.raw.ice_break_sud);
            SoundPlayer.play(R.raw.ice_break_sud, true);
        }
    }

    /**
     * Only landed cells (drawY has reached targetY) are drawn as ice; cells still falling are
     * drawn by drawWaterDrops, so a cell is never drawn by both.
     */
    public static void drawIceCubes() {
        for(int y=0; y<9; y++)
            for(int x=0; x<9; x++) {
                if(Board.cells[y][x].iced && Board.cells[y][x].drawY >= Board.cells[y][x].targetY)
                    drawCell(y, x);
            }
    }

    /**
     * Chooses the part of the ice texture from iceStage: the horizontal range 0.5–0.75 for full
     * ice, 0.25–0.5 for stage 2, and 0–0.25 for ice that is still growing.
     */
    public static void drawCell(int y, int x) {
        if(!Board.cells[y][x].iced)
            return;
        // Full ice fills the whole cell.
        if(Board.cells[y][x].iceStage == 3) {
            SpriteRenderer.drawFrameRotated(-1770283475,
                    "icecube_hd.png",
                    false,
                    Board.cells[y][x].drawX,
                    Board.cells[y][x].drawY,
                    Board.cellWidth,
                    Board.cellHeight,
                    0.5f, 0, 0.75f, 1, 0.5f, 0.5f);
        } else if(Board.cells[y][x].iceStage == 2) {
            // Stage 2 also fills the whole cell, but with the middle texture band.
            SpriteRenderer.drawFrameRotated(-1770283475,
                    "icecube_hd.png",
                    false,
                    Board.cells[y][x].drawX,
                    Board.cells[y][x].drawY,
                    Board.cellWidth,
                    Board.cellHeight,
                    0.25f, 0, 0.5f, 1, 0.5f, 0.5f);
        } else {
            // Partially grown ice, stretched from the side it grows from
            switch(Board.cells[y][x].growDirection) {
                // Growing ice is freezeLevel percent of the cell long. Direction 1 starts half a
                // cell left of drawX and extends right, so with cellWidth 80 and freezeLevel 50 it
                // is 40 wide.
                case 1:
                    SpriteRenderer.drawFrameRotated(-1770283475,
                            "icecube_hd.png",
                            false,
                            Board.cells[y][x].drawX-Board.cellWidth/2f,
                            Board.cells[y][x].drawY,
                            Board.cells[y][x].freezeLevel*(Board.cellWidth/100f),
                            Board.cellHeight,
                            0, 0, 0.25f, 1, 0, 0.5f);
                    break;
                // Direction 2 keeps the right edge at drawX plus half a cell and moves the left
                // edge, so the ice grows leftward.
                case 2:
                    SpriteRenderer.drawFrameRotated(-1770283475,
                            "icecube_hd.png",
                            false,
                            Board.cells[y][x].drawX+Board.cellWidth/2f-Board.cells[y][x].freezeLevel*(Board.cellWidth/100f),
                            Board.cells[y][x].drawY,
                            Board.cells[y][x].freezeLevel*(Board.cellWidth/100f),
                            Board.cellHeight,
                            0, 0, 0.25f, 1, 0, 0.5f);
                    break;
                // Directions 3 and 4 scale the height instead: 3 starts half a cell above drawY,
                // while 4 keeps the bottom edge fixed and grows upward.
                case 3:
                    SpriteRenderer.drawFrameRotated(-1770283475,
                            "icecube_hd.png",
                            false,
                            Board.cells[y][x].drawX,
                            Board.cells[y][x].drawY-Board.cellHeight/2f,
                            Board.cellWidth,
                            Board.cells[y][x].freezeLevel*(Board.cellHeight/100f),
                            0, 0, 0.25f, 1, 0.5f, 0f);
                    break;
                case 4:
                    SpriteRenderer.drawFrameRotated(-1770283475,
                            "icecube_hd.png",
                            false,
                            Board.cells[y][x].drawX,
                            Board.cells[y][x].drawY+Board.cellHeight/2f-Board.cells[y][x].freezeLevel*(Board.cellHeight/100f),
                            Board.cellWidth,
                            Board.cells[y][x].freezeLevel*(Board.cellHeight/100f),
                            0, 0, 0.25f, 1, 0.5f, 0f);
                    break;
            }
        }
    }

    /**
     * Draws a fixed 32-by-32 drop on each active iced cell that has not yet reached its targetY.
     */
    public static void drawWaterDrops() {
        for(int y=0; y<9; y++)
            for(int x=0; x<9; x++) {
                if(Board.cells[y][x].iced && Board.cells[y][x].active && Board.cells[y][x].drawY < Board.cells[y][x].targetY)
                SpriteRenderer.drawFrameRotated(-1770283475,
                        "waterdrop.png",
                        false,
                        Board.cells[y][x].drawX,
                        Board.cells[y][x].drawY,
                        32, 32, 0.5f, 0.5f);
            }
    }

    /**
     * Shows the target panel using fields of the level's points array at the same positions
     * resetBoard reads: 23 target score, 24 moves, 16 power type, 13 slot flag, 14 slot mode.
     */
    public static void showLevelInfo(LevelStats gameSetup, String[] temp) {
        if(GameScreen.levelPanel.isLooping()) {
            Math.sin(Math.toRadians(GameScreen.animator.tweenByTypeRealtime(700.0f, 1.0f, 0.0f, 180.0f, 1.0f, 30)));
        }
        GameScreen.drawTargetPanel(7, Integer.parseInt(temp[23]), Integer.parseInt(temp[24]), Integer.parseInt(temp[16]),
                Integer.parseInt(temp[13]), Integer.parseInt(temp[14]), null);
    }

    /**
     * Runs each update to set Board.levelMode from score, moves and board state, then refreshes
     * canMove.
     */
    public void updateState() {
        // True when no active cell is left with freezeLevel below 150 and iceStage below 3.
        boolean boardFrozen = noActiveIce();
        // levelMode is set to 1 or 0 only while hintCount is positive; once a loss sets hintCount
        // to 0, this block stops resetting the mode.
        if(Board.hintCount > 0) {
            if(IGT_GameActivity.progress.getInt("scr", 0, false) >= Board.targetScore && Board.isIdle() && !freezePending) {
                Board.levelMode = 1;
            } else
                Board.levelMode = 0;
        }

        // Loss (result 2, playing 0) happens when moves run out, nothing is left to freeze, or
        // Board.hasGroupOfSize(2) fails, while the score is still short and the board is settled with no
        // drop in flight. The score test keeps this from overlapping the win above.
        if((Board.movesLeft <= 0 || boardFrozen || !Board.hasGroupOfSize(2)) &&
                IGT_GameActivity.progress.getInt("scr", 0, false) < Board.targetScore && Board.isIdle() && !freezePending) {
            Board.hintCount = 0;
            Board.levelMode = 2;
        }
        // Runs last so the canMove used by the next updateIce call reflects the current board.
        updateMoveState();
    }

    /**
     * Spawns at most one drop while spawned is false and moves the falling drops each frame. It
     * does nothing while a power animation is running.
     */
    public static void updateFreezing() {
        if(LevelPowerManager.animating)
            return;
        // Counts active cells that are fully frozen, to limit how much ice may be on the board
        // before another drop appears.
        int num = 0;
        for(int outer = 0; outer < 9; outer++)
            for(int a = 0; a < 9; a++) {
                if(Board.cells[outer][a].active && Board.cells[outer][a].iced && Board.cells[outer][a].iceStage == 3)
                    num++;
            }
        // A spawn needs the number of moves used to be a multiple of 4 (0, 4, 8…). There must also
        // be fewer than 4 frozen cells, and no more than 10% of cellCount; with 81 cells the 8.1
        // limit is looser, so the limit of 4 decides.
        if(!spawned && ((Board.totalMoves-Board.movesLeft) % 4) == 0 && (num < 4 && num <= Board.cellCount*0.1f)) {
            // At the very start, with no moves used, no drop is added if frozen cells already
            // exist.
            if(Board.totalMoves == Board.movesLeft && num > 0)
                return;
            // Up to 100 random tries to find a free, active, unblocked cell without a special
            // type; if all fail, nothing spawns on this call.
            for(int a=0; a<100; a++) {
                int x = Board.nextRandom()%9;
                int y = Board.nextRandom() % 9;
                // GameMode forces the centre cell and direction 1, so that placement is fixed.
                if(GameMode.enabled) {
                    x = 4;
                    y = 4;
                }
                if(!Board.cells[x][y].iced && Board.cells[x][y].active && !Board.cells[x][y].blocked && Board.cells[x][y].specialType == -1) {
                    Board.cells[x][y].iced = true;
                    // Starting above the board makes the cell count as falling until drawY reaches
                    // targetY.
                    Board.cells[x][y].drawY = -50;
                    Board.cells[x][y].iceStage = 1;
                    // nextRandom % 4 gives 0–3, so the direction is 1–4, matching drawCell's
                    // cases.
                    Board.cells[x][y].growDirection = 1 + Board.nextRandom() % 4;
                    if(GameMode.enabled) {
                        Board.cells[x][y].growDirection = 1;
                    }
                    // freezePending makes the fall animation below run, and makes updateState wait
                    // until the drop has landed.
                    spawned = true;
                    freezePending = true;
                    break;
                }
            }
        }

        // Moves every falling iced cell and clears freezePending once none is still falling.
        if(freezePending) {
            boolean flag = true;
            for(int outer = 0; outer < 9; outer++)
                for(int a = 0; a < 9; a++) {
                    // dt is the time between the current and previous frame.
                    float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
                    if(Board.cells[outer][a].iced && Board.cells[outer][a].drawY < Board.cells[outer][a].targetY) {
                        // The fall speeds up over time: with dt 16 and fallSpeed 1, speed becomes
                        // 2.6 and drawY moves by 16 × 2.6 × 0.005 = 0.208 this frame.
                        Board.cells[outer][a].fallSpeed += dt*0.1f;
                        Board.cells[outer][a].drawY += (dt*Board.cells[outer][a].fallSpeed)*0.005f;
                        // Snapping to targetY stops overshoot, and setting freezeLevel to 150
                        // makes updateIce treat the cell as fully frozen.
                        if(Board.cells[outer][a].drawY >= Board.cells[outer][a].targetY) {
                            Board.cells[outer][a].drawY = Board.cells[outer][a].targetY;
                            Board.cells[outer][a].iceStage = 3;
                            // Once landed, the drop spreads to at most one neighbour, trying
                            // right, left, next row and previous row in that order. Unlike
                            // updateIce, it marks that neighbour iced here.
                            Board.cells[outer][a].freezeLevel = 150;
                            boolean hasSpread = false;
                            // In GameMode the first three directions are skipped, so ice can
                            // spread only to the previous row.
                            if(!GameMode.enabled && a+1 < 9 && !Board.cells[outer][a+1].iced && Board.cells[outer][a+1].active && !Board.cells[outer][a+1].blocked) {
                                Board.cells[outer][a+1].iced = true;
                                Board.cells[outer][a+1].iceStage = 1;
                                Board.cells[outer][a+1].growDirection = 1;
                                hasSpread = true;
                            }
                            if(!GameMode.enabled && a-1 >= 0 && !hasSpread && !Board.cells[outer][a-1].iced && Board.cells[outer][a-1].active && !Board.cells[outer][a-1].blocked) {
                                Board.cells[outer][a-1].iced = true;
                                Board.cells[outer][a-1].iceStage = 1;
                                Board.cells[outer][a-1].growDirection = 2;
                                hasSpread = true;
                            }
                            if(!GameMode.enabled && outer+1 < 9 && !hasSpread && !Board.cells[outer+1][a].iced && Board.cells[outer+1][a].active && !Board.cells[outer+1][a].blocked) {
                                Board.cells[outer+1][a].iced = true;
                                Board.cells[outer+1][a].iceStage = 1;
                                Board.cells[outer+1][a].growDirection = 3;
                                hasSpread = true;
                            }
                            // This check has no GameMode guard, so it is the one direction
                            // GameMode can still use.
                            if(outer-1 >= 0 && !hasSpread && !Board.cells[outer-1][a].iced && Board.cells[outer-1][a].active && !Board.cells[outer-1][a].blocked) {
                                Board.cells[outer-1][a].iced = true;
                                Board.cells[outer-1][a].iceStage = 1;
                                Board.cells[outer-1][a].growDirection = 4;
                            }
                        }
                        // Any cell still falling at the start of this frame keeps freezePending
                        // set for at least one more frame.
                        flag = false;
                    }
                }
            // Reached only when no iced cell was below its target this frame.
            if(flag) {
                freezePending = false;
            }
        }
    }

    /**
     * Recursive flood fill that counts cells matching the type at (x2, y2) across all eight
     * neighbours. A cell is counted only if it is active, not yet visited, and not fully frozen
     * (iceStage below 3), and it is marked visited as soon as it is counted. The result is added
     * to the static matchCount, so callers zero it first. Because of the visited marks, each cell
     * is counted at most once, which also limits how deep the recursion can go. Three same-type
     * cells in a diagonal line give 3.
     */
    private static int floodMatch(int x2, int y2) {
        // Checks the row before x2, then x2's own row including itself, then the row after, in
        // each case over columns y2-1 to y2+1 within bounds.
        if(x2-1 >= 0 && x2-1 < 9)
            for(int ii=x2-1, i = -1; i<=1; i++)
                if(y2 + i >= 0 && y2 + i < 9)
                    if (Board.cells[ii][y2+i].type == Board.cells[x2][y2].type && Board.cells[ii][y2+i].active && !Board.cells[ii][y2+i].visited && Board.cells[ii][y2+i].iceStage < 3) {
                        // Marking before recursing stops neighbours from counting this cell again.
                        Board.cells[ii][y2+i].visited = true;
                        matchCount++;
                        floodMatch(ii, y2+i);
                    }
        if(x2 >= 0 && x2 < 9)
            for(int ii=x2, i = -1; i<=1; i++)
                if(ii >= 0 && ii < 9)
                    if (y2+i >= 0 && y2+i < 9)
                        if (Board.cells[ii][y2+i].type == Board.cells[x2][y2].type && Board.cells[ii][y2+i].active && !Board.cells[ii][y2+i].visited && Board.cells[ii][y2+i].iceStage < 3) {
                            Board.cells[ii][y2+i].visited = true;
                            matchCount++;
                            floodMatch(ii, y2+i);
                        }
        if(x2+1 >= 0 && x2+1 < 9)
            for(int ii=x2+1, i = -1; i<=1; i++)
                if(y2 + i >= 0 && y2 + i < 9)
                    if (Board.cells[ii][y2+i].type == Board.cells[x2][y2].type && Board.cells[ii][y2+i].active && !Board.cells[ii][y2+i].visited && Board.cells[ii][y2+i].iceStage < 3) {
                        Board.cells[ii][y2+i].visited = true;
                        matchCount++;
                        floodMatch(ii, y2+i);
                    }
        // Each nested call returns the running total; only the outermost return is used.
        return matchCount;
    }

    /**
     * Same eight-direction fill as floodMatch, but a cell counts only when its freezeLevel is
     * exactly 0, so any ice growth at all removes it from the group.
     */
    private static int floodClear(int x2, int y2) {
        if(x2-1 >= 0 && x2-1 < 9)
            for(int ii=x2-1, i = -1; i<=1; i++)
                if(y2 + i >= 0 && y2 + i < 9)
                if (Board.cells[ii][y2+i].type == Board.cells[x2][y2].type && Board.cells[ii][y2+i].active && !Board.cells[ii][y2+i].visited && Board.cells[ii][y2+i].freezeLevel == 0) {
                    Board.cells[ii][y2+i].visited = true;
                    matchCount++;
                    floodClear(ii, y2+i);
                }
        if(x2 >= 0 && x2 < 9)
            for(int ii=x2, i = -1; i<=1; i++)
                if(ii >= 0 && ii < 9)
                    if (y2+i >= 0 && y2+i < 9)
                        if (Board.cells[ii][y2+i].type == Board.cells[x2][y2].type && Board.cells[ii][y2+i].active && !Board.cells[ii][y2+i].visited && Board.cells[ii][y2+i].freezeLevel == 0) {
                            Board.cells[ii][y2+i].visited = true;
                            matchCount++;
                            floodClear(ii, y2+i);
                        }
        if(x2+1 >= 0 && x2+1 < 9)
            for(int ii=x2+1, i = -1; i<=1; i++)
                if(y2 + i >= 0 && y2 + i < 9)
                if (Board.cells[ii][y2+i].type == Board.cells[x2][y2].type && Board.cells[ii][y2+i].active && !Board.cells[ii][y2+i].visited && Board.cells[ii][y2+i].freezeLevel == 0) {
                    Board.cells[ii][y2+i].visited = true;
                    matchCount++;
                    floodClear(ii, y2+i);
                }
        return matchCount;
    }

    /**
     * Returns the fraction of active, non-empty cells that are fully frozen; 10 frozen out of 40
     * gives 0.25, and a board with no such cells gives 0.
     */
    public static float frozenRatio() {
        int total = 0;
        int frozen = 0;
        for(int outer = 0; outer < 9; outer++)
            for(int a = 0; a < 9; a++) {
                if(Board.cells[outer][a].active && Board.cells[outer][a].type >= 0) {
                    total++;
                    if(Board.cells[outer][a].iceStage >= 3)
                        frozen++;
                }
            }
        return total == 0 ? 0 : (float) frozen / total;
    }

    /**
     * Returns true when an orthogonal neighbour is active, iced and still growing (freezeLevel
     * below 150). This keeps a frozen cell from starting a new neighbour while one next to it is
     * still freezing.
     */
    private static boolean isSurrounded(int outer, int a) {
        if(a+1 < 9 && Board.cells[outer][a+1].freezeLevel < 150 && Board.cells[outer][a+1].iced && Board.cells[outer][a+1].active)
        {
            return true;
        }
        else if(a-1 >= 0 && Board.cells[outer][a-1].freezeLevel < 150 && Board.cells[outer][a-1].iced && Board.cells[outer][a-1].active)
        {
            return true;
        }
        else if(outer+1 < 9 && Board.cells[outer+1][a].freezeLevel < 150 && Board.cells[outer+1][a].iced && Board.cells[outer+1][a].active)
        {
            return true;
        }
        else if(outer-1 >= 0 && Board.cells[outer-1][a].freezeLevel < 150 && Board.cells[outer-1][a].iced && Board.cells[outer-1][a].active)
        {
            return true;
        }
        // Otherwise it returns true only if all four neighbours exist and are inactive. Edge cells
        // have fewer than four in-bounds neighbours, so they never reach this count.
        int numWalls = 0;
        if(a+1 < 9 && !Board.cells[outer][a+1].active)
            numWalls++;
        if(a-1 >= 0 && !Board.cells[outer][a-1].active)
            numWalls++;
        if(outer+1 < 9 && !Board.cells[outer+1][a].active)
            numWalls++;
        if(outer-1 >= 0 && !Board.cells[outer-1][a].active)
            numWalls++;
        if(numWalls == 4)
            return true;
        return false;
    }

    /**
     * Scans for any active cell that still has growing room; the first one found returns false.
     */
    private static boolean noActiveIce() {
        for(int outer = 0; outer < 9; outer++)
            for(int a = 0; a < 9; a++)
                if(Board.cells[outer][a].active && Board.cells[outer][a].freezeLevel < 150 && Board.cells[outer][a].iceStage < 3)
                    return false;
        return true;
    }

    /**
     * Advances ice growth on every landed iced cell and spreads ice from cells that reach or sit
     * at full freeze. It then marks newly started neighbours as iced and plays the freezing sound
     * if anything was processed.
     */
    public static void updateIce() {
        boolean needSave = false;
        // Used only for the slow growth while canMove is false.
        float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        for(int outer = 0; outer < 9; outer++)
            for(int a = 0; a < 9; a++) {
                // Cells still falling are skipped; updateFreezing handles them.
                if(Board.cells[outer][a].drawY >= Board.cells[outer][a].targetY && Board.cells[outer][a].iced) {
                    if (Board.cells[outer][a].freezeLevel < 150) {
                        // With no move left, growth is 0.06 × dt per call, about 0.96 at dt 16, so
                        // ice creeps upward.
                        if (!canMove)
                            Board.cells[outer][a].freezeLevel += (0.002f * dt * 30f);
                        else if (Board.cells[outer][a].freezeLevel < 100) {
                            // With moves available, the steps are fixed per call: ceil keeps
                            // values whole, so 0 goes 17, 34, 51, 68, 85, then 102, which is
                            // clamped to 100. Six calls fill stage 1, then two more +25 steps
                            // reach 150.
                            Board.cells[outer][a].freezeLevel += 16.666666f;
                            Board.cells[outer][a].freezeLevel = (float) Math.ceil(Board.cells[outer][a].freezeLevel);
                            if (Board.cells[outer][a].freezeLevel >= 100)
                                Board.cells[outer][a].freezeLevel = 100;
                        }
                        else if (Board.cells[outer][a].freezeLevel >= 100)
                            Board.cells[outer][a].freezeLevel += 25;
                        // Passing 100 moves stage 1 ice to stage 2, which drawCell shows as a
                        // full-cell sprite.
                        if (Board.cells[outer][a].freezeLevel > 100 && Board.cells[outer][a].iceStage == 1)
                            Board.cells[outer][a].iceStage = 2;
                        // At 150 the cell is clamped and frozen. A special cell starts its release
                        // effect and sets cellsFalling.
                        if (Board.cells[outer][a].freezeLevel >= 150) {
                            Board.cells[outer][a].freezeLevel = 150;
                            Board.cells[outer][a].iceStage = 3;
                            if(Board.cells[outer][a].specialType > 0) {
                                LevelPowerManager.cellsFalling = true;
                                Board.cells[outer][a].releasing = true;
                                Board.cells[outer][a].releasedType = Board.cells[outer][a].specialType;
                                Board.cells[outer][a].releaseEffect.restart(false);
                                Board.cells[outer][a].effectScale = 1.0f;
                            }
                            // One neighbour is started, trying the previous column, next row, next
                            // column and previous row in that order. Only iceStage and direction
                            // are set here; the loop below sets iced.
                            boolean hasSpread = false;
                            if (a - 1 >= 0 && !Board.cells[outer][a - 1].iced && Board.cells[outer][a - 1].active && !Board.cells[outer][a - 1].blocked) {
                                Board.cells[outer][a - 1].iceStage = 1;
                                Board.cells[outer][a - 1].growDirection = 2;
                                hasSpread = true;
                            }
                            if (outer + 1 < 9 && !hasSpread && !Board.cells[outer + 1][a].iced && Board.cells[outer + 1][a].active && !Board.cells[outer + 1][a].blocked) {
                                Board.cells[outer + 1][a].iceStage = 1;
                                Board.cells[outer + 1][a].growDirection = 3;
                                hasSpread = true;
                            }
                            if (a + 1 < 9 && !hasSpread && !Board.cells[outer][a + 1].iced && Board.cells[outer][a + 1].active && !Board.cells[outer][a + 1].blocked) {
                                Board.cells[outer][a + 1].iceStage = 1;
                                Board.cells[outer][a + 1].growDirection = 1;
                                hasSpread = true;
                            }
                            if (outer - 1 >= 0 && !hasSpread && !Board.cells[outer - 1][a].iced && Board.cells[outer - 1][a].active && !Board.cells[outer - 1][a].blocked) {
                                Board.cells[outer - 1][a].iceStage = 1;
                                Board.cells[outer - 1][a].growDirection = 4;
                            }
                        }
                    } else if (Board.cells[outer][a].freezeLevel == 150) {
                        // Cells already at full freeze keep spreading on each call, but only when
                        // isSurrounded finds no growing neighbour and no fully enclosed position.
                        Board.cells[outer][a].iceStage = 3;
                        boolean flag3 = isSurrounded(outer, a);
                        // Try random directions until one neighbour starts to freeze
                        for (int i = 0; i < 100 && !flag3; i++) {
                            // Each random pick tests one direction; a blocked, iced, inactive or
                            // out-of-range choice just uses up one of the 100 tries.
                            switch (Board.nextRandom()%4) {
                                case 0:
                                    if(outer + 1 < 9 && !flag3 && !Board.cells[outer + 1][a].iced && Board.cells[outer + 1][a].active && !Board.cells[outer + 1][a].blocked) {
                                        Board.cells[outer + 1][a].iceStage = 1;
                                        Board.cells[outer + 1][a].growDirection = 3;
                                        flag3 = true;
                                    }
                                    break;
                                case 1:
                                    if(outer - 1 >= 0 && !flag3 && !Board.cells[outer - 1][a].iced && Board.cells[outer - 1][a].active && !Board.cells[outer - 1][a].blocked) {
                                        Board.cells[outer - 1][a].iceStage = 1;
                                        Board.cells[outer - 1][a].growDirection = 4;
                                        flag3 = true;
                                    }
                                    break;
                                case 2:
                                    if(a + 1 < 9 && !flag3 && !Board.cells[outer][a + 1].iced && Board.cells[outer][a + 1].active && !Board.cells[outer][a + 1].blocked) {
                                        Board.cells[outer][a + 1].iceStage = 1;
                                        Board.cells[outer][a + 1].growDirection = 1;
                                        flag3 = true;
                                    }
                                    break;
                                case 3:
                                    if(a-1 >= 0 && !flag3 && !Board.cells[outer][a-1].iced && Board.cells[outer][a-1].active && !Board.cells[outer][a-1].blocked) {
                                        Board.cells[outer][a-1].iceStage = 1;
                                        Board.cells[outer][a-1].growDirection = 2;
                                        flag3 = true;
                                    }
                                    break;
                            }
                        }
                    }
                    // Any landed iced cell sets this, so the sound plays on every call while ice
                    // is on the board.
                    needSave = true;
                }
            }
        // Turns neighbours chosen above into iced cells. A cell with iceStage 1 but not yet iced
        // becomes iced, and its freezeLevel then grows from its current value on later calls.
        for(int outer = 0; outer < 9; outer++)
            for(int a = 0; a < 9; a++) {
                if(Board.cells[outer][a].active && Board.cells[outer][a].iceStage == 1 && !Board.cells[outer][a].iced) {
                    Board.cells[outer][a].iced = true;
                    needSave = true;
                }
            }
        // Sound is played only when enabled in GameScreen.
        if(GameScreen.isSoundEnabled() && needSave) {
            SoundPlayer.play(R.raw.freezing_sud, true);
        }
    }

    /** Builds the level entry string from the default level points, capping the score and scaling the moves to it. */
    public String buildLevelString(int level, LevelStats gameSetup)
    {
        // Reads the stored default for mode 7; fields 13 and 14 set the slot. Field 24 holds the
        // moves, 23 the target score and 26 the score cap that loadLevels stores after them.
        String[] temp = GameProgress.getDefaultLevelPoints(7, level);
        gameSetup.slotEnabled = (Integer.parseInt(temp[13])>=1)?true:false;
        gameSetup.slotMode = Integer.parseInt(temp[14]);
        int p = Integer.parseInt(temp[24]);
        int tempA = Integer.parseInt(temp[23]);
        int tempScore = Integer.parseInt(temp[26]);
        Integer.parseInt(temp[22]);
        // The cap grows by 1000 per difficulty step. For example, at difficulty 1 with target
        // 5000, field 26 at 9000 and 20 moves, the cap is 7000 and the score becomes 7000. The
        // moves then become round(7000 / 5000 × 20) = 28.
        int maxScore = (LevelGenerator.difficulty+1)*1000+tempA;
        if (maxScore<tempScore)
            tempScore = maxScore;
        p = Math.round((float) tempScore / tempA * p); //The ratio transformation according to the score.

        gameSetup.moves=p;
        gameSetup.targetScore=tempScore;
        gameSetup.score=0;
        gameSetup.stars=0;
        gameSetup.tries=0;

        // Rebuilds the '~'-joined string from field 13 onward, so field 13 becomes its first
        // entry; fields 23 and 24 are replaced with the new score and moves.
        StringBuilder s = new StringBuilder();
        for (int i=13; i<temp.length; i++)
        {
            if (i<temp.length-1)
            {
                // These replacements are made only for fields before the last one; the last field
                // is appended unchanged and without a trailing '~'.
                if (i==24)
                {
                    s.append("").append(p).append("~");
                    continue;
                }
                if (i==23)
                {
                    s.append("").append(tempScore).append("~");
                    continue;
                }
                s.append("").append(temp[i]).append("~");
            }
            else
                s.append("").append(temp[i]);
        }

        return s.toString();
    }

    /**
     * Joins the 17 stored fields of level mode-1 with '~', starting with slotEnabled, so mode must
     * be 1–21. A non-zero slot also resets that saved progress entry to the level's moves and
     * target score, with score, stars and tries set to 0.
     */
    public String encodeLevel(int slot, int mode)
    {
        int num = mode-1;
        String lvl = levels[num].slotEnabled+"~"+
                levels[num].slotMode+"~"+
                levels[num].rows+"~"+
                levels[num].powerType+"~"+
                levels[num].params[0]+"~"+
                levels[num].params[1]+"~"+
                levels[num].params[2]+"~"+
                levels[num].params[3]+"~"+
                levels[num].params[4]+"~"+
                levels[num].params[5]+"~"+
                levels[num].targetScore+"~"+
                levels[num].moves+"~"+
                levels[num].bonusScore+"~"+
                levels[num].maxScore+"~"+
                levels[num].levelNumber+"~"+
                levels[num].reserved+"~"+
                levels[num].spare;
        // loadLevels passes slot 0, so there it only builds the string.
        if(slot != 0)
        {
            LevelStats gameSetup = GameProgress.getEntry(slot);
            gameSetup.moves = levels[num].moves;
            gameSetup.targetScore = levels[num].targetScore;
            gameSetup.score = 0;
            gameSetup.stars = 0;
            gameSetup.tries = 0;
            GameProgress.putLevel(slot, gameSetup);
        }
        return lvl;
    }

    /**
     * Allocates all 21 entries before loading, because loadLevels writes into existing objects and
     * does not create them.
     */
    public void init(Context context) {
        levels = new LevelData[21];
        for(int a=0; a<levels.length; a++)
            levels[a] = new LevelData();
        loadLevels(context);
    }

    /**
     * Reads the level file from the app's assets into levels in order, ignoring lines that start
     * with '//' and blank lines. Then, on the first run only, it stores generated default points
     * for all 21 levels.
     */
    public void loadLevels(Context con)
    {
        int i = 0;
        AssetManager assetManager = con.getAssets();
        InputStream lvlFile = null;
        InputStreamReader streamReader = null;
        BufferedReader buffReader = null;
        try {
            lvlFile = assetManager.open("Game/Mode_LevelFiles/FreezingCandy.txt");
            streamReader = new InputStreamReader(lvlFile);
            buffReader = new BufferedReader(streamReader);
            String line = "";
            do {
                line = buffReader.readLine();
                if(line == null) break;
                // Each remaining line is one level; fields 0–13 are read as integers, and field 14
                // is read only when the slot flag equals 1.
                if(line.startsWith("//") || line.trim().length() == 0) continue;
                String tokens[] = line.split("~");
                levels[i].levelId = Integer.parseInt(tokens[0]);
                levels[i].rows = Integer.parseInt(tokens[1]);
                levels[i].powerType = Integer.parseInt(tokens[2]);
                levels[i].params[0] = Integer.parseInt(tokens[3]);
                levels[i].params[1] = Integer.parseInt(tokens[4]);
                levels[i].params[2] = Integer.parseInt(tokens[5]);
                levels[i].params[3] = Integer.parseInt(tokens[6]);
                levels[i].params[4] = Integer.parseInt(tokens[7]);
                levels[i].params[5] = Integer.parseInt(tokens[8]);
                levels[i].targetScore = Integer.parseInt(tokens[9]);
                levels[i].moves = Integer.parseInt(tokens[10]);
                levels[i].bonusScore = Integer.parseInt(tokens[11]);
                levels[i].maxScore = Integer.parseInt(tokens[12]);
                levels[i].slotEnabled = Integer.parseInt(tokens[13]);
                if(levels[i].slotEnabled == 1)
                    levels[i].slotMode = Integer.parseInt(tokens[14]);
                // The level number is copied from the file's id.
                levels[i].levelNumber = levels[i].levelId;
                // If there are more than 21 data lines, or a line has a bad field, an exception is
                // thrown. The catch below ends loading, and levels read before the bad line keep
                // their values.
                i++;
            }
            while (line != null);
            lvlFile.close();
            streamReader.close();
        }
        catch (Exception ex)
        {
            // Failures are printed to standard error and the method carries on to the defaults
            // step.
            ex.printStackTrace();
            System.err.println(ex.toString());
        }

        // The DefModes7 flag makes this run once; after it is saved, later edits to the file do
        // not reach the stored defaults.
        if(!IGT_GameActivity.progress.getBoolean("DefModes7", false, false))
        {
            for(int num1=0; num1<21; num1++) {
                // The 13-field prefix puts encodeLevel's first field, slotEnabled, at position 13.
                // That places rows at 15, powerType at 16, targetScore at 23, moves at 24 and
                // maxScore at 26, the positions read by resetBoard and buildLevelString.
                String points = "0~0~7~"+(1+num1)+"~false~false~false~0~0~false~-1~-1~0~";
                points += encodeLevel(0, 1 + num1);
                GameProgress.setPreGenPoints(7, 1 + num1, points, false);
                GameProgress.setDefaultLevelPoints(7, 1 + num1, points, false);
            }
            IGT_GameActivity.progress.setBoolean("DefModes7", true, true);
            GameProgress.commitPointsAlt();
        }
    }

    /**
     * Resets the freeze state and loads the selected level's points. It then sets up the board,
     * target, moves and slot, and puts every cell back to an unfrozen, landed state.
     */
    public void resetBoard() {
        canMove = true;
        spawned = false;
        freezePending = false;
        matchCount = 0;
        countMatch = 0;
        // The selected mode picks both the stored points and the level the loader applies.
        int mode = MapRenderer.getSelectedMode();
        String levelString[] = GameProgress.getPointsArray(mode, true);
        loader.loadLevel(mode, levelString);

        GameMode.reset();
        // Field 15 holds the rows value from encodeLevel, used as the layout index.
        Board.layoutIndex = Integer.parseInt(levelString[15]);
        Board.resetBoard();
        Board.targetValue = LevelTable.getTarget(Board.currentScale);
        Board.targetScore = Integer.parseInt(levelString[23]);
        LevelPowerManager.powerType = Integer.parseInt(levelString[16]);

        // Setting both counts to the same value makes the moves used (totalMoves - movesLeft)
        // start at 0, which updateFreezing's spawn check relies on.
        Board.movesLeft = Board.totalMoves = Integer.parseInt(levelString[24]);
        Board.startTargetScore = Board.targetScore;

        Slot.mode = -1; //Initialize the slot mode to -1.
        Slot.running = false; //Initialize the slot to stopped.
        // The slot runs only when field 13 equals exactly 1; otherwise it stays stopped with mode
        // -1.
        if(Integer.parseInt(levelString[13]) == 1)
        {
            Slot.running = true; //Start the slot running.
            Slot.mode = Integer.parseInt(levelString[14]); //Modes
            Slot.setLevel(Integer.parseInt(levelString[13]), Integer.parseInt(levelString[14]));
        }
        // Each cell is placed at its column and row position. drawY equals targetY, so no cell
        // counts as falling and drawIceCubes and updateIce treat all cells as landed.
        for(int a = 0; a < 9; a++)
            for (int b = 0; b < 9; b++) {
                Board.cells[a][b].visited = false;
                Board.cells[a][b].iced = false;
                Board.cells[a][b].iceStage = 0;
                Board.cells[a][b].freezeLevel = 0;
                Board.cells[a][b].drawX = Board.columnX(b);
                Board.cells[a][b].targetY = Board.rowToY(a);
                Board.cells[a][b].drawY = Board.cells[a][b].targetY;
                Board.cells[a][b].fallSpeed = 1.0f;
            }

        // GameMode uses mode index 0 when enabled and -1 otherwise.
        GameMode.modeIndex = -1;
        if(GameMode.enabled) {
            GameMode.modeIndex = 0;
            GameMode.setMode(0);
        }
    }

    public void release(Context c) {

    }
}
