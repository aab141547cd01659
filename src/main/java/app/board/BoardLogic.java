/*
 * Runs one board mode, built on the shared Board statics and a 9×9 cell grid. It loads 21 level
 * definitions from a "~"-separated asset file and, once, saves a default string per level to
 * progress; startLevel then parses the selected mode's saved string into board, slot and panel
 * state. A tap goes through beginSelection: in mode 9 the other cells fly along curves into the
 * tapped cell, and updateTiles adds their levels to it. Then selectBestCell or updateTiles picks a
 * cell, animateSwap flies it to the orbit panel, and drawOrbitPanel swaps it with the anchor fruit
 * before findSelection picks again. Control passes through shared static flags: selecting,
 * animating, merging and highlightActive, plus LevelPowerManager.tapRow/tapCol.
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
import app.alerts.Tween;
import app.coin.BoardLayout;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import game.board.KnifeTrail;
import game.board.LevelPowerManager;
import game.board.Slot;
import game.board.SwipeMover;
import game.board.SplashEffects;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import static com.ralrozo.swipedgeo.Board.autoPlay;
import static com.ralrozo.swipedgeo.Board.gameMode;
import static com.ralrozo.swipedgeo.Board.boardX;
import static com.ralrozo.swipedgeo.Board.boardY;
import static com.ralrozo.swipedgeo.Board.cellHeight;
import static com.ralrozo.swipedgeo.Board.cellPoint;
import static com.ralrozo.swipedgeo.Board.cellWidth;
import static com.ralrozo.swipedgeo.Board.cells;
import static com.ralrozo.swipedgeo.Board.clearMarked;
import static com.ralrozo.swipedgeo.Board.columnX;
import static com.ralrozo.swipedgeo.Board.comboCount;
import static com.ralrozo.swipedgeo.Board.curvePoint;
import static com.ralrozo.swipedgeo.Board.hasGroupOfSize;
import static com.ralrozo.swipedgeo.Board.hintCount;
import static com.ralrozo.swipedgeo.Board.levelMode;
import static com.ralrozo.swipedgeo.Board.movesLeft;
import static com.ralrozo.swipedgeo.Board.totalMoves;
import static com.ralrozo.swipedgeo.Board.iconHeight;
import static com.ralrozo.swipedgeo.Board.iconWidth;
import static com.ralrozo.swipedgeo.Board.isIdle;
import static com.ralrozo.swipedgeo.Board.lastBubbleTime;
import static com.ralrozo.swipedgeo.Board.currentScale;
import static com.ralrozo.swipedgeo.Board.linkMode;
import static com.ralrozo.swipedgeo.Board.moveCounter;
import static com.ralrozo.swipedgeo.Board.targetValue;
import static com.ralrozo.swipedgeo.Board.rowToY;
import static com.ralrozo.swipedgeo.Board.layoutIndex;
import static com.ralrozo.swipedgeo.Board.unitScale;
import static com.ralrozo.swipedgeo.FruitRegistry.buildFruitVertices;
import static com.ralrozo.swipedgeo.GameRenderer.currentFrameTime;
import static com.ralrozo.swipedgeo.GameRenderer.previousFrameTime;
import static game.board.LevelPowerManager.tapCol;
import static game.board.LevelPowerManager.tapRow;

public class BoardLogic {
    /**
     * Level definitions, filled by loadLevels in file order; serializeLevel reads them with a
     * 1-based level index, so level n lives at n-1.
     */
    public static LevelData[] levels;
    /**
     * Applies a parsed level string to the board; used only by startLevel.
     */
    private static final LevelSetup levelLoader = new LevelSetup();
    /**
     * selectedValue is the level of the cell last delivered to the panel, set when animateSwap
     * finishes; anchorKind is the fruit type shown in the panel centre, or -1 for none; movingKind
     * is the type currently flying toward the panel.
     */
    public static int selectedValue,anchorKind,movingKind;
    /**
     * animating is true while animateSwap moves the selected cell; merging is true while
     * drawOrbitPanel swaps a collected orb with the anchor.
     */
    public static boolean merging,animating;
    /**
     * Set by drawTileCounts once any cell's level reaches targetScore; only startLevel clears it
     * again.
     */
    public static boolean targetReached;
    /**
     * Number of orbs circling the panel; starts at Board.targetValue and drops by one each time an
     * orb becomes the first anchor.
     */
    private static int orbCount;
    /**
     * Highest cell level drawTileCounts has seen since startLevel reset it to 0.
     */
    public static int maxValue = 0;
    /**
     * Orbs in orbit order; index i sits at angle i*360/orbCount plus the spin.
     */
    static private final ArrayList<Orb> orbs = new ArrayList<Orb>();
    /**
     * Index 0 moves the collected orb into the panel and index 1 moves the old anchor back out, on
     * both axes.
     */
    private static final Tween[] tweenX = new Tween[2];
    private static final Tween[] tweenY = new Tween[2];
    /**
     * End point of the animateSwap curve: the position of the matching orb, or the fixed point
     * (160,30) when the kind equals the anchor.
     */
    private static float targetX,targetY;
    /**
     * Cell that animateSwap moves and findSelection points at; -1 after startLevel until a
     * selection is made.
     */
    private static int selRow,selCol;
    /**
     * Drives the short size pulse of the anchor fruit in drawOrbitPanel.
     */
    private static final Tween swapTween = new Tween();
    /**
     * Progress of drawSpinner in degrees, 0 to 270; reaching 270 ends the highlight.
     */
    public static float swirlAngle;
    private static float pulseRadius,glowPhase;
    /**
     * Screen centre of the tapped cell, set by beginSelection; flying cells head here and
     * drawSpinner draws around it.
     */
    public static float cursorX=0f,cursorY=0f;
    /**
     * True from beginSelection until updateTiles finds no cell still moving.
     */
    public static boolean selecting = false;
    public static boolean  highlightActive;
    /**
     * One slot per gem colour; refreshHints stores in each the position and level of the best cell
     * of its colour.
     */
    public static final TouchState[] hintSlots = new TouchState[8];
    /**
     * Rectangle returned by drawing the panel texture, used as x, y, width and height to place the
     * text, glow, anchor and orbit.
     */
    public static float[] boardRect;
    /**
     * Fixed pool of 20 gem flights, updated by updateFlyers and reused via reset.
     */
    public static final FlyingGem[] flyers = new FlyingGem[20];
    private static final Tween flyTimer = new Tween();
    /**
     * Point reused for curvePoint results in updateTiles and animateSwap.
     */
    private static 	PointF p = new PointF();
    /**
     * X and Y radii of the orb circle in pixels, from scaleToPixels(27,27) in startLevel.
     */
    private static float[] orbitRadii;
    public static boolean comboActive;
    /**
     * Once it reaches 15 and no flyer is active, updateFlyers commits the trail and picks the next
     * cell.
     */
    public static int idleTicks;
    /**
     * Panel goal, read from field 23 of the level string; drawTileCounts compares every cell level
     * against it.
     */
    public static int targetScore;
    /**
     * spinAngle turns the orbit and glowAngle the panel glow, both in degrees wrapping at 360.
     */
    private static float spinAngle, glowAngle;
    // row, column and level of the cells preset in the special mode
    private static final int[][] presetCells = {{0, 3, 1}, {0, 4, 4}, {0, 5, 1}, {2, 3, 1}, {2, 4, 1}, {2, 5, 1}, {3, 3, 1},
            {3, 4, 3}, {3, 5, 1}, {5, 4, 1}, {6, 3, 1}, {6, 4, 1}, {6, 5, 1}, {7, 3, 1}, {7, 4, 1}, {7, 5, 1}};


    /**
     * Must run before anything else here: it allocates every pool and level slot that loadLevels
     * and the frame methods index without null checks.
     */
    public void init(Context context){
        // Fixed at 21 slots. A file with more data lines throws past the end; the catch in
        // loadLevels prints it and stops reading.
        levels = new LevelData[21];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelData();
        }
        for (int i = 0; i < hintSlots.length; i++) hintSlots[i] = new TouchState();

        for (int i = 0; i < flyers.length; i++) {
            flyers[i] = new FlyingGem();
        }

        for (int i = 0; i < tweenX.length; i++) {
            tweenX[i] = new Tween();
            tweenY[i] = new Tween();
        }

        loadLevels(context);

    }


    /**
     * Registers the panel texture under the numeric id that drawOrbitPanel draws with.
     */
    public void loadTextures(Context context) {

        SpriteRenderer.loadTextureFromAsset(context,-597030072,"Game/GameTextures/fruit_doc.png",false);

    }

    /**
     * Reads the level file line by line. Lines starting with "//" and blank lines are skipped.
     * Each other line is split on "~" into at least 14 fields, with a 15th needed only when field
     * 13 is 1. Any parse or IO error is printed and ends reading, leaving the levels read so far
     * in place.
     */
    public void loadLevels(Context context) {
        AssetManager am = context.getAssets();
        String thisLine;
        InputStream is = null;
        try {
            is = am.open("Game/Mode_LevelFiles/SixtyFourGems.txt");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            int counter = 0;

            // Do-while, so the loop ends on the pass where readLine returns null; that null line
            // is skipped by the check below.
            do {
                thisLine = br.readLine();

                if (thisLine != null) {
                    if (!thisLine.startsWith("//")) {

                        if (thisLine.trim().length() != 0) {
                            String[] splitStr = thisLine.split("~");

                            // Example: "3~8~2~1~1~1~1~1~1~5~20~0~0~1~4" gives levelId 3, rows 8,
                            // powerType 2, six slot values of 1, bonus 5, moves 20, startScore 0,
                            // mode 0, slotEnabled 1 and slotMode 4.
                            levels[counter].levelId = Integer.parseInt(splitStr[0]);
                            levels[counter].rows = Integer.parseInt(splitStr[1]);
                            levels[counter].powerType = Integer.parseInt(splitStr[2]);
                            levels[counter].slotValues[0] = Integer.parseInt(splitStr[3]);
                            levels[counter].slotValues[1] = Integer.parseInt(splitStr[4]);
                            levels[counter].slotValues[2] = Integer.parseInt(splitStr[5]);
                            levels[counter].slotValues[3] = Integer.parseInt(splitStr[6]);
                            levels[counter].slotValues[4] = Integer.parseInt(splitStr[7]);
                            levels[counter].slotValues[5] = Integer.parseInt(splitStr[8]);
                            levels[counter].bonus = Integer.parseInt(splitStr[9]);
                            levels[counter].moves = Integer.parseInt(splitStr[10]);
                            levels[counter].startScore = Integer.parseInt(splitStr[11]);
                            levels[counter].mode = Integer.parseInt(splitStr[12]);
                            levels[counter].slotEnabled = Integer.parseInt(splitStr[13]);
                            // slotMode is read only when the slot is enabled; otherwise the field
                            // keeps whatever value the LevelData already had.
                            if (levels[counter].slotEnabled == 1) {
                                levels[counter].slotMode = Integer.parseInt(splitStr[14]);
                            }
                            // The file has no separate level number, so it mirrors the id.
                            levels[counter].levelNumber = levels[counter].levelId;
                            counter++;
                        }
                    }
                }
            } while (thisLine != null);
            is.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.toString());
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Only run once, the flag is stored after the defaults are written
        if (IGT_GameActivity.progress.getBoolean("DefModes" + 9, false, false) == false) {
            // Writes levels 1 to 21 of mode 9, the same count as the levels array, so
            // serializeLevel never reads past it.
            for (int j = 0; j < 21; j++) {
                // The fixed prefix has 13 fields, so after splitting on "~" the serializeLevel
                // fields start at index 13: slotEnabled 13, slotMode 14, rows 15, powerType 16,
                // slotValues 17 to 22, bonus 23, moves 24, startScore 25, mode 26,
                // levelNumber 27, extraOne 28, extraTwo 29.
                String lv = "0~0~9~" + (j + 1) + "~false~false~false~0~0~false~-1~-1~0~";
                // A playerSlot of 0 makes serializeLevel return only the string, with no
                // LevelStats reset.
                lv += serializeLevel(0, j + 1);
                // The same string is stored both as the pre-generated and as the default points
                // for the level.
                GameProgress.setPreGenPoints(9, j + 1, lv, false);
                GameProgress.setDefaultLevelPoints(9, j + 1, lv, false);
            }
            // The flag is stored only after all 21 strings, and the commit follows, so an
            // exception inside the loop leaves the flag unset and the writes run again on the next
            // load.
            IGT_GameActivity.progress.setBoolean("DefModes" + 9, true, true);
            GameProgress.commitPointsAlt();

        }
    }

    /**
     * Returns the 17-field "~" string for levels[levelIndex-1]; levelIndex is 1-based. With a
     * non-zero playerSlot it also resets that slot's stats: limit becomes the level's move count,
     * the other counters become 0, and the entry is stored back.
     */
    public String serializeLevel(int playerSlot, int levelIndex) {
        String lv = "";

        // Field order differs from the file: slotEnabled and slotMode come first, levelId is not
        // written and levelNumber follows mode.
        lv = levels[(levelIndex - 1)].slotEnabled + "~" + levels[(levelIndex - 1)].slotMode + "~" + levels[(levelIndex - 1)].rows + "~" + levels[(levelIndex - 1)].powerType + "~" + levels[(levelIndex - 1)].slotValues[0] + "~" + levels[(levelIndex - 1)].slotValues[1] + "~" + levels[(levelIndex - 1)].slotValues[2] + "~" + levels[(levelIndex - 1)].slotValues[3] + "~" + levels[(levelIndex - 1)].slotValues[4] + "~" + levels[(levelIndex - 1)].slotValues[5] + "~" + levels[(levelIndex - 1)].bonus + "~" + levels[(levelIndex - 1)].moves + "~" + levels[(levelIndex - 1)].startScore + "~" + levels[(levelIndex - 1)].mode + "~" + levels[(levelIndex - 1)].levelNumber + "~" + levels[(levelIndex - 1)].extraOne + "~" + levels[(levelIndex - 1)].extraTwo;

        if (playerSlot != 0) {
            LevelStats levl = GameProgress.getEntry(playerSlot);
            levl.limit = levels[levelIndex - 1].moves;
            levl.clearedCount = 0;
            levl.stars = 0;
            levl.score = 0;
            levl.combo = 0;
            GameProgress.putLevel(playerSlot, levl);
        }
        return lv;

    }

    /**
     * Rebuilds the saved tail of a default level string with an adjusted move limit and fills levl
     * from it. Fields 13 and 14 become timed and presetCount. The limit is field 24 minus
     * (difficulty + 1), but never below field 25. Example: 20 moves and difficulty 2 give 17; 12
     * moves, difficulty 4 and a field-25 value of 10 give 10.
     */
    public String buildLevelString(int index, LevelStats levl) {
        String lv = "";
        String[] splitString = GameProgress.getDefaultLevelPoints(9, index);

        boolean isTimerEnabled = false;
        int timerLimit = 0;
        if (Integer.parseInt(splitString[13]) >= 1) {
            isTimerEnabled = true;
        }
        timerLimit = Integer.parseInt(splitString[14]);

        levl.timed = isTimerEnabled;
        levl.presetCount = timerLimit;


        int incrementScore = Integer.parseInt(splitString[24]);
        int mLimit = Integer.parseInt(splitString[25]);

        int bonus = Integer.parseInt(splitString[22]);
        mLimit = incrementScore - ((LevelGenerator.difficulty + 1) * 1);
        if (mLimit < Integer.parseInt(splitString[25])) {
            mLimit = Integer.parseInt(splitString[25]);
        }
        levl.limit = mLimit;
        levl.stars = 0;
        levl.score = 0;
        levl.combo = 0;

        // Copies fields 13 to the end, so the result has the serializeLevel layout without the
        // 13-field prefix. Field 24 is swapped for the new limit, and only the last field has no
        // trailing "~".
        for (int k = 13; k < splitString.length; k++) {
            if (k < splitString.length - 1) {
                if (k == 24 ) {
                    lv += "";
                    lv = lv + mLimit + "~";
                } else {
                    lv += "";
                    lv = lv + splitString[k] + "~";
                }
            } else {
                lv += "";
                lv = lv + splitString[k];
            }
        }
        return lv;
    }

    /**
     * Parses the selected mode's saved string and resets all per-level state. Field 23 is the
     * panel target, 24 the moves, 15 the layout, 16 the power type, and 13/14 slot enabled and
     * slot mode. Cell positions, flags, hints, flyers and orbs are set up before the first frame.
     */
    public void startLevel() {


        int modeIndex = MapRenderer.getSelectedMode();
        String[] splitString = GameProgress.getPointsArray(modeIndex, true);
        GameProgress.getPointsString(modeIndex);

        levelLoader.loadLevel(modeIndex, splitString);
        maxValue = 0;
        //-----Setup Pixel Perfect--------//
        for (int g = 0; g < 9; g++) {
            for (int h = 0; h < 9; h++) {
                cells[g][h].level = 1;
                cells[g][h].pixelX = (Board.boardX + ((float) h * Board.cellWidth) + (Board.cellWidth / 2)) + 10;
                cells[g][h].pixelY = (Board.boardY + ((float) g * Board.cellHeight) + (Board.cellHeight / 2)) + 10;
            }
        }

        targetReached = false;

        moveCounter = 0;

        targetScore = Integer.parseInt(splitString[23]);


        // Both the remaining and the total move counts start at the level's move field.
        movesLeft = totalMoves = Integer.parseInt(splitString[24]);

        layoutIndex = Integer.parseInt(splitString[15]);

        Board.resetBoard();
        // Read after resetBoard, which runs with the new layoutIndex; orbCount below is taken from
        // Board.targetValue.
        targetValue = LevelTable.getTarget(currentScale);
        LevelPowerManager.setPowerType(Integer.parseInt(splitString[16]));

        Slot.mode = -1;
        Slot.running = false;

        // Slot state defaults to off with mode -1 and is turned on only when field 13 is exactly
        // 1.
        if (Integer.parseInt(splitString[13]) == 1) {
            Slot.running = true;
            Slot.mode = Integer.parseInt(splitString[14]);
            Slot.setLevel(Integer.parseInt(splitString[13]), Integer.parseInt(splitString[14]));
        }

        resetHints();
        resetFlyers();

        GameMode.modeIndex = -1;
        GameMode.reset();
        if (GameMode.enabled == true) {
            GameMode.modeIndex = 0;
            GameMode.setMode(GameMode.modeIndex);

            // Runs after the level-1 reset above, so these 16 cells keep their preset levels.
            for (int g = 0; g < presetCells.length; g++) {
                Board.cells[presetCells[g][0]][presetCells[g][1]].level = presetCells[g][2];
            }

        }

        // Reads the first 8 entries of gemColors, one per hint slot.
        for (int i = 0; i < hintSlots.length; i++) {
            hintSlots[i].index = Board.gemColors[i];
        }

        // With anchorKind -1 the first cell that reaches the panel becomes the anchor instead of
        // swapping.
        selectedValue = 0;
        movingKind = -1;
        anchorKind = -1;
        animating = false;
        merging = false;
        highlightActive = false;
        selecting = false;
        swirlAngle = 0;
        selRow = selCol = -1;
        swapTween.resetState();
        // Creates one orb of kind i at index i for each i below orbCount; drawOrbitPanel sets
        // their positions.
        orbCount = Board.targetValue;
        for (int i = 0; i < orbCount; i++) {
            Orb orb = new Orb(i, 0, 0);
            orbs.add(i, orb);
        }
        orbitRadii = SpriteRenderer.scaleToPixels(27,27);
    }

    /**
     * Returns every pooled flight to its idle state.
     */
    private static void resetFlyers() {
        for (FlyingGem f : flyers) {
            f.reset();
        }
    }

    /**
     * Clears every hint slot before startLevel assigns colours.
     */
    private static void resetHints() {
        for (TouchState h : hintSlots) {
            h.reset();
        }
    }


    /**
     * For each hint slot, scans every active cell of its colour. mode ends as the highest level
     * found, or 0 if none exists. The >= test lets a later cell in row-major order replace an
     * equal one, so two level-3 cells at (0,1) and (4,4) leave the slot on (4,4). scale and offset
     * hold the cell's screen x and y.
     */
    public static void refreshHints(){
        for (TouchState h : hintSlots)
        {
            h.mode=0;
            for(int r=0; r<9; r++)
            {
                for(int c=0; c<9; c++)
                {
                    if(cells[r][c].active)
                    {
                        // The first match sets mode to 1 so the >= test below it also holds for
                        // this same cell.
                        if (h.index==cells[r][c].type && (h.mode==0))
                        {
                            h.mode=1;
                            h.scale=columnX(c);
                            h.offset=rowToY(r);
                            h.rowIndex=r;
                            h.colIndex=c;
                        }

                        if (h.index==cells[r][c].type && cells[r][c].level>=h.mode)
                        {
                            h.mode=cells[r][c].level;
                            h.scale=columnX(c);
                            h.offset=rowToY(r);
                            h.rowIndex=r;
                            h.colIndex=c;
                        }

                    }
                }
            }
        }
    }

    /**
     * Runs each frame. It draws the tapped cell enlarged under a star and moves every flagged cell
     * one step along its curve. Arriving cells are merged into the tapped cell. When selecting and
     * nothing is left moving, it ends the selection and may start the flight to the panel.
     */
    public static void updateTiles() {
        // Frame time in milliseconds; all motion here is scaled by it.
        float delta = currentFrameTime - previousFrameTime;
        // tapRow/tapCol are -1 when no cell is tapped; drawSpinner resets them.
        if (LevelPowerManager.tapRow >= 0 && tapCol >= 0) {

            buildFruitVertices(cells[LevelPowerManager.tapRow][tapCol].type, cells[LevelPowerManager.tapRow][LevelPowerManager.tapCol].centerX, cells[tapRow][tapCol].centerY, iconWidth + 12f, iconHeight + 12f);
            SpriteRenderer.drawSpriteNoFlip(R.drawable.star_ice, cells[tapRow][tapCol].centerX, cells[tapRow][tapCol].centerY, iconWidth + 60f, iconHeight + 60f, 0.5f, 0.5f);
        }

        boolean allStopped = true;


        for (int g = 0; g < 9; g++) {
            for (int h = 0; h < 9; h++) {
                if (cells[g][h].moving) {

                    // moveDist acts as the flight time in ms: with 480 and a 16 ms frame, lastX
                    // grows by about 0.033 per frame and arrives after about 30 frames.
                    cells[g][h].lastX += (1.0f / cells[g][h].moveDist) * delta;
                    float bounce = cells[g][h].hintPos.tweenByTypeRealtime(cells[g][h].moveDist, 1, 0, 1, 1, 11);


                    // The size swells by up to 30 units at mid-flight, since sin of the bounce
                    // value peaks at 0.5.
                    float[] coords = SpriteRenderer.scaleToPixels(Math.round(unitScale + (float) (30 * Math.sin((double) bounce * Math.PI))), Math.round(unitScale + (float) (30 * Math.sin((double) bounce * Math.PI))));
                    cells[g][h].drawX = coords[0];
                    cells[g][h].drawY = coords[1];

                    // Quadratic path from the start, bent by the control point set in
                    // beginSelection, to the tapped cell.
                    p = curvePoint(cells[g][h].lastX, cells[g][h].startX, cells[g][h].startY, cells[g][h].ctrlX, cells[g][h].ctrlY, cells[g][h].targetX, cells[g][h].targetY);

                    SpriteRenderer.drawSpriteNoFlip(R.drawable.glow3, p.x, p.y, cells[g][h].drawX + cellWidth, cells[g][h].drawY + cellHeight, 0.5f, 0.5f);
                    buildFruitVertices(cells[g][h].type, p.x, p.y, cells[g][h].drawX, cells[g][h].drawY);

                    if (cells[g][h].level > 1) {
                        FontStyles.scoreDigits.drawAndMeasure(5, "" + cells[g][h].level, p.x, p.y, 200, 100, 0.3f, -4f, 0xffffffff, 255, 0);
                    }

                    // On arrival the source cell is emptied, with type -1, and its level added to
                    // the tapped cell: a tapped level 2 receiving a level 3 becomes 5. Every
                    // flight field is then cleared so the cell can be reused.
                    if (cells[g][h].lastX >= 1) {
                        cells[g][h].type = -1;
                        cells[tapRow][tapCol].level += cells[g][h].level;
                        cells[g][h].linkedCell = -1;
                        cells[g][h].hopCount = 0;
                        cells[g][h].lastX = 0;
                        cells[g][h].moving = false;
                        cells[g][h].tilt = 0;
                        cells[g][h].moveDist = 0;
                        cells[g][h].level = 1;

                        cells[g][h].hintPos.resetState();


                        //Play Bubble Sound Effect
                        float bubbleThreshold = 100f; // ms between bubble plays
                        // Below a combo of 4 the 100 ms gap stays.
                        if (comboCount >= 4) {
                            if (comboCount > 15) {
                                bubbleThreshold = 220f; // Slow down for huge combos
                            } else if (comboCount > 10) {
                                bubbleThreshold = 180f; // Medium combo
                            } else {
                                bubbleThreshold = 150f; // Moderate combo
                            }
                        }

                        // Stopping first makes the sound restart instead of overlapping; the
                        // shared timestamp limits how often it plays.
                        if (GameScreen.isSoundEnabled() && ((System.currentTimeMillis() - lastBubbleTime) >= bubbleThreshold)) {
                            SoundPlayer.stop(R.raw.bubble_effect);
                            SoundPlayer.play(R.raw.bubble_effect, true);

                            lastBubbleTime = System.currentTimeMillis();
                        }


                    }
                    // Set even for a cell that arrived this frame, so the end of selection below
                    // waits one more frame.
                    allStopped = false;
                }

            }
        }

        // clearMarked runs, and highlightActive hands control to drawSpinner.
        if (selecting == true) {
            if (allStopped) {

                clearMarked();
                selecting = false;
                highlightActive = true;
                swirlAngle = 0;

                // The tapped cell flies to the panel only if its merged level beats the current
                // panel value. If no orb has its kind, targetX/targetY keep their previous values.
                if (selectedValue < cells[LevelPowerManager.tapRow][tapCol].level) {
                    selRow = LevelPowerManager.tapRow;
                    selCol = tapCol;
                    movingKind = cells[LevelPowerManager.tapRow][tapCol].type;
                    if (movingKind != anchorKind) {
                        for (int j = 0; j < orbCount; j++) {

                            Orb o = orbs.get(j);
                            if (o.kind == cells[LevelPowerManager.tapRow][tapCol].type) {
                                targetX = o.x;
                                targetY = o.y;
                                for (int l = 0; l < tweenX.length; l++) {
                                    tweenX[l].resetState();
                                    tweenY[l].resetState();
                                }
                                break;
                            }
                        }
                    } else {
                        targetX = 160;
                        targetY = 30;
                    }

                    animating = true;
                }
            }
        }
    }
    
    
    /**
     * Moves each active flyer along a curve from (x1,y1) via (f,g) to (x0,y0). When none is active
     * and the trail has ended by count, length, time or a pending flag, the trail moves are
     * committed and the next cell is chosen.
     */
    public static void updateFlyers() {
        boolean found = false;
        float delta = currentFrameTime - previousFrameTime;
        PointF pt = new PointF();
        for (FlyingGem fly : flyers) {
            if (fly.active) {

                float dx = fly.x0 - fly.x1;
                float dy = fly.y0 - fly.y1;
                // Duration in ms is half the distance, divided by unitScale, times 200. Example:
                // 300 px at unitScale 30 gives 150/30*200 = 1000 ms, so progress gains 0.016 on a
                // 16 ms frame. The endpoints do not change, so the value is the same every frame.
                fly.speed = (float) (Math.sqrt(dx * dx + dy * dy) / 2) / unitScale;

                fly.speed *= 200;
                fly.progress += delta / fly.speed;

                // Clamped because the last frame can push progress past 1.
                float t = flyTimer.tweenWithDuration(fly.progress, 0, 1, 1, 11);
                if (t >= 1) {
                    t = 1;
                }


                // Size swells by up to unitScale at mid-flight and returns to the base size at the
                // ends.
                float tFloat = unitScale * (float) Math.sin(t * Math.PI);

                // Position follows raw progress, while only the size uses the eased value.
                pt = curvePoint(fly.progress, fly.x1, fly.y1, fly.f, fly.g, fly.x0, fly.y0);

                float[] p = new float[6];
                p[0] = pt.x;
                p[1] = pt.y;
                p[2] = 60 + tFloat;
                p[3] = 60 + tFloat;
                p[4] = 0.5f; //pivotX
                p[5] = 0.5f; //pivotY
                SpriteRenderer.drawTexture(R.drawable.glow3, true, p);

                buildFruitVertices(fly.type, pt.x, pt.y, iconWidth + tFloat, iconHeight + tFloat);

                // The flyer is drawn once at its end point before being freed.
                if (fly.progress >= 1) {
                    fly.active = false;
                    fly.progress = 0;
                    fly.speed = 0;
                }

                found = true;
            }
        }

        // Triggers are 15 idle ticks, a trail of 400 or more, 3750 ms since the trail started, or
        // a pending flag.
        if (!found && ((idleTicks >= 15) || KnifeTrail.pathMeasure.getLength() >= 400 || currentFrameTime - KnifeTrail.startTime >= 3750 || KnifeTrail.pending == true)) {
            if (KnifeTrail.active) {
                KnifeTrail.commitMoves();
            }
            comboActive = false;
            idleTicks = 0;
            flyTimer.resetState();
            selectBestCell();
        }
    }

    /**
     * Picks the active cell with the highest level above selectedValue; the strict > keeps the
     * first such cell in row-major order. If that cell also exceeds level 1, it starts its flight
     * to the panel. Otherwise findSelection repoints at the panel's current cell. With no higher
     * cell, selRow/selCol keep their previous values.
     */
    public static void selectBestCell() {
        int max = selectedValue;
        for (int g = 0; g < 9; g++) {
            for (int h = 0; h < 9; h++) {
                if (cells[g][h].active) {
                    if (cells[g][h].level > max) {
                        selRow = g;
                        selCol = h;
                        max = cells[g][h].level;
                    }
                }
            }
        }

        if (selectedValue < cells[selRow][selCol].level && cells[selRow][selCol].level > 1) {
            cells[selRow][selCol].lastX = 0;
            // The flight starts from the cell's screen centre.
            cells[selRow][selCol].homeX = columnX(selCol);
            cells[selRow][selCol].homeY = rowToY(selRow);
            movingKind = cells[selRow][selCol].type;
            if (movingKind != anchorKind) {
                for (int j = 0; j < orbCount; j++) {

                    Orb o = orbs.get(j);
                    if (o.kind == cells[selRow][selCol].type) {
                        targetX = o.x;
                        targetY = o.y;
                        for (int l = 0; l < tweenX.length; l++) {
                            tweenX[l].resetState();
                            tweenY[l].resetState();
                        }
                        break;
                    }
                }
            } else {
                // Same fixed point as in updateTiles for a kind that already matches the anchor.
                targetX = 160;
                targetY = 30;
            }

            animating = true;
        } else {

            findSelection();
        }
    }

    /**
     * Moves the selected cell to the panel in 700 ms, as lastX gains 1/700 per ms. Tilt gains
     * 0.3857143 deg/ms, reaching 270 at the same moment. Size is 40 + 20·sin(tilt): 40 at the
     * start, 60 at 90°, 40 at 180° and 20 at the end.
     */
    public static void animateSwap() {
        float delta = currentFrameTime - previousFrameTime;
        cells[selRow][selCol].lastX += (1.0f / 700) * delta;
        cells[selRow][selCol].tilt += (0.3857143f) * delta;
        if (cells[selRow][selCol].tilt >= 270) {
            cells[selRow][selCol].tilt = 270;
        }

        if (cells[selRow][selCol].lastX >= 1) {
            cells[selRow][selCol].lastX = 1;
        }

        double radians = Math.sin(Math.toRadians(cells[selRow][selCol].tilt));
        float tFloat = 40 + (float) (radians * 20);

        // The control point (160,240) bends every flight the same way toward the target.
        p = curvePoint(cells[selRow][selCol].lastX, cells[selRow][selCol].homeX, cells[selRow][selCol].homeY, 160, 240, targetX, targetY);
        float[] coords = SpriteRenderer.scaleToPixels(tFloat, tFloat);
        float[] coords1 = new float[6];
        coords1[0] = p.x;
        coords1[1] = p.y;
        coords1[2] = tFloat;
        coords1[3] = tFloat;
        coords1[4] = 0.5f; //pivotX
        coords1[5] = 0.5f; //pivotY
        SpriteRenderer.drawTexture(R.drawable.glow3, true, coords1);

        // movingKind is -1 until a cell has been chosen, so nothing is drawn for it.
        if (movingKind >= 0) {
            buildFruitVertices(movingKind, p.x, p.y, coords[0], coords[1]);
        }

        // On arrival a new kind marks its first matching orb as collected and starts the merge. A
        // matching kind instead restarts the anchor pulse. Either way, the panel value becomes the
        // cell's level.
        if (cells[selRow][selCol].lastX >= 1) {
            animating = false;
            if (movingKind != anchorKind) {
                merging = true;
                for (int j = 0; j < orbCount; j++) {
                    Orb o = orbs.get(j);
                    if (o.kind == movingKind) {
                        o.collected = true;
                        break;
                    }
                }
            } else {
                swapTween.resetState();
            }

            selectedValue = cells[selRow][selCol].level;
            cells[selRow][selCol].lastX = 0;
            cells[selRow][selCol].tilt = 0;
            // The slot turn advances only on player moves, not in auto play.
            if (!autoPlay) Slot.updateTurn();
            // During a merge, drawOrbitPanel calls findSelection once the swap finishes.
            if (merging == false) {
                findSelection();
            }
        }
    }

    /**
     * Draws the panel with "selected/target" text, a spinning glow and the pulsing anchor fruit.
     * Around the anchor it draws the orb ring and runs the swap animation for a collected orb.
     */
    public static void drawOrbitPanel() {
        float panelY = BoardLayout.boardHeight * 0.5f * 0.9f;
        float[] size = SpriteRenderer.scaleToPixels(77, 90);
        // The panel height follows the board height, scaled by the texture's 90/128 aspect.
        float panelHeight = BoardLayout.boardHeight * 0.5f * size[1] / 128f;
        boardRect = SpriteRenderer.drawTexture(-597030072, false, 160, panelY, size[0], panelHeight, 0.5f, 1f);
        FontStyles.panelDigits.drawAndMeasure(10, selectedValue + "/" + targetScore, boardRect[0] + boardRect[2] * 0.49f, boardRect[1] + boardRect[3] * 0.88f, boardRect[2] * 0.9f, boardRect[3] * 0.9f, 0.36f, -3f, 0xffffff00, 255, 0);

        float delta = currentFrameTime - previousFrameTime;
        // the orbs only circle while nothing is flying to or from the panel
        if (!animating && !merging && (spinAngle += 0.045f * delta) >= 360) {
            spinAngle = 0;
        }
        // The glow keeps turning even during flights, unlike the orbit.
        if ((glowAngle += delta * 0.18f) >= 360) {
            glowAngle = 0;
        }

        // The camera frame rotates around the glow centre, and restoreDefaultView undoes it for
        // everything drawn after.
        SpriteRenderer.beginCameraFrame(glowAngle, boardRect[2] * 0.49f + boardRect[0], boardRect[1] + boardRect[3] * 0.33f, 0, 0, 0, 1);
        float[] glow = new float[6];
        glow[0] = boardRect[0] + boardRect[2] * 0.49f;
        glow[1] = boardRect[1] + boardRect[3] * 0.33f;
        glow[2] = 40;
        glow[3] = 40;
        glow[4] = 0.5f; //pivotX
        glow[5] = 0.5f; //pivotY
        SpriteRenderer.drawFrameRotated(-1770283475, "fruit_glow8.png", true, glow);
        SpriteRenderer.restoreDefaultView();

        // the anchor fruit pulses in the panel centre until the swap tween is done
        if (anchorKind != -1 && !merging) {
            // The anchor grows by up to 10 units over 500 ms, then settles at the base size of 23
            // once the tween finishes.
            float pulse = swapTween.tweenByTypeRealtime(500, 1, 0, 10, 1, 4);
            float anchorSize = (!swapTween.isFinished() ? pulse : 0) + 23;
            float[] anchorCoords = SpriteRenderer.scaleToPixels(anchorSize, anchorSize);
            buildFruitVertices(anchorKind, boardRect[0] + boardRect[2] * 0.5f, boardRect[1] + boardRect[3] * 0.32f, anchorCoords[0], anchorCoords[1]);
        }

        for (int i = 0; i < orbCount; i++) {
            Orb o = orbs.get(i);
            // Orbs are evenly spaced: with 5 orbs and no spin they sit at 0, 72, 144, 216 and 288
            // degrees.
            float angle = (i * (360f / orbCount) + spinAngle) % 360;
            int orbSize = 22;
            // Six or more orbs are drawn smaller, at 18 units instead of 22.
            if (orbCount >= 6) {
                orbSize = 18;
            }
            // Positions update only while drawn, so a collected orb keeps its last position, which
            // the swap tweens use as their end point.
            if (!o.collected && o.kind != -1) {
                o.x = boardRect[0] + boardRect[2] * 0.5f + orbitRadii[0] * (float) Math.cos(Math.toRadians(angle));
                o.y = boardRect[1] + boardRect[3] * 0.32f + orbitRadii[1] * (float) Math.sin(Math.toRadians(angle));
                float[] orbCoords = SpriteRenderer.scaleToPixels(orbSize, orbSize);
                buildFruitVertices(o.kind, o.x, o.y, orbCoords[0], orbCoords[1]);
            }

            // the collected orb flies into the panel while the old anchor flies out to its place
            if (merging && o.collected && anchorKind != movingKind) {
                // The collected orb's kind moves from its orbit spot to the panel centre in 700
                // ms.
                float flyX = tweenX[0].tweenByTypeRealtime(700, 1, o.x, boardRect[0] + boardRect[2] * 0.49f, 1, 30);
                float flyY = tweenY[0].tweenByTypeRealtime(700, 1, o.y, boardRect[1] + boardRect[3] * 0.33f, 1, 30);
                float[] coords = SpriteRenderer.scaleToPixels(unitScale - 5, unitScale - 5);
                buildFruitVertices(movingKind, flyX, flyY, coords[0], coords[1]);
                if (anchorKind != -1) {
                    float backX = tweenX[1].tweenByTypeRealtime(700, 1, boardRect[0] + boardRect[2] * 0.49f, o.x, 1, 30);
                    float backY = tweenY[1].tweenByTypeRealtime(700, 1, boardRect[1] + boardRect[3] * 0.33f, o.y, 1, 30);
                    buildFruitVertices(anchorKind, backX, backY, coords[0], coords[1]);
                }
                // Waits for both flights, or only the inbound one when there is no anchor.
                if (tweenX[0].isFinished() && tweenY[0].isFinished() && (anchorKind == -1 || tweenX[1].isFinished() && tweenY[1].isFinished())) {
                    tweenX[0].resetState();
                    tweenY[0].resetState();
                    tweenX[1].resetState();
                    tweenY[1].resetState();
                    int previousKind = anchorKind;
                    // With no anchor, the orb leaves the ring and the rest respread next frame.
                    // Otherwise the orb takes the old anchor's kind, so the two kinds trade
                    // places.
                    if (previousKind == -1) {
                        orbs.remove(i);
                        orbCount--;
                        anchorKind = movingKind;
                    } else {
                        anchorKind = movingKind;
                        movingKind = previousKind;
                        orbs.get(i).kind = movingKind;
                    }
                    merging = false;
                    o.collected = false;
                    findSelection();
                    // Returns at once because the list may have just shrunk, leaving the loop
                    // index stale.
                    return;
                }
            }
        }
    }

    public static void drawSpinner() {

        // Runs in mode 9, or in other modes only while not autoplaying and
        // LevelPowerManager is animating.
        if (gameMode != 9 && (autoPlay || LevelPowerManager.animating != true)) {
            return;
        }

        // Swirl runs at 0.45 deg/ms, hitting 270 after 600 ms. The glow turns at 0.36 deg/ms,
        // doubling once the swirl passes 180.
        float delta = currentFrameTime - previousFrameTime;
        swirlAngle += (450f / 1000) * delta;
        if (swirlAngle >= 180) {
            glowPhase += (720f / 1000) * delta;
        } else {
            glowPhase += (360f / 1000) * delta;
        }


        if (glowPhase >= 360) {
            glowPhase = 0;
        }

        if (swirlAngle >= 270) {
            swirlAngle = 270;
        }
        // Radius is 52·sin(swirl) + 52: 52 at 0°, 104 at 90°, 52 at 180° and 0 at 270°.
        pulseRadius = (float) (Math.sin(Math.toRadians(swirlAngle)) * 104 / 2) + 104 / 2;
        // From 90° the tapped fruit appears at the cursor. Between 90° and 180° it is scaled by
        // |cos|, growing from 0 to full size, and stays full after that.
        if (swirlAngle >= 90 && gameMode == 9) {
            float tX = iconWidth;
            float tY = iconHeight;
            if (swirlAngle <= 180) {
                float cosAng = (float) (Math.abs(Math.cos(Math.toRadians(swirlAngle))));
                tX = cosAng * iconWidth;
                tY = cosAng * iconHeight;
            }

            buildFruitVertices(cells[LevelPowerManager.tapRow][tapCol].type, cursorX, cursorY, tX, tY);
        }

        SpriteRenderer.beginCameraFrame(glowPhase, cursorX, cursorY, 0, 0, 0, 1);


        float[] p = new float[6];
        p[0] = cursorX;
        p[1] = cursorY;
        p[2] = pulseRadius;
        p[3] = pulseRadius;
        p[4] = 0.5f; //pivotX
        p[5] = 0.5f; //pivotY
        SpriteRenderer.drawTexture(R.drawable.star_ice, true, p);

        SpriteRenderer.restoreDefaultView();

        // At the end the highlight stops. The tap is cleared only if LevelPowerManager is not
        // still animating.
        if (swirlAngle >= 270) {

            highlightActive = false;
            swirlAngle = 0;
            if (LevelPowerManager.animating != true) {
                LevelPowerManager.tapRow = -1;
                tapCol = -1;
            }
        }
    }

    /**
     * Draws level labels for every filled cell above level 1. The tapped cell gets a centred label
     * during selection or highlight; others get a smaller one offset 0.3 of a cell toward the
     * lower right. The same pass over all 81 cells updates maxValue and sets targetReached.
     */
    public static void drawTileCounts() {
        float ratio = 0.3f;
        float deltaZ = -7f;


        for (int g = 0; g < 9; g++) {
            for (int h = 0; h < 9; h++) {
                if (cells[g][h].type >= 0 && cells[g][h].level > 1) {


                    // With GameMode on, labels show only for linkable cells in link mode, or for
                    // all cells in auto play.
                    if (GameMode.enabled == false || (GameMode.enabled == true && (linkMode && cells[g][h].linkable == true || autoPlay))) {
                        if (g == tapRow && h == tapCol && (selecting == true || highlightActive == true)) {
                            if (cells[g][h].hidden != true) {
                                FontStyles.scoreDigits.drawAndMeasure(5, "" + cells[g][h].level, cells[g][h].centerX, cells[g][h].centerY, 200, 100, 0.3f, -4f, 0xffffffff, 255, 0);
                            }
                        } else if (cells[g][h].spawning == false && cells[g][h].moving == false && SplashEffects.active == false && cells[g][h].hidden != true) {
                            // While spawning is enabled the tapped cell gets no label.
                            if (SwipeMover.spawnEnabled == false || (SwipeMover.spawnEnabled == true && (g != tapRow || h != tapCol))) {
                                FontStyles.scoreDigits.drawAndMeasure(5, "" + cells[g][h].level, cells[g][h].centerX + (cellWidth * ratio), cells[g][h].centerY + (cellHeight * ratio), 200, 100, 0.24f, deltaZ, 0xffffffff, 255, 0);
                            }
                        }
                    }
                }

                // Checked for every cell, including empty ones, regardless of the label rules
                // above.
                if (cells[g][h].level > maxValue) {
                    maxValue = cells[g][h].level;
                }

                if (cells[g][h].level >= targetScore) {
                    targetReached = true;
                }

            }
        }
    }


    /**
     * tileIndex is 1-based. cellPoint returns the row in x and the column in y. Sets the cursor to
     * the tapped cell and restarts the spinner.
     */
    public static void beginSelection(int tileIndex) {
        tileIndex = tileIndex - 1;
        Point p = cellPoint(tileIndex);
        int row = p.x, col = p.y;
        cursorX = columnX(col);
        cursorY = rowToY(row);
        LevelPowerManager.tapRow = row;
        tapCol = col;
        swirlAngle = 0;
        glowPhase = 0;
        pulseRadius = 0;
        int anchorKind = cells[row][col].type;

        // Walks from the tapped tile back to tile 0. In mode 9 every other cell is sent
        // flying to the cursor. The tapped cell, and every cell in other modes, is only re-homed
        // and marked inactive.
        for (int k = tileIndex; k >= 0; k--) {
            p = cellPoint(k);
            int r = p.x;
            int cc = p.y;

            if (gameMode == 9 && (LevelPowerManager.tapRow != r || tapCol != cc)) {
                // Home and start are both the cell's screen centre.
                cells[r][cc].homeX = boardX + (cc * cellWidth) + (cellWidth / 2);
                cells[r][cc].homeY = boardY + (r * cellHeight) + (cellHeight / 2);
                cells[r][cc].startX = boardX + (cc * cellWidth) + (cellWidth / 2);
                cells[r][cc].startY = boardY + (r * cellHeight) + (cellHeight / 2);

                cells[r][cc].moving = true;
                cells[r][cc].targetX = cursorX;
                cells[r][cc].targetY = cursorY;
                cells[r][cc].drawX = iconWidth;
                cells[r][cc].drawY = iconHeight;

                cells[r][cc].lastX = 0;
                cells[r][cc].tilt = 0;
                cells[r][cc].bounce = 0;

                float _adjacent = cells[r][cc].targetX - cells[r][cc].startX;
                float _opposite = cells[r][cc].targetY - cells[r][cc].startY;
                float _hypotenuse = (float) Math.sqrt(_adjacent * _adjacent + _opposite * _opposite);
                // The flight time in ms for updateTiles is distance/32*240: a 96 px trip lasts 720
                // ms.
                float distance = (_hypotenuse / 32.0f) * 240.0f;

                cells[r][cc].moveDist = distance;

                float _radians = (float) Math.atan2(_opposite, _adjacent);

                // The control point always sits 50 px up from the start. It moves 50 px sideways
                // opposite the target: left when the target is to the right (angle within ±1.57
                // rad), right when it is to the left. The path therefore arcs outward.
                if (_radians > 0) {
                    if (_radians > (1.57f)) {
                        cells[r][cc].ctrlX = cells[r][cc].startX + 50;
                        cells[r][cc].ctrlY = cells[r][cc].startY - 50;
                    } else {
                        cells[r][cc].ctrlX = cells[r][cc].startX - 50;
                        cells[r][cc].ctrlY = cells[r][cc].startY - 50;
                    }
                } else {

                    if (_radians > -(1.57f)) {
                        cells[r][cc].ctrlX = cells[r][cc].startX - 50;
                        cells[r][cc].ctrlY = cells[r][cc].startY - 50;
                    } else {
                        cells[r][cc].ctrlX = cells[r][cc].startX + 50;
                        cells[r][cc].ctrlY = cells[r][cc].startY - 50;
                    }
                }
            } else {
                cells[r][cc].homeX = boardX + (cc * cellWidth) + (cellWidth / 2);
                cells[r][cc].homeY = boardY + (r * cellHeight) + (cellHeight / 2);
                cells[r][cc].startX = boardX + (cc * cellWidth) + (cellWidth / 2);
                cells[r][cc].startY = boardY + (r * cellHeight) + (cellHeight / 2);
                cells[r][cc].lastX = 0;
                cells[r][cc].tilt = 0;
                // Cells that do not fly are taken out of play.
                cells[r][cc].active = false;

            }
        }
        // updateTiles ends this once every flagged cell has arrived.
        selecting = true;
    }

    /**
     * Points selRow/selCol at an active cell with the panel's value and the anchor's kind. The
     * last match in row-major order wins; with none, they keep their previous values.
     */
    public static void findSelection() {
        for (int g = 0; g < 9; g++) {
            for (int h = 0; h < 9; h++) {
                if (cells[g][h].active && cells[g][h].level == selectedValue && cells[g][h].type == anchorKind) {
                    selRow = g;
                    selCol = h;
                }
            }
        }
    }



    /**
     * While hints remain, levelMode is 1 if the target is reached and the board is settled,
     * otherwise 0. A settled board with no moves left or no group of 2, and the target not
     * reached, then overrides this with 2 and zeroes the hints.
     */
    public void updateHintState(){
        if (hintCount > 0) {
            if (targetReached && !selecting && isIdle() && !animating && !merging) {
                levelMode = 1;
            } else {
                levelMode = 0;
            }
        }

        if ((movesLeft<=0||!hasGroupOfSize(2)) && !targetReached && !selecting && isIdle() && !animating && !merging) {
            hintCount = 0;
            levelMode = 2;
        }
    }


    /**
     * Passes mode 9, the target (field 23), moves (24), power type (16) and the slot fields (13,
     * 14) to the target panel.
     */
    public static void applyLevelParams(LevelStats levl, String[] splitString) {
        int incrementScore = Integer.parseInt(splitString[24]);

        GameScreen.drawTargetPanel(9, Integer.parseInt(splitString[23]), incrementScore, Integer.parseInt(splitString[16]), Integer.parseInt(splitString[13]), Integer.parseInt(splitString[14]), null);

    }

    /**
     * A fruit kind circling the panel. kind is -1 when unset; x and y are the last drawn position;
     * collected is true while it flies into the panel.
     */
    static class Orb {
        int kind;
        float x, y;
        boolean collected;

        public Orb(int kind, float x, float y) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            collected = false;
        }
    }


}
