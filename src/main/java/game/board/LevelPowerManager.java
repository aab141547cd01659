/*
 * Runs the special level powers on a 9x9 board: a thrown icon flies to a tapped cell, a power of
 * the current powerType is placed there, and it fires later, removes cells, then the board is
 * tidied and scored. startPowerAnimation starts the flight, drawPowerEffect moves it each frame
 * and calls spawnPower when it lands, and spawnPower takes a slot from one of five pools of 20 and
 * tags the cell with the power type and slot index. triggerPower starts the tagged slot and sets
 * powersPending, and updatePowers then updates running slots until none remain and calls
 * finishPowers. markFalling and animateFallingCells draw a separate fade-out per cell, and tick
 * draws selection marks on waiting cells. All state is static, so initPools must run before any
 * pool is used, and setPowerType should come before preloadAssets.
 */
package game.board;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

import app.achievements.Achievements;
import app.board.BoardLogic;
import app.board.BringMeDownLevels;
import app.board.ButterflyMode;
import app.board.CatchTheFlagMode;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.RegionFiller;
import app.board.SnowFallLevel;
import app.board.SpiderGame;
import app.board.WordManiaGame;
import app.coin.CoinBoard;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.render.SpriteRenderer;
import app.easing.LinearMap;

// Power types: 1 = monkey, 2 = witch mini, 3 = horizontal, 4 = vertical, 5 = angel
public class LevelPowerManager {

    public static boolean enabled = false;

    /**
     * Selects which of the five pools spawnPower, findFreeSlot, updatePowers and preloadAssets
     * work on; values outside 1 to 5 make those switches do nothing.
     */
    public static int powerType = 0;

    /**
     * Set by markFalling and cleared by animateFallingCells on the first frame where no cell still
     * has powerActive.
     */
    public static boolean cellsFalling = false;

    /**
     * Cell the flying icon aims at and where spawnPower places the power; drawPowerEffect sets
     * both to -1 after landing unless BoardLogic.highlightActive is set.
     */
    public static int tapRow = 0;
    public static int tapCol = 0;
    public static int chainCount;

    /**
     * Reset to 0 when the flight in drawPowerEffect lands.
     */
    public static int pendingCount = 0;
    /**
     * Set by every branch of triggerPower and cleared by updatePowers once all slots of the
     * current type have stopped.
     */
    public static boolean powersPending = false;
    /**
     * When true, triggerPower skips both achievement counters.
     */
    public static boolean achievementDone;
    /**
     * Added to the score and reset to 0 in finishPowers, so each batch of points is counted once.
     */
    public static int pendingScore;

    /**
     * True from startPowerAnimation until the flight lands; drawPowerEffect returns at once while
     * it is false.
     */
    public static boolean animating = false;

    public static final PointF pointTemp = new PointF();

    // world start / target
    private static float startX, startY;
    /**
     * Screen point the flight ends at, taken from the tapped cell in startPowerAnimation.
     */
    private static float targetX, targetY;

    private static float angle; // for rotation animation

    // current position (manual animation)
    private static float posX;
    /**
     * Kept between frames, so if bufferB stops looping the icon is still drawn at its last
     * position.
     */
    private static float posY;

    /**
     * Each pool holds 20 effect objects; a cell's powerIndex stores the slot number so
     * triggerPower and updateCells find the same object later. All slots stay null until initPools
     * runs.
     */
    private static final SliceChain[] angels = new SliceChain[20];
    private static final IceCellEffect[] horizontalPowers = new IceCellEffect[20];
    private static final IceSpread[] verticalPowers = new IceSpread[20];
    private static final ChainEffect[] santas = new ChainEffect[20];
    private static final CellAnimator[] monkeys = new CellAnimator[20];

    /**
     * Counts triggered powers only while the three-tap achievement is still locked; it is read
     * elsewhere.
     */
    public static int tapAchievementCount = 0;

