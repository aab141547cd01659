/*
 * Runs a board mode on the shared 9 by 9 Board grid. Each filled slot holds a number that says how
 * many rows its piece moves toward row 0 on each updatePieces call, and new pieces spawn on each
 * column's bottom row. A piece that finds no landing row costs a life and flies off. updatePieces
 * and computeColumnCaps change Board.grid and set per-slot Cell and Flight state, and
 * updateAndDraw then advances and draws that state by frame time. The constructor must run first,
 * since it builds the cells, the flights and the thresholds array, and reset must run before a
 * game to fill spawn weights, caps and targets.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.alerts.BeeManager;
import app.alerts.Tween;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.coin.StateHolder;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import game.board.LevelPowerManager;
import game.board.Slot;
import game.board.SplashEffects;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class ButterflyMode {
    /**
     * Per-slot draw state indexed [row][column], in step with Board.grid. posX/posY hold the
     * resting spot, and targetX/targetYCell hold the animated spot while a piece is falling or
     * returning.
     */
    public static final Cell[][] cells = new Cell[9][9];
    /**
     * Per-slot fly-off animations. dropCell starts one, as does updatePieces when a piece runs
     * past row 0, and updateAndDraw steps them.
     */
    private static final Flight[][] flights = new Flight[9][9];
    /**
     * Largest value a new piece may spawn with in each column, from 1 to 3. reset sets every
     * column to 2, and computeColumnCaps recomputes it from the column's layout.
     */
    private static final int[] columnCaps = new int[9];
    public static boolean gameOver = false;
    /**
     * updatePieces lowers this by one per lost piece and clamps it at 0, and drawHud turns it into
     * the heart fill.
     */
    public static byte lives = 3;
    private static final LevelSetup settings = new LevelSetup();
    private static Stage[] stages;
    /**
     * Percentage that a Board.randomInt(100) roll is checked against before a bottom-row spawn. It
     * stays 0 until reset derives it from currentScale.
     */
    private static int spawnChance;
    private static int weightLow;
    private static int weightMid;
    private static int weightHigh;
    /**
     * Roll cut points for spawn values, derived by reset from the three weights. Each Stage
     * constructor allocates this array, so it does not exist until a ButterflyMode has been
     * constructed.
     */
    private static int[] thresholds;
    /**
     * Both HUD phases stay in [0, 1). flapPhase wraps every 1200 ms and wobblePhase every 2200 ms
     * of frame time.
     */
    private static float flapPhase = 0.0f;
    private static float wobblePhase;
    private static int previousLives;
    /**
     * Level table of 21 entries, indexed by level minus one. init builds it and fills it from the
     * asset file.
     */
    public static LevelData[] levels;

    /**
     * One fly-off animation. Going by the code, startX and speedX are the start and end x, and
     * currentY is the x interpolated between them. targetY is the eased y running from startY to
     * endY, and elapsed counts seconds, with the flight ending at 1.
     */
    class Flight {
        float startX = 0.0f;
        float startY = 0.0f;
        float speedX = 0.0f;
        float endY = 0.0f;
        float currentY = 0.0f;
        float targetY = 0.0f;
        float elapsed = 0.0f;
        boolean active = false;
        final Tween easing = new Tween();
        float angle = 0.0f;

        public Flight() {
        }

        public void reset() {
            this.startX = 0.0f;
            this.startY = 0.0f;
            this.speedX = 0.0f;
            this.endY = 0.0f;
            this.currentY = 0.0f;
            this.targetY = 0.0f;
            this.elapsed = 0.0f;
            this.active = false;
            this.angle = 0.0f;
            this.easing.resetState();
        }
    }

    /**
     * Looping four-frame clock. value runs from 0 to 4 once per period milliseconds, and ratio is
     * the left texture coordinate of the current frame, a multiple of 0.25.
     */
    public class Stage {
        public float ratio;
        public final float speed;
        public final float period;
        public float value;

        Stage(float periodMs, float frequency) {
            this.speed = frequency;
            this.period = periodMs;
            this.value = 0.0f;
            // Each Stage built reallocates the shared thresholds array, and reset fills it in
            // later.
            thresholds = new int[3];
        }
    }

    /**
     * Draw state for one slot. markBlockedAbove sets blocked and reset leaves it alone, so only
     * clearBlocked clears it.
     */
    public class Cell {
        public float posX = 0.0f;
        public float posY = 0.0f;
        public float targetX = 0.0f;
        public float targetYCell = 0.0f;
        public float restY = 0.0f;
        public boolean moving = false;
        public boolean falling = false;
        public boolean blocked;
        public boolean returning = false;

        public void reset() {
            this.posX = 0.0f;
            this.posY = 0.0f;
            this.targetX = 0.0f;
            this.targetYCell = 0.0f;
            this.restY = 0.0f;
            this.moving = false;
            this.falling = false;
            this.returning = false;
        }
    }

    /**
     * Sets up four clocks that loop their frames every 1000, 800, 750 and 600 ms. It also
     * allocates a Cell and a Flight for each of the 81 slots that every static method here
     * indexes.
     */
    public ButterflyMode() {
        stages = new Stage[4];
        stages[0] = new Stage(1000.0f, 4.0f);
        stages[1] = new Stage(800.0f, 4.0f);
        stages[2] = new Stage(750.0f, 4.0f);
        stages[3] = new Stage(600.0f, 4.0f);
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                cells[r][c] = new Cell();
                flights[r][c] = new Flight();
            }
        }
    }

    /**
     * Empties a slot. If the slot held a piece, that piece gets a flight that keeps its x, since
     * the end x is the start x, eases its y toward 490 and tilts by up to 45 degrees either way.
     * The grid value and the cell are cleared in both cases.
     */
    public static void dropCell(int row, int col) {
        if (Board.grid[row][col].filled) {
            flights[row][col].startX = cells[row][col].posX;
            flights[row][col].startY = cells[row][col].posY;
            flights[row][col].speedX = cells[row][col].posX;
            flights[row][col].endY = 490.0f;
            flights[row][col].elapsed = 0.0f;
            flights[row][col].active = true;
            if (Board.randomInt(10) < 5) {
                flights[row][col].angle = Board.randomInt(45) * -1;
            } else {
                flights[row][col].angle = Board.randomInt(45);
            }
        }
        Board.grid[row][col].filled = false;
        Board.grid[row][col].value = 0;
        cells[row][col].reset();
    }

    /**
     * Animates two slots of one column trading places. Each slot filled in Board.altGrid keeps its
     * own grid spot as restY but starts drawing from the other slot's position. Because it is
     * marked returning, updateAndDraw raises its drawn y until it reaches restY. Slots that are
     * empty in altGrid only get their cell reset.
     */
    public static void animateSwap(int srcRow, int destRow, int col) {
        if (Board.altGrid[srcRow][col].filled) {
            cells[srcRow][col].moving = true;
            cells[srcRow][col].falling = false;
            cells[srcRow][col].posX = Board.grid[srcRow][col].posX;
            cells[srcRow][col].posY = Board.grid[srcRow][col].posY;
            cells[srcRow][col].returning = true;
            cells[srcRow][col].restY = Board.grid[srcRow][col].posY;
            cells[srcRow][col].targetX = Board.grid[destRow][col].posX;
            cells[srcRow][col].targetYCell = Board.grid[destRow][col].posY;
        } else {
            cells[srcRow][col].reset();
        }
        if (Board.altGrid[destRow][col].filled) {
            cells[destRow][col].moving = true;
            cells[destRow][col].falling = false;
            cells[destRow][col].posX = Board.grid[destRow][col].posX;
            cells[destRow][col].posY = Board.grid[destRow][col].posY;
            cells[destRow][col].restY = Board.grid[destRow][col].posY;
            cells[destRow][col].returning = true;
            cells[destRow][col].targetX = Board.grid[srcRow][col].posX;
            cells[destRow][col].targetYCell = Board.grid[srcRow][col].posY;
        } else {
            cells[destRow][col].reset();
        }
    }

    /**
     * Wraps value and derives the frame offset. The wrapped value is truncated to a whole frame,
     * so 4.7 becomes 0.7 and then 0, giving ratio 0. A value of exactly 4 is not wrapped and gives
     * ratio 1.
     */
    private static void updateStage(byte idx) {
        if (stages[idx].value > 4.0f) {
            stages[idx].value = (int) (stages[idx].value % 4.0f);
        }
        stages[idx].ratio = ((int) stages[idx].value) / 4.0f;
    }

    /**
     * Sets each column's spawn cap from the playable and unplayable rows between columnTop and
     * columnBottom, then rolls a spawn on each column's bottom row. When more than one row is
     * unplayable, the cap comes from their share of the span. Afterwards, fewer than 5 playable
     * rows forces a cap of 1, and 5 or 6 forces 2. For example, a 9-row span with 2 unplayable
     * rows gives 22 percent and cap 2, and its 7 playable rows leave the cap at 2.
     */
    public static void computeColumnCaps() {
        for (int c = 0; c < 9; c++) {
            int emptySlots = 0;
            int filledSlots = 0;
            for (int r = 0; r < 9; r++) {
                if (r >= Board.columnTop[c] && r <= Board.columnBottom[c]) {
                    if (!Board.grid[r][c].playable) {
                        emptySlots++;
                    } else {
                        filledSlots++;
                    }
                }
            }
            if (emptySlots > 1 && Board.columnTop[c] <= Board.columnBottom[c]) {
                int ratio = ((emptySlots * 100) / ((Board.columnBottom[c] - Board.columnTop[c]) + 1));
                if (ratio >= 50) {
                    columnCaps[c] = 1;
                } else if (ratio >= 15) {
                    columnCaps[c] = 2;
                } else {
                    columnCaps[c] = 3;
                }
            } else {
                columnCaps[c] = 3;
            }
            if (filledSlots < 5) {
                columnCaps[c] = 1;
            } else if (filledSlots < 7) {
                columnCaps[c] = 2;
            }
        }
        // Spawning runs only after every cap is set, so each bottom-row roll sees its column's new
        // cap.
        for (int r = 0; r < 9; r++) {
            for (int c2 = 0; c2 < 9; c2++) {
                if (r == Board.columnBottom[c2]
                        && Board.grid[r][c2].playable
                        && columnCaps[c2] >= 1
                        && Board.randomInt(100) <= spawnChance) {
                    // With the weights from reset (60, 30, 10) the thresholds are 40, 10 and 0. A
                    // roll of 40..99 gives 1, 10..39 gives 2 and 0..9 gives 3, and the cap can
                    // then lower it, so a cap of 1 makes every spawn a 1. If all weights are 0 the
                    // value stays 0.
                    int total = weightLow + weightMid + weightHigh;
                    int spawnValue = 0;
                    if (total > 0) {
                        int roll = new Random().nextInt(total);
                        if (roll >= thresholds[0]) {
                            spawnValue = 1;
                        } else if (roll >= thresholds[1]) {
                            spawnValue = 2;
                        } else if (roll >= thresholds[2]) {
                            spawnValue = 3;
                        }
                    }
                    if (spawnValue > columnCaps[c2]) {
                        spawnValue = columnCaps[c2];
                    }
                    Board.grid[r][c2].filled = true;
                    Board.grid[r][c2].value = spawnValue;
                    cells[r][c2].moving = true;
                    cells[r][c2].falling = false;
                    cells[r][c2].posX = Board.grid[r][c2].posX;
                    cells[r][c2].posY = Board.grid[r][c2].posY;
                }
            }
        }
    }

    /**
     * Advances every animation by the frame time and draws pieces and flights in row-major order.
     * fallSpeed is 8 units per 50 ms, so a 16 ms frame moves a falling or returning piece 2.56
     * units.
     */
    public static void updateAndDraw() {
        float deltaMs = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        float fallSpeed = ((deltaMs / 50.0f) * 8.0f);
        // Each clock gains speed * deltaMs / period, which adds up to 4 per period. Stage 0
        // therefore loops once per second and stage 3 every 600 ms.
        stages[0].value += (stages[0].speed * deltaMs) / stages[0].period;
        stages[1].value += (stages[1].speed * deltaMs) / stages[1].period;
        stages[2].value += (stages[2].speed * deltaMs) / stages[2].period;
        stages[3].value += (stages[3].speed * deltaMs) / stages[3].period;
        // updateStage runs on every row pass, but once value has been wrapped into 0..4, the later
        // calls in the same frame change nothing.
        for (int r = 0; r < 9; r++) {
            updateStage((byte) 3);
            updateStage((byte) 1);
            updateStage((byte) 2);
            updateStage((byte) 0);
            for (int c = 0; c < 9; c++) {
                if (cells[r][c].moving && cells[r][c].falling) {
                    // A falling piece moves toward lower y until it reaches its rest position.
                    // There it stops falling and switches to the row-based frame loop.
                    cells[r][c].targetYCell -= fallSpeed;
                    if (cells[r][c].targetYCell <= cells[r][c].restY) {
                        cells[r][c].targetYCell = cells[r][c].restY;
                        cells[r][c].falling = false;
                    }
                } else if (cells[r][c].moving && cells[r][c].returning) {
                    // A returning piece, as set by animateSwap, moves the other way, toward higher
                    // y.
                    cells[r][c].targetYCell += fallSpeed;
                    if (cells[r][c].targetYCell >= cells[r][c].restY) {
                        cells[r][c].targetYCell = cells[r][c].restY;
                        cells[r][c].returning = false;
                    }
                }
                if (flights[r][c].active) {
                    // elapsed is in seconds, so the x interpolation covers the whole start-to-end
                    // distance after 1000 ms.
                    flights[r][c].elapsed += 0.001f * deltaMs;
                    flights[r][c].targetY = flights[r][c].easing.tweenByTypeRealtime(1000.0f, 1.0f, flights[r][c].startY, flights[r][c].endY, 1.0f, 0);
                    flights[r][c].currentY = flights[r][c].startX
                            + (flights[r][c].speedX - flights[r][c].startX) * flights[r][c].elapsed;
                    // A flight ends when the eased y reaches endY or after one second, whichever
                    // comes first.
                    if (flights[r][c].targetY >= flights[r][c].endY || flights[r][c].elapsed >= 1.0f) {
                        flights[r][c].active = false;
                        flights[r][c].reset();
                    }
                }
                if (cells[r][c].moving) {
                    // Special cells stay hidden during the early part of the splash effect
                    if (SplashEffects.active
                            && Board.grid[r][c].depth >= 0
                            && SplashEffects.stageTime < 13.0f
                            && Board.grid[r][c].special) {
                        // The continue also skips this slot's flight drawing for the frame.
                        continue;
                    }
                    if (!cells[r][c].falling && !cells[r][c].returning) {
                        // A resting piece animates faster the nearer it sits to its column's top.
                        // Offset 0 uses the 600 ms loop, offset 1 the 800 ms loop, offset 2 the
                        // 750 ms loop and deeper rows the 1000 ms loop. Rows above columnTop are
                        // not drawn.
                        int depth = r - Board.columnTop[c];
                        if (depth >= 0) {
                            float texRatio;
                            if (depth == 0) {
                                texRatio = stages[3].ratio;
                            } else if (depth == 1) {
                                texRatio = stages[1].ratio;
                            } else if (depth == 2) {
                                texRatio = stages[2].ratio;
                            } else {
                                texRatio = stages[0].ratio;
                            }
                            // Draws one quarter of the sheet, from texRatio to texRatio + 0.25,
                            // then the slot value on top of it, offset by fractions of the cell
                            // size.
                            SpriteRenderer.drawSpriteNoFlip(1103368431,
                                    cells[r][c].posX, cells[r][c].posY,
                                    20.0f, 20.0f, texRatio, 0.0f, texRatio + 0.25f,
                                    1.0f, 0.5f, 0.5f);
                            FontStyles.grayLabel.drawAndMeasure(5, "" + Board.grid[r][c].value,
                                    cells[r][c].posX + Board.cellWidth * 0.156f,
                                    cells[r][c].posY + Board.cellHeight * 0.312f,
                                    30.0f, 30.0f, 0.35f, 0.0f,
                                    0xFFFFFF00, 255.0f, 2);
                        }
                    } else {
                        // While moving, the piece is drawn at its animated spot using the first
                        // frame only.
                        SpriteRenderer.drawSpriteNoFlip(1103368431,
                                cells[r][c].targetX, cells[r][c].targetYCell,
                                20.0f, 20.0f, 0.0f, 0.0f, 0.25f,
                                1.0f, 0.5f, 0.5f);
                        FontStyles.grayLabel.drawAndMeasure(5, "" + Board.grid[r][c].value,
                                cells[r][c].targetX + Board.cellWidth * 0.156f,
                                cells[r][c].targetYCell + Board.cellHeight * 0.312f,
                                30.0f, 30.0f, 0.35f, 0.0f,
                                0xFFFFFF00, 255.0f, 2);
                    }
                }
                if (flights[r][c].active) {
                    // rotDeg grows by 30 per second, so the third and fourth draw parameters go
                    // from 20 toward 50 over the flight.
                    float rotDeg = flights[r][c].elapsed * 30.0f;
                    // The camera frame takes the flight's tilt and position before the draw, and
                    // restoreDefaultView pairs with it after the draw.
                    SpriteRenderer.beginCameraFrame(flights[r][c].angle,
                            flights[r][c].currentY, flights[r][c].targetY,
                            0.0f, 0.0f, 0.0f, 1.0f);
                    float[] params = new float[]{
                            flights[r][c].currentY, flights[r][c].targetY,
                            rotDeg + 20.0f, rotDeg + 20.0f,
                            0.0f, 0.0f, 0.25f, 1.0f, 0.5f, 0.5f
                    };
                    SpriteRenderer.drawTexture(1103368431, true, params);
                    SpriteRenderer.restoreDefaultView();
                }
            }
        }
    }

    public static void applyLevelParams(LevelStats stats, String[] param) {
        // In the record layout that readLevelFile stores, field 23 is the target, field 16 the
        // power type, and fields 13 and 14 the slot flag and slot mode.
        GameScreen.drawTargetPanel(2,
                Integer.parseInt(param[23]), 0,
                Integer.parseInt(param[16]),
                Integer.parseInt(param[13]),
                Integer.parseInt(param[14]), null);
    }

    /**
     * Draws the lives heart as a grey heart with a gold heart on top, whose height and texture
     * span shrink as lives are lost, and centres the lives count on the rectangle the grey draw
     * returns. barScale is 1 - lives / 3, so 2 lives give 0.333 and a gold height near 17.3 of 26.
     * A wobble of up to 0.08 is added while lives are below 3.
     */
    private static void drawHud() {
        float deltaMs = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        // 0.00083333335 is 1/1200 and 0.00045454546 is 1/2200, so the two phases wrap every 1.2 s
        // and 2.2 s.
        flapPhase += 0.00083333335f * deltaMs;
        wobblePhase += deltaMs * 0.00045454546f;
        float barScale = 1.0f - lives / 3.0f;
        if (flapPhase >= 1.0f) flapPhase = 0.0f;
        if (wobblePhase >= 1.0f) wobblePhase = 0.0f;
        float easeVal = Tween.linear(flapPhase, 0.0f, 180.0f, 1.0f);
        float easeVal2 = Tween.linear(wobblePhase, 0.0f, 180.0f, 1.0f);
        // The sine of the eased angle makes the heart up to 6 units wider than 26.
        float heartW = 26.0f + (float) Math.sin(Math.toRadians(easeVal)) * 6.0f;
        float barWobble = (float) Math.sin(Math.toRadians(easeVal2)) * 0.08f;
        float heartH;
        // At full lives, the gold heart is drawn at full height with no wobble.
        if (lives < 3) {
            barScale += barWobble;
            heartH = (1.0f - barScale) * 26.0f;
        } else {
            heartH = 26.0f;
        }
        float[] bgTex = SpriteRenderer.drawTexture(853979937, true,
                18.0f, 25.0f, heartW, 26.0f, 0.5f, 1.0f);
        SpriteRenderer.drawTexture(1719040866, true,
                18.0f, 25.0f, heartW, heartH, 0.0f, barScale, 1.0f, 1.0f, 0.5f, 1.0f);
        FontStyles.grayLabel.drawAndMeasure(5, "" + lives,
                bgTex[0] + bgTex[2] * 0.5f, bgTex[1] + bgTex[3] * 0.5f,
                bgTex[2], bgTex[3], 0.5f, -5.0f, 0xFFFFFF00, 255.0f, 0);
    }

    private static boolean isGameOver() {
        return gameOver;
    }

    /**
     * Marks the given row and every lower-numbered row of the column as blocked. updatePieces
     * leaves those pieces in place until clearBlocked runs.
     */
    public static void markBlockedAbove(int row, int col) {
        for (int r = row; r >= 0; r--) {
            cells[r][col].blocked = true;
        }
    }

    public static void clearBlocked() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                cells[r][c].blocked = false;
            }
        }
    }

    /**
     * Moves each filled piece value rows toward row 0. Candidate rows outside depth 0..14,
     * unplayable or locked are stepped past, and the piece lands on the first row that passes
     * those checks. Rows are scanned upward from 0 and a piece only lands on an already visited
     * lower row, so each piece moves at most once per call. For example, a 2 at row 5 with row 3
     * locked lands on row 2, while a 3 at row 1 has no row left and loses a life.
     */
    public static void updatePieces() {
        int nextRow;
        boolean canMove;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (Board.grid[r][c].filled && Board.grid[r][c].value >= 1) {
                    canMove = Board.grid[r][c].value >= 1 && !cells[r][c].blocked;
                    // A blocked piece gets nextRow 0 with canMove false, which skips both the loop
                    // and the life loss.
                    nextRow = canMove ? r - Board.grid[r][c].value : 0;
                } else {
                    nextRow = 0;
                    canMove = false;
                }
                while (nextRow >= 0 && canMove) {
                    if (Board.grid[nextRow][c].depth < 0
                            || Board.grid[nextRow][c].depth >= 15
                            || !Board.grid[nextRow][c].playable
                            || Board.grid[nextRow][c].locked) {
                        nextRow--;
                    } else {
                        Board.grid[r][c].filled = false;
                        Board.grid[nextRow][c].filled = true;
                        Board.grid[nextRow][c].value = Board.grid[r][c].value;
                        Board.grid[r][c].value = 0;
                        cells[r][c].moving = false;
                        cells[r][c].reset();
                        // The landing cell starts drawing at the old slot's position and falls in
                        // updateAndDraw until it reaches restY, its own slot's y.
                        cells[nextRow][c].moving = true;
                        cells[nextRow][c].falling = true;
                        cells[nextRow][c].posX = Board.grid[nextRow][c].posX;
                        cells[nextRow][c].posY = Board.grid[nextRow][c].posY;
                        cells[nextRow][c].targetX = Board.grid[r][c].posX;
                        cells[nextRow][c].targetYCell = Board.grid[r][c].posY;
                        cells[nextRow][c].restY = Board.grid[nextRow][c].posY;
                        break;
                    }
                }
                // nextRow only drops below 0 when no landing row was found, either because r -
                // value started out negative or because every candidate down to row 0 was stepped
                // past.
                if (nextRow < 0) {
                    previousLives = lives;
                    lives = (byte) (previousLives - 1);
                    if (lives <= 0) {
                        lives = 0;
                    }
                    BeeManager.spawn(Board.grid[r][c].posX, Board.grid[r][c].posY);
                    Board.grid[r][c].filled = false;
                    cells[r][c].reset();
                    flights[r][c].startX = Board.grid[r][c].posX;
                    flights[r][c].startY = Board.grid[r][c].posY;
                    // Pieces in columns 0..4 fly toward x 320 and the rest toward x -32, both
                    // easing toward y 60.
                    if (c <= 4) {
                        flights[r][c].speedX = 320.0f;
                    } else {
                        flights[r][c].speedX = -32.0f;
                    }
                    flights[r][c].endY = 60.0f;
                    flights[r][c].elapsed = 0.0f;
                    flights[r][c].active = true;
                }
                // Refills the column's bottom row when it is empty, which includes a bottom piece
                // that moved away earlier in this pass. This is skipped while GameMode is enabled.
                if (!GameMode.enabled
                        && r == Board.columnBottom[c]
                        && columnCaps[c] >= 1
                        && Board.grid[r][c].depth < 15
                        && Board.randomInt(100) <= spawnChance
                        && !Board.grid[r][c].filled
                        && Board.grid[r][c].depth >= 0
                        && Board.grid[r][c].depth < 15
                        && Board.grid[r][c].playable) {
                    // This mapping differs from computeColumnCaps but gives the same split with
                    // thresholds 40, 10 and 0. A roll of 40..99 gives 1, 10..39 keeps the default
                    // 2 and 0..9 gives 3, and all-zero weights give 0.
                    int total = weightLow + weightMid + weightHigh;
                    int spawnVal = 2;
                    if (total > 0) {
                        int roll = new Random().nextInt(total);
                        if (roll >= thresholds[0]) {
                            spawnVal = 1;
                        } else if (roll < thresholds[1]) {
                            spawnVal = roll >= thresholds[2] ? 3 : 0;
                        }
                    } else {
                        spawnVal = 0;
                    }
                    if (spawnVal > columnCaps[c]) {
                        spawnVal = columnCaps[c];
                    }
                    Board.grid[r][c].filled = true;
                    Board.grid[r][c].value = spawnVal;
                    cells[r][c].moving = true;
                    cells[r][c].falling = false;
                    cells[r][c].posX = Board.grid[r][c].posX;
                    cells[r][c].posY = Board.grid[r][c].posY;
                }
            }
        }
    }

    /**
     * Sets Board.levelMode from the saved scr score. While hints remain, it is 1 once the score
     * reaches targetScore and the board is idle, and 0 otherwise. When the game is over or no
     * group of two remains, and the score is still short, no hint is active and the board is idle,
     * it is set to 2 and hintCount is zeroed.
     */
    public void checkProgress() {
        boolean over = isGameOver();
        if (Board.hintCount > 0) {
            Board.levelMode =
                    (IGT_GameActivity.progress.getInt("scr", 0, false) < Board.targetScore
                            || !Board.isIdle()) ? 0 : 1;
        }
        if ((over || !Board.hasGroupOfSize(2))
                && IGT_GameActivity.progress.getInt("scr", 0, false) < Board.targetScore
                && !GameMode.hintActive
                && Board.isIdle()) {
            Board.hintCount = 0;
            Board.levelMode = 2;
        }
    }

    public void drawFrame() {
        drawHud();
    }

    /**
     * Rebuilds the stored mode-2 record for a level from field 13 onward. It replaces the target
     * with the smaller of field 24 and field 23 + (difficulty + 1) * 1000, and zeroes entry's
     * stars, moves, misses and combo. For example, field 23 of 2000, difficulty 1 and field 24 of
     * 5000 give 4000. Fields 13, 14, 23 and 24 must exist, or parsing throws.
     */
    public String buildLevelString(int level, LevelStats entry) {
        String[] levelData = GameProgress.getDefaultLevelPoints(2, level);
        int target = Integer.parseInt(levelData[24]);
        int defaultTarget = Integer.parseInt(levelData[23]);
        boolean powerFlag = Integer.parseInt(levelData[13]) >= 1;
        int powerVal = Integer.parseInt(levelData[14]);
        entry.hasBonus = powerFlag;
        entry.bonusValue = powerVal;
        int candidate = defaultTarget + (LevelGenerator.difficulty + 1) * 1000;
        if (candidate < target) target = candidate;
        entry.stars = 0;
        entry.target = target;
        entry.moves = 0;
        entry.misses = 0;
        entry.combo = 0;
        StringBuilder sb = new StringBuilder();
        // Joins the fields with ~ and adds none after the last one, giving the same shape as
        // encodeLevel's output.
        for (int i = 13; i < levelData.length; i++) {
            if (i < levelData.length - 1) {
                if (i == 23) {
                    sb.append("");
                    sb.append(target);
                    sb.append("~");
                } else {
                    sb.append("");
                    sb.append(levelData[i]);
                    sb.append("~");
                }
            } else {
                sb.append("");
                sb.append(levelData[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Joins a level's 15 fields with ~ in the order that stored records use from field 13 onward.
     * level is 1-based, so 1..21 are valid. A non-zero mode also resets that mode's stats to zero
     * progress with this level's target and saves them.
     */
    public String encodeLevel(int mode, int level) {
        LevelData ld = levels[level - 1];
        String encoded = ld.slotEnabled + "~"
                + ld.slotMode + "~"
                + ld.rows + "~"
                + ld.powerType + "~"
                + ld.values[0] + "~"
                + ld.values[1] + "~"
                + ld.values[2] + "~"
                + ld.values[3] + "~"
                + ld.values[4] + "~"
                + ld.values[5] + "~"
                + ld.target + "~"
                + ld.limit + "~"
                + ld.levelNumber + "~"
                + ld.bonus + "~"
                + ld.bonusKind;
        if (mode != 0) {
            LevelStats stats = GameProgress.getEntry(mode);
            stats.stars = 0;
            stats.target = ld.target;
            stats.moves = 0;
            stats.misses = 0;
            stats.combo = 0;
            GameProgress.putLevel(mode, stats);
        }
        return encoded;
    }

    /**
     * All 21 entries must exist before reading, because readLevelFile writes into them by index.
     */
    public void init(Context ctx) {
        levels = new LevelData[21];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelData();
        }
        readLevelFile(ctx);
    }

    /**
     * Registers textures under the numeric ids used by the draw calls in this class.
     */
    public void loadTextures(Context ctx) {
        SpriteRenderer.loadTextureFromAsset(ctx, 1103368431,
                "Game/GameTextures/Butterfly/bee_1.png", false);
        SpriteRenderer.loadTextureFromAsset(ctx, 1219814563,
                "Game/GameTextures/Butterfly/bee_fly_1.png", false);
        SpriteRenderer.loadTextureFromAsset(ctx, 853979937,
                "Game/GameTextures/Butterfly/grey_heart.png", false);
        SpriteRenderer.loadTextureFromAsset(ctx, 1719040866,
                "Game/GameTextures/Butterfly/gold_heart.png", false);
    }

    /**
     * Parses the level asset into levels in file order. Then, only once per saved progress, it
     * writes default mode-2 records for all 21 levels.
     */
    public void readLevelFile(Context ctx) {
        AssetManager am = ctx.getAssets();
        try {
            InputStream is = am.open("Game/Mode_LevelFiles/ButterflyMode.txt");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            int idx = 0;
            String line;
            do {
                line = br.readLine();
                // A continue inside a do-while still tests line != null, so a null line ends the
                // loop.
                if (line == null || line.startsWith("//") || line.trim().length() == 0) continue;
                // Line format is levelId~rows~powerType~six values~target~limit~slotEnabled. A 13th
                // field is read only when slotEnabled is 1.
                String[] parts = line.split("~");
                levels[idx].levelId = Integer.parseInt(parts[0]);
                levels[idx].rows = Integer.parseInt(parts[1]);
                levels[idx].powerType = Integer.parseInt(parts[2]);
                levels[idx].values[0] = Integer.parseInt(parts[3]);
                levels[idx].values[1] = Integer.parseInt(parts[4]);
                levels[idx].values[2] = Integer.parseInt(parts[5]);
                levels[idx].values[3] = Integer.parseInt(parts[6]);
                levels[idx].values[4] = Integer.parseInt(parts[7]);
                levels[idx].values[5] = Integer.parseInt(parts[8]);
                levels[idx].target = Integer.parseInt(parts[9]);
                levels[idx].limit = Integer.parseInt(parts[10]);
                levels[idx].slotEnabled = Integer.parseInt(parts[11]);
                if (levels[idx].slotEnabled == 1) {
                    levels[idx].slotMode = Integer.parseInt(parts[12]);
                }
                levels[idx].levelNumber = levels[idx].levelId;
                // A 22nd data line or a malformed field throws. The catch prints it, the rest of
                // the file is not read, and levels parsed so far are kept.
                idx++;
            } while (line != null);
            is.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.toString());
        }
        // The DefModes2 flag makes this run once. Each record is a 13-field prefix with the level
        // number in field 3, followed by encodeLevel's fields. This puts slotEnabled at 13, rows
        // at 15, powerType at 16 and target at 23, where reset reads them.
        if (!IGT_GameActivity.progress.getBoolean("DefModes2", false, false)) {
            for (int lv = 1; lv <= 21; lv++) {
                String base = "0~0~2~" + lv + "~false~false~false~0~0~false~-1~-1~0~";
                // Mode 0 keeps encodeLevel from touching saved stats.
                String encoded = base + encodeLevel(0, lv);
                GameProgress.setPreGenPoints(2, lv, encoded, false);
                GameProgress.setDefaultLevelPoints(2, lv, encoded, false);
            }
            IGT_GameActivity.progress.setBoolean("DefModes2", true, true);
            GameProgress.commitPointsAlt();
            GameProgress.getPreGenPoints(2, 1);
        }
    }

    /**
     * Prepares a new game from the selected mode's stored record. It clears lives, spawn settings,
     * board slots, cells and flights, then reads layout, target, power type and slot settings from
     * fixed fields.
     */
    public void reset() {
        int modeIndex = MapRenderer.getSelectedMode();
        String[] param = GameProgress.getPointsArray(modeIndex, true);
        settings.loadLevel(modeIndex, param);
        BeeManager.reset();
        gameOver = false;
        lives = 3;
        previousLives = 0;
        StateHolder.rootPool.restart(true);
        spawnChance = 0;
        weightLow = 0;
        weightMid = 0;
        weightHigh = 0;
        GameMode.reset();
        for (int r = 0; r < 9; r++) {
            // Uses the outer index as the column, so all nine columns get the default cap of 2.
            columnCaps[r] = 2;
            for (int c = 0; c < 9; c++) {
                Board.grid[r][c].filled = false;
                cells[r][c].reset();
                flights[r][c].reset();
            }
        }
        Board.layoutIndex = Integer.parseInt(param[15]);
        Board.resetBoard();
        Board.resetBoard();
        flapPhase = 0.0f;
        Board.targetValue = LevelTable.getTarget(Board.currentScale);
        // checkProgress compares the saved score with this value.
        Board.targetScore = Integer.parseInt(param[23]);
        LevelPowerManager.powerType = Integer.parseInt(param[16]);
        Board.bonusCount = 0;
        // The spawn chance scales with the level. For example, a currentScale of 9 gives a 20
        // percent roll.
        spawnChance = Math.round(Board.currentScale * 20.0f / 9.0f);
        weightLow = 60;
        weightMid = 30;
        weightHigh = 10;
        Board.startTargetScore = Board.targetScore;
        Slot.mode = -1;
        Slot.running = false;
        if (Integer.parseInt(param[13]) == 1) {
            Slot.running = true;
            Slot.mode = Integer.parseInt(param[14]);
            Slot.setLevel(Integer.parseInt(param[13]), Integer.parseInt(param[14]));
        }
        // Must follow the weight assignments. With 60, 30 and 10 the cut points are 40, 10 and 0,
        // which split rolls of 0..99 into 60, 30 and 10 percent bands for values 1, 2 and 3.
        thresholds[0] = weightLow + weightMid + weightHigh - weightLow;
        thresholds[1] = thresholds[0] - weightMid;
        thresholds[2] = thresholds[1] - weightHigh;
        GameMode.modeIndex = -1;
        if (GameMode.enabled) {
            GameMode.modeIndex = 0;
            GameMode.setMode(0);
        }
    }
}
