/*
 * Coordinates the timed pieces of a 9×9 board across four level modes: balls in mode 1, a swipe
 * tile in mode 2, an ice-flood animation in mode 3 and hands in mode 4. setLevel picks a mode's
 * limits from modeConfig, and incrementMoves counts moves toward the target. tickTimers counts
 * down idle pieces, and updateTurn then either auto-places a piece once the move target is reached
 * or respawns pieces whose timers expired. removeCell clears a piece and queues a fading effect in
 * the shared slotState/slotTimers arrays, which drawSlotEffects plays each frame. The per-frame
 * draw methods read the same static state that these update methods change.
 */
package game.board;

import android.graphics.Point;
import android.graphics.PointF;

import app.alerts.AnimatedSprite;
import app.alerts.AnimationPresets;
import app.alerts.SpriteAnimator;
import app.alerts.Tween;
import app.board.BoardLogic;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.render.SpriteRenderer;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

/**
 * Each instance is one piece (a ball or a hand) held in GameController.balls or GameBoard.hands,
 * which are indexed 0 and 1; the static members hold the level state shared by both pieces.
 */
public class Slot {
    /**
     * Timer threshold from modeConfig column 2; advanceSlots respawns a piece once its timer
     * reaches this value.
     */
    private static int moveLimit;
    /**
     * Taken from modeConfig column 1 by setLevel.
     */
    private static int startScore;
    /**
     * Move count that completes a level step, from modeConfig column 0; the warning stages in
     * checkLevelComplete fire one or two moves before it.
     */
    private static int targetScore;
    /**
     * Added to targetScore in the mode-2 speed ratio; setLevel always sets it to 1.
     */
    private static int scoreMultiplier;
    /**
     * Selects the active mechanic: 1 balls, 2 swipe tile, 3 ice flood, 4 hands; any other value
     * makes most methods here do nothing.
     */
    public static int mode;
    /**
     * Gate for updateTurn: nothing advances unless this is true.
     */
    public static boolean paused;
    /**
     * True only after setLevel is called with enable == 1; it gates tickTimers and tryAutoPlace.
     */
    public static boolean running;
    /**
     * Hand index chosen by the mode-4 auto-place, or -1 after setLevel.
     */
    public static int selectedIndex;
    /**
     * Destination cell of the piece; for balls it is set from bestMove during auto-place and it
     * marks where the piece now sits.
     */
    public int cellCol;
    public int cellRow;
    /**
     * Cell the piece left when it was auto-placed, used as the start of its flight.
     */
    public int gridCol;
    public int gridRow;
    /**
     * Counts ticks while the piece is inactive; -1 stops tickTimers from counting it.
     */
    public int timer;
    public boolean active;
    public boolean placed;
    public boolean locked;
    public boolean busy;
    /**
     * Screen position the piece started from (startX/Y) and its target position (posX/Y); these
     * feed setCurveA and setCurveB.
     */
    public float startX;
    public float startY;
    public float posX;
    public float posY;
    /**
     * Hand progress, raised once per counted move; 0–3 show the idle effect, 4 and 5 show a
     * partial fill, and 6 or more makes the hand eligible for auto-place.
     */
    public int stage;
    /**
     * Two of each effect object per piece, created in the constructor.
     */
    final Tween[] fxA;
    final Tween[] fxB;
    final AnimatedSprite[] spriteFx;
    /**
     * Moves counted toward targetScore; reset to 0 when a step completes or a piece is removed
     * under the rules in removeCell.
     */
    public static int moveCount;
    /**
     * Four control points per flight path: curveA for the outward flight and curveB for the
     * return. The PointF objects only exist after a Slot has been constructed.
     */
    static final PointF[] curveA;
    static final PointF[] curveB;
    /**
     * Rows are modes 0–4 and columns are target, start and moveLimit. The constructor fills it, so
     * a Slot must exist before setLevel reads it.
     */
    private static final int[][] modeConfig;
    /**
     * Slots 0 and 1 hold the kind of fading effect for piece 0 and piece 1 (-1 means none,
     * otherwise the mode that removed it); 2–3 hold piece 0's effect position and 4–5 hold piece
     * 1's.
     */
    private static final int[] slotState;
    /**
     * Effect age per piece; drawSlotEffects advances entries 0 and 1 until they reach 80.
     */
    private static final float[] slotTimers;
    /**
     * Indexed 0–6 by the gem animation value minus one. The first two columns are halved and
     * subtracted from 240 and 100 to centre the tile, and the third is passed to drawTile.
     */
    public static final int[][] levelTable = {
            { 0, 0, 10 },
            { 30, 34, 7 },
            { 34, 15, 5 },
            { 38, 20, 4 },
            { 24, 31, 7 },
            { 20, 10, 8 },
            { 20, 10, 9 }
    };
    