    /**
     * The gameMode checks are separate ifs, but since the mode holds one value at most one of them
     * runs. After the mode-specific handling, the zoom start and coin collection happen in every
     * mode.
     */
    public static void activateCell(int row, int col) {

        if (Board.gameMode == 13) {
            SpiderGame.tapCell(row, col);
        }

        if (Board.gameMode == 2) {
            ButterflyMode.dropCell(row, col);
        }

        if (Board.gameMode == 3) {
            GemLevelManager.fillTile(row, col);
            // Mode 3 marks the filled cell as moving straight after filling the tile.
            Board.cells[row][col].moveState = 1;
        }

        if (Board.gameMode == 12) {
            CatchTheFlagMode.markCellOwned(row, col);
        }

        if (Board.gameMode == 6) {
            SnowFallLevel.meltCube(row, col);
        }

        if (Board.gameMode == 5) {
            // In modes 5 and 4 a tap that is not part of a drag cancels a pending word reveal
            // before the tile is handled.
            if (!InputState.dragging) {
                WordManiaGame.pendingReveal = false;
            }
            MiningGame.tapTile(row, col, 3);

        }

        if (Board.gameMode == 4) {
            if (!InputState.dragging) {
                WordManiaGame.pendingReveal = false;
            }
            Board.applyTapAt(row, col);
        }

        if (Board.gameMode == 7) {
            Board.applyTapAt(row, col);
        }

        // A zoom is only started when ZoomAnimator is not already in state 2.
        if (ZoomAnimator.state != 2) {
            ZoomAnimator.startZoom(row, col);
        }

        // Coins are collected whatever the game mode, after the mode-specific work.
        if (Board.cells[row][col].hasCoin) {
            CoinBoard.collectCoin(row, col);
            GameScreen.setRewardType(1, 1);
        }
    }

    /**
     * Read, add, then write back, so the stored count goes up by add; it starts from 0 when no
     * value has been saved.
     */
    private static void addPowerUsed(int add) {
        int userVal = getPowerUsedCount();
        userVal += add;
        IGT_GameActivity.progress.setInt("levelpowerusedcount", userVal, true);
    }

    /**
     * Called once from updatePowers after every slot of the current type has stopped. Each cell
     * gets its pause and its two effect animations reset, and only cells marked dirty get the
     * follow-up work: word redraw, spider tap, deferred zoom and clearing of the power tag. Then
     * the board is refreshed once and the score is given.
     */
    private static void finishPowers() {
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {

                // Here c is the first array index and r the second, the reverse of the loop names
                // in the other methods; over a 9x9 grid every cell is still visited once.
                Board.cells[c][r].paused = false;
                Board.cells[c][r].effectAnims[0].resetState();
                Board.cells[c][r].effectAnims[1].resetState();

                if (Board.cells[c][r].dirty) {
                    // A word-mode cell of type 13 that is occupied is redrawn with its stored
                    // symbol and count before its dirty flag is cleared.
                    if ((Board.gameMode == 4)
                            && (Board.cells[c][r].occupied)
                            && (Board.cells[c][r].type == 13)) {
                        WordManiaGame.drawCell(c, r, Board.cells[c][r].stepA.symbol, Board.cells[c][r].stepA.count);
                    }

                    if (SpiderGame.isOccupied(c, r)
                            || Board.cells[c][r].state >= 1) {
                        SpiderGame.tapCell(c, r);
                    }

                    // A zoom put off while a power ran is started now, unless ZoomAnimator is in
                    // state 2.
                    if (ZoomAnimator.state != 2) {
                        if (Board.cells[c][r].zoomPending) {
                            ZoomAnimator.startZoom(c, r);
                        }
                    }
                    Board.cells[c][r].fadeTime = 0.0f;
                    Board.cells[c][r].dirty = false;
                    // In mode 4 only cells of types 0 to 7 lose their type and power tag, so other
                    // types keep any tag; in every other mode the tag is always cleared.
                    if (Board.gameMode == 4) {
                        if ((Board.cells[c][r].type >= 0) && (Board.cells[c][r].type <= 7)) {
                            Board.cells[c][r].type = -1;
                            Board.cells[c][r].pendingPower = -1;
                        }
                    } else {
                        Board.cells[c][r].pendingPower = -1;
                    }
                }
            }
        }

