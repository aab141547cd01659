/*
 * Runs a hammer-style splash on the 9x9 board, keeping all of its state in static fields.
 * startEffectAt marks the eligible cells of the struck cell's 3x3 block as splashing and spawns
 * droplets for them. It also gives every other active cell a push direction away from the touched
 * cell and sets stageTime and progress back to 0. Each frame updateFrame draws the board and a
 * growing burst sprite until stageTime reaches 16; from 13 on it also animates and fades the
 * splashing cells, clears them once progress reaches 8, then reports the score and refreshes the
 * board. initPools must run before any update or clear method, since those index the pools
 * directly, and updateSplashes, updateDroplets and updateSprays each advance one pool.
 */
package game.board;

import android.graphics.PointF;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.alerts.AnimatedSprite;
import app.alerts.Particle;
import app.alerts.Tween;
import app.board.BoardLogic;
import app.board.ButterflyMode;
import app.board.FreezingLevels;
import app.board.GemLevelManager;
import app.board.MiningGame;
import app.board.ReducingCandyMode;
import app.board.SnowFallLevel;
import app.board.SpiderGame;
import app.board.TargetSequence;
import app.board.WordManiaGame;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.render.SpriteRenderer;

/**
 * Every field is static, so only one splash can be in progress at a time; a new startEffectAt call
 * resets the timers, progress and stageTime of the one before it.
 */
public class SplashEffects {
    /**
     * Pool of 300 particles animated by updateSplashes and hidden by clearSplashes; a slot counts
     * as live while its visible flag is set.
     */
    private static Particle[] splashParticles;
    /**
     * Pool of 100 particles advanced by updateSprays; the visible flag marks a slot in use, and
     * spin serves as its remaining life.
     */
    private static Particle[] sprayParticles;
    /**
     * Allocated with 300 slots by initPools, but spawnDroplets and updateDroplets only scan
     * indexes 0 to 149.
     */
    private static Particle[] dropletParticles;
    
    /**
     * Burst clock taken from growTimer each frame. Below 13 the board is drawn at rest with the
     * burst on top, from 13 the splashing cells animate, and at 16 updateFrame stops drawing the
     * burst and returns early.
     */
    public static float stageTime;
    /**
     * Set true by startEffectAt and false in updateFrame's completion step.
     */
    public static boolean active;
    
    /**
     * Raised by updateFrame once stageTime reaches 13 and lowered by updateDroplets on a frame
     * where no droplet slot is visible; startEffectAt also lowers it.
     */
    public static boolean dropletsActive;
    
    /**
     * Splash-phase clock, 0 when an effect starts: the frame that still sees it at 0 initialises
     * each splashing cell, and once it reaches 8 the cells are cleared and the effect completes.
     */
    private static float progress;
    /**
     * Overwritten with 3 * stageTime before each burst draw, so the burst grows by 3 pixels per
     * stage; startEffectAt zeroes it.
     */
    private static float bounceOffset;
    /**
     * Accumulates dt / 10 per frame during the splash phase and is zeroed by startEffectAt.
     */
    private static float elapsed;
    
    /**
     * Screen position of the struck cell, set by startEffectAt (the first grid index goes through
     * rowToY, the second through columnX) and used to anchor the burst sprite.
     */
    private static float originX;
    private static float originY;
    
    /**
     * Its realtime tween supplies stageTime; startEffectAt resets it at every effect start.
     */
    private static final Tween growTimer = new Tween();
    /**
     * Gives the wobble angle for neighbouring cells; once it reports finished, splashing cells
     * start fading, mode 9 cells start flying toward the touched cell, and the touched cell
     * switches to its pulsing highlight.
     */
    private static final Tween alertTimer = new Tween();
    /**
     * Ping-pong sprite drawn over the touched cell in mode 9; while its frame is 0 or less the
     * cell also shakes using pulseTimer.
     */
    private static final AnimatedSprite glowEffect = new AnimatedSprite(false);
    /**
     * Drives the shake angle of the mode 9 highlight; reset by startEffectAt.
     */
    private static final Tween pulseTimer = new Tween();
    