    /**
     * Besides building this piece's effects, the constructor also (re)creates the shared curve
     * points, refills the shared modeConfig and resets the static mode to 0 every time an instance
     * is made.
     */
    public Slot() {
        this.fxA = new Tween[2];
        this.fxB = new Tween[2];
        this.spriteFx = new AnimatedSprite[2];
        this.locked = false;
        this.posX = 0.0f;
        this.posY = 0.0f;
        this.startX = 0.0f;
        this.startY = 0.0f;
        this.cellRow = 0;
        this.cellCol = 0;
        this.gridRow = 0;
        this.gridCol = 0;
        Slot.mode = 0;
        this.active = false;
        for (int i = 0; i < 2; ++i) {
            this.fxA[i] = new Tween();
            this.fxB[i] = new Tween();
            this.spriteFx[i] = new AnimatedSprite(false);
        }
        // Replaces all four shared curve points, so any path set earlier by setCurveA or setCurveB
        // is lost.
        for (int i = 0; i < 4; ++i) {
            Slot.curveA[i] = new PointF();
            Slot.curveB[i] = new PointF();
        }
        // Mode 0 is all zeros. For example, mode 2 gives target 4, start 4 and moveLimit 3, so the
        // mode-2 warning starts at two moves.
        Slot.modeConfig[0][0] = 0;
        Slot.modeConfig[0][1] = 0;
        Slot.modeConfig[0][2] = 0;
        Slot.modeConfig[1][0] = 3;
        Slot.modeConfig[1][1] = 3;
        Slot.modeConfig[1][2] = 3;
        Slot.modeConfig[2][0] = 4;
        Slot.modeConfig[2][1] = 4;
        Slot.modeConfig[2][2] = 3;
        Slot.modeConfig[3][0] = 5;
        Slot.modeConfig[3][1] = 5;
        Slot.modeConfig[3][2] = 3;
        Slot.modeConfig[4][0] = 3;
        Slot.modeConfig[4][1] = 3;
        Slot.modeConfig[4][2] = 3;
    }
    
    /**
     * Read-modify-write of the persisted counter: with a stored value of 5 and an amount of 1, it
     * writes back 6 under the same key that getClearedCount reads.
     */
    private static void addClearedCount(final int amount) {
        final int count = getClearedCount() + amount;
        IGT_GameActivity.settings.setInt("negativepowerclearedCount", count, true);
    }
    
    /**
     * Plays the rising, fading effects queued by removeCell, then lets a pending knife-trail
     * commit through only when no effect is still playing.
     */
    public static void drawSlotEffects() {
        // Effect speed depends on the time between frames, not on the frame count.
        final float elapsed = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        boolean busy = false;
        for (int i = 0; i < 2; ++i) {
            if (Slot.slotState[i] != -1) {
                final float[] slotTimers = Slot.slotTimers;
                final int n = i;
                // With a frame gap of 16 time units, the age grows by 1.28 per frame and reaches
                // 80 after about 63 frames.
                slotTimers[n] += elapsed * 0.08f;
                // Alpha falls linearly from 1 to 0 over the 80-unit life; at age 40 the fade is
                // 0.5.
                float fade = 1.0f - Slot.slotTimers[i] / 80.0f;
                float px;
                int oy;
                // Piece 0's position lives in slotState 2–3 and piece 1's in 4–5; the floats are
                // rebuilt from the stored ints.
                if (i == 0) {
                    px = Slot.slotState[2];
                    oy = Slot.slotState[3];
                }
                else {
                    px = Slot.slotState[4];
                    oy = Slot.slotState[5];
                }
                final float py = oy;
                // The effect kind is the mode stored by removeCell: 4 draws a 64×64 sprite and 1
                // draws a 32×32 texture frame. Both rise by the current age.
                switch (Slot.slotState[i]) {
                    case 4: {
                        SpriteRenderer.drawSpriteNoFlip(-162607222, px, py - Slot.slotTimers[i], 64.0f, 64.0f, fade, 0.5f, 0.5f);
                        break;
                    }
                    case 1: {
                        SpriteRenderer.drawTexture(-175676999, true, px, py - Slot.slotTimers[i], 32.0f, 32.0f, 0.0f, 0.0f, 0.125f, 1.0f, fade, 0.5f, 0.5f);
                        break;
                    }
                }
                // Marking the slot -1 ends the effect; the busy flag is still set for this final
                // frame.
                if (Slot.slotTimers[i] >= 80.0f) {
                    Slot.slotState[i] = -1;
                }
                busy = true;
            }
        }
        // Commits only in game mode 9, with no active combo, after 3750 time units since the trail
        // started, and only once every effect has finished.
        if (!busy && Board.gameMode == 9 && KnifeTrail.active && !BoardLogic.comboActive && GameRenderer.currentFrameTime - KnifeTrail.startTime >= 3750L) {
            KnifeTrail.commitMoves();
        }
    }
    