        Board.refreshCells();

        // In mode 12 no score is added; coins are given only on turn 1. In other modes the whole
        // pendingScore is added.
        if (Board.gameMode == 12) {
            if (CatchTheFlagMode.turn == 1) {
                CatchTheFlagMode.addCoins();
            }
        } else {
            GameHolder.getBoard().addScore(pendingScore, 1);
        }

        pendingScore = 0;
    }

    /**
     * Draws each cell flagged by markFalling as a growing or shrinking sprite, then fades its
     * glow. dt is the time between the last two frames, so the fade speed does not depend on frame
     * rate.
     */
    public static void animateFallingCells() {

        float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;

        boolean active = false;

        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {

                if (!Board.cells[r][c].powerActive) continue;

                float x = Board.columnX(c);
                float y = Board.rowToY(r);

                // The tween value scaled by 60 gives the sprite size; the glow is only drawn while
                // that size is under 5, so glow and full sprite mostly show at different times.
                float scale = 60.0f *
                        Board.cells[r][c].fadeTween.tweenByTypeRealtime(500f, 1f, 1f, 0.0f, 1f, 0);

                // Glow size follows fadeAlpha: 70 at alpha 1, shrinking to 0 as the fade ends.
                float glowSize = 70f * Board.cells[r][c].fadeAlpha;

                // ============================ glow
                if (scale < 5.0f) {
                    // Monkey, witch and angel sprites are drawn shifted right by 0.375 of a cell
                    // width, so their glow is shifted the same way; horizontal and vertical
                    // sprites are drawn on the cell point with no offset.
                    float glowXOffset = (Board.cells[r][c].activePower == 5)
                            || (Board.cells[r][c].activePower == 2)
                            || (Board.cells[r][c].activePower == 1)
                            ? (Board.cellWidth * 0.375f) : 0;
                    float glowYOffset = Board.cellHeight * 0.15f;
                    SpriteRenderer.drawSpriteNoFlip(R.drawable.glow3,
                            x + glowXOffset, y + glowYOffset,
                            glowSize, glowSize,
                            0.5f, 0.5f
                    );
                }
                // ==================== sprite
                if (!Board.cells[r][c].fadeTween.isFinished()) {
                    // Cases 3 and 4 draw the shared sprite at 0.6 of the size with a smoke overlay
                    // at 0.8; cases 1, 2 and 5 draw only the static character sprite.
                    switch (Board.cells[r][c].activePower) {
                        case 1:
                            SpriteRenderer.drawSpriteNoFlip(R.drawable.monkey_static,
                                    x + Board.cellWidth * 0.375f,
                                    y + Board.cellHeight / 2.0f,
                                    scale, scale,
                                    0f, 0f, 0.125f,
                                    0.5f, 0.5f, 1f);
                            break;

                        case 2:
                            SpriteRenderer.drawSpriteNoFlip(R.drawable.santa_static,
                                    x + Board.cellWidth * 0.375f,
                                    y + Board.cellHeight / 2.0f,
                                    scale, scale,
                                    0f, 0f, 0.125f,
                                    0.5f, 0.5f, 1f);
                            break;

                        case 5:
                            SpriteRenderer.drawSpriteNoFlip(R.drawable.angel_static,
                                    x + Board.cellWidth * 0.375f,
                                    y + Board.cellHeight / 2.0f,
                                    scale, scale,
                                    0f, 0f, 0.125f,
                                    0.5f, 0.5f, 1f);
                            break;

                        case 3:
                            SpriteRenderer.drawTexture(R.drawable.sprite, true, x, y, scale * 0.6f, scale * 0.6f, 0.0f, 0.0f, 0.125f, 1f, 0.5f, 0.5f);
                            SpriteRenderer.drawSpriteNoFlip(R.drawable.smoke_hori, x, y, scale * 0.8f, scale * 0.8f, 0f, 0.5f, 0.125f, 1f, 0.5f, 0.5f);
                            break;
                        case 4:
                            SpriteRenderer.drawTexture(R.drawable.sprite, true, x, y, scale * 0.6f, scale * 0.6f, 0.0f, 0.0f, 0.125f, 1f, 0.5f, 0.5f);
                            SpriteRenderer.drawSpriteNoFlip(R.drawable.smoke_vert, x, y, scale * 0.8f, scale * 0.8f, 0f, 0f, 0.125f, 0.5f, 0.5f, 0.5f);
                            break;
                    }
                }
                // finish fade
                if (Board.cells[r][c].fadeTween.isFinished()) {

                    // Once the tween ends, the cell's pending power is dropped and alpha falls by
                    // 0.002 per unit of dt. With dt of 16 that is 0.032 a frame, so alpha goes
                    // from 1 to 0 in 32 frames.
                    Board.cells[r][c].pendingPower = -1;
                    Board.cells[r][c].fadeAlpha -= 0.002f * dt;

                    // At zero the cell leaves the animation, and clamping to 0 stops glowSize from
                    // going negative.
                    if (Board.cells[r][c].fadeAlpha <= 0.0f) {
                        Board.cells[r][c].fadeAlpha = 0.0f;
                        Board.cells[r][c].powerActive = false;
                        Board.cells[r][c].activePower = -1;
                    }
                }
                // Set for every cell that had powerActive at the start of this frame, including
                // one that just finished, so cellsFalling clears one frame after the last cell is
                // done.
                active = true;
            }
        }
        if (!active) {
            cellsFalling = false;
        }
    }

    /**
     * Moves and draws the thrown icon while animating is true. t runs from 0 to 100 over the
     * bufferB tween; x moves in a straight line, y goes through 0.3 of the target y at t = 40 and
     * reaches the target at t = 100, size goes from 25 up to 50 at t = 50 and down to 20, and the
     * icon turns one full circle.
     */
    public static void drawPowerEffect() {
        if (!animating) return;
        float scale = 20f;
        if (StateHolder.bufferB.isLooping()) {

            float t = StateHolder.bufferB.tweenWithDuration(15.0f, 0.0f, 100.0f, 8.0f, 9);

            posX = LinearMap.interpolate(0, 100, startX, targetX, t);

            posY = LinearMap.interpolateSegments(0, 40, 100,
                    startY, targetY * 0.3f, targetY, t);

            scale = LinearMap.interpolateSegments(0, 50, 100, 25, 50, 20, t);
            angle = LinearMap.interpolate(0, 100, 0, 360, t);

            // On landing the tween is reset first so it does not fire again, then the power is
            // placed at the tapped cell and the zoom is stopped and unpaused.
            if (StateHolder.bufferB.isFinished()) {
                StateHolder.bufferB.resetState();

                spawnPower(tapRow, tapCol);

                pendingCount = 0;
                animating = false;
                ZoomAnimator.stop();
                ZoomAnimator.setPaused(false);
                // Tap coordinates are kept while a board highlight is active, so the highlight can
                // still use them.
                if (!BoardLogic.highlightActive) {
                    tapRow = tapCol = -1;
                }
            }
        }
        // Drawn every frame while animating, even if bufferB is not looping; then size stays 20
        // and the last position is reused.
        SpriteRenderer.drawTextureRotated(R.drawable.swipe_thunder, angle, true, posX, posY, scale, scale, 0f, 0f, 1f, 1f, 1f, 0.5f, 0.5f);
    }

    /**
     * Each frame, every slot of the current type adds one to finishedCount, and a slot that is
     * still running takes it back and gets updated. The count reaches 20 only on a frame where no
     * slot was running, and only then does finishPowers run and powersPending clear.
     */
    public static void updatePowers() {
        if (powersPending) {

            int finishedCount = 0;
            switch (LevelPowerManager.powerType) {
                case 5: {
                    for (int i = 0; i < 20; i++) {
                        finishedCount++;
                        if (angels[i].chaining) {
                            finishedCount--;
                            angels[i].update();
                        }
                    }
                }
                break;

                case 1: {
                    for (int i = 0; i < 20; i++) {
                        finishedCount++;
                        if (monkeys[i].changed) {
                            finishedCount--;
                            monkeys[i].update();
                        }
                    }
                }
                break;

                case 3: {
                    for (int i = 0; i < 20; i++) {
                        finishedCount++;
                        if (horizontalPowers[i].active) {
                            finishedCount--;
                            horizontalPowers[i].updateFrame();
                        }
                    }
                }
                break;

                case 4: {
                    for (int i = 0; i < 20; i++) {
                        finishedCount++;
                        if (verticalPowers[i].spreading) {
                            finishedCount--;
                            verticalPowers[i].update();
                        }
                    }
                }
                break;
                case 2: {
                    for (int i = 0; i < 20; i++) {
                        finishedCount++;
                        if (santas[i].active) {
                            finishedCount--;
                            santas[i].update();
                        }
                    }
                }
                break;
                default:
                    break;
            }
            if (finishedCount >= 20) {
                finishPowers();
                powersPending = false;
            }
        }
    }

    /**
     * Per-frame entry point that draws the selection marks of waiting power cells.
     */
    public static void tick() {
        updateCells();
    }

    /**
     * Returns the lowest slot of the current type whose ready or idle flag is set. The break
     * inside a case only leaves the switch, so the index check after the switch is what stops the
     * loop. It throws when no slot is free, so more than 20 waiting powers of one type end in an
     * exception.
     */
    private static int findFreeSlot() {
        int index = -1;
        for (int i = 0; i < 20; i++) {
            switch (LevelPowerManager.powerType) {
                case 5:
                    if (angels[i].ready) {
                        index = i;
                        break;
                    }
                    break;

                case 1:
                    if (monkeys[i].ready) {
                        index = i;
                        break;
                    }
                    break;

                case 3:
                    if (horizontalPowers[i].idle) {
                        index = i;
                        break;
                    }
                    break;

                case 4:
                    if (verticalPowers[i].ready) {
                        index = i;
                        break;
                    }
                    break;

                case 2:
                    if (santas[i].idle) {
                        index = i;
                        break;
                    }
                    break;
                default:
                    break;
            }
            if (index >= 0) {
                break;
            }
        }
        if (index < 0) {
            throw new RuntimeException("Monkey Array Not Empty");
        }
        return index;
    }

    /**
     * The third argument differs from the true passed when saving in addPowerUsed.
     */
    public static int getPowerUsedCount() {
        return IGT_GameActivity.progress.getInt("levelpowerusedcount", 0, false);
    }

    /**
     * Scans Board's point list for (r, c) and stops at the first match. In mode 5 the point is
     * valid only once its tile's layers (stack) are gone. A cell not in the list is never valid.
     */
    public static boolean isTargetValid(int r, int c) {
        boolean valid = false;
        for (int i = 0; i < Board.pathCount; i++) {
            Point p = Board.cellPoint(i);

            // The scan stops at the first match even when that match is rejected, so a later
            // duplicate of the same point is never checked.
            if (r == p.x && c == p.y) {
                if ((Board.gameMode != 5)
                        || (Board.cells[r][c].stack < 1)) {
                    valid = true;
                }
                break;
            }
        }
        return valid;
    }

    /**
     * Loads only the textures for the current powerType, so the type must be set before this runs.
     * Each branch loads the sprites that animateFallingCells and the effects draw for that type;
     * the vertical type reuses the horizontal shared sprite.
     */
    public static void preloadAssets(Context context) {

        switch (LevelPowerManager.powerType) {
            case 5:
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.angel_static, "Game/LevelPowers/Chimp/angel_static.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.angel_im, "Game/LevelPowers/Chimp/angel_anim.webp", false);
                break;

            case 1:
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.monkey_static, "Game/LevelPowers/Monkey/monkey_static.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.monkey_im, "Game/LevelPowers/Monkey/monkey_anim.webp", false);
                break;

            case 4:
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.sprite, "Game/LevelPowers/Horizontal/sprite.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.splash_hori, "Game/LevelPowers/Horizontal/splash_hori.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.smoke_vert, "Game/LevelPowers/Vertical/smoke_vert.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.blade_vert_64, "Game/LevelPowers/Vertical/blade_vert_64.webp", false);
                break;

            case 3:
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.sprite, "Game/LevelPowers/Horizontal/sprite.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.bk2, "Game/LevelPowers/Horizontal/bk2.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.smoke_hori, "Game/LevelPowers/Horizontal/smoke_hori.webp", false);
                break;

            case 2:
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.santa_anim, "Game/LevelPowers/WitchMini/santa_anim.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.santa_static, "Game/LevelPowers/WitchMini/santa_static.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.light_hozr, "Game/LevelPowers/Horizontal/light_hozr.webp", false);
                SpriteRenderer.loadTextureFromAsset(context, R.drawable.light_vert, "Game/LevelPowers/Vertical/light_vert.webp", false);
                break;

            default:
                break;
        }
    }

    /**
     * Must run before any other pool method, because the five arrays hold null until here. Each
     * call replaces all 100 objects with fresh ones.
     */
    public static void initPools() {
        for (int i = 0; i < 20; i++) {
            angels[i] = new SliceChain();
            monkeys[i] = new CellAnimator();
            horizontalPowers[i] = new IceCellEffect();
            verticalPowers[i] = new IceSpread();
            santas[i] = new ChainEffect();
        }
    }

    /**
     * Marks all 20 slots of all five pools as free, without touching anything else in them.
     */
    public static void resetPools() {
        for (int i = 0; i < 20; i++) {
            angels[i].ready = true;
            monkeys[i].ready = true;
            horizontalPowers[i].idle = true;
            verticalPowers[i].ready = true;
            santas[i].idle = true;
        }
    }

    public static void stopAnimating() {
        animating = false;
    }

    /**
     * Starts the flight from the fixed screen point (160, 90) to the tapped cell, so tapRow and
     * tapCol must already hold the target. It also moves the board cursor to that cell and plays
     * the entry sound if sound is on.
     */
    public static void startPowerAnimation() {
        StateHolder.bufferB.restart(true);

        int r = tapRow;
        int c = tapCol;

        startX = 160;
        startY = 90;

        targetX = Board.columnX(c);
        targetY = Board.rowToY(r);

        angle = 0f;
        animating = true;
        BoardLogic.cursorX = Board.columnX(LevelPowerManager.tapCol);
        BoardLogic.cursorY = Board.rowToY(LevelPowerManager.tapRow);
        if (GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.powerentry_sud2);
        }
    }

    public static void setPowerType(int newVal) {
        LevelPowerManager.powerType = newVal;
    }

    // ================== Game Util ======================
    private static void spawnPower(int row, int col) {
        if (!Board.inBounds(row, col)) {
            return;
        }
        if (LevelPowerManager.powerType > 0) {
            switch (LevelPowerManager.powerType) {
                case 5: {
                    int index = findFreeSlot();
                    angels[index].init(row, col);
                    // In mode 8 the type and slot go to BringMeDownLevels instead of the cells; in
                    // other modes both the powerCells grid and the cells grid get the same type
                    // and slot, so the two grids stay matched.
                    if (Board.gameMode == 8) {
                        BringMeDownLevels.setCellTarget(row, col, 5, index);
                    } else {
                        Board.powerCells[row][col].pendingPower = 5;
                        Board.cells[row][col].pendingPower = 5;
                        Board.powerCells[row][col].powerIndex = index;
                        Board.cells[row][col].powerIndex = index;
                    }
                }
                break;

                case 1: {
                    int index = findFreeSlot();
                    monkeys[index].reset(row, col);
                    if (Board.gameMode == 8) {
                        BringMeDownLevels.setCellTarget(row, col, 1, index);
                    } else {
                        Board.powerCells[row][col].pendingPower = 1;
                        Board.cells[row][col].pendingPower = 1;
                        Board.powerCells[row][col].powerIndex = index;
                        Board.cells[row][col].powerIndex = index;
                        // With monkey hints on, a hint is shown only when the filled region has at
                        // least 3 cells. A looping bufferO is reset first, and every region cell
                        // is added to the highlight path and marked highlighted.
                        if (GameMode.monkeyHints) {
                            RegionFiller.floodFromEnd();
                            if (RegionFiller.region.size() >= 3) {
                                if (StateHolder.bufferO.isLooping()) {
                                    StateHolder.bufferO.resetState();
                                }
                                GameMode.hintActive = true;
                                GameMode.hintStartTime = System.currentTimeMillis();
                                GameMode.tutorialText = "Swipe over monkey";
                                GameMode.tutorialText2 = "to activate it";
                                GameMode.highlightPath.clear();
                                for (int[] cell : GameMode.regionCells()) {
                                    GameMode.highlightPath.add(cell);
                                    Board.cells[cell[0]][cell[1]].highlighted = true;
                                }
                                GameMode.showMonkeyHint();
                            }
                        }
                    }
                }
                break;

                case 2: {
                    int index = findFreeSlot();
                    santas[index].initialize(row, col);
                    if (Board.gameMode == 8) {
                        BringMeDownLevels.setCellTarget(row, col, 2, index);
                    } else {
                        Board.powerCells[row][col].pendingPower = 2;
                        Board.cells[row][col].pendingPower = 2;
                        Board.powerCells[row][col].powerIndex = index;
                        Board.cells[row][col].powerIndex = index;
                    }
                }
                break;
                case 3: {
                    int index = findFreeSlot();
                    horizontalPowers[index].initEffects(row, col);
                    if (Board.gameMode == 8) {
                        BringMeDownLevels.setCellTarget(row, col, 3, index);
                    } else {
                        Board.powerCells[row][col].pendingPower = 3;
                        Board.cells[row][col].pendingPower = 3;
                        Board.powerCells[row][col].powerIndex = index;
                        Board.cells[row][col].powerIndex = index;
                    }
                }
                break;
                case 4: {
                    int index = findFreeSlot();
                    verticalPowers[index].init(row, col);
                    if (Board.gameMode == 8) {
                        BringMeDownLevels.setCellTarget(row, col, 4, index);
                    } else {
                        Board.powerCells[row][col].pendingPower = 4;
                        Board.cells[row][col].pendingPower = 4;
                        Board.powerCells[row][col].powerIndex = index;
                        Board.cells[row][col].powerIndex = index;
                    }
                }
                break;
            }
            // This runs after the switch for every power type and in mode 8 too: both grids get
            // grid size 3 and a cleared stepA.
            Board.powerCells[row][col].gridSize = 3;
            Board.powerCells[row][col].stepA.set(' ', 0, false);
            Board.cells[row][col].gridSize = 3;
            Board.cells[row][col].stepA.set(' ', 0, false);


            // With monkey hints on, the board refresh is skipped here.
            if (!GameMode.monkeyHints) {
                Board.refreshCells();
            }
        }
    }

    /**
     * Flags a cell for the fade drawn by animateFallingCells. activePower copies pendingPower now,
     * so this must be called before the cell's pending power is cleared; otherwise activePower
     * becomes -1 and no sprite case matches.
     */
    public static void markFalling(int row, int col) {

        cellsFalling = true;

        Board.cells[row][col].powerActive = true;
        Board.cells[row][col].fadeTween.resetState();
        Board.cells[row][col].fadeAlpha = 1.0f;
        Board.cells[row][col].activePower = Board.cells[row][col].pendingPower;
    }

    /**
     * Fires the power placed at the cell: the slot comes from the cell's powerIndex, so spawnPower
     * must have tagged this cell before. Each branch sets powersPending so updatePowers starts
     * running the slot, clears the cell's pending tag, and plays the type's sound when sound is
     * on.
     */
    public static void triggerPower(int type, int row, int col) {
        switch (type) {
            case 1: {
                powersPending = true;
                int index = Board.cells[row][col].powerIndex;
                monkeys[index].moveTo(type, row, col);
                Board.cells[row][col].pendingPower = -1;
                if(GameScreen.isSoundEnabled()){
                    SoundPlayer.play(R.raw.monkey_sud, true);
                }
            }
            break;

            case 2: {
                powersPending = true;
                int index = Board.cells[row][col].powerIndex;
                santas[index].startChain(type, row, col);
                Board.cells[row][col].pendingPower = -1;
                if(GameScreen.isSoundEnabled()){
                    SoundPlayer.play(R.raw.santa_sud5, true);
                }
            }
            break;

            case 3: {
                powersPending = true;
                int index = Board.cells[row][col].powerIndex;
                // rowLimit is set to the column after startBreak, while the vertical branch below
                // sets columnLimit to the row before startSpread.
                horizontalPowers[index].startBreak(type, row, col);
                horizontalPowers[index].rowLimit = col;
                Board.cells[row][col].pendingPower = -1;
                if(GameScreen.isSoundEnabled()){
                    SoundPlayer.play(R.raw.horizontal_power, true);
                }
            }
            break;

            case 4: {
                powersPending = true;
                int index = Board.cells[row][col].powerIndex;
                verticalPowers[index].columnLimit = row;
                verticalPowers[index].startSpread(type, row, col);
                Board.cells[row][col].pendingPower = -1;
                if(GameScreen.isSoundEnabled()){
                    SoundPlayer.play(R.raw.horizontal_power, true);
                }
            }
            break;

            case 5: {
                powersPending = true;
                int index = Board.cells[row][col].powerIndex;
                angels[index].startChain(type, row, col);
                Board.cells[row][col].pendingPower = -1;
                if(GameScreen.isSoundEnabled()){
                    // The angel sound plays only if startChain left the slot chaining.
                    if(angels[index].chaining){
                        SoundPlayer.play(R.raw.rat_sud, true);
                    }
                }
            }
            break;
        }
        // Counted only when achievementDone is false. In mode 12 only turn 1 counts; in other
        // modes every trigger does. Each counter goes up only while its own achievement is still
        // locked.
        if (type >= 1
                && !achievementDone) {
            if (Board.gameMode == 12) {
                if (CatchTheFlagMode.turn == 1) {
                    if (!Achievements.isUnlocked(GameHolder.getContext().getString(R.string.achievement_3_tap_power))) {
                        tapAchievementCount++;
                    }
                    if (!Achievements.isUnlocked(GameHolder.getContext().getString(R.string.achievement_100_tap_power))) {
                        LevelPowerManager.addPowerUsed(1);
                    }
                }
            } else {
                if (!Achievements.isUnlocked(GameHolder.getContext().getString(R.string.achievement_3_tap_power))) {
                    tapAchievementCount++;
                }
                if (!Achievements.isUnlocked(GameHolder.getContext().getString(R.string.achievement_100_tap_power))) {
                    addPowerUsed(1);
                }
            }
        }
        // Cells of types 0 to 7 lose their type and power tag after firing; other types keep their
        // type.
        if (Board.cells[row][col].type >= 0 && Board.cells[row][col].type < 8) {
            Board.cells[row][col].type = -1;
            Board.cells[row][col].pendingPower = -1;
        }
        // Show popup at the cell
        GameHolder.getBoard().showPopupAt(Board.columnX(col), Board.rowToY(row));
    }

    /**
     * Draws the selection mark of each cell that is active, still holds a power and is not yet
     * fading, using the pool slot saved in its powerIndex; cells whose pendingPower is -1 draw
     * nothing.
     */
    private static void updateCells() {
        for (int i = 0; i < 9; i++) {
            for (int c = 0; c < 9; c++) {
                if (Board.cells[i][c].active
                        && !Board.cells[i][c].powerActive) {
                    int index = Board.cells[i][c].powerIndex;
                    switch (Board.cells[i][c].pendingPower) {
                        case 1: {
                            monkeys[index].drawSelection(i, c);
                        }
                        break;

                        case 2: {
                            santas[index].drawCellGlow(i, c);
                        }
                        break;

                        case 3: {
                            horizontalPowers[index].drawCell(i, c);
                        }
                        break;

                        case 4: {
                            verticalPowers[index].highlight(i, c);
                        }
                        break;

                        case 5: {
                            angels[index].highlight(i, c);
                        }
                        break;
                    }
                }
            }
        }
    }
}
