/*
 * Runs a level mode in which pieces of types 8 to 12 are placed on the board, lifted from the
 * bottom rows, and flown into up to three goal slots whose counts must reach their goals. init
 * builds 21 level records, and loadLevels fills them from a "~"-separated asset file, storing each
 * one once as a default level string for mode 8. startLevel parses the selected string by field
 * index into board settings and the shared static slot tables. During play, fillSlot or autoPlace
 * put pieces into allowed columns, tryRelease lifts bottom-row pieces, updateSlots animates them
 * and counts them into slots, the draw methods show slot progress, and checkWin sets
 * Board.levelMode. startLevel copies whatever pickRandomValues last stored in randomSlots into the
 * slot types.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;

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
import com.ralrozo.swipedgeo.R;
import com.ralrozo.swipedgeo.SwipeGameState;
import game.board.LevelPowerManager;
import game.board.Slot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class BringMeDownLevels {
    private static boolean loaded;
    /**
     * Level number from field 3 of the level string. fillSlot and autoPlace use it to pick the
     * colDesg entry, so it must be 1 to 21.
     */
    private static int levelNumber;
    /**
     * slotCount is the number of goal slots in use, from field 23. totalSlots is the sum of the
     * goals of those slots whose type is 8 to 12, set in startLevel.
     */
    public static int  slotCount, totalSlots;
    /**
     * Set by checkWin once every used slot has collected its goal. Of the code shown, only
     * startLevel clears it.
     */
    public static boolean allPlaced;
    /**
     * Pieces still to be placed. It starts at totalSlots and drops by one with each placement.
     */
    public static int remainingPieces ;
    private static int liftCount;
    /**
     * Pieces currently placed. Placements add one, and tryRelease subtracts one for each lifted
     * piece. autoPlace stops adding at three.
     */
    private static int placedCount;
    /**
     * Set by every placement. The normal path of fillSlot refuses to place while it is true, and
     * only startLevel clears it here.
     */
    public static boolean placedThisTurn=false;
    private static boolean freshStart=true;
    private static boolean ready=true;
    /**
     * True while lifted pieces fly to a slot. It holds back the board refresh in tryRelease and
     * the loss check in checkWin until updateSlots finds no flights.
     */
    public static boolean needsRefresh=false;
    private static long elapsedTime=0;
    /**
     * Screen x of each slot icon. startLevel fills the first slotCount entries, and tryRelease
     * uses them as flight end points.
     */
    public static final int [] XOffsets =new int [8];
    /**
     * One drop tween per slot. It restarts when a piece lands in that slot, which makes drawTicks
     * bump the icon.
     */
    public static final Tween slotDropAnim[] =new Tween[3];
    /**
     * Marks columns that already got a piece. The placement methods skip a marked column, and
     * tryRelease clears the mark when that column's piece lifts.
     */
    public static final boolean [] columnUsed =new boolean[9];
    /**
     * Glow tweens that drawGlows hands out in scan order, one per glowing cell.
     */
    public static final Tween [] glowAnim=new Tween[5];
    private static final LevelSetup levelLoader = new LevelSetup();
    /**
     * Per slot: [0] piece type, [1] goal count, [2] pieces collected by updateSlots. The count
     * still needed is [1] minus [2].
     */
    private static final int [][] slots=new int[5][3];
    /**
     * Per slot: [0] pieces placed so far, [1] a copy of the goal. A slot takes no more placements
     * once [0] reaches slots[k][1].
     */
    private static final int [][] slotsTemps=new int[5][2];
    private static final int [] slotsTemps2=new int[5];
    private static final SwipeGameState[] colCA =new SwipeGameState[9];
    /**
     * Set by autoPlace for a chosen column that holds any cell of type 8 or more, and cleared in
     * startLevel.
     */
    private static final boolean [] columnsSeen=new boolean[9];
    private static final int [] columnCoord=new int[]{-55,-20,15,50,140,175,210,245,280};
    private static final long [] slotStartTimes=new long[5];
    /**
     * Frame time at which a piece was last sent toward each slot, stamped in tryRelease.
     */
    private static final long [] slotEndTimes=new long[5];
    /**
     * One dash-separated list of allowed column indices per level, read as colDesg[levelNumber-1].
     * Its 21 entries match the 21 levels built in init.
     */
    private static final String [] colDesg=new String[]{"2-3-4-5-6", "2-3-4-5-6", "1-2-3-4-5-6-7","2-3-4-5-6",
        "1-2-3-4-5-6-7", "0-1-2-3-5-6-7-8", "2-3-4-5-6", "0-2-3-5-6-8", "0-2-4-6-8",
        "0-1-2-3-4-5-6-7-8", "1-2-3-4-5-6-7", "1-2-3-4-5-6-7", "1-3-5-7", "0-1-2-3-4-5-6-7-8",
        "1-2-3-4-5-6-7", "1-3-5-7", "1-2-3-4-5-6-7", "1-3-5-7", "2-3-4-5-6", "2-3-4-5-6", "2-3-4-5-6"
    };
    /**
     * The three piece types chosen by pickRandomValues. startLevel copies them into slots[i][0],
     * and drawLevelNumbers draws them.
     */
    public static int[] randomSlots=new int[3];

    /**
     * The 21 level records built in init and filled by loadLevels. The index is the level number
     * minus one.
     */
    public static LevelData [] levels;

    /**
     * Writes the target point (v1, v2) into both Board.grid and Board.nextGrid. When the given
     * cell holds a piece of type 8 to 12, the target goes instead to an active cell in the same
     * column, chosen below.
     */
    public static void setCellTarget(int row, int col, int v1, int v2) {
        SwipeGameState[][] board = Board.grid;

        // On the bottom row this walks upward to the nearest active cell, stopping at row 0.
        if (row == 8 && board[row][col].type >= 8 && board[row][col].type <= 12) {
            while (row > 0 && !board[--row][col].active);
            Board.nextGrid[row][col].targetX = v1;
            board[row][col].targetX = v1;
            Board.nextGrid[row][col].targetY = v2;
            board[row][col].targetY = v2;
        }
        else if (row < 8 && board[row][col].type >= 8 && board[row][col].type <= 12) {
            // Searches outward one step at a time, trying below before above at each distance.
            // From row 3 it tries 4, 2, 5, 1 and so on, and the first active cell wins. If none is
            // active, row stays as given.
            for (int i = 1; i < 9; i++) {
                int newRow = row + i;
                if (newRow > 8 || !board[newRow][col].active) {
                    newRow = row - i;
                    if (newRow < 0 || !board[newRow][col].active) continue;
                }
                row = newRow;
                break;
            }
            Board.nextGrid[row][col].targetX = v1;
            board[row][col].targetX = v1;
            Board.nextGrid[row][col].targetY = v2;
            board[row][col].targetY = v2;
        }
        else {
            Board.nextGrid[row][col].targetX = v1;
            board[row][col].targetX = v1;
            Board.nextGrid[row][col].targetY = v2;
            board[row][col].targetY = v2;
        }
    }

    public static void drawLevelNumbers(LevelStats levelStats, String[] levelString) {
        //draw the target panel and the count on each bubble
        int finalTarget = Integer.parseInt(levelString[30]);
        // Reads the same field indices as startLevel: 30 is the move count, 23 the slot count, 13
        // and 14 the tutorial values, and 16 the power type.
        int bubbleCount = Integer.parseInt(levelString[23]);

        // Draw target panel
        GameScreen.drawTargetPanel(8, bubbleCount, finalTarget,
                Integer.parseInt(levelString[16]), Integer.parseInt(levelString[13]),
                Integer.parseInt(levelString[14]), null);

        int startX, offsetX;

        // Draw number badges on fruit bubbles
        for (int i = 0; i < bubbleCount; i++) {
            // Calculate x position based on bubble count
            if (bubbleCount == 1) {
                startX = 106;
                offsetX = 0;
            } else if (bubbleCount == 2) {
                startX = 86;
                offsetX = i * 40;
            } else if (bubbleCount == 3) {
                startX = 74;
                offsetX = i * 32;
            } else {
                startX = 0;
                offsetX = 0;
            }

            int xPos = startX + offsetX;
            int yPos = 111;

            // Get fruit bubble vertices for badge placement
            float[] coords = FruitRegistry.buildFruitVertices(randomSlots[i],
                    AlertLayouts.squareAlertTall.toX(xPos),
                    AlertLayouts.squareAlertTall.toY(yPos),
                    AlertLayouts.squareAlertTall.toWidth(TargetSequence.frameCount + 20),
                    AlertLayouts.squareAlertTall.toHeight(TargetSequence.frameCount + 20)
            );

            // Goal counts sit in fields 24 onward, so bubble i shows field 24 + i.
            int value = Integer.parseInt(levelString[i + 24]);

            // The number is drawn only when vertices came back. It is placed at coords[0] plus
            // coords[2] across and coords[1] down.
            if (coords != null) {
                FontStyles.alfaBlank.drawAndMeasure(5, value + "",
                        coords[0] + coords[2], coords[1], 32, 32,
                        GameScreen.sway + 0.29f, 1, 0xffffff00,
                        255, 0);
            }
        }
    }

    /**
     * Draws a glow and an animated piece over every cell of type 8 to 12 that is not being
     * removed, but only while the board is neither swapping nor paused. Each such cell also gets
     * glowing set to true, and nothing here clears it.
     */
    public static void drawGlows() {
        int count = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                SwipeGameState[][] board = Board.grid;
                if (board[i][j].type >= 8 &&
                        board[i][j].type <= 12 &&
                        !Board.swapping && !Board.paused && !
                        board[i][j].removing) {
                    //update glow animation
                    float x = Board.columnX(j);
                    float y = Board.rowToY(i);
                    board[i][j].glowing = true;
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.glow3, x, y,
                            70, 70, 0.5f, 0.5f);
                    // count gives each glowing cell the next of the five glowAnim tweens in
                    // row-major order.
                    glowAnim[count].updateAndDraw(board[i][j].type, x, y,
                            Board.cellWidth, Board.cellHeight, 0.0f, 0.0f, 1.0f,
                            1.0f, 6.0f, 8.0f, 0.04f);
                    count++;
                }
            }
        }
    }

    /**
     * Advances every flying piece on a column's bottom row by one frame. When its flight and end
     * pulse have both finished, the piece is counted into the slot of the same type.
     */
    public static void updateSlots() {
        boolean all1 = true;
        for (int col = 0; col < 9; col++) {
            int row = Board.bottomRows[col];
            SwipeGameState[][] board = Board.grid;
            if (board[row][col].flying && board[row][col].active) {
                all1 = false;

                // Quadratic bezier for flying animation
                float tX = (1 - board[row][col].flyProgress) * (1 - board[row][col].flyProgress)
                        * board[row][col].startX + (1 - board[row][col].flyProgress) * 2 * board[row][col].flyProgress * 100
                        + board[row][col].flyProgress * board[row][col].flyProgress * board[row][col].endX;
                // Both coordinates bend through the control value 100. y runs from startY to a
                // fixed 14, and x runs from startX to the endX set in tryRelease. At progress 0.5,
                // x is 0.25*startX + 50 + 0.25*endX.
                float tY = (1 - board[row][col].flyProgress) * (1 - board[row][col].flyProgress)
                        * board[row][col].startY + (1 - board[row][col].flyProgress) * 2 * board[row][col].flyProgress * 100
                        + board[row][col].flyProgress * board[row][col].flyProgress * 14;
                // The size bonus rises and falls with progress. It peaks at 30 at progress 0.5 and
                // returns to 0 at progress 1.
                float scale = (float) Math.sin(Math.toRadians(180 * board[row][col].flyProgress)) * 30;
                // Scale pulse animation at end
                if(board[row][col].flyProgress >= 0.9f){
                    // From progress 0.9 on, a pulse of up to 10 driven by pulseTween replaces the
                    // sine bump.
                    scale = 10 * (float)Math.sin(Math.toRadians(
                            board[row][col].pulseTween.tweenByTypeRealtime(500,1,0,
                                    180,1,15)));
                }
                FruitRegistry.buildFruitVertices(board[row][col].flyingType,
                        tX, tY, 16+scale, 16+scale);
                // Progress is read after drawing, so each frame draws the position from the
                // previous update.
                board[row][col].flyProgress = board[row][col].flyTween.tweenByTypeRealtime(1000,1,0,1,1,30);

                // Check if animation is complete and match to slot
                if(board[row][col].flyTween.isFinished() && board[row][col].pulseTween.isFinished()){
                    board[row][col].flying = false;
                    // The first slot whose type matches gets the piece, and its drop tween
                    // restarts. If no slot matches, the piece is not counted and flyingType stays
                    // set.
                    for(int k = 0; k < slotCount; k++){
                        if(slots[k][0] == board[row][col].flyingType){
                            slotDropAnim[k].resetState();
                            slots[k][2]++;
                            board[row][col].flyingType = -1;
                            break;
                        }
                    }
                }
            }
        }

        // all1 stays true only if no bottom cell is flying. In that case Board.refreshCells runs on
        // every call.
        if(all1){
            needsRefresh = false;

            // All animations complete - refresh board
            Board.refreshCells();
        }
    }

    /**
     * Draws each slot's piece icon at XOffsets, with the count still needed beside it, or a tick
     * once that count reaches 0 or below.
     */
    public static void drawTicks(int y) {
        for (int i = 0; i < slotCount; i++) {
            int cur=slots[i][1] - slots[i][2];
            // d follows a sine over the drop tween. It is 0 at rest and up to 1 mid-bump. With d =
            // 1 the icon grows from 18 to 23, and the highlight grows from 32 to 37.
            float d=(float)Math.sin(Math.toRadians(slotDropAnim[i].tweenByTypeRealtime(1000,1,0,
                    180,1,4)));
            float extra = 5 * d;
            float scaleSize = 18 + extra;
            float [] v=SpriteRenderer.scaleToPixels(scaleSize, scaleSize);

            //highlight while the drop animation runs
            if(!slotDropAnim[i].isFinished())
                SpriteRenderer.drawTexture(-646044808, true, new float[]{
                        XOffsets[i],y, 32+extra,
                        32+extra, 0.5f, 0.5f});
            FruitRegistry.buildFruitVertices(slots[i][0],
                    XOffsets[i], y, v[0], v[1]);

            // A slot that has collected its goal or more shows a tick instead of a number, so
            // negative remainders never show.
            if(cur<=0) {
                SpriteRenderer.drawFrameRotated(-1053373691, "tick.png", true, new float[]{
                        XOffsets[i], y, 25 + extra, 25 + extra,
                        0.2f, 0.2f});
                continue;
            }

            FontStyles.digitSymbols.drawAndMeasure(5, " " + cur,
                    XOffsets[i] + 8, y + 5, 200,
                    100, 0.33f + d * 0.1f, -2,
                    0xffffff00, 255, 0);
        }
    }

    /**
     * Works like drawTicks, but draws slot i at the caller's xOffsets[i], so that array needs at
     * least slotCount entries.
     */
    public static void drawTicksAt(float [] xOffsets,int y) {
        for (int i = 0; i < slotCount; i++) {
            int cur=slots[i][1] - slots[i][2];
            float d=(float)Math.sin(Math.toRadians(slotDropAnim[i].tweenByTypeRealtime(1000,1,0,
                    180,1,4)));
            float extra = 5 * d;
            float scaleSize = 18 + extra;
            float [] v=SpriteRenderer.scaleToPixels(scaleSize, scaleSize);
            //highlight while the drop animation runs
            if(!slotDropAnim[i].isFinished())
                SpriteRenderer.drawTexture(-646044808, true, new float[]{
                        xOffsets[i],y, 32+extra,
                        32+extra, 0.5f, 0.5f});

            FruitRegistry.buildFruitVertices(slots[i][0],
                    xOffsets[i], y, v[0], v[1]);

            if(cur<=0) {
                SpriteRenderer.drawFrameRotated(-1053373691, "tick.png", true, new float[]{
                        xOffsets[i], y, 25 + extra, 25 + extra,
                        0.2f, 0.2f});
                continue;
            }
            FontStyles.digitSymbols.drawAndMeasure(5, " " + cur, xOffsets[i] + 8,
                    y + 5, 200,
                    100, 0.33f + d * 0.1f, -2,
                    0xffffff00, 255, 0);
        }
    }

    /**
     * Tries to put a piece of a random slot's type at (row, col). When GameMode is enabled, it
     * always writes cell (2, 4) and skips the checks below.
     */
    public static void fillSlot(int row, int col) {
        String [] coords=colDesg[levelNumber-1].split("-");

        //pick prevalue
        int rCol=Board.randomInt(slotCount);
        // rCol serves as the slot index. It picks the type to place and is also the index counted
        // in slotsTemps.
        int value=slots[rCol][0];

        // Template mode - fixed position
        if(GameMode.enabled){
            Board.grid[2][4].type = value;
            placedCount++;
            remainingPieces--;
            placedThisTurn = true;
            slotsTemps[rCol][0]++;
            columnUsed[4] = true;
        }
        else{
            // Draws a random allowed column for this level, and placement happens only when the
            // draw equals col. On level 1 there are five candidates, so col must match one of five
            // draws.
            int yCol=Integer.parseInt(coords[Board.randomInt(coords.length)]);

            SwipeGameState[][] board = Board.grid;

            // Place the item
            if(board[row][yCol].active && !columnUsed[yCol] && row < 6 && !placedThisTurn && col == yCol){
                // A slot whose placed count has reached its goal takes no more pieces.
                if(slotsTemps[rCol][0] < slots[rCol][1]) {
                    board[row][yCol].type = value;
                    placedCount++;
                    remainingPieces--;
                    placedThisTurn = true;
                    slotsTemps[rCol][0]++;
                    columnUsed[yCol] = true;
                }
            }
        }
    }

    /**
     * Lifts every active piece of type 8 to 12 that sits on a column's bottom row and starts its
     * flight to the slot of the same type. Returns true if any piece was lifted.
     */
    public static boolean tryRelease() {
        boolean found = false;
        for (int j = 0; j < 9; j++) {
            SwipeGameState[][] board = Board.grid;
            int[] rows = Board.bottomRows;
            if (board[rows[j]][j].active && board[rows[j]][j].type >= 8 &&
                    board[rows[j]][j].type <= 12) {
                // The type moves into flyingType and the cell is emptied, so the board no longer
                // sees the piece while it flies. placedCount and columnUsed are freed for later
                // placements.
                board[rows[j]][j].flyingType = board[rows[j]][j].type;
                board[rows[j]][j].type = -1;
                board[rows[j]][j].flying = true;
                liftCount++;
                placedCount--;
                columnUsed[j] = false;

                for (int k = 0; k < slotCount; k++) {
                    if (slots[k][0] != board[rows[j]][j].flyingType) continue;

                    //animate to slot
                    board[rows[j]][j].endX = XOffsets[k];
                    slotEndTimes[k] = GameRenderer.currentFrameTime;
                    needsRefresh = true;

                    //reset anims
                    board[rows[j]][j].flyTween.resetState();
                    board[rows[j]][j].fadeTween.resetState();
                    board[rows[j]][j].pulseTween.resetState();
                    board[rows[j]][j].flyProgress = 0;
                    break;
                }
                found = true;
            }
        }

        // If pieces were lifted but none matched a slot, and no earlier flight is pending, nothing
        // will animate, so the board refreshes now.
        if(found && !needsRefresh){
            // Immediate refresh if no animations
            Board.refreshCells();

        }
        return found;
    }

    /**
     * Picks a random allowed column and, when the checks allow it, writes a piece of a random
     * unfilled slot type into Board.nextGrid at that row and column.
     */
    public static void autoPlace(int row, int col) {
        String [] coords=colDesg[levelNumber -1].split("-");
        int rCol=Board.randomInt(coords.length);
        int xCol=Integer.parseInt(coords[rCol]);
        // Marks the chosen column in columnsSeen if any of its cells holds type 8 or more.
        for (int i = 0; i < 9; i++) {
            if (Board.grid[i][xCol].type >= 8) {
                columnsSeen[xCol] = true;
                break;
            }

        }
        // Returns if the turn already has three pieces, no pieces remain, the column is used or
        // inactive, or the draw missed col. These checks are skipped when placedCount is 0 and
        // pieces remain, so the first piece of a turn ignores them.
        if(placedCount>=3 || remainingPieces<=0 ||
                columnUsed[xCol] || !Board.grid[row][xCol].active
                || xCol!=col)
            if(!(placedCount == 0 && remainingPieces> 0))
                return;
        //fisrt time init
        if(placedCount==0){
            // For that first piece, col replaces the random column when col is in the level's
            // list. Otherwise the random column stays.
            for(String s:coords){
                if(col==Integer.parseInt(s)){
                    xCol=col;
                }
            }
        }
        //rnd slot id
        int ind=0, val=0;
        // Up to 200 tries pick a random slot and stop at one whose placed count is below its goal.
        // For example, 0.4567 * 10000 is about 4567, and 4567 % 3 = 1, so slot 1 is tried.
        for(int i=0;i<200;i++){
            ind=(int)(Math.random() * 10000 % slotCount);
            val=slots[ind][0];
            if(slotsTemps[ind][0]<
                    slots[ind][1])
                break;
            // c counts full slots among all five rows, skipping goals of 0. Reaching slotCount
            // means no slot has room, so the tries stop early.
            int c=0;
            for(int j=0;j<5;j++){
                if(slots[j][1] > 0 &&
                        slotsTemps[j][0]>=slots[j][1]) c++;
            }
            if(c>=slotCount) break;
        }

        //pick empty slot
        if(slotsTemps[ind][0]<slots[ind][1]) {
            Board.nextGrid[row][xCol].type = val;
            placedCount++;
            remainingPieces--;
            placedThisTurn = true;
            slotsTemps[ind][0]++;
            columnUsed[xCol] = true;
        }
    }

    /**
     * Derives the level outcome from slot counts and moves. It reads and writes only shared static
     * state.
     */
    public void checkWin() {
        // Count how many slots are completely filled
        int filled = 0;
        for (int j = 0; j < slotCount; j++) {
            if(slots[j][0] >= 0 && slots[j][2] >= slots[j][1])
                filled++;
        }
        // All slots filled = win condition
        if(filled >= slotCount){
            // allPlaced only ever turns true here and stays true for the rest of the level. With
            // slotCount 0 it turns true on the first call.
            allPlaced = true;
        }

        // Normal mode win check
        if(Board.hintCount> 0){
            // While hints remain, levelMode is 1 once all slots are done, moves are not negative
            // and the board is idle, and 0 otherwise.
            if(allPlaced && Board.movesLeft>=0 && Board.isIdle())
                Board.levelMode=1;
            else Board.levelMode=0;
        }

       // The loss test runs last and can overwrite the 0 set above. It needs no moves left or no
       // group of two, with slots unfinished, the board idle and no flight pending. Setting
       // hintCount to 0 makes later calls skip the block above, so levelMode stays 2.
       if((!(Board.movesLeft>0) ||!Board.hasGroupOfSize(2))
               && !allPlaced && Board.isIdle() &&
         !needsRefresh) {
           Board.hintCount = 0;
           Board.levelMode = 2;
        }

    }

    //encode the level as a string from auto gen
    public String encodeLevel(int mode, LevelStats levelStats){
        // Builds a generator level string from the stored default for mode 8, with goals grown by
        // LevelGenerator.difficulty and moves scaled to match. It also copies the tutorial values,
        // moves and goals into levelStats.
        int[] defs=new int[3];
        int [] cur=new int[3];
        int [] mins=new int[]{0,0,0};
        int [] maxes=new int[]{0,0,0};

        String [] leveStr=GameProgress.getDefaultLevelPoints(8,mode);

        // Fields 13 and 14 hold the tutorial switch and mode, as in startLevel.
        boolean showTut=Integer.parseInt(leveStr[13])
                >=1;
        int powerType=Integer.parseInt(leveStr[14]);
        levelStats.tutorial = showTut;
        levelStats.tutorialMode = powerType;

        int tar=Integer.parseInt(leveStr[30]);

        // Minimums are the stored goals in fields 24 to 26, and maximums are the 1.3x caps in
        // fields 27 to 29 built in loadLevels.
        mins[0]=Integer.parseInt(leveStr[24]);
        mins[1]=Integer.parseInt(leveStr[25]);
        mins[2]=Integer.parseInt(leveStr[26]);
        maxes[0]=Integer.parseInt(leveStr[27]);
        maxes[1]=Integer.parseInt(leveStr[28]);
        maxes[2]=Integer.parseInt(leveStr[29]);
        int slots=Integer.parseInt(leveStr[23]);
        defs[0]=mins[0];
        defs[1]=mins[1];
        defs[2]=mins[2];
        // The inner loop runs once, with j = i. Each round adds 2 to slot i % slots. Each slot is
        // capped by its own maximum. A slot that reaches it is clamped, and the 2 goes to the next slot that
        // can still take it.
        for(int i=0;i<LevelGenerator.difficulty+1;i++) {
            // With 3 slots, minimums of 10 and caps of 13, difficulty 2 gives 12, 12, 12.
            // Difficulty 3 adds a fourth round: slot 0 reaches 14 and is clamped to 13, and no
            // other slot can take 2 without passing 13, so the result is 13, 12, 12. A slot that
            // lands exactly on its cap also passes 2 on.
            for (int j = i; j < i + 1; j++) {
                int slot = j % slots;
                defs[slot] += 2;
                if (defs[slot] >= maxes[slot]) {
                    defs[slot] = maxes[slot];
                    for (int u = 0; u < slots; u++) {
                        if (defs[(slot + (u + 1)) % slots] + 2 > maxes[(slot + (u + 1)) % slots])
                            continue;
                        defs[(slot + (u + 1)) % slots] += 2;
                        break;
                    }
                }
            }
            // cur is overwritten every round, so it ends equal to defs. If the loop runs zero
            // times, cur stays all 0.
            cur[0]=defs[0];
            cur[1]=defs[1];
            cur[2]=defs[2];
        }
        //keep track of percentage for default use
        int r=0;
        int tot=0;
        for(int i=0;i<slots;i++) {
            r += cur[i];
            tot += mins[i];
        }
        // Moves scale with how much the goals grew. Goals summing to 36 over minimums summing to
        // 30, with a target of 20, give round(1.2 * 20) = 24. If every minimum is 0, the float
        // division gives NaN or infinity, which Math.round turns into 0 or Integer.MAX_VALUE.
        int b=Math.round((r/(float)tot) * tar);
        levelStats.moves =b;
        levelStats.score =0;

        levelStats.firstGoal =cur[0];
        levelStats.secondGoal =cur[1];
        levelStats.thirdGoal =cur[2];

        //make encoded string with updated values
        StringBuilder lString= new StringBuilder();
        // The output starts at field 13, so it has no 13-field prefix. It joins fields with ~ and
        // has no trailing separator. Fields 24 to 26 and 30 take the new goals and moves, and
        // every other field is copied.
        for(int i=13;i<leveStr.length;i++) {
            if(i<leveStr.length-1){
                if(i==30) {
                    lString.append("").append(b).append("~");
                }
                else if(i==24) lString.append("").append(cur[0]).append("~");
                else if(i==25) lString.append("").append(cur[1]).append("~");
                else if(i==26) lString.append("").append(cur[2]).append("~");
                else {
                    lString.append("").append(leveStr[i]).append("~");
                }
            }else {
                lString.append("").append(leveStr[i]);
            }
        }

        return lString.toString();
    }
    //builds the level string for a level number and optionally stores its stats
    public String levelToString(int mode, int which) {
        // which counts from 1, while levels is indexed from 0.
        int index =which - 1;
        // This gives 22 fields. After the 13-field prefix built in loadLevels, they land at
        // indices 13..34: slotEnabled 13, slotMode 14, rows 15, powerType 16, slotCount
        // 23, goals 24..26, moves 30. These are the indices startLevel reads.
        String s = levels[index].slotEnabled +
                "~" + levels[index].slotMode +
                "~" + levels [index].rows +
                "~" + levels [index].powerType +
                "~" + levels [index].extras[0] +
                "~" + levels [index].extras[1] +
                "~" + levels [index].extras[2] +
                "~" + levels [index].extras[3] +
                "~" + levels [index].extras[4] +
                "~" + levels [index].extras[5] +
                "~" + levels[index].slotCount +
                "~" + levels[index].slotGoals[0] +
                "~" + levels[index].slotGoals[1] +
                "~" + levels[index].slotGoals[2] +
                "~" + levels[index].slotMax[0]+
                "~" + levels[index].slotMax[1]+
                "~" + levels[index].slotMax[2]+
                "~" + levels [index].moves +
                "~" + levels [index].bonus +
                "~" + levels[index].levelNumber +
                "~" + levels[index].flags +
                "~" + levels[index].status;

        // Mode 0, as loadLevels uses, only builds the string. Any other mode also saves the
        // level's moves and goals, with score 0, as that mode's stats.
        if(mode!=0){
            LevelStats levelstats = GameProgress.getEntry(mode);
            levelstats.moves = levels[index].moves;
            levelstats.score = 0;
            levelstats.firstGoal = levels[index].slotGoals[0];
            levelstats.secondGoal = levels[index].slotGoals[1];
            levelstats.thirdGoal = levels[index].slotGoals[2];
            GameProgress.putLevel(mode, levelstats);
        }

        return s;
    }


    public void init(Context mainActivity) {
        // Builds the 21 empty records that loadLevels fills, resets slot types to -1 and goals to
        // 0, and creates the column and glow state. loadLevels comes last because it writes into
        // these records.
        levels = new LevelData[21];
        //init levels
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelData();
        }

        for (int i = 0; i < 5; i++) {
            slots[i][0] = -1;
            slots[i][1] = 0;
            slotsTemps2[i] = 0;
        }

        for (int i = 0; i < 9; i++) {
            columnUsed[i] = false;
            colCA[i] = new SwipeGameState();
        }

        for (int i = 0; i < 5; i++) {
            glowAnim[i] = new Tween(mainActivity);
        }
        //load from file
        loadLevels(mainActivity);
    }

    public void releaseResources(Context mainActivity) {

    }

    public void loadLevels(Context mainActivity) {
        // Reads the asset file line by line. Each data line becomes the next level record, in file
        // order.
        AssetManager am=mainActivity.getAssets();
        try{
            InputStream is = am.open(
                    "Game/Mode_LevelFiles/BringMeDown.txt");
            //Read the level line by line
            InputStreamReader iStream=new InputStreamReader(is);
            BufferedReader reader=new BufferedReader(iStream);
            String curLine;
            int curC=0;
            do{
                curLine=reader.readLine();

                // Null, comment and blank lines are skipped. In a do-while, continue jumps to the
                // loop test, which ends the loop on null.
                if(curLine==null || curLine.startsWith("//") || curLine.
                        trim().length()==0) {
                   continue;
                }
                String[] t=curLine.split("~");
                levels[curC].levelId =Integer.parseInt(t[0]);
                levels[curC].rows = Integer.parseInt(t[1]);
                levels[curC].powerType =Integer.parseInt(t[2]);

                levels[curC].extras[0] =Integer.parseInt(t[3]);
                levels[curC].extras[1] =Integer.parseInt(t[4]);
                levels[curC].extras[2] =Integer.parseInt(t[5]);
                levels[curC].extras[3] =Integer.parseInt(t[6]);
                levels[curC].extras[4] =Integer.parseInt(t[7]);
                levels[curC].extras[5] =Integer.parseInt(t[8]);
                levels[curC].slotCount =Integer.parseInt(t[9]);
                levels[curC].slotGoals[0] =Integer.parseInt(t[10]);
                levels[curC].slotGoals[1] =Integer.parseInt(t[11]);
                levels[curC].slotGoals[2] =Integer.parseInt(t[12]);
                // Each slot's cap is its goal times 1.3, rounded. A goal of 10 gives 13, and a
                // goal of 7 gives round(9.1) = 9. encodeLevel grows goals up to these caps.
                levels[curC].slotMax[0]=Math.round(
                levels[curC].slotGoals[0] * 1.3f);
                levels[curC].slotMax[1]=Math.round(
                levels[curC].slotGoals[1] * 1.3f);
                levels[curC].slotMax[2]=Math.round(
                levels[curC].slotGoals[2] * 1.3f);
                levels[curC].moves=Integer.parseInt(t[13]);
                levels[curC].bonus =Integer.parseInt(t[14]);
                //tutorial
                levels[curC].slotEnabled =Integer.parseInt(t[15]);
                // Field 16 is read only for tutorial levels. Otherwise slotMode keeps its
                // default.
                if(levels[curC].slotEnabled==1)
                    levels[curC].slotMode =Integer.parseInt(t[16]);
                levels[curC].levelNumber =levels[curC].levelId;
                curC++;
            }while(curLine!=null);
            is.close();
            iStream.close();
        }catch (Exception e) {
            // Any read or parse failure is printed and swallowed. The failing record and those
            // after it keep the values they already had.
            e.printStackTrace();
            System.err.println(e.toString());
        }

        // Runs only while the DefModes8 flag is false, so the defaults are written once and later
        // runs keep the stored strings. Each string is a 13-field prefix, whose field 3 is the
        // level number, followed by the 22 fields from levelToString.
        if(!IGT_GameActivity.progress.getBoolean("DefModes8",
                false,false)) { //store default values for mode 8 once
            for(int i=0;i<levels.length;i++) {
                String s="0~0~8~"+(i+1)+"~false~false"+"~false~0~0~false~-1~-1~0~";
                s+=levelToString(0,i+1);
                GameProgress.setPreGenPoints(8,i+1,s,false);
                GameProgress.setDefaultLevelPoints(8,i+1,s,false);
            }
            IGT_GameActivity.progress.setBoolean("DefModes8",
                    true,true);
            GameProgress.commitPointsAlt();
        }
    }


    public void startLevel() {

        // Starts the level picked on the map. It loads that level's stored string, resets
        // per-level state, and sets board and slot values from fixed field indices.
        int mode= MapRenderer.getSelectedMode();
        String [] levelpoints=GameProgress.getPointsArray(mode,true);

        levelLoader.loadLevel(mode, levelpoints);

        allPlaced = false;
        placedThisTurn = false;
        ready = true;
        freshStart=true;
        loaded=true;
        //reset slots
        placedCount = 0;
        remainingPieces=0;
        elapsedTime = 0;
        needsRefresh = false;

        for (int i = 0; i < 9; i++) {
            columnUsed[i] = false;
        }

        for (int i = 0; i < 5; i++) {
            slotsTemps2[i] = 0;
        }
        for (int i = 0; i < 9; i++) {
            colCA[i].reset();
            columnsSeen[i] = false;
        }

        //reset slot timers
        for (int i = 0; i < 5; i++){
            slotStartTimes[i] = 0;
            slotEndTimes[i] = 0;
        }

        GameMode.modeIndex=-1;

        GameMode.reset();

        if(GameMode.enabled) {
            GameMode.modeIndex=0;
            GameMode.setMode(0);
        }
        // Field 3 is the level number from the prefix written in loadLevels. Field 30 is the
        // moves, 15 the layout, and 16 the power type.
        levelNumber =Integer.parseInt(levelpoints[3]);
        Board.movesLeft=Integer.parseInt(levelpoints[30]);
        Board.totalMoves=Board.movesLeft;
        Board.layoutIndex = Integer.parseInt
                (levelpoints[15]);
        Board.resetBoard();
        Board.targetValue= LevelTable.getTarget(Board.currentScale);
        LevelPowerManager.powerType=
                Integer.parseInt(levelpoints[16]);
        // All five slots are zeroed, but only the first three get goals, from fields 24 to 26, and
        // later their types.
        for (int i = 0; i < 5; i++) {
            slots[i][0] = 0;
            slots[i][1] = 0;
            slots[i][2] = 0;
        }
        //get slot values
        slotCount = Integer.parseInt(levelpoints[23]);
        slots[0][1] = Integer.parseInt(levelpoints[24]);
        slots[1][1] = Integer.parseInt(levelpoints[25]);
        slots[2][1] = Integer.parseInt(levelpoints[26]);
        //level tutorial
        Slot.mode=-1;
        Slot.running =false;
        if(Integer.parseInt
                (levelpoints[13])==1){
            Slot.running =true;
            Slot.mode=Integer.parseInt
                    (levelpoints[14]);
            Slot.setLevel(Integer.parseInt
            (levelpoints[13]),Integer.parseInt
            (levelpoints[14]));
        }


        // Slot types come from randomSlots, so pickRandomValues must already have stored this
        // level's types. The placement counters restart at 0.
        for(int i=0;i<3;i++) {
            slots[i][0] = randomSlots[i];
            slotsTemps[i][0] = 0;
            slotsTemps[i][1] =slots[i][1];
        }
        // The icons are centred: one slot sits at 126, two at 107 and 145, three at 95, 125 and
        // 155. Each used slot also gets a fresh drop tween.
        int xVal=126;
        int add=0;
        if(slotCount==2) {
            xVal=107;
            add=38;
        }else if(slotCount==3) {
            xVal=95;
            add=30;
        }

        for(int i=0;i<slotCount;i++) {
            XOffsets[i] = xVal + add * i;
            slotDropAnim[i] =new Tween();
        }
        // Only slots with types 8 to 12 add their goals. Goals of 12, 10 and 8 give totalSlots 30,
        // so remainingPieces starts at 30. If no slot qualifies, it stays 0.
        totalSlots=0;
        for(int i=0;i<slotCount;i++) {
            if(slots[i][0]<8 || slots[i][0]>12) continue;
            totalSlots+=slots[i][1];
            remainingPieces = totalSlots;
        }
    }

    /**
     * Picks 3 values from the available list with a seeded generator.
     * Avoids duplicates.
     */
    public static ArrayList<Integer> pickRandomValues
    (int seed) {
        // Seeding makes the pick repeatable: the same seed yields the same three values in the
        // same order.
        Random random = new Random();
        random.setSeed(seed);
        ArrayList<Integer> result = new ArrayList<>();

        // Available values in the pool
        int[] pool = {8, 9, 10, 11, 12};

        // Pick 3 unique random values
        while (result.size() < 3) {
            // A draw that hits a value already taken is thrown away, and drawing continues until
            // three distinct values are found.
            int randomIndex = random.nextInt(pool.length);
            int candidate = pool[randomIndex];

            // Ensure uniqueness
            if (!result.contains(candidate)) {
                result.add(candidate);
            }
        }
        // The picks are also copied into randomSlots, which startLevel and drawLevelNumbers read.
        for(int i=0;i<result.size();i++) {
            randomSlots[i] = result.get(i);
        }
        return result;
    }
}