    /**
     * Per-frame driver for the subsystems' animations; each update runs only while its subsystem's
     * flag asks for it.
     */
    public static void drawOverlays() {
        if (GameController.animating) {
            GameController.updateBalls();
        }
        if (SwipeBoard.awaitingPlace) {
            final SpriteAnimator anim = AnimationPresets.gemAnim;
            // State 10 is set by checkLevelComplete when a step finishes; the tile then sits at a
            // fixed spot, sized from levelTable.
            if (anim.getState() == 10) {
                // The rounded animation value is clamped to the 7 table rows. For a value of 2,
                // idx is 1, and the tile is drawn at (240−15, 100−17) = (225, 83) with third
                // argument 7.
                int idx = anim.getRoundedValue() - 1;
                if (idx < 0) {
                    idx = 0;
                }
                else if (idx > 6) {
                    idx = 6;
                }
                SwipeBoard.drawTile(240 - Slot.levelTable[idx][0] / 2, 100 - Slot.levelTable[idx][1] / 2, Slot.levelTable[idx][2]);
            }
            else {
                // In any other state the tile follows the animated sprite; the centre is the
                // scaled box's origin plus half its width and height.
                final float[] bounds = SpriteRenderer.scaleCoords(true, anim.getCurrentX(), anim.getCurrentY(), 64.0f, 64.0f, 0.5f, 1.0f);
                SwipeBoard.drawTile(bounds[0] + bounds[2] * 0.5f, bounds[1] + bounds[3] * 0.5f, 14);
            }
        }
        if (SwipeBoard.dropping) {
            SwipeBoard.animateDrop();
        }
        if (SwipeBoard.resolving) {
            SwipeBoard.resetBoard();
        }
        // Exactly one of the two GameBoard updates runs each frame, chosen by boardReady.
        if (GameBoard.boardReady) {
            GameBoard.updateHands();
        }
        else {
            GameBoard.stepTracking();
        }
        if (GameBoard.animating) {
            GameBoard.updateCells();
        }
    }
    