    /**
     * Called once per frame, in a fixed order: the splash pass may clear cells to type -1 before
     * the board pass draws them, completion then refreshes the board, and only afterwards is the
     * burst drawn and stageTime advanced, so a new stageTime takes effect on the next frame.
     */
    public static void updateFrame() {
        // dt is used raw in every rate below, so all speeds in this method are per unit of frame
        // delta.
        float dt = GameRenderer.getFrameDelta();
        // These three locals carry splash-phase results to the completion and sound steps later in
        // the method; outside the splash phase they get neutral values.
        float wobbleAngle;
        boolean splashComplete;
        boolean hitIceCube;

        // Splash phase: entered once the burst tween has pushed stageTime to 13 or more, which
        // also keeps holding after completion sets it to 16.
        if (stageTime >= 13) {
            // Neighbouring cells are later offset by dir * dirScale * sin(wobbleAngle), so the
            // push is largest at 90 degrees and zero at 0 or 180.
            wobbleAngle = alertTimer.tweenByTypeRealtime(450f, 1.0f, 0.0f, 180.0f, 1.0f, 9);
            elapsed += dt / (float) 10;
            if (!dropletsActive && stageTime >= 13) {
                dropletsActive = true;
            }

            // Captured before progress is advanced at the end of this phase, so completion runs in
            // the same frame in which the cell loop below clears the splashing cells.
            splashComplete = progress >= 8;
            hitIceCube = false;
            // Limits the hammer sound to one play per frame no matter how many cells initialise
            // together.
            boolean playedSound = false;

            // The first index of Board.cells is named col here and is compared with touchRow in
            // the board pass below.
            for (int col = 0; col < 9; col++) {
                // Only splashing cells of types 0 to 7 or 13 take the animation path; the mode 4
                // and mode 11 drawing at the bottom of this loop runs for every cell.
                for (int row = 0; row < 9; row++) {
                    // Check if this cell has the splashing effect active
                    if (Board.cells[col][row].splashing && 
                            ((Board.cells[col][row].type >= 0 && Board.cells[col][row].type <= 7) || 
                            Board.cells[col][row].type == 13)) {

                        // Handle initial state when progress is 0
                        if (progress <= 0) {
                            // Runs only while progress is still 0, which is the first splash-phase
                            // frame unless dt is 0; a cell carrying a pending power is handed to
                            // LevelPowerManager first.
                            if (Board.cells[col][row].pendingPower != -1) {
                                LevelPowerManager.markFalling(col, row);
                            }

                            // Ice layers get broken
                            if (Board.gameMode == 6 && Board.cells[col][row].iceLevel > 0) {
                                // Mode 6 cells that still have ice, and cells with block layers
                                // outside mode 5, request the break sound played at the end of
                                // this frame.
                                hitIceCube = true;
                            }

                            // Check if cell has blocks
                            if (Board.cells[col][row].blockLayers > 0 && Board.gameMode != 5) {
                                hitIceCube = true;
                            }

                            // Hidden cells get alpha 0, so their splash sprite is drawn invisible
                            // for as long as the bob tweens run.
                            if (Board.cells[col][row].hidden) {
                                Board.cells[col][row].fadeAlpha = 0.0f;
                            }

                            LevelPowerManager.activateCell(col, row);

                            // Play splash sound only once
                            if (GameScreen.isSoundEnabled() && !playedSound) {
                                SoundPlayer.play(R.raw.hammer_sud, true);
                                playedSound = true;
                            }
                        }

                        // When progress >= 8, destroy the cell and reset it
                        if (progress >= 8) {
                            // Mode 9 merges levels: each cleared neighbour adds its level to the
                            // touched cell, then drops to 1. Example: a touched cell at level 2
                            // with neighbours at 3 and 1 ends at 6.
                            if (Board.gameMode == 9) {
                                // -1 in touchRow or touchCol means no touched cell, so the merge
                                // is skipped; the touched cell is indexed as [touchRow][touchCol].
                                if(SplPowerManager.touchRow != -1 && SplPowerManager.touchCol != -1) {
                                    Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].level += Board.cells[col][row].level;
                                }
                                Board.cells[col][row].level = 1;
                            }

                            if(Board.gameMode == 11){
                                ReducingCandyMode.onCandyTapped(col, row);
                            }

                            // Clearing the flag keeps later frames out of this block and lets the
                            // board pass treat the cell as a normal one.
                            Board.cells[col][row].splashing = false;

                            // Don't destroy special cells, just reset animation state
                            if (Board.cells[col][row].type != 13) {
                                // Type 13 stays on the board; every other type becomes -1, which
                                // the draw passes skip through their type >= 0 checks.
                                Board.cells[col][row].type = -1;
                            }

                            // comboCount returns to 1 and pendingPower to -1, the values the combo
                            // label (shown only above 1) and the power check (skipped at -1) treat
                            // as none.
                            Board.cells[col][row].comboCount = 1;
                            Board.cells[col][row].pendingPower = -1;
                            // Skips the rest of this cell's drawing on this frame, including the
                            // mode 4 and mode 11 draws at the bottom of the loop.
                            continue;
                        }

                        // Bob/wobble animation (when tweens not finished or fade visible)
                        if (!Board.cells[col][row].bobTweenX.isFinished() || 
                                !Board.cells[col][row].bobTweenY.isFinished() || 
                                Board.cells[col][row].fadeAlpha > 0.0f) {
                            
                            // Calculate bob animation using sine waves
                            float bobX = Board.cells[col][row].bobTweenX.tweenByTypeRealtime(800f, 1.0f, 0.0f, 1.0f, 1.0f, 11) * 180.0f;
                            // Each axis tween result is scaled by 180 to degrees; the sines of
                            // these angles, times 5, add up to 5 pixels to width and height, and
                            // the block keeps running while either tween is unfinished or the cell
                            // is still visible.
                            float bobY = Board.cells[col][row].bobTweenY.tweenByTypeRealtime(800f, 1.0f, 0.0f, 1.0f, 1.0f, 11) * 180.0f;

                            // Spin slowly
                            float spinSpeed = 0.72f;
                            // Spin advances 0.72 degrees per unit of dt, so a full turn takes 500
                            // units; at 360 it is set back to 0 rather than reduced by 360.
                            Board.cells[col][row].spinAngle += spinSpeed * dt;
                            if (Board.cells[col][row].spinAngle >= 360.0f) {
                                Board.cells[col][row].spinAngle = 0.0f;
                            }

                            float offsetX = (float) (Math.sin(Math.toRadians((double) bobX)) * 5.0);
                            float offsetY = (float) (Math.sin(Math.toRadians((double) bobY)) * 5.0);

                            // Sprite UV mapping for the fruit type
                            PointF fruitUV = FruitRegistry.getUvOffset(Board.cells[col][row].type);
                            // The splash sheet is read as a grid of cells 0.125 wide and 0.5 tall,
                            // 8 across and 2 down, with the fruit type choosing the top-left
                            // corner.
                            float uvLeft = fruitUV.x;
                            float uvTop = fruitUV.y;
                            float uvRight = fruitUV.x + 0.125f;
                            float uvBottom = fruitUV.y + 0.5f;

                            // Fade out once the alert timer has finished
                            if (alertTimer.isFinished()) {
                                // Alpha falls by 1/750 per unit of dt, so a cell at 1.0 fades out
                                // over 750 units; the clamp to exactly 0 lets the bob condition
                                // end once the tweens finish.
                                Board.cells[col][row].fadeAlpha -= 0.0013333333f * dt;
                                if (Board.cells[col][row].fadeAlpha <= 0.0f) {
                                    Board.cells[col][row].fadeAlpha = 0.0f;
                                }
                            }

                            // Special handling based on game mode
                            if (Board.gameMode == 9 && alertTimer.isFinished()) {
                                // Power mode: move towards the touched cell
                                if(SplPowerManager.touchRow != -1 && SplPowerManager.touchCol != -1) {
                                    // Both axes tween over 750 from the cell's own position to the
                                    // touched cell's; before alertTimer finishes, mode 9 cells
                                    // fall through to the plain draw at the end of this chain.
                                    float moveX = Board.cells[col][row].moveTweenX.tweenByTypeRealtime(750f, 1.0f,
                                            Board.cells[col][row].posX, Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posX, 1.0f, 11);
                                    float moveY = Board.cells[col][row].moveTweenY.tweenByTypeRealtime(750f, 1.0f,
                                            Board.cells[col][row].posY, Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posY, 1.0f, 11);
                                    
                                    // The view set up here with the cell's spinAngle is undone by
                                    // restoreDefaultView right after this one draw.
                                    SpriteRenderer.beginCameraFrame(
                                            Board.cells[col][row].spinAngle,
                                            moveX,
                                            moveY,
                                            0.0f, 0.0f, 0.0f,
                                            1.0f
                                    );
                                    SpriteRenderer.drawFrameRotated(
                                            -1770283475,
                                            "splash.png",
                                            false,
                                            moveX,
                                            moveY,
                                            Board.cellWidth + offsetX,
                                            Board.cellHeight + offsetY,
                                            uvLeft, uvTop, uvRight, uvBottom,
                                            Board.cells[col][row].fadeAlpha,
                                            0.5f, 0.5f
                                    );
                                    SpriteRenderer.restoreDefaultView();
                                }
                            } else if (Board.gameMode == 3) {
                                // Skip cell types that are held in a gem slot
                                boolean hasLevel = false;
                                // Mode 3 skips drawing cells whose type matches the first entry of
                                // any of the first gemCount gem slots, the same test startEffectAt
                                // uses to withhold droplets.
                                for (int lvl = 0; lvl < GemLevelManager.gemCount; lvl++) {
                                    if (Board.cells[col][row].type == GemLevelManager.gems[lvl][0]) {
                                        hasLevel = true;
                                        break;
                                    }
                                }
                                if (!hasLevel) {
                                    // Packs the same eleven values, in the same order, that the
                                    // other two branches pass as separate arguments: position,
                                    // size, UV left, top, right and bottom, alpha and the two 0.5
                                    // values.
                                    float[] positions = new float[11];
                                    positions[0] = Board.cells[col][row].posX;
                                    positions[1] = Board.cells[col][row].posY;
                                    positions[2] = Board.cellWidth + offsetX;
                                    positions[3] = Board.cellHeight + offsetY;
                                    positions[4] = uvLeft;
                                    positions[5] = uvTop;
                                    positions[6] = uvRight;
                                    positions[7] = uvBottom;
                                    positions[8] = Board.cells[col][row].fadeAlpha;
                                    positions[9] = 0.5f;
                                    positions[10] = 0.5f;
                                    SpriteRenderer.drawFrameRotated(
                                            -1770283475,
                                            "splash.png",
                                            false,
                                            positions
                                    );
                                }
                            } else {
                                SpriteRenderer.drawFrameRotated(
                                        -1770283475,
                                        "splash.png",
                                        false,
                                        Board.cells[col][row].posX,
                                        Board.cells[col][row].posY,
                                        Board.cellWidth + offsetX,
                                        Board.cellHeight + offsetY,
                                        uvLeft, uvTop, uvRight, uvBottom,
                                        Board.cells[col][row].fadeAlpha,
                                        0.5f, 0.5f
                                );
                            }
                        }
                    }

                    // Handle special cell types
                    if (Board.gameMode == 4 &&
                            Board.cells[col][row].type == 13 &&
                            Board.cells[col][row].occupied) {
                        // In mode 4 occupied type 13 cells get their word tile drawn in the splash
                        // phase, splashing or not.
                        WordManiaGame.drawCell(col, row, 
                                Board.cells[col][row].stepA.symbol, 
                                Board.cells[col][row].stepA.count);
                    }

                    if (Board.gameMode == 11) {
                        // Mode 11 draws the candy layer for every cell here, splashing or not.
                        ReducingCandyMode.drawCandy(col, row);
                    }
                }
            }

            // Power mode: draw the touched cell highlight
            if (Board.gameMode == 9) {
                // The pulsing highlight needs alertTimer finished and a touched cell that is in
                // bounds and not empty; otherwise the touched cell, if valid, is drawn as a plain
                // icon.
                if (stageTime >= 13 && alertTimer.isFinished() &&
                        Board.inBounds(SplPowerManager.touchRow, SplPowerManager.touchCol) &&
                        Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].type >= 0) {
                    
                    float shakeAmount = 0.0f;
                    // Shakes only while the glow's frame is 0 or less; the sine of the pulse angle
                    // times 10 adds up to 10 pixels to the icon size.
                    if (glowEffect.frame <= 0) {
                        float shakeAngle = pulseTimer.tweenByTypeRealtime(1000f, 1.0f, 0.0f, 180.0f, 1.0f, 5);
                        shakeAmount = (float) Math.sin(Math.toRadians((double) shakeAngle)) * 10.0f;
                    }
                    
                    glowEffect.drawPingPong(
                            Board.textureIds[Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].type],
                            Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posX,
                            Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posY,
                            Board.iconWidth + shakeAmount,
                            Board.iconHeight + shakeAmount,
                            8.0f
                    );

                    // Levels above 1 are labelled 0.312 of the cell size right of and below the
                    // cell's position.
                    if (Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].level > 1) {
                        FontStyles.scoreDigits.drawAndMeasure(
                                5,
                                "" + Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].level,
                                Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posX + (Board.cellWidth * 0.312f) + 0.0f,
                                Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posY + (Board.cellHeight * 0.312f) + 0.0f,
                                200.0f,
                                100.0f,
                                0.3f,
                                -4.0f,
                                -1,
                                255.0f,
                                0
                        );
                    }
                } else if (Board.inBounds(SplPowerManager.touchRow, SplPowerManager.touchCol) &&
                        Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].type >= 0) {
                    
                    FruitRegistry.buildFruitVertices(
                            Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].type,
                            Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posX,
                            Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posY,
                            Board.iconWidth,
                            Board.iconHeight
                    );

                    if (Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].level > 1) {
                        FontStyles.scoreDigits.drawAndMeasure(
                                5,
                                "" + Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].level,
                                Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posX + (Board.cellWidth * 0.312f) + 0.0f,
                                Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].posY + (Board.cellHeight * 0.312f) + 0.0f,
                                200.0f,
                                100.0f,
                                0.3f,
                                -4.0f,
                                -1,
                                255.0f,
                                0
                        );
                    }
                }
            }

            // Progress crawls at 1/500 per unit of dt until it reaches 1, then runs ten times
            // faster at 0.02; from 0 that is 500 units to reach 1 and 350 more to reach 8.
            if (progress < 1.0f) {
                progress += dt / 500.0f;
            } else {
                progress += dt * 0.02f;
            }
        } else {
            // Outside the splash phase the wobble is zero, so the board pass draws neighbours at
            // rest and no completion or break sound is triggered.
            wobbleAngle = 0.0f;
            splashComplete = false;
            hitIceCube = false;
        }

        // ========== Draw the board cells ==========
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                // Board pass: draws every occupied, visible cell below type 14 in one of three
                // styles, namely the mode 9 touched cell before the splash phase, cells not
                // splashing, and splashing cells before the splash phase.
                if (Board.cells[col][row].occupied && 
                        Board.cells[col][row].type < 14 && 
                        !Board.cells[col][row].hidden) {

                    // Power mode: draw selected cell on top
                    if (Board.gameMode == 9 && 
                            Board.cells[col][row].type >= 0 && 
                            stageTime < 13 &&
                            col == SplPowerManager.touchRow && 
                            row == SplPowerManager.touchCol) {
                        
                        // Before stageTime reaches 13 the mode 9 touched cell is drawn here at
                        // rest; from 13 on this branch no longer applies.
                        FruitRegistry.buildFruitVertices(
                                Board.cells[col][row].type,
                                Board.cells[col][row].posX,
                                Board.cells[col][row].posY,
                                Board.iconWidth,
                                Board.iconHeight
                        );
                        
                        if (Board.gameMode == 9 && Board.cells[col][row].level > 1) {
                            FontStyles.scoreDigits.drawAndMeasure(
                                    5,
                                    "" + Board.cells[col][row].level,
                                    Board.cells[col][row].posX + (Board.cellWidth * 0.312f) + 0.0f,
                                    Board.cells[col][row].posY + (Board.cellHeight * 0.312f) + 0.0f,
                                    200.0f,
                                    100.0f,
                                    0.3f,
                                    -4.0f,
                                    -1,
                                    255.0f,
                                    0
                            );
                        }
                    } 
                    // Normal cell drawing (not splashing, valid type)
                    else if (!Board.cells[col][row].splashing && Board.cells[col][row].type >= 0) {
                        
                        // Calculate wobble/bob offsets
                        float bobOffset = Board.cells[col][row].dirX * Board.cells[col][row].dirScale
                                * (float) Math.sin(Math.toRadians((double) wobbleAngle));
                        // Both offsets use the same sine, so every neighbour moves out along its
                        // unit direction and back. Example: dirX 0.6, dirY 0.8 and dirScale 14 at
                        // a 90 degree angle shift the cell by 8.4 and 11.2 pixels.
                        float bobOffsetY = Board.cells[col][row].dirY * Board.cells[col][row].dirScale
                                * (float) Math.sin(Math.toRadians((double) wobbleAngle));
                        // wobbleX also grows the icon by up to 5 pixels in both dimensions at the
                        // wobble peak.
                        float wobbleX = (float) Math.sin(Math.toRadians((double) wobbleAngle)) * 5.0f;

                        // Not frozen, not waiting, not pinned/marked - draw with the wobble offsets
                        if (!Board.cells[col][row].frozen && 
                                Board.cells[col][row].waitTicks <= 0 && 
                                !Board.cells[col][row].pinned && 
                                !Board.cells[col][row].marked) {
                            // Only free cells (not frozen, not waiting, not pinned or marked) of
                            // types below 8 wobble; free cells of type 8 or more get no icon from
                            // this branch.
                            if (Board.cells[col][row].type < 8) {
                                FruitRegistry.buildFruitVertices(
                                        Board.cells[col][row].type,
                                        Board.cells[col][row].posX + bobOffset,
                                        Board.cells[col][row].posY + bobOffsetY,
                                        Board.iconWidth + wobbleX,
                                        Board.iconHeight + wobbleX
                                );
                            }
                        } else {
                            // Special handling for different game modes
                            if (Board.gameMode == 4) {
                                // Constrained cells are drawn at rest: mode 4 first lays the paper
                                // tile under the fruit, and type 13 cells also get their word
                                // symbol.
                                WordManiaGame.drawPaperTile(col, row);
                                if (Board.cells[col][row].type == 13 && Board.cells[col][row].occupied) {
                                    WordManiaGame.drawCell(col, row, 
                                            Board.cells[col][row].stepA.symbol, 
                                            Board.cells[col][row].stepA.count);
                                }
                            }

                            // Draw the fruit in place
                            FruitRegistry.buildFruitVertices(
                                    Board.cells[col][row].type,
                                    Board.cells[col][row].posX,
                                    Board.cells[col][row].posY,
                                    Board.iconWidth,
                                    Board.iconHeight
                            );

                            // Mining mode: draw tile overlay
                            if (Board.gameMode == 5) {
                                // The mining and ice overlays are drawn after the fruit so they
                                // cover it.
                                MiningGame.drawMiningTile(col, row);
                            }
                            // Ice overlay
                            else if (Board.gameMode == 6) {
                                // iceLevel picks a quarter of the ice sheet, with UV from iceLevel
                                // * 0.25 - 0.25 to iceLevel * 0.25, so level 2 uses 0.25 to 0.5.
                                // The position is moved back by half a cell and the last two
                                // arguments are 0 where other calls pass 0.5.
                                SpriteRenderer.drawFrameRotated(
                                        -1770283475,
                                        "icecube_8f_withsnow.png",
                                        false,
                                        Board.cells[col][row].posX - (Board.cellWidth / 2.0f),
                                        Board.cells[col][row].posY - (Board.cellHeight / 2.0f),
                                        (float) Board.cellWidth,
                                        (float) Board.cellHeight,
                                        (Board.cells[col][row].iceLevel * 0.25f) - 0.25f,
                                        0.0f,
                                        Board.cells[col][row].iceLevel * 0.25f,
                                        1.0f,
                                        0.0f,
                                        0.0f
                                );
                            }
                        }
                        
                        // Draw coin/fruit icons
                        CoinBoard.drawCoinFrame(col, row);

                        // Power mode: draw level number
                        if (Board.gameMode == 9 && Board.cells[col][row].level > 1) {
                            // The level label takes the same bob offsets as the icon so it stays
                            // attached during the wobble.
                            FontStyles.scoreDigits.drawAndMeasure(
                                    5,
                                    "" + Board.cells[col][row].level,
                                    Board.cells[col][row].posX + (Board.cellWidth * 0.312f) + bobOffset,
                                    Board.cells[col][row].posY + (Board.cellHeight * 0.312f) + bobOffsetY,
                                    200.0f,
                                    100.0f,
                                    0.3f,
                                    -4.0f,
                                    -1,
                                    255.0f,
                                    0
                            );
                        }

                        // Draw combo count
                        if (Board.gameMode == 3 && Board.cells[col][row].comboCount > 1) {
                            // Mode 3 combo labels above 1 sit 0.32 icon widths right and 0.31 cell
                            // heights down, also following the bob.
                            FontStyles.scoreDigits.drawAndMeasure(
                                    5,
                                    "" + Board.cells[col][row].comboCount,
                                    Board.cells[col][row].posX + (Board.iconWidth * 0.32f) + bobOffset,
                                    Board.cells[col][row].posY + (Board.cellHeight * 0.31f) + bobOffsetY,
                                    200.0f,
                                    100.0f,
                                    0.3f,
                                    -4.0f,
                                    -1,
                                    255.0f,
                                    0
                            );
                        }

                        // Spider mode
                        if (Board.gameMode == 13) {
                            // The spider mesh is drawn for every cell in mode 13, and the spider
                            // itself only where SpiderGame marks the cell occupied.
                            SpiderGame.drawMesh(col, row);
                            if (SpiderGame.cells[col][row].occupied) {
                                SpiderGame.drawCell(col, row);
                            }
                        }

                        // Reducing candy mode
                        if (Board.gameMode == 11) {
                            ReducingCandyMode.drawCandy(col, row);
                        }

                        // Freezing levels
                        if (Board.gameMode == 7 && 
                                Board.cells[col][row].iced && 
                                Board.cells[col][row].occupied) {
                            // Mode 7 draws its freeze layer only over iced, occupied cells.
                            FreezingLevels.drawCell(col, row);
                        }
                    }
                    // Splashing cells - draw with effects
                    else if (Board.cells[col][row].type >= 0 && 
                            stageTime < 13 && 
                            Board.cells[col][row].splashing) {
                        
                        // Special handling for different game modes
                        if (Board.gameMode == 4) {
                            // Splashing cells before the splash phase are drawn at rest with the
                            // same mode overlays, since their own animation only starts at
                            // stageTime 13.
                            if (Board.gameMode == 4) {
                                WordManiaGame.drawPaperTile(col, row);
                            }
                            if (Board.cells[col][row].type == 13 && Board.cells[col][row].occupied) {
                                WordManiaGame.drawCell(col, row, 
                                        Board.cells[col][row].stepA.symbol, 
                                        Board.cells[col][row].stepA.count);
                            }
                        }

                        // Draw the fruit
                        if (Board.gameMode == 8 && 
                                Board.cells[col][row].type >= 8 && 
                                Board.cells[col][row].type <= 12) {
                            FruitRegistry.buildFruitVertices(
                                    Board.cells[col][row].type,
                                    Board.cells[col][row].posX,
                                    Board.cells[col][row].posY,
                                    Board.iconWidth,
                                    Board.iconHeight
                            );
                        } else {
                            FruitRegistry.buildFruitVertices(
                                    Board.cells[col][row].type,
                                    Board.cells[col][row].posX,
                                    Board.cells[col][row].posY,
                                    Board.iconWidth,
                                    Board.iconHeight
                            );
                        }

                        // Mining mode: draw tile overlay
                        if (Board.gameMode == 5) {
                            MiningGame.drawMiningTile(col, row);
                        }

                        // Power mode: draw level number
                        if (Board.gameMode == 9 && Board.cells[col][row].level > 1) {
                            // Unlike the non-splashing branch, labels here carry no bob offset
                            // because these cells do not wobble.
                            FontStyles.scoreDigits.drawAndMeasure(
                                    5,
                                    "" + Board.cells[col][row].level,
                                    Board.cells[col][row].posX + (Board.cellWidth * 0.312f),
                                    Board.cells[col][row].posY + (Board.cellHeight * 0.312f),
                                    200.0f,
                                    100.0f,
                                    0.3f,
                                    -4.0f,
                                    -1,
                                    255.0f,
                                    0
                            );
                        }

                        // Draw combo count
                        if (Board.gameMode == 3 && Board.cells[col][row].comboCount > 1) {
                            FontStyles.scoreDigits.drawAndMeasure(
                                    5,
                                    "" + Board.cells[col][row].comboCount,
                                    Board.cells[col][row].posX + (Board.iconWidth * 0.32f),
                                    Board.cells[col][row].posY + (Board.cellHeight * 0.31f),
                                    200.0f,
                                    100.0f,
                                    0.3f,
                                    -4.0f,
                                    -1,
                                    255.0f,
                                    0
                            );
                        }

                        // Draw coin/fruit icons
                        CoinBoard.drawCoinFrame(col, row);

                        // Butterfly mode
                        if (Board.gameMode == 2 && 
                                ButterflyMode.cells[col][row].moving) {
                            // In mode 2 a moving butterfly is drawn 20 by 20 at ButterflyMode's
                            // own position for this cell, with the cell's rank as a label beside
                            // it.
                            SpriteRenderer.drawSpriteNoFlip(
                                    1103368431,
                                    ButterflyMode.cells[col][row].posX,
                                    ButterflyMode.cells[col][row].posY,
                                    20.0f,
                                    20.0f,
                                    0.0f,
                                    0.0f,
                                    0.25f,
                                    1.0f,
                                    0.5f,
                                    0.5f
                            );
                            FontStyles.grayLabel.drawAndMeasure(
                                    5,
                                    "" + Board.cells[col][row].rank,
                                    ButterflyMode.cells[col][row].posX + (Board.cellWidth * 0.156f),
                                    ButterflyMode.cells[col][row].posY + (Board.cellHeight * 0.312f),
                                    30.0f,
                                    30.0f,
                                    0.35f,
                                    -4.0f,
                                    -256,
                                    255.0f,
                                    2
                            );
                        }

                        // Spider mode
                        if (Board.gameMode == 13) {
                            SpiderGame.drawMesh(col, row);
                            if (SpiderGame.cells[col][row].occupied) {
                                SpiderGame.drawCell(col, row);
                            }
                        }

                        // Reducing candy mode
                        if (Board.gameMode == 11) {
                            ReducingCandyMode.drawCandy(col, row);
                        }

                        // Freezing levels
                        if (Board.gameMode == 7 && 
                                Board.cells[col][row].iced && 
                                Board.cells[col][row].occupied) {
                            FreezingLevels.drawCell(col, row);
                        }

                        // Snow fall
                        if (Board.gameMode == 6) {
                            // Mode 6 adds its snow cube only for the splashing cells drawn in this
                            // branch.
                            SnowFallLevel.drawCube(col, row);
                        }
                    }
                }
            }
        }

        // Runs on every frame, in every phase, after the board pass.
        Slot.updateGridPieces();

        // ========== Handle splash completion ==========
        if (splashComplete) {
            // Completion step: runs on any splash-phase frame that started with progress at 8 or
            // more. In mode 11 with bonus fills pending, the bonus bubble is placed at the stored
            // bonus row and column.
            if (Board.gameMode == 11 && ReducingCandyMode.bonusFillCount > 0) {
                ReducingCandyMode.setBonusPosition(ReducingCandyMode.bonusCandyRow, ReducingCandyMode.bonusCandyCol);
                ReducingCandyMode.showBonusBubble = true;
            }

            // Handle pending target sequence
            if (Board.pendingSequence) {
                // A sequence queued on the board is started as TARGET_PLAY in paused state and its
                // queue flag cleared.
                TargetSequence.setActiveTarget(TargetSequence.TARGET_PLAY);
                TargetSequence.sequencePaused = true;
                Board.pendingSequence = false;
            }

            // End splash effect
            active = false;
            // Setting stageTime to 16 makes the burst section below return at once.
            stageTime = 16.0f;

            if (Board.gameMode != 12) {
                // Every mode except 12 reports the number of cells counted by startEffectAt.
                GameHolder.getBoard().reportScore(SplPowerManager.sliceCount);
            }

            // Power mode: clear selected cell and update board
            if (Board.gameMode == 9) {
                // In mode 9 BoardLogic picks its best cell first, and only then is the touched
                // cell marked unoccupied, before refreshCells runs.
                BoardLogic.selectBestCell();
                if (SplPowerManager.touchRow != -1 && SplPowerManager.touchCol != -1) {
                    Board.cells[SplPowerManager.touchRow][SplPowerManager.touchCol].occupied = false;
                }
            }

            Board.refreshCells();

            // Reset slice count
            if (SplPowerManager.sliceCount > 0 && Board.gameMode == 10) {
                // sliceCount is reset only in mode 10; in other modes it keeps the counts added by
                // each startEffectAt call.
                SplPowerManager.sliceCount = 0;
            }

            // -1 marks no touched cell; the mode 9 checks in this class test for it before
            // indexing.
            SplPowerManager.touchRow = -1;
            SplPowerManager.touchCol = -1;
        }

        // ========== Draw the splash burst animation ==========
        if (stageTime >= 16) {
            // Clamping and returning here also skips the break sound at the end, so that sound
            // only plays on frames where stageTime is still below 16.
            stageTime = 16.0f;
            return;
        }

        bounceOffset = StateHolder.bufferE.tweenWithDuration(5.0f, 0.0f, 64.0f, 2.0f, 10);

        // Calculate sprite frame (UV coordinates)
        float spriteU = (float)((int)stageTime) / 8.0f;
        // One frame per whole stage from a 16-frame sheet laid out 8 by 2. Example: stageTime 10.4
        // gives 10 / 8 = 1.25, so the frame sits at u 0.25 on the second row, v 0.5.
        float spriteV = 0.0f;
        if (spriteU >= 1.0f) {
            spriteU -= 1.0f;
            spriteV = 0.5f;
        }

        // Calculate sprite size and offset based on stage time
        bounceOffset = 3.0f * stageTime;
        // The burst is shifted right by half a cell until stageTime 9, then by a full cell, and
        // sits one cell height below the origin; its size is 64 plus 3 per stage, so 100 at stage
        // 12.
        float rotation = (stageTime < 9) ? (Board.cellWidth / 2.0f) : Board.cellWidth;

        // The ten values are position, width and height, the four UV bounds and two trailing
        // constants, in the same order as the cell sprites use.
        float[] cubePositions = new float[10];
        cubePositions[0] = originX + rotation;                     // position X
        cubePositions[1] = originY + Board.cellHeight;             // position Y
        cubePositions[2] = 64.0f + bounceOffset;                   // width
        cubePositions[3] = bounceOffset + 64.0f;                   // height
        cubePositions[4] = spriteU;             // UV left
        cubePositions[5] = spriteV;             // UV top
        cubePositions[6] = spriteU + 0.125f;                       // UV right (spriteWidth = 0.125)
        cubePositions[7] = spriteV + 0.5f;                         // UV bottom (spriteHeight = 0.5)
        cubePositions[8] = 0.5f;
        cubePositions[9] = 0.8f;

        // Drawn before stageTime is advanced, so this frame's sprite reflects the previous value.
        SpriteRenderer.drawTexture(
                -1498771680,
                true,
                cubePositions
        );

        // Update stage time using growth timer
        stageTime = growTimer.tweenByTypeRealtime(600f, 1.0f, 0.0f, 16.0f, 1.0f, 20);
        
        if (bounceOffset >= 100000.0f) {
            bounceOffset = 64.0f;
        }

        // Play break sound
        if (hitIceCube && GameScreen.isSoundEnabled()) {
            // Modes 4 and 5 use the word tile break sound and every other mode the ice break
            // sound; each is played once without and once with the true flag.
            if (Board.gameMode != 5 && 
                    Board.gameMode != 4) {
                SoundPlayer.play(R.raw.ice_break_sud);
                SoundPlayer.play(R.raw.ice_break_sud, true);
            } else {
                SoundPlayer.play(R.raw.word_tile_break);
                SoundPlayer.play(R.raw.word_tile_break, true);
            }
        }
    }

    /**
     * Advances and draws every visible splash particle using the raw time between the last two
     * frames, moving each one along Board.curvePoint with scaleFactor as the curve parameter.
     */
    public static void updateSplashes() {
        float time = GameRenderer.currentFrameTime;
        float deltaTime = time - GameRenderer.previousFrameTime;
        // 460 serves both as the last curvePoint argument and as the y value at which a particle
        // starts to fade.
        float alpha = 460.0f;
        // scale is 1/700 per unit of time, so scaleFactor goes from 0 to its clamp of 1 in 700
        // units.
        float scale = 0.0014285714f * deltaTime;
        float smallScale = 0.03f * deltaTime;

        for (int col = 0; col < 300; col++) {
            if (splashParticles[col].visible) {
                splashParticles[col].scaleFactor += scale;
                if (splashParticles[col].scaleFactor >= 1.0f) {
                    splashParticles[col].scaleFactor = 1.0f;
                }

                PointF point = Board.curvePoint(
                        splashParticles[col].scaleFactor,
                        splashParticles[col].currentPosition[0],
                        splashParticles[col].currentPosition[1],
                        splashParticles[col].startPosition[0],
                        splashParticles[col].startPosition[1],
                        splashParticles[col].startPosition[0],
                        alpha
                );

                // Size grows by 0.03 per unit of time until it passes lifetime.
                if (splashParticles[col].lifetime > splashParticles[col].size) {
                    splashParticles[col].size += smallScale;
                }

                float delta = 0.12f * deltaTime;
                // depth grows each frame by the particle's alpha plus 0.12 per unit and is passed
                // as the second draw argument; the fade sets it back to 0.
                splashParticles[col].depth += splashParticles[col].alpha + delta;

                if (point.y >= alpha) {
                    // During the fade size shrinks by lifetime / 2000 per unit and spin by 0.0005
                    // per unit. Example: spin 1.0 takes 1000 units to reach 0.5, when the slot is
                    // freed with scaleFactor and size back at 0 for reuse.
                    delta = splashParticles[col].lifetime / 2000.0f * deltaTime;
                    splashParticles[col].spin -= 0.0005f * deltaTime;
                    splashParticles[col].size -= delta;
                    splashParticles[col].depth = 0.0f;
                    if (splashParticles[col].spin <= 0.5f) {
                        splashParticles[col].visible = false;
                        splashParticles[col].scaleFactor = 0.0f;
                        splashParticles[col].size = 0.0f;
                    }
                }

                SpriteRenderer.drawTextureRotated(
                        splashParticles[col].kind,
                        splashParticles[col].depth,
                        true,
                        point.x,
                        point.y,
                        splashParticles[col].size,
                        splashParticles[col].size,
                        splashParticles[col].radius,
                        splashParticles[col].targetX,
                        splashParticles[col].rotation,
                        splashParticles[col].targetY,
                        splashParticles[col].spin,
                        0.5f,
                        0.5f
                );
            }
        }
    }

    /**
     * Moves each droplet in the first 150 slots along its arc and lowers dropletsActive when none
     * is visible. scaleFactor is the droplet's age in frame-delta units, and the droplet is hidden
     * once the age reaches height, yet it is still drawn on that last frame because the draw below
     * does not test visible again.
     */
    public static void updateDroplets() {
        float dt = GameRenderer.getFrameDelta();
        boolean finished = true;

        for (int col = 0; col < 150; col++) {
            if (dropletParticles[col].visible) {
                dropletParticles[col].scaleFactor += dt;

                if (dropletParticles[col].scaleFactor >= dropletParticles[col].height) {
                    dropletParticles[col].visible = false;
                }

                // Tween.linear is given the age, the start size, 2.0 and the lifetime, and its
                // result becomes both width and height.
                float scale = Tween.linear(
                        dropletParticles[col].scaleFactor,
                        dropletParticles[col].size,
                        2.0f,
                        dropletParticles[col].height
                );

                // Arguments in order: start point velocity[0] and velocity[1], drop
                // startPosition[1], landing x speedX, launch angle weight and flight time
                // angleSpeed, which is lifetime / 1000, so the arc ends when the age, also divided
                // by 1000 there, reaches the lifetime.
                PointF position = projectilePosition(
                        dropletParticles[col].scaleFactor,
                        dropletParticles[col].velocity[0],
                        dropletParticles[col].velocity[1],
                        dropletParticles[col].startPosition[1],
                        dropletParticles[col].speedX,
                        dropletParticles[col].weight,
                        dropletParticles[col].angleSpeed
                );

                // posX and posY stay at the spawn point, so the droplet is turned to face along
                // the line from where it spawned to where it is now, in degrees.
                float angle = (float) Math.toDegrees((double) 
                        ((float) Math.atan2(
                                (double) (position.y - dropletParticles[col].posY),
                                (double) (position.x - dropletParticles[col].posX)
                        ))
                );

                float[] positions = new float[11];
                positions[0] = position.x;
                positions[1] = position.y;
                positions[2] = scale;
                positions[3] = scale;
                // The droplet sheet UVs set by spawnDroplets fill slots 4 to 7 in left, top,
                // right, bottom order.
                positions[4] = dropletParticles[col].radius;
                positions[5] = dropletParticles[col].targetX;
                positions[6] = dropletParticles[col].rotation;
                positions[7] = dropletParticles[col].targetY;
                positions[8] = 1.0f;  // alpha
                positions[9] = 0.5f;
                positions[10] = 0.5f;

                SpriteRenderer.drawFrame(
                        -1770283475,
                        "droplet.png",
                        angle,
                        true,
                        positions
                );

                // Any visible slot keeps dropletsActive raised for another frame.
                finished = false;
            }
        }

        if (finished) {
            dropletsActive = false;
        }
    }

    /**
     * Draws each visible spray particle before moving it, so the sprite shows last frame's state.
     * It rises by angleSpeed per 70 units of time, spin (the tenth draw value) and size both drop
     * by time / 1000, and the slot is freed once spin goes below 0, so a spin of 1.0 lasts 1000
     * units.
     */
    public static void updateSprays() {
        float time = GameRenderer.currentFrameTime;
        float deltaTime = time - GameRenderer.previousFrameTime;
        float dt = deltaTime / 1000.0f;

        for (int col = 0; col < 100; col++) {
            if (sprayParticles[col].visible) {
                SpriteRenderer.drawSpriteNoFlip(
                        sprayParticles[col].kind,
                        sprayParticles[col].currentPosition[0],
                        sprayParticles[col].currentPosition[1],
                        sprayParticles[col].size,
                        sprayParticles[col].size,
                        0.0f, 0.0f,
                        1.0f, 1.0f,
                        sprayParticles[col].spin,
                        0.5f, 0.5f
                );

                sprayParticles[col].currentPosition[1] -= sprayParticles[col].angleSpeed * (deltaTime / 70.0f);

                sprayParticles[col].spin -= dt;
                sprayParticles[col].size -= dt;

                if (sprayParticles[col].spin < 0.0f) {
                    sprayParticles[col].spin = 0.0f;
                    sprayParticles[col].visible = false;
                }
            }
        }
    }

    /**
     * Unit vector from the touched cell's screen position to this cell's, using touchCol and row
     * for x and touchRow and col for y. Example: a cell 30 right and 40 down gives distance 50 and
     * the vector (0.6, 0.8).
     */
    private static PointF directionBetween(int col, int row) {
        PointF result = new PointF();
        float x1 = (float) Board.columnX(SplPowerManager.touchCol);
        float y1 = (float) Board.rowToY(SplPowerManager.touchRow);
        float x2 = (float) Board.columnX(row);
        float y2 = (float) Board.rowToY(col);

        float dx = x2 - x1;
        float dy = y2 - y1;
        float distance = (float) Math.sqrt((double) ((dy * dy) + (dx * dx)));

        result.x = dx / distance;
        result.y = dy / distance;
        return result;
    }

    /**
     * Wobble push size: the screen distance to the touched cell measured in cell heights, times 7.
     * Example: two cell heights away gives 14, so farther cells are pushed farther.
     */
    private static float distanceScale(int col, int row) {
        float x1 = (float) Board.columnX(SplPowerManager.touchCol);
        float y1 = (float) Board.rowToY(SplPowerManager.touchRow);
        float x2 = (float) Board.columnX(row);
        float y2 = (float) Board.rowToY(col);

        float dx = x2 - x1;
        float dy = y2 - y1;
        float scaleFactor = (float) (Math.sqrt((double) ((dy * dy) + (dx * dx))) / Board.cellHeight);

        return scaleFactor * 7.0f;
    }

    // Gravity that makes the arc land after the given flight time
    private static float arcHeight(float distance, float dropHeight, float angleDegrees, float flightTime) {
        // Example: distance 80, angle 45 degrees, drop -130 and time 0.8 give a launch height of
        // 80, a peak of 210 and gravity 420 / 0.64 = 656.25. Only the drop's size counts, not its
        // sign.
        float approachDistance = Math.abs(dropHeight);

        float launchHeight = distance * (float) Math.tan((double) (angleDegrees * 3.1415927f / 180.0f));
        float peakHeight = launchHeight + approachDistance;

        return peakHeight * 2.0f / (flightTime * flightTime);
    }

    /**
     * Position on a launched arc at time in frame units, divided by 1000 inside. Gravity and
     * launch speed are chosen so the point starts at startY minus the drop and, at flightTime, has
     * moved the full horizontal distance toward targetX and is back at startY. Continuing the
     * arcHeight example: speed is sqrt(0.5 * 656.25 * 6400 / 210) / cos 45 = 141.42, and at 0.8 dx
     * = 80 and dy = 130 + 80 - 210 = 0.
     */
    private static PointF projectilePosition(float time, float startX, float startY,
                                            float dropHeight, float targetX, float launchAngle,
                                            float flightTime) {
        PointF result = new PointF();
        float horizontalDistance = Math.abs(targetX - startX);
        float arcGravity;
        
        // A flightTime of 0 would divide by zero in arcHeight, so a fixed gravity of 9.8 is used
        // instead.
        if (flightTime == 0.0f) {
            arcGravity = 9.8f;
        } else {
            arcGravity = arcHeight(horizontalDistance, dropHeight, launchAngle, flightTime);
        }

        float angleRadians = (float) Math.toRadians(launchAngle);
        float direction;
        
        // Movement goes right when the target is right of the start and otherwise left; with equal
        // values the horizontal distance is 0, so the direction has no effect.
        if (targetX > startX) {
            direction = 1.0f;
        } else {
            direction = -1.0f;
        }

        float numerator = 0.5f * arcGravity * horizontalDistance * horizontalDistance;
        float denominator = Math.abs(dropHeight) + horizontalDistance * (float) Math.tan((double) angleRadians);
        float launchSpeed = 1.0f / (float) Math.cos((double) angleRadians)
                * (float) Math.sqrt((double) (numerator / denominator));

        float elapsedTime = time / 1000.0f;
        float distance = launchSpeed * elapsedTime;
        float dx = (float) Math.cos((double) angleRadians) * distance;
        // dy is the height above startY: it starts at the drop's size, rises with the launch and
        // falls under gravity.
        float dy = Math.abs(dropHeight) + distance * (float) Math.sin((double) angleRadians) - arcGravity * elapsedTime * elapsedTime / 2.0f;

        result.x = startX + dx * direction;
        result.y = startY - dy;
        return result;
    }

    /**
     * Fills free slots among the first 150 with droplets around the cell's screen position.
     * Because the limit check comes before the count is raised, spawnCount + 1 droplets are
     * placed, for example 13 when spawnCount is 12, or fewer if free slots run out.
     */
    private static void spawnDroplets(int col, int row) {
        float x = (float) Board.columnX(row);
        float y = (float) Board.rowToY(col);

        int spawnCount = Board.randomInt(5) + 10;
        int spawned = 0;

        for (int col2 = 0; col2 < 150; col2++) {
            if (!dropletParticles[col2].visible) {
                if (spawned > spawnCount) {
                    return;
                }

                // randomInt(10) gives the scatter radius from the cell centre, applied through the
                // random angles below.
                float radius = Board.randomInt(10);
                spawned++;
                
                dropletParticles[col2].visible = true;
                
                dropletParticles[col2].posX = (float) Math.cos((double) (Board.randomInt(100) / 100.0f) * 6.283185307179586) * radius + x;
                dropletParticles[col2].posY = radius * (float) Math.cos((double) (Board.randomInt(100) / 100.0f) * 6.283185307179586) + y;
                dropletParticles[col2].scaleFactor = 0.0f;
                
                // speedX is the landing x: 70 plus randomInt(25) pixels times the cosine of a
                // random angle, measured from the centre, so droplets land on either side.
                dropletParticles[col2].speedX = (float)(Board.randomInt(25) + 70)
                        * (float) Math.cos((double) (Board.randomInt(100) / 100.0f) * 6.283185307179586) + x;
                dropletParticles[col2].size = (float) (Board.randomInt(8) + 8);
                // height is the lifetime that updateDroplets compares with the droplet's age.
                dropletParticles[col2].height = 700.0f + (float) Board.randomInt(300);
                
                // The arc starts at the spawn point and lands at a y 120 plus randomInt(30)
                // larger; the negative difference stored in startPosition[1] is the drop that
                // projectilePosition uses.
                dropletParticles[col2].velocity[0] = dropletParticles[col2].posX;
                dropletParticles[col2].velocity[1] = dropletParticles[col2].posY + 120.0f + (float) Board.randomInt(30);
                dropletParticles[col2].startPosition[1] = dropletParticles[col2].posY - dropletParticles[col2].velocity[1];
                
                // weight is the launch angle in degrees, 25 plus randomInt(45), and angleSpeed is
                // lifetime / 1000, the flight time projectilePosition expects.
                dropletParticles[col2].weight = (float) (Board.randomInt(45) + 25);
                dropletParticles[col2].angleSpeed = dropletParticles[col2].height * 0.001f;
                // The droplet sheet is read as 6 columns of width 0.1667 over its full height;
                // frameForTile picks the column from the cell type, so type 1 gives column 2 and u
                // from 0.3334 to 0.5001.
                dropletParticles[col2].radius = frameForTile(Board.cells[col][row].type) * 0.1667f;
                dropletParticles[col2].targetX = 0.0f;
                dropletParticles[col2].rotation = dropletParticles[col2].radius + 0.1667f;
                dropletParticles[col2].targetY = 1.0f;
            }
        }
    }

    /**
     * Allocates all three pools and a Particle for every slot; it must run before any method that
     * reads a pool.
     */
    public static void initPools() {
        splashParticles = new Particle[300];
        sprayParticles = new Particle[100];
        dropletParticles = new Particle[300];

        for (int col = 0; col < 300; col++) {
            splashParticles[col] = new Particle();
            dropletParticles[col] = new Particle();
            if (col < 100) {
                sprayParticles[col] = new Particle();
            }
        }
    }

    /**
     * Starts an effect at grid position (col, row). It resets the mode 11 counters and all four
     * timers, marks the eligible cells of the 3x3 block as splashing, sets push directions for
     * every other active cell, consumes power 102, and sets stageTime and progress to 0 so
     * updateFrame begins with the burst.
     */
    public static void startEffectAt(int col, int row) {
        originX = Board.columnX(row);
        originY = Board.rowToY(col);

        ReducingCandyMode.bonusFillCount = 0;
        ReducingCandyMode.fillCount = 0;
        ReducingCandyMode.highest = 0;
        ReducingCandyMode.highestIndex = -1;

        growTimer.resetState();
        alertTimer.resetState();
        dropletsActive = false;
        glowEffect.reset();
        pulseTimer.resetState();

        // priority counts every position of the 3x3 block, in bounds or not, from 1 at (col-1,
        // row-1) to 9 at (col+1, row+1) with row varying fastest, matching the keypad-style codes
        // of setMoveDirection; the centre is 5.
        int priority = 0;

        // Set up move directions for affected cells
        for (int col2 = col - 1; col2 <= col + 1; col2++) {
            for (int row2 = row - 1; row2 <= row + 1; row2++) {
                if (Board.inBounds(col2, row2)) {
                    // moveDir is cleared for every in-bounds block cell first, so skipped cells
                    // and the centre, which setMoveDirection leaves alone, end at 0, 0.
                    Board.cells[col2][row2].moveDir[0] = 0;
                    Board.cells[col2][row2].moveDir[1] = 0;
                }

                priority++;

                // Skipped: positions off the board, inactive or empty cells, types 8 to 12 and 14,
                // and in mode 9 the touched cell, which instead collects the others' levels.
                if (!Board.inBounds(col2, row2) ||
                        !Board.cells[col2][row2].active ||
                        Board.cells[col2][row2].type < 0 ||
                        (Board.cells[col2][row2].type >= 8 && Board.cells[col2][row2].type <= 12) ||
                        Board.cells[col2][row2].type == 14 ||
                        (Board.gameMode == 9 &&
                                col2 == SplPowerManager.touchRow &&
                                row2 == SplPowerManager.touchCol)) {
                    continue;
                }

                // Check if this cell type is held in a gem slot
                boolean gemCompleted = false;
                // A mode 3 cell whose type is held in a gem slot still splashes but spawns no
                // droplets, and the splash pass later does not draw it.
                if (Board.gameMode == 3) {
                    for (int slot = 0; slot < GemLevelManager.gemCount; slot++) {
                        if (Board.cells[col2][row2].type == GemLevelManager.gems[slot][0]) {
                            gemCompleted = true;
                            break;
                        }
                    }
                }

                if (!gemCompleted) {
                    spawnDroplets(col2, row2);
                }

                // Neighbours get a 5-pixel step away from the centre; for example the cell at
                // (col-1, row) has priority 2 and gets moveDir 0, -5.
                setMoveDirection(col2, row2, priority, 5);

                if (Board.cells[col2][row2].type >= 0) {
                    // Every marked cell adds one to sliceCount, which updateFrame reports as the
                    // score on completion.
                    SplPowerManager.sliceCount++;
                }

                Board.cells[col2][row2].splashing = true;
                // Each marked cell starts its splash from the full icon size, with fresh tweens,
                // no spin and alpha 1.
                Board.cells[col2][row2].splashX = Board.iconWidth;
                Board.cells[col2][row2].splashY = Board.iconHeight;
                Board.cells[col2][row2].bobTweenX.resetState();
                Board.cells[col2][row2].bobTweenY.resetState();
                Board.cells[col2][row2].moveTweenX.resetState();
                Board.cells[col2][row2].moveTweenY.resetState();
                Board.cells[col2][row2].spinAngle = 0.0f;
                Board.cells[col2][row2].spriteAnim.reset();
                Board.cells[col2][row2].fadeAlpha = 1.0f;
            }
        }

        // Calculate direction vectors for all cells
        for (int col2 = 0; col2 < 9; col2++) {
            for (int row2 = 0; row2 < 9; row2++) {
                // Only active cells not marked above get a push, measured from the touched cell
                // rather than the struck one; marked cells keep their previous dir values.
                if (Board.cells[col2][row2].active && !Board.cells[col2][row2].splashing) {
                    Board.cells[col2][row2].dirX = 0.0f;
                    Board.cells[col2][row2].dirY = 0.0f;
                    Board.cells[col2][row2].dirScale = 0.0f;

                    PointF dir = directionBetween(col2, row2);
                    Board.cells[col2][row2].dirX = dir.x;
                    Board.cells[col2][row2].dirY = dir.y;
                    Board.cells[col2][row2].dirScale = distanceScale(col2, row2);
                }
            }
        }

        StateHolder.bufferE.restart(true);

        // Handle power usage
        SplPowerManager.consumePower(102, 1);
        // One unit of power 102 is consumed each time; its usage count is raised only while below
        // 2, so it stops at 2.
        if (SplPowerManager.getPowerUsedCount(102) < 2) {
            SplPowerManager.incrementPowerUsed(102);
        }

        // stageTime 0 and progress 0 start updateFrame in the burst phase with a fresh splash
        // clock.
        active = true;
        elapsed = 0.0f;
        bounceOffset = 0.0f;
        progress = 0.0f;
        stageTime = 0.0f;

        StateHolder.bufferE.restart(false);
    }

    /**
     * Hides every splash slot at once; the other fields of each slot stay as they were until
     * reused.
     */
    public static void clearSplashes() {
        for (int col = 0; col < 300; col++) {
            splashParticles[col].visible = false;
        }
    }

    /**
     * Hides all 100 spray slots.
     */
    public static void clearSprays() {
        for (int col = 0; col < 100; col++) {
            sprayParticles[col].visible = false;
        }
    }

    /**
     * Maps a keypad-style code, 1 top-left to 9 bottom-right, to a moveDir step of speed:
     * moveDir[0] follows the position within each group of three codes and moveDir[1] the group.
     * Code 5 and any other value leave moveDir untouched.
     */
    private static void setMoveDirection(int col, int row, int direction, int speed) {
        switch (direction) {
            case 1:  // up-left
                Board.cells[col][row].moveDir[0] = speed * -1;
                Board.cells[col][row].moveDir[1] = speed * -1;
                break;

            case 2:  // up
                Board.cells[col][row].moveDir[0] = 0;
                Board.cells[col][row].moveDir[1] = speed * -1;
                break;

            case 3:  // up-right
                Board.cells[col][row].moveDir[0] = speed;
                Board.cells[col][row].moveDir[1] = speed * -1;
                break;

            case 4:  // left
                Board.cells[col][row].moveDir[0] = speed * -1;
                Board.cells[col][row].moveDir[1] = 0;
                break;

            case 6:  // right
                Board.cells[col][row].moveDir[0] = speed;
                Board.cells[col][row].moveDir[1] = 0;
                break;

            case 7:  // down-left
                Board.cells[col][row].moveDir[0] = speed * -1;
                Board.cells[col][row].moveDir[1] = speed;
                break;

            case 8:  // down
                Board.cells[col][row].moveDir[0] = 0;
                Board.cells[col][row].moveDir[1] = speed;
                break;

            case 9:  // down-right
                Board.cells[col][row].moveDir[0] = speed;
                Board.cells[col][row].moveDir[1] = speed;
                break;
        }
    }

    /**
     * Column of the droplet sheet for a cell type: types 0 to 7 map to columns 5, 2, 2, 6, 1, 3, 6
     * and 3, and any other type falls back to 1.
     */
    private static int frameForTile(int type) {
        switch (type) {
            case 0:
                return 5;
            case 1:
            case 2:
                return 2;
            case 4:
                return 1;
            case 5:
            case 7:
                return 3;
            case 3:
            case 6:
                return 6;
            default:
                return 1;
        }
    }
}