    /**
     * Draws each piece sitting on the 9×9 board, choosing the ball or hand look from the current
     * mode.
     */
    public static void updateGridPieces() {
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (Board.cells[row][col].enabled && Board.cells[row][col].hasSlot) {
                    final int slotIdx = Board.cells[row][col].slotIndex;
                    // Balls that are locked or in flight are skipped here.
                    if (Slot.mode == 1 && !GameController.balls[slotIdx].locked && !GameController.balls[slotIdx].busy) {
                        // A ball that has not been placed and still sits on its own cell shows the
                        // labeled animation once starAnim reaches state 13; otherwise it shows the
                        // advancing one.
                        if (AnimationPresets.starAnim.getState() >= 13 && !GameController.balls[slotIdx].placed && GameController.balls[slotIdx].cellRow == row && GameController.balls[slotIdx].cellCol == col) {
                            GameController.trails[slotIdx].drawLabeled(-175676999, "", false, Board.cells[row][col].centerX, Board.cells[row][col].centerY, Board.cellWidth, Board.cellHeight, 1.0f, 0.5f, 0.5f, 8.0f);
                        }
                        else {
                            GameController.trails[slotIdx].drawAdvancing(529414699, false, Board.cells[row][col].centerX, Board.cells[row][col].centerY, Board.cellWidth, Board.cellHeight, 1.0f, 0.5f, 0.5f, 8.0f);
                        }
                    }
                    else if (GameBoard.hands[slotIdx].active && Slot.mode == 4 && !GameBoard.hands[slotIdx].locked && !Board.cells[row][col].locked && !GameBoard.hands[slotIdx].busy) {
                        GameBoard.drawGlow(GameBoard.hands[slotIdx].stage, Board.cells[row][col].centerX, Board.cells[row][col].centerY);
                        // Stages 0–3 show the idle effect; at stage 3 the flash and spare effects
                        // are reset every frame, so they start fresh when stage 4 begins.
                        if (GameBoard.hands[slotIdx].stage < 6 && GameBoard.hands[slotIdx].stage <= 3) {
                            GameBoard.fxIdle.drawLabeledOnce(2014384233, "", false, Board.cells[row][col].centerX, Board.cells[row][col].centerY, Board.cellWidth, Board.cellHeight, 0.5f, 0.5f, 4.0f);
                            if (GameBoard.hands[slotIdx].stage == 3) {
                                GameBoard.fxFlash.reset();
                                GameBoard.fxSpare.reset();
                            }
                        }
                        // Fill drawn from the cell's bottom edge: stage 4 gives h = 0.34 of the
                        // cell height with frac 0.66, stage 5 gives 0.67 with frac 0.33, and stage
                        // 6 or more gives the full height with frac 0.
                        if (GameBoard.hands[slotIdx].stage > 3) {
                            int step = GameBoard.hands[slotIdx].stage - 3;
                            float frac = 0.0f;
                            float h = Board.cellHeight;
                            if (step == 1) {
                                h = Board.cellHeight - Board.cellHeight * 0.66f;
                                frac = 0.66f;
                            }
                            if (step == 2) {
                                h = Board.cellHeight - Board.cellHeight * 0.33f;
                                frac = 0.33f;
                            }
                            GameBoard.fxSpare.drawPair(2014384233, 1408420715, Board.cells[row][col].centerX, Board.cells[row][col].centerY + Board.cellHeight * 0.5f, Board.cellWidth, Board.cellHeight, h, frac, 1.0f, 0.5f, 1.0f, 4.0f);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * With instant set, every piece of the mode respawns; otherwise only pieces whose idle timer
     * has reached moveLimit respawn.
     */
    private static void advanceSlots(final boolean instant) {
        switch (Slot.mode) {
            case 1: {
                if (instant) {
                    GameController.launchAll();
                    break;
                }
                for (int i = 0; i < 2; ++i) {
                    if (GameController.balls[i].timer >= Slot.moveLimit) {
                        GameController.launchBall(i);
                    }
                }
                break;
            }
            case 4: {
                if (instant) {
                    GameBoard.spawnAllHands();
                    break;
                }
                for (int i = 0; i < 2; ++i) {
                    if (GameBoard.hands[i].timer >= Slot.moveLimit) {
                        GameBoard.spawnHand(i);
                    }
                }
                break;
            }
        }
    }
    
    // Hermite interpolation between p1 and p2 with Catmull-Rom style tangents
    private static PointF cubicPoint(final PointF p0, final PointF p1, final PointF p2, final PointF p3, final float aOff, final float bOff, final float t) {
        // Hermite basis weights for t in 0..1: h00 and h4 weight p1 and p2, and h2 and h3 weight
        // the tangents at p1 and p2.
        final float t2 = t * t;
        final float t3 = t2 * t;
        final float h00 = 2.0f * t3 - 3.0f * t2 + 1.0f;
        final float h2 = t3 - 2.0f * t2 + t;
        final float h3 = t3 - t2;
        final float h4 = -2.0f * t3 + 3.0f * t2;
        // mx2 works out to (p2.x − p0.x)/2, the tangent at p1, and mx3 to (p3.x − p1.x)/2, the
        // tangent at p2. The y line below uses the same sums inline.
        final float mx1 = (p1.x - p0.x) * 1.0f * 1.0f / 2.0f;
        final float mx2 = mx1 + (p2.x - p1.x) * 1.0f * 1.0f / 2.0f;
        final float mx3 = (p2.x - p1.x) * 1.0f * 1.0f / 2.0f + (p3.x - p2.x) * 1.0f * 1.0f / 2.0f;
        final float rx = h00 * p1.x + h2 * mx2 + h3 * mx3 + h4 * p2.x;
        final float ry = h00 * p1.y + h2 * ((p1.y - p0.y) * 1.0f * 1.0f / 2.0f + (p2.y - p1.y) * 1.0f * 1.0f / 2.0f) + h3 * ((p2.y - p1.y) * 1.0f * 1.0f / 2.0f + (p3.y - p2.y) * 1.0f * 1.0f / 2.0f) + h4 * p2.y;
        final PointF out = new PointF();
        out.x = rx;
        out.y = ry;
        return out;
    }
    
    public static PointF bezierPoint(final PointF[] curve, float percent) {
        // Percent is on a 0–100 scale and values above 100 clamp to t = 1, but negative values are
        // not clamped. At 50, t is 0.5, and the result is the midpoint of p1 and p2 plus 0.125
        // times (tangent1 − tangent2).
        final float raw = percent / 100.0f;
        percent = ((raw >= 1.0f) ? 1.0f : raw);
        final PointF pt = new PointF();
        return cubicPoint(curve[0], curve[1], curve[2], curve[3], 0.0f, 0.0f, percent);
    }
    
    /**
     * Returns a free cell as (first index, second index) of Board.cells for the current mode;
     * modes other than 1 and 4 return (0, 0).
     */
    public static Point pickSpawnCell() {
        final Point result = new Point();
        int tx = 0;
        int ty = 0;
        switch (Slot.mode) {
            case 1: {
                int attempts = 0;
                while (true) {
                    // Random draws are rejected only while attempts < 100, after which the first
                    // test stops rejecting. The image test in mode 10 still applies, so the loop
                    // keeps drawing until it finds a cell without an image.
                    tx = Board.nextRandom() % 9;
                    ty = Board.nextRandom() % 9;
                    if (++attempts < 100 && (!Board.cells[tx][ty].enabled || Board.cells[tx][ty].hasSlot || Board.cells[tx][ty].locked || Board.cells[tx][ty].type > 7 || Board.cells[tx][ty].marked || Board.cells[tx][ty].stepA.symbol != ' ' || Board.cells[tx][ty].layers > 0)) {
                        continue;
                    }
                    if (Board.gameMode != 10 || !Board.cells[tx][ty].hasImage) {
                        break;
                    }
                }
                // After 100 or more draws, a row-major scan replaces the random cell with the
                // first qualifying cell; if none qualifies, the last random cell stays.
                if (attempts >= 100) {
                    boolean found = false;
                    for (int rx = 0; rx < 9; ++rx) {
                        for (int ry = 0; ry < 9; ++ry) {
                            if (Board.cells[rx][ry].enabled && Board.cells[rx][ry].type >= 0 && Board.cells[rx][ry].type <= 7 && !Board.cells[rx][ry].hasSlot && Board.cells[rx][ry].type <= 7 && !Board.cells[rx][ry].marked && Board.cells[rx][ry].stepA.symbol == ' ' && Board.cells[rx][ry].layers == 0 && !Board.cells[rx][ry].locked && (Board.gameMode != 10 || (Board.gameMode == 10 && !Board.cells[rx][ry].hasImage))) {
                                tx = rx;
                                ty = ry;
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                int attempts = 0;
                // Hands must also avoid the 3×3 neighbourhood of either hand; the loop stops at
                // 100 draws even on a rejected cell.
                do {
                    tx = Board.nextRandom() % 9;
                    ty = Board.nextRandom() % 9;
                    if (++attempts >= 100) {
                        break;
                    }
                } while (!Board.cells[tx][ty].enabled || isNearSlot(tx, ty) || Board.cells[tx][ty].hasSlot || Board.cells[tx][ty].locked || Board.cells[tx][ty].type > 7 || Board.cells[tx][ty].marked || Board.cells[tx][ty].stepA.symbol != ' ' || Board.cells[tx][ty].layers > 0 || (Board.gameMode == 10 && Board.cells[tx][ty].hasImage));
                // This scan has no inner break, so it takes the last qualifying cell in the first
                // row index that has one.
                if (attempts >= 100) {
                    boolean found = false;
                    for (int rx = 0; rx < 9; ++rx) {
                        for (int ry = 0; ry < 9; ++ry) {
                            if (Board.cells[rx][ry].enabled && !isNearSlot(rx, ry) && !Board.cells[rx][ry].hasSlot && Board.cells[rx][ry].type >= 0 && Board.cells[rx][ry].type <= 7 && !Board.cells[rx][ry].marked && !Board.cells[rx][ry].locked && Board.cells[rx][ry].stepA.symbol == ' ' && Board.cells[rx][ry].layers == 0 && (Board.gameMode != 10 || (Board.gameMode == 10 && !Board.cells[rx][ry].hasImage))) {
                                tx = rx;
                                ty = ry;
                                found = true;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                }
                break;
            }
        }
        result.x = tx;
        result.y = ty;
        return result;
    }
    
    /**
     * Persisted count of pieces cleared by removeCell, defaulting to 0.
     */
    public static int getClearedCount() {
        return IGT_GameActivity.settings.getInt("negativepowerclearedCount", 0, false);
    }
    
    /**
     * Moves count only while the mode has a piece on the board (hands in mode 4, launched balls in
     * mode 1); other modes always count.
     */
    public static void incrementMoves() {
        if (Slot.mode == 4) {
            if (GameBoard.handCount > 0) {
                ++Slot.moveCount;
            }
        }
        else if (Slot.mode == 1) {
            if (GameController.launchCount > 0) {
                ++Slot.moveCount;
            }
        }
        else {
            ++Slot.moveCount;
        }
        // Each counted move also advances every active hand one stage toward the auto-place
        // threshold of 6.
        if (Slot.mode == 4 && GameBoard.handCount > 0) {
            for (int i = 0; i < 2; ++i) {
                if (GameBoard.hands[i].active) {
                    final Slot slot = GameBoard.hands[i];
                    ++slot.stage;
                }
            }
        }
    }
    
    /**
     * Only inactive pieces with a timer other than -1 count up; advanceSlots compares the count
     * with moveLimit.
     */
    public static void tickTimers() {
        if (Slot.running) {
            for (int i = 0; i < 2; ++i) {
                if (Slot.mode == 1 && !GameController.balls[i].active && GameController.balls[i].timer != -1) {
                    final Slot slot = GameController.balls[i];
                    ++slot.timer;
                }
                else if (Slot.mode == 4 && !GameBoard.hands[i].active && GameBoard.hands[i].timer != -1) {
                    final Slot slot2 = GameBoard.hands[i];
                    ++slot2.timer;
                }
            }
        }
    }
    
    /**
     * Triggers the warning stage a move or two before targetScore, and completes the step once
     * moveCount reaches it. It returns true only when the step completed and moveCount was reset.
     */
    private static boolean checkLevelComplete() {
        if (Slot.mode == 2 && Slot.moveCount >= Slot.targetScore - 2) {
            // In mode 2 with target 4, two moves give speedScale 2 / (4 + 1) = 0.4, and the gem
            // animation starts only once.
            SwipeBoard.speedScale = Slot.moveCount / ((float) Slot.targetScore + Slot.scoreMultiplier);
            if (!SwipeBoard.awaitingPlace) {
                SwipeBoard.awaitingPlace = true;
                final SpriteAnimator sp = AnimationPresets.gemAnim;
                sp.setState(9, 3, 240, 240);
                sp.setFrameTarget(144490421, 3, 8, true, -1, 8.0f, false, true);
            }
        }
        if (Slot.mode == 1 && Slot.moveCount >= Slot.targetScore - 1) {
            GameController.phase = 4;
        }
        if (Slot.mode == 3 && Slot.moveCount >= Slot.targetScore - 2) {
            IceFloodAnimator.animState = 4;
        }
        boolean levelDone = false;
        // At the target the ratio is 1.0, for example 4 / 4 in mode 2.
        if (Slot.moveCount >= Slot.targetScore) {
            SwipeBoard.speedScale = (float) Slot.moveCount / Slot.targetScore;
            if (Slot.moveCount >= Slot.targetScore) {
                boolean clear = false;
                // In modes 4 and 1 the reset waits for a piece to be on the board, so moveCount
                // stays at the target and the check fires again on later calls.
                if (Slot.mode == 4) {
                    if (GameBoard.handCount > 0) {
                        Slot.moveCount = 0;
                        clear = true;
                    }
                }
                else if (Slot.mode == 1) {
                    if (GameController.launchCount > 0) {
                        Slot.moveCount = 0;
                        clear = true;
                    }
                }
                else {
                    Slot.moveCount = 0;
                    clear = true;
                }
                if (clear) {
                    levelDone = true;
                }
                // These mode effects run whenever the target is reached, even if the reset above
                // was held back.
                if (Slot.mode == 2) {
                    SwipeBoard.active = true;
                    StateHolder.bufferU.resetState();
                    StateHolder.bufferU.resetWithLoop(true);
                }
                if (Slot.mode == 1) {
                    GameController.phase = 5;
                }
                else if (Slot.mode == 3) {
                    IceFloodAnimator.paused = true;
                    StateHolder.bufferU.resetState();
                    StateHolder.bufferU.resetWithLoop(true);
                }
                else {
                    // Reached for modes 2 and 4; state 10 is what drawOverlays uses to draw the
                    // fixed tile.
                    final SpriteAnimator sp2 = AnimationPresets.gemAnim;
                    sp2.setState(10, 3, 240, 240);
                    sp2.setFrameTarget(-1699668452, 1, 8, true, 1, 8.0f, false, true);
                }
            }
        }
        return levelDone;
    }
    
    /**
     * True while any subsystem is still animating or waiting, across all four mechanics.
     */
    public static boolean isBusy() {
        return GameController.animating || SwipeBoard.active || SwipeBoard.resolving || GameBoard.boardReady || GameBoard.animating || GameController.fading || GameController.winPending || IceFloodAnimator.paused || IceFloodAnimator.finishing;
    }
    
    /**
     * Includes each hand's own cell, so a hand's cell and its 8 neighbours count as near.
     */
    private static boolean isNearSlot(final int row, final int col) {
        for (int i = 0; i < 2; ++i) {
            final int sr = GameBoard.hands[i].cellRow;
            final int sc = GameBoard.hands[i].cellCol;
            for (int dr = -1; dr <= 1; ++dr) {
                for (int dc = -1; dc <= 1; ++dc) {
                    if (row == sr + dr && col == sc + dc) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Runs the level check for the current mode and, for balls and hands, moves one piece. It
     * returns true only when a ball or hand was moved.
     */
    private static boolean tryAutoPlace() {
        if (!Slot.running) {
            return false;
        }
        switch (Slot.mode) {
            case 1: {
                if (checkLevelComplete()) {
                    boolean placed = false;
                    int placedIdx = -1;
                    for (int row = 0; row < 9; ++row) {
                        for (int col = 0; col < 9; ++col) {
                            // Takes the first unplaced ball in row-major order; bestMove[3] and
                            // bestMove[4] give its destination row and column.
                            if (Board.cells[row][col].hasSlot) {
                                final int bi = Board.cells[row][col].slotIndex;
                                if (!GameController.balls[bi].placed) {
                                    GameController.chooseMove();
                                    GameController.balls[bi].cellRow = GameController.bestMove[3];
                                    GameController.balls[bi].cellCol = GameController.bestMove[4];
                                    GameController.balls[bi].posX = Board.columnX(GameController.bestMove[4]);
                                    GameController.balls[bi].posY = Board.rowToY(GameController.bestMove[3]);
                                    GameController.balls[bi].startX = Board.cells[row][col].centerX;
                                    GameController.balls[bi].startY = Board.cells[row][col].centerY;
                                    GameController.balls[bi].gridRow = row;
                                    GameController.balls[bi].gridCol = col;
                                    GameController.balls[bi].busy = true;
                                    GameController.balls[bi].active = false;
                                    GameController.balls[bi].placed = true;
                                    placed = true;
                                    GameController.animating = true;
                                    placedIdx = bi;
                                    if (GameScreen.isSoundEnabled()) {
                                        SoundPlayer.play(R.raw.furballjump_sud, true);
                                        // Both branches leave the inner loop, and the outer check
                                        // then ends the scan after one ball.
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        if (placed) {
                            break;
                        }
                    }
                    if (placed) {
                        // The outward path runs from the ball's cell to its destination and curveB
                        // holds the reverse; the destination cell then records the ball.
                        setCurveA(GameController.balls[placedIdx].startX, GameController.balls[placedIdx].startY, GameController.balls[placedIdx].posX, GameController.balls[placedIdx].posY);
                        setCurveB(GameController.balls[placedIdx].posX, GameController.balls[placedIdx].posY, GameController.balls[placedIdx].startX, GameController.balls[placedIdx].startY);
                        Board.cells[GameController.balls[placedIdx].cellRow][GameController.balls[placedIdx].cellCol].hasSlot = true;
                        Board.cells[GameController.balls[placedIdx].cellRow][GameController.balls[placedIdx].cellCol].slotIndex = placedIdx;
                    }
                    return placed;
                }
                break;
            }
            case 2: {
                if (checkLevelComplete()) {
                    SwipeBoard.autoPlaceTile();
                    break;
                }
                break;
            }
            case 3: {
                if (checkLevelComplete()) {
                    IceFloodAnimator.startAnimation();
                    break;
                }
                break;
            }
            case 4: {
                if (checkLevelComplete()) {
                    boolean placed = false;
                scan:
                    for (int row = 0; row < 9; ++row) {
                        for (int col = 0; col < 9; ++col) {
                            if (Board.cells[row][col].hasSlot) {
                                final int slotIdx = Board.cells[row][col].slotIndex;
                                // Takes the first hand in row-major order that has reached stage
                                // 6; with one hand on the board it restarts at stage 3, and with
                                // more it restarts at 0.
                                if (GameBoard.hands[slotIdx].stage >= 6) {
                                    Slot.selectedIndex = slotIdx;
                                    GameBoard.hands[slotIdx].startX = Board.cells[row][col].centerX;
                                    GameBoard.hands[slotIdx].startY = Board.cells[row][col].centerY;
                                    GameBoard.hands[slotIdx].gridRow = row;
                                    GameBoard.hands[slotIdx].gridCol = col;
                                    GameBoard.hands[slotIdx].active = false;
                                    if (GameBoard.handCount == 1) {
                                        GameBoard.hands[slotIdx].stage = 3;
                                    }
                                    else if (GameBoard.handCount > 1) {
                                        GameBoard.hands[slotIdx].stage = 0;
                                    }
                                    GameBoard.searchBestMove(row, col);
                                    placed = true;
                                    break scan;
                                }
                            }
                        }
                    }
                    return placed;
                }
                break;
            }
        }
        return false;
    }
    
    /**
     * Clears a ball or hand from the cell, restarts its respawn timer, queues its fading effect at
     * the cell's screen position and adds one to the persisted cleared count.
     */
    public static void removeCell(final int row, final int col) {
        if (Slot.mode == 1) {
            if (Board.cells[row][col].hasSlot) {
                Board.cells[row][col].hasSlot = false;
                final int idx = Board.cells[row][col].slotIndex;
                GameController.balls[idx].timer = 0;
                GameController.launchCount--;
                GameController.balls[idx].active = false;
                // The stored mode becomes the effect kind that drawSlotEffects draws.
                Slot.slotState[idx] = Slot.mode;
                if (idx == 0) {
                    Slot.slotState[2] = (int)Board.columnX(col);
                    Slot.slotState[3] = (int)Board.rowToY(row);
                    Slot.slotTimers[idx] = 0.0f;
                    // Removing an unplaced ball while the other ball is active hands placement
                    // back to the other ball and restarts the move count.
                    if (!GameController.balls[idx].placed && GameController.balls[1].active) {
                        GameController.balls[1].placed = false;
                        Slot.moveCount = 0;
                        GameController.phase = 5;
                    }
                }
                else {
                    Slot.slotState[4] = (int)Board.columnX(col);
                    Slot.slotState[5] = (int)Board.rowToY(row);
                    Slot.slotTimers[idx] = 0.0f;
                    if (!GameController.balls[idx].placed && GameController.balls[0].active) {
                        GameController.balls[0].placed = false;
                        Slot.moveCount = 0;
                        GameController.phase = 5;
                    }
                }
                GameController.balls[idx].placed = true;
                // With no balls left on the board, the move count starts over.
                if (GameController.launchCount == 0) {
                    Slot.moveCount = 0;
                }
                addClearedCount(1);
                if (Board.gameMode == 9) {
                    Board.cells[row][col].state = 0;
                }
                Board.cells[row][col].slotIndex = -1;
            }
        }
        else if (Slot.mode == 4 && Board.cells[row][col].hasSlot) {
            Board.cells[row][col].hasSlot = false;
            final int idx = Board.cells[row][col].slotIndex;
            GameBoard.hands[idx].timer = 0;
            GameBoard.handCount--;
            GameBoard.hands[idx].active = false;
            Slot.slotState[idx] = Slot.mode;
            if (idx == 0) {
                Slot.slotState[2] = (int)Board.columnX(col);
                Slot.slotState[3] = (int)Board.rowToY(row);
                Slot.slotTimers[idx] = 0.0f;
                // If the removed hand was further along, the other hand drops to stage 3 and the
                // move count restarts.
                if (GameBoard.hands[0].stage > GameBoard.hands[1].stage) {
                    GameBoard.hands[1].stage = 3;
                    Slot.moveCount = 0;
                }
            }
            else {
                Slot.slotState[4] = (int)Board.columnX(col);
                Slot.slotState[5] = (int)Board.rowToY(row);
                Slot.slotTimers[idx] = 0.0f;
                if (GameBoard.hands[1].stage > GameBoard.hands[0].stage) {
                    GameBoard.hands[0].stage = 3;
                    Slot.moveCount = 0;
                }
            }
            addClearedCount(1);
            if (Board.gameMode == 9) {
                Board.cells[row][col].state = 0;
            }
            Board.cells[row][col].slotIndex = -1;
        }
    }
    
    /**
     * Each turn either auto-places a piece or, when none was placed, respawns pieces whose timers
     * have expired.
     */
    public static void updateTurn() {
        if (Slot.paused && !tryAutoPlace()) {
            advanceSlots(false);
        }
    }
    
    /**
     * Resets every mechanic's controller, whatever the current mode.
     */
    public static void resetAll() {
        GameController.reset();
        SwipeBoard.reset();
        IceFloodAnimator.resetState();
        GameBoard.reset();
    }
    
    /**
     * p1 and p2 are the endpoints; p0 lies 200 units from the start at 140° (about −153, +129) and
     * p3 200 units from the end at 70° (about +68, +188). These shape the tangents in cubicPoint.
     */
    public static void setCurveA(final float s2x, final float s2y, final float s3x, final float s3y) {
        Slot.curveA[0].x = (float)(s2x + 200.0f * Math.cos(Math.toRadians(140.0f)));
        Slot.curveA[0].y = (float)(s2y + 200.0f * Math.sin(Math.toRadians(140.0f)));
        Slot.curveA[1].x = s2x;
        Slot.curveA[1].y = s2y;
        Slot.curveA[2].x = s3x;
        Slot.curveA[2].y = s3y;
        Slot.curveA[3].x = (float)(s3x + 200.0f * Math.cos(Math.toRadians(70.0f)));
        Slot.curveA[3].y = (float)(s3y + 200.0f * Math.sin(Math.toRadians(70.0f)));
    }
    
    public static void setCurveB(final float s2x, final float s2y, final float s3x, final float s3y) {
        Slot.curveB[0].x = (float)(s2x + 200.0f * Math.cos(Math.toRadians(140.0f)));
        Slot.curveB[0].y = (float)(s2y + 200.0f * Math.sin(Math.toRadians(140.0f)));
        Slot.curveB[1].x = s2x;
        Slot.curveB[1].y = s2y;
        Slot.curveB[2].x = s3x;
        Slot.curveB[2].y = s3y;
        Slot.curveB[3].x = (float)(s3x + 200.0f * Math.cos(Math.toRadians(70.0f)));
        Slot.curveB[3].y = (float)(s3y + 200.0f * Math.sin(Math.toRadians(70.0f)));
    }
    
    /**
     * lvl must be 0–4 to index modeConfig; with enable not equal to 1, running turns off and all
     * other level fields stay as they were.
     */
    public static void setLevel(final int enable, final int lvl) {
        Slot.running = (enable == 1);
        if (Slot.running) {
            Slot.mode = lvl;
            Slot.targetScore = Slot.modeConfig[lvl][0];
            Slot.startScore = Slot.modeConfig[lvl][1];
            Slot.scoreMultiplier = 1;
            Slot.moveLimit = Slot.modeConfig[lvl][2];
            Slot.moveCount = 0;
            Slot.selectedIndex = -1;
        }
    }
    
    public static void setPaused(final boolean flag) {
        Slot.paused = flag;
    }
    
    /**
     * Sets up the new mode's pieces, then clears the effect kinds and piece 0's stored position in
     * slotState, and the timers.
     */
    public static void changeMode(final int newMode) {
        switch (newMode) {
            case 4: {
                for (int i = 0; i < 2; ++i) {
                    GameBoard.hands[i].active = false;
                }
                GameBoard.spawnAllHands();
                GameBoard.phase = 0;
                GameBoard.stage = 0;
                break;
            }
            case 1: {
                for (int i = 0; i < 2; ++i) {
                    GameController.balls[i].active = false;
                }
                GameController.balls[0].placed = false;
                // Ball 0 starts as the unplaced ball and ball 1 as placed, before both are
                // launched.
                GameController.balls[1].placed = true;
                GameController.launchCount = 0;
                GameController.launchAll();
                GameController.phase = 1;
                break;
            }
            case 3: {
                IceFloodAnimator.animState = 2;
                break;
            }
        }
        for (int i = 0; i < 4; ++i) {
            Slot.slotState[i] = -1;
            Slot.slotTimers[i] = -1.0f;
        }
    }
    
    static {
        // Arrays are allocated empty here; the constructor fills the curve points and modeConfig.
        curveA = new PointF[4];
        curveB = new PointF[4];
        modeConfig = new int[5][3];
        slotState = new int[6];
        slotTimers = new float[4];
    }
}
