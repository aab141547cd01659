/*
 * Runs a board mode in which a picture spread over a block of board cells is uncovered in two
 * stages while a percentage rises. startLevel parses the level record, setupLevel places the
 * picture and gives each cell a texture rectangle, and startLevel then builds a small mirror of
 * the picture and seeds sparkles. Each frame, revealCells advances cells and queues a score,
 * animatePieces flies advanced pieces to the mirror, updateRevealPopups adds the queued percent,
 * and openReveal, updateReveal and updateCompletion end with solved set. All state is static and
 * shared, so init must run before startLevel, and startLevel before the per-frame methods.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import com.ralrozo.swipedgeo.SwipeGameState;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.alerts.AlertLayouts;
import app.alerts.AnimatedSprite;
import app.alerts.Particle;
import app.alerts.StarRating;
import app.alerts.Tween;
import app.coin.BoardLayout;
import app.coin.FontStyles;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.render.SpriteRenderer;
import game.board.LevelPowerManager;
import game.board.Slot;
import game.sprite.GameMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RevealItMode {
    /**
     * startLevel sets activeCount and blockCount to 1, so openReveal and updateReveal only ever
     * read index 0 of startRows, startCols and pieceSizes. setupLevel leaves tileCount at twice
     * the number of picture cells that hold image pixels, because each such cell counts twice,
     * once per reveal stage. hitCount counts those reveals. gridRows and gridCols give the picture
     * size in board cells, and startRow and startCol give the fixed placement used when random
     * placement fails.
     */
    private static int activeCount, tileCount, hitCount, blockCount, gridRows, gridCols, startRow, startCol;
    /**
     * state is 0 during play. openReveal sets it to 1 once every image cell reaches stage 2, and
     * updateCompletion sets it to 2 when its pulse ends. pendingScore is the percent gained by the
     * latest revealCells call that updateRevealPopups has not yet added to percent.
     */
    private static int state, pendingScore;
    /**
     * One entry per picture cell, laid out as a small centred copy of the picture. An entry's
     * stage stays -1, and drawBoard skips it, until the piece flying to it lands in animatePieces.
     */
    private static PendingAction[][] tiles;
    /**
     * True while updateReveal is still raising some cell's fadeAlpha. isBusy reports it.
     */
    private static boolean animating;
    /**
     * totalCells is gridRows * gridCols, the number of landed pieces animatePieces waits for.
     * phase 0 draws the idle question mark, and phase 1 draws the mirror tiles.
     */
    private static int totalCells, phase;
    private static Particle[] sparkles;
    /**
     * pulseTime and pulseAlpha are the two timers updateCompletion runs. pulseDone tells whether
     * its first (growing) pass has finished.
     */
    private static float pulseTime, pulseAlpha;
    private static boolean pulseDone;
    /**
     * idleStage picks the updateIdle animation (0 sway, 1 bounce, 2 both). cycleCount counts
     * finished sways or bounce series toward the next stage change, and bounceCount counts bounces
     * within one series.
     */
    private static int idleStage, cycleCount, bounceCount;
    private static float swayAngle, bounceAngle, bounceAmplitude;
    /**
     * Real-clock time at which the last reel sweep in drawReels finished. It starts at 0, so the
     * first call draws at once.
     */
    private static long lastTime;
    /**
     * Filled by loadLevels. Index levelNumber - 1 holds the record for that level.
     */
    public static LevelData[] levels;
    public static boolean solved;
    /**
     * modeIndex keeps the image index read from the level record. percent is the shown progress:
     * updateRevealPopups raises it, and updateState compares it with 100.
     */
    public static int revealTextureId, modeIndex, percent;
    /**
     * busy is set when a fade in updateReveal completes and cleared by animatePieces once every
     * piece has landed. soundPlayed stops updateReveal's closing sound from repeating until
     * updateCompletion clears it.
     */
    public static boolean busy, perfect, soundPlayed;
    /**
     * Positions derived by computeLayout from the drawn board texture. They must be computed
     * before the tiles, idle sprite or reels are drawn.
     */
    public static float boardY, labelY, reelLeftY, reelRightY, reelLeftX, reelRightX, reelRadius;
    /**
     * A 9x9 grid matching Board.grid. init creates the entries, and startLevel resets each one.
     */
    public static final Counter[][] cells = new Counter[9][9];
    /**
     * Keyed by image index 0..19. drawLevelPreview scales each entry's level and value fields as
     * width and height, and setupLevel draws with its code.
     */
    public static final HashMap<Integer, Descriptor> revealImages = new HashMap<Integer, Descriptor>();
    private static final LevelSetup levelLoader = new LevelSetup();
    /**
     * Only index 0 is written, by setupLevel. Despite the name, startRows[0] holds the picture's
     * leftmost column, and startCols[0] below holds its top row. Every reader swaps them back.
     */
    private static final int[] startRows = {
            0, 0, 0, 0
    };
    private static final int[] startCols = {
            0, 0, 0, 0
    };
    private static final int[] revealIds = {
            0, 0, 0, 0
    };
    /**
     * Entry b holds {rows, cols} of a picture block. setupLevel fills only entry 0 with gridRows
     * and gridCols.
     */
    private static final int[][] pieceSizes = new int[4][2];
    private static final LetterTile[] effects = new LetterTile[50];
    private static int hiddenTextureId;
    /**
     * Cover textures shown at reveal stage 1, keyed by the same image indices as revealImages.
     */
    private static final HashMap<Integer, Descriptor> coverImages = new HashMap<Integer, Descriptor>();
    /**
     * Reset when phase first switches to 1 in animatePieces.
     */
    private static final AnimatedSprite sfx = new AnimatedSprite(false);
    private static final Tween idleTween = new Tween();
    /**
     * Drives the 0..180 sweep in drawReels. It is reset after each finish so the next sweep can
     * start after the 3000 ms pause.
     */
    private static final Tween bounceTween = new Tween();
    /**
     * Set by startLevel to the number of cells that kept a reveal texture after setupLevel dropped
     * fully transparent ones.
     */
    public static int revealedCount;

    /**
     * {rows, cols} for each image index. startLevel replaces the level file's grid size with these
     * for indices 0..19. Index 4 gives a 3x3 picture, and indices 17, 18 and 19 repeat the sizes
     * of 9, 6 and 15, matching the textures initTextureMaps reuses for them.
     */
    private static final int[][] gridSizes = new int[][]{
            {
                    2, 2
            }, {
            3, 2
    }, {
            4, 2
    }, {
            5, 2
    },
            {
                    3, 3
            }, {
            4, 3
    }, {
            5, 3
    }, {
            6, 3
    },
            {
                    2, 4
            }, {
            4, 4
    }, {
            5, 4
    }, {
            6, 4
    },
            {
                    3, 5
            }, {
            4, 5
    }, {
            2, 6
    }, {
            3, 6
    }, {
            6, 6
    },
            {
                    4, 4
            }, {
            5, 3
    }, {
            3, 6
    }
    };
    /**
     * {startRow, startCol} fallback corner for each image index, used by setupLevel after 150
     * failed random placements. For index 2, {5, 0} with its 4x2 size covers rows 5..8 and columns
     * 0..1, which stays inside the 9x9 board.
     */
    private static final int[][] gridOffsets = new int[][]{
            {
                    1, 1
            }, {
            2, 1
    }, {
            5, 0
    }, {
            4, 1
    },
            {
                    0, 5
            }, {
            0, 0
    }, {
            1, 1
    }, {
            3, 0
    },
            {
                    6, 2
            }, {
            0, 5
    }, {
            3, 2
    }, {
            2, 0
    },
            {
                    1, 3
            }, {
            5, 3
    }, {
            0, 1
    }, {
            1, 0
    }, {
            3, 0
    },
            {
                    4, 2
            }, {
            2, 3
    }, {
            4, 1
    }
    };

    /**
     * perfect becomes true only when the board state (hintCount) is 4 and hitCount is still 0. Any reveal clears
     * it.
     */
    public static void checkPerfect() {
        if (hitCount == 0 && !perfect && Board.hintCount == 4) perfect = true;
    }

    public static void updateRevealPopups() {
        // Dividing by 1500 means a popup travels its whole path in 1500 frame-time units.
        float delta = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1500.0f;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                SwipeGameState cell = Board.grid[r][c];
                if (!cell.popupActive) continue;
                // the "+N%" label travels along a quadratic curve towards the percent display
                float p = 1.0f - cell.popupProgress;
                // Here the curve starts at the cell, uses a control point scaled 1.4 times from
                // the cell position plus (5, 30), and ends at (160, 5). At progress 0.5, p is also
                // 0.5, so sx = 0.25 * cellX + 0.5 * controlX + 0.25 * 160. The position uses the
                // progress from before this frame's increment.
                int sx = (int) (p * p * Board.columnX(c) + 2.0f * p * cell.popupProgress * ((5.0f + Board.columnX(c)) * 1.4f) + cell.popupProgress * cell.popupProgress * 160.0f);
                int sy = (int) (p * p * Board.rowToY(r) + 2.0f * p * cell.popupProgress * ((30.0f + Board.rowToY(r)) * 1.4f) + cell.popupProgress * cell.popupProgress * 5.0f);
                cell.popupProgress += delta;
                // On arrival the queued percent is added and pendingScore is zeroed. Restarting
                // percentTween makes drawPercent pulse, and the stars are recomputed from the new
                // percent.
                if (cell.popupProgress >= 1.0f) {
                    cell.popupProgress = 0.0f;
                    cell.popupActive = false;
                    percent += pendingScore;
                    Board.needsRedraw = true;
                    Board.percentTween.resetState();
                    pendingScore = 0;
                    StarRating.updateStars();
                }
                FontStyles.popupFont.drawAndMeasure(5, new StringBuilder().append(pendingScore).append("%").toString(), sx, sy, 200.0f, 100.0f, 0.4f, -2.0f, -1, 255.0f, 0);
            }
    }

    public static void animatePieces() {
        float elapsed = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        // The loop covers only the picture block. startCols[0] supplies its top row and
        // startRows[0] its left column, and pr and pc below convert board coordinates to tile
        // indices.
        int rowStart = startCols[0];
        int colStart = startRows[0];
        int rowEnd = rowStart + gridRows;
        int colEnd = colStart + gridCols;
        int count = 0;
        for (int r = rowStart; r < rowEnd; r++)
            for (int c = colStart; c < colEnd; c++) {
                SwipeGameState cell = Board.grid[r][c];
                // Pieces that are not flying, or have landed, count toward the total. A piece that
                // lands this frame is counted after the flight.
                if (!cell.pieceFlying) {
                    count++;
                    continue;
                }
                int pr = r - startCols[0];
                int pc = c - startRows[0];
                // pick a random control point on either side of the flight path
                if (cell.controlX == -1.0f && cell.controlY == -1.0f) {
                    // h and v point from the target tile to the cell, so the control point lies
                    // past the cell at half the span, turned 45 degrees either way. Example: with
                    // the tile 200 directly below in v (h = 0, v = 200), dist is 100 and the angle
                    // is 90. Choosing +45 puts the control point at the cell plus about (-70.7,
                    // 70.7).
                    float h = cell.centerX - tiles[pr][pc].x;
                    float v = cell.centerY - (tiles[pr][pc].y + boardY);
                    float dist = (float) Math.sqrt(v * v + h * h) / 2.0f;
                    float angle = (float) Math.toDegrees(Math.atan2(v, h));
                    if (Board.randomInt(2) == 0) {
                        cell.controlX = cell.centerX + (float) Math.cos(Math.toRadians(angle + 45.0f)) * dist;
                        cell.controlY = cell.centerY + dist * (float) Math.sin(Math.toRadians(angle + 45.0f));
                    } else {
                        cell.controlX = cell.centerX + (float) Math.cos(Math.toRadians(angle - 45.0f)) * dist;
                        cell.controlY = cell.centerY + dist * (float) Math.sin(Math.toRadians(angle - 45.0f));
                    }
                }
                // With these rates a flight takes 800 frame-time units, and the rotation reaches
                // 360 at the same moment. Both are clamped, so a piece lands after exactly one
                // turn.
                cell.flyProgress += 0.00125f * elapsed;
                cell.flyRotation += 0.45f * elapsed;
                if (cell.flyProgress >= 1.0f) cell.flyProgress = 1.0f;
                if (cell.flyRotation >= 360.0f) cell.flyRotation = 360.0f;
                PointF pt = Board.curvePoint(cell.flyProgress, cell.centerX, cell.centerY, cell.controlX, cell.controlY, tiles[pr][pc].x, tiles[pr][pc].y + boardY);
                float uw = 0.0f;
                float uh = 0.0f;
                // During the first half the piece grows from cell size to cell size plus 10.
                // During the second half it shrinks to the tile's size, so it fits the mirror tile
                // on landing.
                if (cell.flyProgress <= 0.5f) {
                    uw = tiles[pr][pc].growTweens[0].tweenWithDuration(1.0f, Board.cellWidth, Board.cellWidth + 10.0f, 0.5f, 11);
                    uh = tiles[pr][pc].growTweens[1].tweenWithDuration(1.0f, Board.cellHeight, Board.cellHeight + 10.0f, 0.5f, 11);
                } else if (cell.flyProgress > 0.5f) {
                    uw = tiles[pr][pc].shrinkTweens[0].tweenWithDuration(0.5f, Board.cellWidth + 10.0f, tiles[pr][pc].width, 0.25f, 11);
                    uh = tiles[pr][pc].shrinkTweens[1].tweenWithDuration(0.5f, Board.cellHeight + 10.0f, tiles[pr][pc].height, 0.25f, 11);
                }
                if (cell.revealStage == 1) {
                    SpriteRenderer.beginCameraFrame(cell.flyRotation, pt.x, pt.y, 0.0f, 0.0f, 0.0f, 1.0f);
                    SpriteRenderer.drawSpriteNoFlip(hiddenTextureId, pt.x, pt.y, uw, uh, cell.texLeft, cell.texTop, cell.texRight, cell.texBottom, 0.5f, 0.5f);
                    SpriteRenderer.restoreDefaultView();
                } else if (cell.revealStage >= 2) {
                    SpriteRenderer.beginCameraFrame(cell.flyRotation, pt.x, pt.y, 0.0f, 0.0f, 0.0f, 1.0f);
                    SpriteRenderer.drawSpriteNoFlip(revealTextureId, pt.x, pt.y, uw, uh, cell.texLeft, cell.texTop, cell.texRight, cell.texBottom, 0.5f, 0.5f);
                    SpriteRenderer.restoreDefaultView();
                }
                // Resetting all four tweens lets the same tile animate again when its cell
                // advances to stage 2. Copying revealStage into stage makes drawBoard show the
                // matching texture.
                if (cell.flyProgress >= 1.0f) {
                    cell.pieceFlying = false;
                    tiles[pr][pc].shrinkTweens[0].resetState();
                    tiles[pr][pc].shrinkTweens[1].resetState();
                    tiles[pr][pc].growTweens[0].resetState();
                    tiles[pr][pc].growTweens[1].resetState();
                    tiles[pr][pc].stage = cell.revealStage;
                    count++;
                }
            }
        // Reached only when every picture cell is settled. The first time, the idle question mark
        // gives way to the tiles (phase 1) with a blast effect.
        if (count >= totalCells) {
            busy = false;
            if (phase == 0) {
                phase = 1;
                Board.spawnEffect(-1770283475, "questionblast.png", 160.0f, boardY, 0.0f, 1.0f);
                sfx.reset();
            }
            if (GameScreen.isSoundEnabled()) SoundPlayer.play(R.raw.giftbox_sud);
        }
    }

    public static void updateSparkles() {
        float delta = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        int i = 0;
        int len = sparkles.length;
        while (i < len) {
            Particle p = sparkles[i];
            // Each particle's weight runs 0..180 degrees, advancing by 180 / scaleFactor per time
            // unit, so one cycle lasts scaleFactor units. At 180 it wraps and moves to a new
            // random point inside the picture block.
            p.weight += 180.0f / p.scaleFactor * delta;
            if (p.weight >= 180.0f) {
                p.weight = 0.0f;
                PointF pt = randomPoint();
                p.posX = pt.x;
                p.posY = pt.y;
            }
            // The sine of the weight makes each sparkle grow from 0 to its size at 90 degrees and
            // shrink back to 0 at 180.
            float s = (float) (Math.sin(Math.toRadians(p.weight)) * p.size);
            int k = p.kind;
            // kind selects one quarter-width strip of the glitter atlas. Only kind 0 spins,
            // turning at twice its weight, which is one full turn per cycle.
            if (k == 0) {
                float angle = p.weight * 2.0f;
                if (angle >= 360.0f) angle = 0.0f;
                SpriteRenderer.beginCameraFrame(angle, p.posX, p.posY, 0.0f, 0.0f, 0.0f, 1.0f);
                SpriteRenderer.drawFrameRotated(-1770283475, "glitter2.png", true, p.posX, p.posY, s, s, 0.0f, 0.0f, 0.25f, 1.0f, 0.5f, 0.5f);
                SpriteRenderer.restoreDefaultView();
            } else if (k == 1) {
                SpriteRenderer.drawFrameRotated(-1770283475, "glitter2.png", true, p.posX, p.posY, s, s, 0.25f, 0.0f, 0.5f, 1.0f, 0.5f, 0.5f);
            } else if (k == 2) {
                SpriteRenderer.drawFrameRotated(-1770283475, "glitter2.png", true, p.posX, p.posY, s, s, 0.5f, 0.0f, 0.75f, 1.0f, 0.5f, 0.5f);
            } else if (k == 3) {
                SpriteRenderer.drawFrameRotated(-1770283475, "glitter2.png", true, p.posX, p.posY, s, s, 0.75f, 0.0f, 1.0f, 1.0f, 0.5f, 0.5f);
            }
            i++;
        }
    }

    public static void drawReels() {
        // This waits on the real clock, not on frame time, so the 3000 ms gap between sweeps holds
        // even when frame times stall.
        long curTime = System.currentTimeMillis();
        if (curTime - lastTime < 3000L) return;
        float angle = bounceTween.tweenByTypeRealtime(2200.0f, 1.0f, 0.0f, 180.0f, 1.0f, 10);
        // As the tween angle goes 0..180, the size s rises to 25 and falls back to 0. Meanwhile
        // off grows from 0 to reelRadius, so the sprite starting at reelRightX slides left and the
        // one starting at reelLeftX slides right. At angle 90, s is 25 and off is about 0.707 *
        // reelRadius.
        float s = (float) Math.sin(Math.toRadians(angle)) * 25.0f;
        float off = (float) Math.sin(Math.toRadians(angle / 2.0f)) * reelRadius;
        float r = angle * 2.0f % 360.0f;
        float lx = reelRightX - off;
        float rx = reelLeftX + off;
        SpriteRenderer.beginCameraFrame(r, lx, reelLeftY, 0.0f, 0.0f, 0.0f, 1.0f);
        SpriteRenderer.drawTexture(896163559, true, lx, reelLeftY, s, s, 0.5f, 0.5f);
        SpriteRenderer.restoreDefaultView();
        SpriteRenderer.beginCameraFrame(r, rx, reelRightY, 0.0f, 0.0f, 0.0f, 1.0f);
        SpriteRenderer.drawTexture(896163559, true, rx, reelRightY, s, s, 0.5f, 0.5f);
        SpriteRenderer.restoreDefaultView();
        if (bounceTween.isFinished()) {
            lastTime = System.currentTimeMillis();
            bounceTween.resetState();
        }
    }

    public static void updateReveal() {
        float delta = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        boolean startSound = false;
        boolean drawing = false;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                SwipeGameState cell = Board.grid[r][c];
                if (!cell.hasImage) continue;
                // A stage 1 cell fades its cover in at 0.001 per time unit, taking 1000 units from
                // 0, since revealCells zeroes fadeAlpha on each advance.
                if (cell.revealStage == 1) {
                    if (cell.fadeAlpha < 1.0f) {
                        cell.fadeAlpha += 0.001f * delta;
                        animating = true;
                        if (cell.fadeAlpha >= 1.0f) {
                            cell.fadeAlpha = 1.0f;
                            animating = false;
                            // startSound ends up reflecting only the last still-fading cell in
                            // scan order. A later cell that is still fading sets it back to false.
                            startSound = true;
                        } else {
                            startSound = false;
                        }
                    }
                    SpriteRenderer.drawSpriteNoFlip(cell.coverTexture, cell.drawX, cell.drawY, Board.cellWidth, Board.cellHeight, cell.texLeft, cell.texTop, cell.texRight, cell.texBottom, cell.fadeAlpha, 0.5f, 0.5f);
                    drawing = true;
                } else if (cell.revealStage == 2) {
                    // A stage 2 cell fades in twice as fast, over 500 units, drawing the cover at
                    // 1 - fadeAlpha underneath.
                    if (cell.fadeAlpha < 1.0f) {
                        cell.fadeAlpha += 0.002f * delta;
                        animating = true;
                        if (cell.fadeAlpha >= 1.0f) {
                            cell.fadeAlpha = 1.0f;
                            animating = false;
                            startSound = true;
                        } else {
                            // cross-fade from the cover image to the revealed image
                            SpriteRenderer.drawSpriteNoFlip(cell.coverTexture, cell.drawX, cell.drawY, Board.cellWidth, Board.cellHeight, cell.texLeft, cell.texTop, cell.texRight, cell.texBottom, 1.0f - cell.fadeAlpha, 0.5f, 0.5f);
                            startSound = false;
                            drawing = true;
                        }
                    }
                    SpriteRenderer.drawSpriteNoFlip(cell.revealTexture, cell.drawX, cell.drawY, Board.cellWidth, Board.cellHeight, cell.texLeft, cell.texTop, cell.texRight, cell.texBottom, cell.fadeAlpha, 0.5f, 0.5f);
                }
            }
        // busy blocks repeat sounds until animatePieces has landed every piece and clears it.
        if (startSound && !busy) {
            busy = true;
            if (GameScreen.isSoundEnabled()) SoundPlayer.play(R.raw.rvl_objmove_sud);
        }
        // This waits until openReveal has set state 1, no cover is fading or drawn, and all pieces
        // have landed. Setting the block to stage 3 makes neither branch above draw those cells.
        if (state == 1 && !drawing && !busy) {
            for (int bi = 0; bi < blockCount; bi++) {
                int rs = startCols[bi];
                int cs = startRows[bi];
                int rc = pieceSizes[bi][0];
                int cc = pieceSizes[bi][1];
                for (int br = rs; br < rs + rc; br++)
                    for (int bc = cs; bc < cs + cc; bc++)
                        Board.grid[br][bc].revealStage = 3;
            }
            if (!soundPlayed && GameScreen.isSoundEnabled())
                SoundPlayer.play(R.raw.revealitdisplay_sud);
            soundPlayed = true;
        }
    }

    public static void drawLevelPreview(LevelStats preview, String[] data) {
        // data is a level record split on "~". Field 29 is the image index, which must be a key of
        // revealImages, and field 23 is the move count.
        int idx = Integer.parseInt(data[29]);
        int maxId = Integer.parseInt(data[23]);
        Descriptor desc = revealImages.get(idx);
        float f = 0.7f;
        float iw, ih;
        // shrink the preview until it fits inside the alert
        do {
            f -= 0.05f;
            iw = desc.level * f;
            ih = desc.value * f;
        } while (iw > AlertLayouts.squareAlertTall.width * 0.23f || ih > AlertLayouts.squareAlertTall.height * 0.23f);
        GameScreen.drawTargetPanel(10, GemLevelManager.gemCount, maxId, Integer.parseInt(data[16]), Integer.parseInt(data[13]), Integer.parseInt(data[14]), null);
        SpriteRenderer.drawTexture(desc.code, true, AlertLayouts.squareAlertTall.toX(106.0f), AlertLayouts.squareAlertTall.toY(99.0f), iw, ih, 0.5f, 0.5f);
    }

    public static void computeLayout() {
        // The board texture is drawn bottom-centred at x 160, and every position below is a
        // fraction of the rectangle it returns. That rectangle is read as x, y, width and height.
        // For example, boardY sits 52% of the height down from its y.
        float[] dims = SpriteRenderer.scaleToPixels(100.0f, 100.0f);
        int bh = BoardLayout.boardHeight;
        float bx = 160.0f;
        float by = (bh * 0.5f) * 0.94f;
        float bw = dims[0];
        // The board height is half of BoardLayout.boardHeight, scaled by the pixel factor over
        // 128.
        float bh2 = bh * 0.5f * dims[1] / 128.0f;
        float[] drawn = SpriteRenderer.drawTexture(-1607358687, false, bx, by, bw, bh2, 0.5f, 1.0f);
        labelY = drawn[1] + drawn[3] * 0.1f;
        boardY = drawn[1] + drawn[3] * 0.52f;
        reelLeftY = drawn[1] + drawn[3] * 0.18f;
        reelRightY = drawn[1] + drawn[3] * 0.81f;
        reelLeftX = drawn[0] + drawn[2] * 0.14f;
        reelRightX = drawn[0] + drawn[2] * 0.86f;
        reelRadius = drawn[2] * 0.7f;
    }

    public static void drawBoard() {
        if (phase == 0) {
            updateIdle();
        } else if (phase == 1) {
            for (int r = 0; r < gridRows; r++)
                for (int c = 0; c < gridCols; c++) {
                    PendingAction t = tiles[r][c];
                    // Tiles whose piece has not landed keep stage -1. Tile y is centred on 0, so
                    // boardY is added when drawing.
                    if (t.stage == -1) continue;
                    if (t.stage == 1) {
                        SpriteRenderer.drawSpriteNoFlip(hiddenTextureId, t.x, t.y + boardY, t.width, t.height, t.texLeft, t.texTop, t.texRight, t.texBottom, 0.5f, 0.5f);
                    } else if (t.stage >= 2) {
                        SpriteRenderer.drawSpriteNoFlip(revealTextureId, t.x, t.y + boardY, t.width, t.height, t.texLeft, t.texTop, t.texRight, t.texBottom, 0.5f, 0.5f);
                    }
                }
        }
    }

    public static void drawPercent() {
        // percentTween runs 0..180 over 1000 units after each reset, so the font scale rises from
        // 0.34 to 0.44 and back.
        float fontScale = 0.34f + (float) Math.sin(Math.toRadians(Board.percentTween.tweenByTypeRealtime(1000.0f, 1.0f, 0.0f, 180.0f, 1.0f, 4))) * 0.1f;
        FontStyles.scoreFont.drawAndMeasure(5, new StringBuilder().append(percent).append("%").toString(), 161.0f, labelY, 200.0f, 100.0f, fontScale, -3.0f, Color.rgb(126, 253, 0), 255.0f, 0);
    }

    public static void updateCompletion() {
        float delta = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        // This finds the centre of the picture block: the left edge of its first column plus half
        // its width. With 3 columns of width 40, that is columnX(left) - 20 + 60.
        float cx = Board.columnX(startRows[0]) - Board.cellWidth / 2.0f + pieceSizes[0][1] * Board.cellWidth / 2.0f;
        float cy = Board.rowToY(startCols[0]) - Board.cellHeight / 2.0f + pieceSizes[0][0] * Board.cellHeight / 2.0f;
        float pw = pieceSizes[0][1] * Board.cellWidth;
        float ph = pieceSizes[0][0] * Board.cellHeight;
        float maxDim = Math.max(pw, ph);
        // In the first pass, pulseTime reaches 1 after 1000 units. The picture rocks 10 * sin(2 pi
        // t) degrees and grows by up to 20 at t = 1, while the turning texture spins once per 1500
        // units via pulseAlpha.
        if (!pulseDone) {
            float progress = pulseTime + 0.001f * delta;
            pulseTime = progress;
            pulseAlpha += 0.00066666666f * delta;
            if (pulseAlpha >= 1.0f) pulseAlpha = 1.0f;
            if (progress >= 1.0f) {
                pulseTime = 0.0f;
                pulseDone = true;
                progress = 1.0f;
            }
            float scaleWave = 10.0f * (float) Math.sin(2.0 * Math.PI * progress);
            double quarter = progress * 1.5707963267948966;
            float grownW = pw + (float) Math.sin(quarter) * 20.0f;
            float grownH = ph + (float) Math.sin(quarter) * 20.0f;
            float grownMax = maxDim + 20.0f * (float) Math.sin(quarter);
            SpriteRenderer.beginCameraFrame(360.0f * pulseAlpha, cx, cy, 0.0f, 0.0f, 0.0f, 1.0f);
            SpriteRenderer.drawTexture(267162021, true, cx, cy, grownMax, grownMax, 0.5f, 0.5f);
            SpriteRenderer.restoreDefaultView();
            SpriteRenderer.beginCameraFrame(scaleWave, cx, cy, 0.0f, 0.5f, 0.5f, 1.0f);
            SpriteRenderer.drawSpriteNoFlip(revealTextureId, cx, cy, grownW, grownH, 0.5f, 0.5f);
            SpriteRenderer.restoreDefaultView();
            // pulseAlpha is clamped to 1 (360 degrees), drawn, and then wrapped to 0, so the spin
            // continues without a jump.
            if (pulseAlpha >= 1.0f) pulseAlpha = 0.0f;
        } else {
            // The second pass holds the enlarged picture for 1500 units. It then sets state 2 and
            // solved, clearing pulseDone and soundPlayed for the next level.
            pulseTime += 0.00066666666f * delta;
            pulseAlpha += 0.00066666666f * delta;
            if (pulseAlpha >= 1.0f) pulseAlpha = 1.0f;
            if (pulseTime >= 1.0f) {
                pulseTime = 0.0f;
                pulseDone = false;
                state = 2;
                solved = true;
                soundPlayed = false;
            }
            SpriteRenderer.beginCameraFrame(360.0f * pulseAlpha, cx, cy, 0.0f, 0.0f, 0.0f, 1.0f);
            SpriteRenderer.drawTexture(267162021, true, cx, cy, maxDim + 20.0f, maxDim + 20.0f, 0.5f, 0.5f);
            SpriteRenderer.restoreDefaultView();
            SpriteRenderer.drawSpriteNoFlip(revealTextureId, cx, cy, pw + 20.0f, ph + 20.0f, 0.5f, 0.5f);
            if (pulseAlpha >= 1.0f) pulseAlpha = 0.0f;
        }
    }

    // question mark idle animation: sway, then bounce, then both, repeating
    private static void updateIdle() {
        float delta = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        switch (idleStage) {
            case 0:
                swayAngle += 0.0062800003f * delta;
                // swayAngle covers one full sine period in 1000 units. The stage changes after a
                // number of sways set by randomInt(2) + 2, which is drawn again at each check.
                if (swayAngle >= 6.28f) {
                    cycleCount++;
                    swayAngle = 0.0f;
                    if (cycleCount >= Board.randomInt(2) + 2) {
                        cycleCount = 0;
                        idleStage = 1;
                    }
                }
                float sway = (float) Math.sin(swayAngle) * 10.0f;
                SpriteRenderer.beginCameraFrame(sway, 160.0f, boardY, 0.0f, 0.0f, 0.0f, 1.0f);
                SpriteRenderer.drawTexture(106426860, true, 160.0f, boardY, 50.0f, 50.0f, 0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f);
                SpriteRenderer.restoreDefaultView();
                break;
            case 1:
                // A bounce is half a sine period (500 units). Comparing with 0.0f works because
                // the line above sets it to exactly 0 at the end of each bounce.
                bounceAngle += 0.0062800003f * delta;
                if (bounceAngle >= 3.14f) bounceAngle = 0.0f;
                float bounceY = bounceAmplitude * (float) Math.sin(bounceAngle);
                if (bounceAngle == 0.0f) {
                    // Each bounce halves the height, and the fourth restores 8, so a series runs
                    // 8, 4, 2, 1. startLevel sets bounceAmplitude to 0, which keeps the first
                    // series flat.
                    bounceAmplitude *= 0.5f;
                    bounceCount++;
                    if (bounceCount >= 4) {
                        bounceCount = 0;
                        bounceAmplitude = 8.0f;
                        cycleCount++;
                    }
                    if (cycleCount >= Board.randomInt(2) + 2) {
                        cycleCount = 0;
                        idleStage = 2;
                    }
                }
                SpriteRenderer.beginCameraFrame(0.0f, 160.0f, boardY, 0.0f, 0.0f, 0.0f, 1.0f);
                SpriteRenderer.drawTexture(106426860, true, 160.0f, boardY - bounceY, 50.0f, 50.0f, 0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f);
                SpriteRenderer.restoreDefaultView();
                break;
            // Sway and bounce run together here, and finishing the set number of bounce series
            // returns to plain swaying.
            case 2:
                swayAngle += 0.0062800003f * delta;
                if (swayAngle >= 6.28f) swayAngle = 0.0f;
                float sway2 = (float) Math.sin(swayAngle) * 10.0f;
                bounceAngle += 0.0062800003f * delta;
                if (bounceAngle >= 3.14f) bounceAngle = 0.0f;
                float bounceY2 = bounceAmplitude * (float) Math.sin(bounceAngle);
                if (bounceAngle == 0.0f) {
                    bounceAmplitude *= 0.5f;
                    bounceCount++;
                    if (bounceCount >= 4) {
                        bounceCount = 0;
                        bounceAmplitude = 8.0f;
                        cycleCount++;
                    }
                    if (cycleCount >= Board.randomInt(2) + 2) {
                        cycleCount = 0;
                        idleStage = 0;
                    }
                }
                SpriteRenderer.beginCameraFrame(sway2, 160.0f, boardY, 0.0f, 0.0f, 0.0f, 1.0f);
                SpriteRenderer.drawTexture(106426860, true, 160.0f, boardY - bounceY2, 50.0f, 50.0f, 0.0f, 0.0f, 0.125f, 1.0f, 0.5f, 0.5f);
                SpriteRenderer.restoreDefaultView();
                break;
        }
    }

    private static void setupLevel(int levelIdx) {
        int rowS, colS;
        float vs;
        float uS;
        tileCount = 0;
        hitCount = 0;
        solved = false;
        state = 0;
        percent = 0;
        pendingScore = 0;
        boolean fallback = false;
        // Every cell loses its picture first, so canPlace below only rejects blocks that fail
        // bounds or playable checks.
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                Board.grid[r][c].hasImage = false;
                Board.grid[r][c].coverTexture = -1;
                Board.grid[r][c].revealTexture = -1;
                Board.grid[r][c].revealStage = 0;
            }
        int attempts = 0;
        // This tries up to 150 random top-left corners where the whole gridRows x gridCols block
        // is on the board, playable and free. When GameMode.enabled is set, every try is (5, 4),
        // so one failure leads to the fallback.
        do {
            attempts++;
            rowS = Board.randomInt(9);
            colS = Board.randomInt(9);
            if (GameMode.enabled) {
                rowS = 5;
                colS = 4;
            }
        } while (!canPlace(rowS, colS, gridRows, gridCols) && attempts <= 150);
        // after 150 failed random placements the level's fixed position is used
        if (attempts > 150) fallback = true;
        if (!fallback) {
            startRows[0] = colS;
            startCols[0] = rowS;
            vs = 1.0f / gridCols;
            uS = 1.0f / gridRows;
            Descriptor d = revealImages.get(levelIdx);
            Descriptor h = coverImages.get(levelIdx);
            revealTextureId = d.code;
            hiddenTextureId = h.code;
            revealIds[0] = revealTextureId;
            float col = 0.0f;
            // Each block cell gets the matching slice of the texture. In a 2x2 picture, vs and uS
            // are 0.5, so the cell one row down and in the first column gets u 0..0.5 and v
            // 0.5..1.
            for (int r = rowS; r < rowS + gridRows; r++) {
                float ro = 0.0f;
                for (int c = colS; c < colS + gridCols; c++) {
                    Board.grid[r][c].revealTexture = revealTextureId;
                    Board.grid[r][c].coverTexture = hiddenTextureId;
                    Board.grid[r][c].texLeft = ro * vs;
                    Board.grid[r][c].texRight = (ro + 1.0f) * vs;
                    Board.grid[r][c].texTop = col * uS;
                    Board.grid[r][c].texBottom = (col + 1.0f) * uS;
                    // Cells whose slice has no visible pixels get no textures and do not count
                    // toward tileCount, so the percentage ignores empty corners of the picture.
                    if (!hasOpaquePixel(levelIdx, Board.grid[r][c].texLeft, Board.grid[r][c].texTop, Board.grid[r][c].texRight, Board.grid[r][c].texBottom)) {
                        Board.grid[r][c].hasImage = false;
                        Board.grid[r][c].revealTexture = -1;
                        Board.grid[r][c].coverTexture = -1;
                    } else {
                        Board.grid[r][c].hasImage = true;
                        tileCount++;
                    }
                    ro += 1.0f;
                }
                col += 1.0f;
            }
            pieceSizes[0][0] = gridRows;
            pieceSizes[0][1] = gridCols;
        }
        if (fallback) {
            // The fallback takes the level's fixed corner without calling canPlace and slices the
            // picture the same way.
            rowS = startRow;
            colS = startCol;
            vs = 1.0f / gridCols;
            uS = 1.0f / gridRows;
            Descriptor d2 = revealImages.get(levelIdx);
            Descriptor h2 = coverImages.get(levelIdx);
            revealTextureId = d2.code;
            hiddenTextureId = h2.code;
            float col = 0.0f;
            for (int r = rowS; r < rowS + gridRows; r++) {
                float ro = 0.0f;
                for (int c = colS; c < colS + gridCols; c++) {
                    Board.grid[r][c].revealTexture = revealTextureId;
                    Board.grid[r][c].coverTexture = hiddenTextureId;
                    Board.grid[r][c].texLeft = ro * vs;
                    Board.grid[r][c].texRight = (ro + 1.0f) * vs;
                    Board.grid[r][c].texTop = col * uS;
                    Board.grid[r][c].texBottom = (col + 1.0f) * uS;
                    if (!hasOpaquePixel(levelIdx, Board.grid[r][c].texLeft, Board.grid[r][c].texTop, Board.grid[r][c].texRight, Board.grid[r][c].texBottom)) {
                        Board.grid[r][c].hasImage = false;
                        Board.grid[r][c].revealTexture = -1;
                        Board.grid[r][c].coverTexture = -1;
                    } else {
                        Board.grid[r][c].hasImage = true;
                        tileCount++;
                    }
                    ro += 1.0f;
                }
                col += 1.0f;
            }
            startRows[0] = colS;
            startCols[0] = rowS;
            revealIds[0] = revealTextureId;
            pieceSizes[0][0] = gridRows;
            pieceSizes[0][1] = gridCols;
        }
        // Doubled because revealCells counts each image cell once for stage 1 and once for stage 2
        // toward 100 percent.
        tileCount *= 2;
        solved = false;
    }

    private static Bitmap loadScaledBitmap(int idx) {
        // The asset named by revealImages is decoded and scaled to the device size of 160x200
        // virtual units, whatever its aspect. The caller owns the returned bitmap and must recycle
        // it.
        String name = revealImages.get(idx).name;
        InputStream is = GameScreen.openAsset(name);
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bm, (int) SpriteRenderer.toDeviceX(160.0f), (int) SpriteRenderer.toDeviceY(200.0f), true);
        // The source is recycled only when scaling produced a separate bitmap, so the returned one
        // is never freed here.
        if (scaled != bm) bm.recycle();
        return scaled;
    }

    private static PointF randomPoint() {
        // The point lies in the picture block. x starts at the left edge of its first column and
        // ranges over gridCols * cellWidth, and y is handled likewise. The loops retry only values
        // past maxX or maxY.
        PointF pt = new PointF();
        int rs = startCols[0];
        int cs = startRows[0];
        int re = rs + gridRows;
        int ce = cs + gridCols;
        float minX = Board.columnX(cs) - Board.cellWidth / 2.0f;
        float minY = Board.rowToY(rs) - Board.cellHeight / 2.0f;
        float maxX = Board.columnX(ce) + Board.cellWidth / 2.0f;
        float maxY = Board.rowToY(re) + Board.cellHeight / 2.0f;
        float vx, vy;
        do {
            vx = Board.randomInt((int) (gridCols * Board.cellWidth)) + minX;
        } while (vx > maxX);
        do {
            vy = Board.randomInt((int) (gridRows * Board.cellHeight)) + minY;
        } while (vy > maxY);
        pt.x = vx;
        pt.y = vy;
        return pt;
    }

    private static void initTextureMaps() {
        HashMap<Integer, Descriptor> m = revealImages;
        // Each entry holds a texture id, an asset path and two sizes. The ids must match those
        // loaded in preloadTextures, because setupLevel draws by id. Keys 17, 18 and 19 reuse the
        // textures of keys 9, 6 and 15.
        m.put(0, new Descriptor(377184028, "Game/GameTextures/RevealIt/hidd_2x2.webp", 64, 64));
        m.put(1, new Descriptor(405813179, "Game/GameTextures/RevealIt/hidd_2x3.webp", 64, 96));
        m.put(2, new Descriptor(434442330, "Game/GameTextures/RevealIt/hidd_2x4.webp", 64, 128));
        m.put(3, new Descriptor(463071481, "Game/GameTextures/RevealIt/hidd_2x5.webp", 64, 160));
        m.put(4, new Descriptor(-2146343782, "Game/GameTextures/RevealIt/hidd_3x3.webp", 96, 96));
        m.put(5, new Descriptor(-2117714631, "Game/GameTextures/RevealIt/hidd_3x4.webp", 96, 128));
        m.put(6, new Descriptor(-2089085480, "Game/GameTextures/RevealIt/hidd_3x5.webp", 96, 160));
        m.put(7, new Descriptor(-2060456329, "Game/GameTextures/RevealIt/hidd_3x6.webp", 96, 192));
        m.put(8, new Descriptor(-432162598, "Game/GameTextures/RevealIt/hidd_4x2.webp", 128, 64));
        m.put(9, new Descriptor(-374904296, "Game/GameTextures/RevealIt/hidd_4x4.webp", 128, 128));
        m.put(10, new Descriptor(-346275145, "Game/GameTextures/RevealIt/hidd_4x5.webp", 128, 160));
        m.put(11, new Descriptor(-317645994, "Game/GameTextures/RevealIt/hidd_4x6.webp", 128, 192));
        m.put(12, new Descriptor(1339276888, "Game/GameTextures/RevealIt/hidd_5x3.webp", 160, 96));
        m.put(13, new Descriptor(1367906039, "Game/GameTextures/RevealIt/hidd_5x4.webp", 160, 128));
        m.put(14, new Descriptor(-1241509224, "Game/GameTextures/RevealIt/hidd_6x2.webp", 192, 64));
        m.put(15, new Descriptor(-1212880073, "Game/GameTextures/RevealIt/hidd_6x3.webp", 192, 96));
        m.put(16, new Descriptor(-1126992620, "Game/GameTextures/RevealIt/hidd_6x6.webp", 192, 192));
        m.put(17, new Descriptor(-374904296, "Game/GameTextures/RevealIt/hidd_4x4.webp", 128, 128));
        m.put(18, new Descriptor(-2089085480, "Game/GameTextures/RevealIt/hidd_3x5.webp", 96, 160));
        m.put(19, new Descriptor(-1212880073, "Game/GameTextures/RevealIt/hidd_6x3.webp", 192, 96));
        // Cover textures use the same keys, with their own ids and larger listed sizes.
        HashMap<Integer, Descriptor> cm = coverImages;
        cm.put(0, new Descriptor(2105304759, "Game/GameTextures/RevealIt/hiddg_2x2.webp", 64, 64));
        cm.put(1, new Descriptor(2133933910, "Game/GameTextures/RevealIt/hiddg_2x3.webp", 64, 96));
        cm.put(2, new Descriptor(-2132404235, "Game/GameTextures/RevealIt/hiddg_2x4.webp", 80, 160));
        cm.put(3, new Descriptor(-2103775084, "Game/GameTextures/RevealIt/hiddg_2x5.webp", 80, 200));
        cm.put(4, new Descriptor(-418223051, "Game/GameTextures/RevealIt/hiddg_3x3.webp", 120, 120));
        cm.put(5, new Descriptor(-389593900, "Game/GameTextures/RevealIt/hiddg_3x4.webp", 120, 160));
        cm.put(6, new Descriptor(-360964749, "Game/GameTextures/RevealIt/hiddg_3x5.webp", 120, 200));
        cm.put(7, new Descriptor(-332335598, "Game/GameTextures/RevealIt/hiddg_3x6.webp", 120, 240));
        cm.put(8, new Descriptor(1295958133, "Game/GameTextures/RevealIt/hiddg_4x2.webp", 160, 80));
        cm.put(9, new Descriptor(1353216435, "Game/GameTextures/RevealIt/hiddg_4x4.webp", 160, 160));
        cm.put(10, new Descriptor(1381845586, "Game/GameTextures/RevealIt/hiddg_4x5.webp", 160, 200));
        cm.put(11, new Descriptor(1410474737, "Game/GameTextures/RevealIt/hiddg_4x6.webp", 160, 240));
        cm.put(12, new Descriptor(-1227569677, "Game/GameTextures/RevealIt/hiddg_5x3.webp", 200, 120));
        cm.put(13, new Descriptor(-1198940526, "Game/GameTextures/RevealIt/hiddg_5x4.webp", 240, 160));
        cm.put(14, new Descriptor(486611507, "Game/GameTextures/RevealIt/hiddg_6x2.webp", 240, 80));
        cm.put(15, new Descriptor(515240658, "Game/GameTextures/RevealIt/hiddg_6x3.webp", 240, 120));
        cm.put(16, new Descriptor(601128111, "Game/GameTextures/RevealIt/hiddg_6x6.webp", 240, 240));
        cm.put(17, new Descriptor(1353216435, "Game/GameTextures/RevealIt/hiddg_4x4.webp", 160, 160));
        cm.put(18, new Descriptor(-360964749, "Game/GameTextures/RevealIt/hiddg_3x5.webp", 120, 200));
        cm.put(19, new Descriptor(515240658, "Game/GameTextures/RevealIt/hiddg_6x3.webp", 240, 120));
    }

    private static boolean canPlace(int rowS, int colS, int rows, int cols) {
        // Returns false at the first cell that is off the board, unplayable or already holding an
        // image. A block with zero rows or columns passes.
        for (int r = rowS; r < rowS + rows; r++)
            for (int c = colS; c < colS + cols; c++) {
                if (!Board.inBounds(r, c)) return false;
                if (!Board.grid[r][c].playable) return false;
                if (Board.grid[r][c].hasImage) return false;
            }
        return true;
    }

    // true if the image region, inset by 3 pixels, has any non-transparent pixel
    private static boolean hasOpaquePixel(int idx, float u0, float v0, float u1, float v1) {
        // A fresh scaled bitmap is decoded on each call, so pixel bounds depend on device size. It
        // is recycled on both return paths.
        Bitmap bm = loadScaledBitmap(idx);
        if (bm == null) return false;
        int x0 = (int) (u0 * bm.getWidth());
        int y0 = (int) (v0 * bm.getHeight());
        int x1 = (int) (u1 * bm.getWidth());
        int y1 = (int) (v1 * bm.getHeight());
        // The 3-pixel inset ignores stray alpha along slice borders. Example: with u 0..0.5 on a
        // 320-pixel-wide bitmap, x covers 0..160, and columns 3..156 are scanned. A slice narrower
        // than 7 pixels is never scanned and counts as empty.
        for (int x = x0 + 3; x < x1 - 3; x++)
            for (int y = y0 + 3; y < y1 - 3; y++) {
                int px = bm.getPixel(x, y);
                if (Color.alpha(px) != 0) {
                    bm.recycle();
                    return true;
                }
            }
        bm.recycle();
        return false;
    }

    public static boolean isBusy() {
        // updateState holds off its out-of-moves outcome while this is true. That covers any
        // flight, fade, percent pulse, closing sound or queued popup score, and also a solved
        // picture.
        return solved || busy || animating || !Board.percentTween.isFinished() || soundPlayed || pendingScore > 0;
    }

    public static void openReveal() {
        // Once solved, nothing is checked again, which leaves the closing sequence alone.
        if (solved) return;
        for (int b = 0; b < activeCount; b++) {
            int rs = startCols[b];
            int cs = startRows[b];
            int rc = pieceSizes[b][0];
            int cc = pieceSizes[b][1];
            boolean done = true;
            for (int r = rs; r < rs + rc; r++)
                for (int c = cs; c < cs + cc; c++) {
                    SwipeGameState cell = Board.grid[r][c];
                    // The break leaves only the column loop. Later rows are still scanned, but
                    // done cannot become true again.
                    if (cell.revealStage < 2 && cell.hasImage) {
                        done = false;
                        break;
                    }
                }
            // With every image cell at stage 2, power and pause buttons are disabled and state 1
            // starts the closing sequence in updateReveal.
            if (done) {
                for (int i = 0; i < GameScreen.powerButtons.length; i++) {
                    GameScreen.powerButtons[i].setEnabled(false);
                    GameScreen.powerPlusButtons[i].setEnabled(false);
                }
                GameMenu.pauseButton.setEnabled(false);
                state = 1;
            }
        }
    }

    public static void revealCells() {
        int fired = 0;
        boolean play = false;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                // Only picture cells with image pixels take part. Cells whose type is 0 or more
                // are skipped, so only cells with a negative type advance.
                if (Board.grid[r][c].revealTexture == -1) continue;
                if (Board.grid[r][c].revealStage < 2) {
                    if (Board.grid[r][c].type >= 0) continue;
                    fired++;
                    // Each advance restarts the cell's fade and sets up a new flight. The -1
                    // control point tells animatePieces to pick a new curve.
                    Board.grid[r][c].fadeAlpha = 0.0f;
                    Board.grid[r][c].revealStage++;
                    Board.grid[r][c].pieceFlying = true;
                    Board.grid[r][c].flyProgress = 0.0f;
                    Board.grid[r][c].flyRotation = 0.0f;
                    Board.grid[r][c].controlX = -1.0f;
                    Board.grid[r][c].controlY = -1.0f;
                    if (perfect) perfect = false;
                    if (Board.grid[r][c].revealStage <= 2) {
                        hitCount++;
                        Board.needsRedraw = true;
                        // Only the first advanced cell in scan order starts the "+N%" popup, which
                        // carries the whole call's gain.
                        if (!play && Board.grid[r][c].revealStage >= 1) {
                            play = true;
                            Board.grid[r][c].popupActive = true;
                            Board.grid[r][c].popupProgress = 0.0f;
                        }
                    }
                }
            }
        // The gain is measured from percent, which does not yet include an unfinished popup, so a
        // second call before arrival replaces pendingScore with the combined gain. Example: a full
        // 3x3 picture gives tileCount 18; after 5 hits, (int) (100 / 18 * 5) = 27, so pendingScore
        // is 27 from percent 0.
        pendingScore = (int) (100.0f / tileCount * hitCount) - percent;
        // A cheer plays when one call advances three or more cells, as long as Board.cheerCount is
        // under 10.
        if (fired >= 3 && Board.cheerCount < 10 && GameScreen.isSoundEnabled())
            TargetSequence.playRandomCheer();
    }

    public void startLevel() {
        int selectedMode = MapRenderer.getSelectedMode();
        boolean retry = true;
        // levelData holds the fields joined in loadLevels: 13 is the slot flag, 14 the slot mode,
        // 15 the layout index, 16 the power type, 23 the moves, 25 to 28 the grid size and
        // fallback corner, and 29 the image index.
        String[] levelData = GameProgress.getPointsArray(selectedMode, retry);
        levelLoader.loadLevel(selectedMode, levelData);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                cells[r][c].reset();
                Board.grid[r][c].revealTexture = -1;
                Board.grid[r][c].coverTexture = -1;
                Board.grid[r][c].fadeAlpha = 0.0f;
                Board.grid[r][c].hasImage = false;
                Board.grid[r][c].drawX = 0.0f;
                Board.grid[r][c].drawY = 0.0f;
                Board.grid[r][c].texLeft = 0.0f;
                Board.grid[r][c].texTop = 0.0f;
                Board.grid[r][c].revealStage = 0;
                Board.grid[r][c].pieceFlying = false;
            }
        activeCount = 1;
        int maxM = Integer.parseInt(levelData[23]);
        Board.movesLeft = maxM;
        Board.totalMoves = maxM;
        Board.layoutIndex = Integer.parseInt(levelData[15]);
        Board.resetBoard();
        Board.targetValue = LevelTable.getTarget(Board.currentScale);
        LevelPowerManager.powerType = Integer.parseInt(levelData[16]);
        Slot.mode = -1;
        Slot.running = false;
        if (Integer.parseInt(levelData[13]) == 1) {
            Slot.running = true;
            Slot.mode = Integer.parseInt(levelData[14]);
            Slot.setLevel(Integer.parseInt(levelData[13]), Integer.parseInt(levelData[14]));
        }
        blockCount = 1;
        gridRows = Integer.parseInt(levelData[25]);
        gridCols = Integer.parseInt(levelData[26]);
        startRow = Integer.parseInt(levelData[27]);
        startCol = Integer.parseInt(levelData[28]);
        int idx = Integer.parseInt(levelData[29]);
        modeIndex = idx;
        // known images always use their fixed grid size and fallback position
        if (idx >= 0 && idx < 20) {
            if (gridSizes[idx][0] != gridRows || gridSizes[idx][1] != gridCols) {
                gridRows = gridSizes[idx][0];
                gridCols = gridSizes[idx][1];
            }
            if (gridOffsets[idx][0] != startRow || gridOffsets[idx][1] != startCol) {
                startRow = gridOffsets[idx][0];
                startCol = gridOffsets[idx][1];
            }
        }
        GameMode.modeIndex = -1;
        GameMode.reset();
        // setupLevel must run after gridRows, gridCols, startRow and startCol are final, and
        // before randomPoint is used below, because randomPoint reads the corner it stores.
        setupLevel(idx);
        if (GameMode.enabled) {
            GameMode.modeIndex = 0;
            GameMode.setMode(0);
        }
        revealedCount = 0;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (Board.grid[r][c].revealTexture != -1) revealedCount++;
        tiles = new PendingAction[gridRows][gridCols];
        totalCells = gridRows * gridCols;
        // The mirror fits in 58x58 virtual units scaled to pixels, with the larger picture side
        // setting the cell size so the aspect is kept. For 4 rows and 2 columns, cw is a quarter
        // of the width, x starts at 160 - cw, and y starts at -2 * ch, centred on 0.
        float biggest = Math.max(gridRows, gridCols);
        float[] dims = SpriteRenderer.scaleToPixels(58.0f, 58.0f);
        float cw = dims[0] / biggest;
        float ch = dims[1] / biggest;
        float x = 160.0f - gridCols * cw / 2.0f;
        float y = 0.0f - (gridRows * ch) / 2.0f;
        float vx = 1.0f / gridCols;
        float vy = 1.0f / gridRows;
        float rr = 0.0f;
        for (int r = 0; r < gridRows; r++) {
            float rc = 0.0f;
            for (int c = 0; c < gridCols; c++) {
                tiles[r][c] = new PendingAction();
                tiles[r][c].stage = -1;
                tiles[r][c].x = x + c * cw + cw / 2.0f;
                tiles[r][c].y = y + (r * ch + ch / 2.0f);
                tiles[r][c].width = cw;
                tiles[r][c].height = ch;
                tiles[r][c].texLeft = rc * vx;
                tiles[r][c].texRight = (rc + 1.0f) * vx;
                tiles[r][c].texTop = rr * vy;
                tiles[r][c].texBottom = (rr + 1.0f) * vy;
                rc += 1.0f;
            }
            rr += 1.0f;
        }
        // Larger pictures get more sparkles: up to 6 cells get 50, up to 10 get 100, up to 15 get
        // 130, and more get 150.
        if (totalCells <= 6) sparkles = new Particle[50];
        else if (totalCells <= 10) sparkles = new Particle[100];
        else if (totalCells <= 15) sparkles = new Particle[130];
        else sparkles = new Particle[150];
        for (int i = 0; i < sparkles.length; i++) {
            int k = Board.randomInt(4);
            // The fifth argument ranges from 1800 to 3600 in steps of 200, and the size from 5
            // upward, so sparkles pulse at varied speeds.
            float w = 1800.0f + Board.randomInt(10) * 200;
            float sz = Board.randomInt(8) + 5;
            PointF pt = randomPoint();
            sparkles[i] = new Particle(k, pt.x, pt.y, sz, w, 0.0f);
        }
        // Resets every animation flag and timer so the new level starts in phase 0 with the
        // question mark swaying.
        busy = false;
        phase = 0;
        animating = false;
        perfect = false;
        pulseTime = 0.0f;
        pulseAlpha = 0.0f;
        pulseDone = false;
        soundPlayed = false;
        idleStage = 0;
        cycleCount = 0;
        bounceCount = 0;
        swayAngle = 0.0f;
        bounceAngle = 0.0f;
        bounceAmplitude = 0.0f;
    }

    public void updateState() {
        // While hintCount is above 0, levelMode is 1 only when the picture is solved, percent has
        // reached 100 and the board is idle, and 0 otherwise.
        if (Board.hintCount > 0) {
            if (solved && percent >= 100 && Board.isIdle()) {
                Board.levelMode = 1;
            } else {
                Board.levelMode = 0;
            }
        }
        // When moves are gone, or no group of size 2 remains, and the picture is not solved,
        // levelMode becomes 2. Zeroing hintCount skips the block above on later calls, so the 2
        // stays.
        if (Board.movesLeft <= 0 || !Board.hasGroupOfSize(2)) {
            if (!solved && percent < 100 && !isBusy() && Board.isIdle()) {
                Board.hintCount = 0;
                Board.levelMode = 2;
            }
        }
    }

    public String fillLevelInfo(int level, LevelStats stats) {
        // d is the default record for this level of mode 10, indexed as in startLevel. Field 24
        // sets the lowest move count the difficulty can reach.
        String[] d = GameProgress.getDefaultLevelPoints(10, level);
        boolean timer = Integer.parseInt(d[13]) >= 1;
        int timerV = Integer.parseInt(d[14]);
        stats.slotEnabled = timer;
        stats.slotMode = timerV;
        int max = Integer.parseInt(d[23]);
        int pf = Integer.parseInt(d[24]);
        int pm = Integer.parseInt(d[25]);
        int ph = Integer.parseInt(d[26]);
        // Moves shrink by difficulty + 1 but never below field 24. Example: with 30 moves, a floor
        // of 20 and difficulty 2, shrink is 27 and the level gets 27.
        int shrink = max - (LevelGenerator.difficulty + 1) * 1;
        if (shrink > pf) pf = shrink;
        stats.moves = pf;
        stats.score = 0;
        stats.gridRows = pm;
        stats.gridCols = ph;
        stats.stars = 0;
        StringBuilder sb = new StringBuilder();
        int kept = 13;
        // This rebuilds fields 13 onward joined by "~", with field 23 replaced by the adjusted
        // moves and no separator after the last. It returns an empty string when d has 13 fields
        // or fewer.
        while (kept < d.length) {
            if (kept < d.length - 1) {
                if (kept == 23) {
                    sb.append("").append(pf).append("~");
                } else {
                    sb.append("").append(d[kept]).append("~");
                }
            } else {
                sb.append("").append(d[kept]);
            }
            kept++;
        }
        return sb.toString();
    }

    public String buildLevelString(int mode, int levelNumber) {
        // Joins 20 fields in a fixed order: slot flag, slot mode, rows, power type, six options,
        // moves, minimum moves, grid size, fallback corner, image index and three extras. After
        // loadLevels' 13-field prefix they land at indices 13 to 32, which is where startLevel
        // reads them. levelNumber is 1-based.
        String res = new StringBuilder().append(levels[levelNumber - 1].slotEnabled).append("~").append(levels[levelNumber - 1].slotMode).append("~").append(levels[levelNumber - 1].rows).append("~").append(levels[levelNumber - 1].powerType).append(
                "~").append(levels[levelNumber - 1].options[0]).append("~").append(levels[levelNumber - 1].options[1]).append("~").append(levels[levelNumber - 1].options[2]).append("~").append(levels[levelNumber - 1].options[3]).append("~").append(levels[levelNumber - 1].options[4]).append("~").append(levels[levelNumber - 1].options[5]).append("~").append(levels[levelNumber - 1].moves).append("~").append(levels[levelNumber - 1].minMoves).append("~").append(levels[levelNumber - 1].gridRows).append("~").append(levels[levelNumber - 1].gridCols).append("~").append(levels[levelNumber - 1].startRow).append("~").append(levels[levelNumber - 1].startCol).append("~").append(levels[levelNumber - 1].imageIndex).append("~").append(levels[levelNumber - 1].extra1).append("~").append(
                levels[levelNumber - 1].extra2).append("~").append(levels[levelNumber - 1].extra3).toString();
        // Mode 0 only returns the string. Any other mode also resets that mode's stats entry to
        // this level's moves and grid size, with zero score and stars.
        if (mode != 0) {
            LevelStats s = GameProgress.getEntry(mode);
            s.moves = levels[levelNumber - 1].moves;
            s.score = 0;
            s.gridRows = levels[levelNumber - 1].gridRows;
            s.gridCols = levels[levelNumber - 1].gridCols;
            s.stars = 0;
            GameProgress.putLevel(mode, s);
        }
        return res;
    }

    public void init(Context context) {
        int i = 0;
        // levels must exist before loadLevels fills them. cells must exist before startLevel
        // resets them.
        levels = new LevelData[21];
        for (i = 0; i < levels.length; i++) levels[i] = new LevelData();
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) cells[r][c] = new Counter();
        loadLevels(context);
        for (i = 0; i < effects.length; i++) effects[i] = new LetterTile();
        initTextureMaps();
    }

    public void preloadTextures(Context context) {
        // The ids must equal those in initTextureMaps, since cells draw by id. The last three load
        // the board, turning and question-mark textures, which computeLayout, updateCompletion and
        // updateIdle draw.
        SpriteRenderer.loadTextureFromAsset(context, 377184028, "Game/GameTextures/RevealIt/hidd_2x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 405813179, "Game/GameTextures/RevealIt/hidd_2x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 434442330, "Game/GameTextures/RevealIt/hidd_2x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 463071481, "Game/GameTextures/RevealIt/hidd_2x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2146343782, "Game/GameTextures/RevealIt/hidd_3x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2117714631, "Game/GameTextures/RevealIt/hidd_3x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2089085480, "Game/GameTextures/RevealIt/hidd_3x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2060456329, "Game/GameTextures/RevealIt/hidd_3x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -432162598, "Game/GameTextures/RevealIt/hidd_4x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -374904296, "Game/GameTextures/RevealIt/hidd_4x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -346275145, "Game/GameTextures/RevealIt/hidd_4x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -317645994, "Game/GameTextures/RevealIt/hidd_4x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1339276888, "Game/GameTextures/RevealIt/hidd_5x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1367906039, "Game/GameTextures/RevealIt/hidd_5x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1241509224, "Game/GameTextures/RevealIt/hidd_6x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1212880073, "Game/GameTextures/RevealIt/hidd_6x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1126992620, "Game/GameTextures/RevealIt/hidd_6x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 2105304759, "Game/GameTextures/RevealIt/hiddg_2x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 2133933910, "Game/GameTextures/RevealIt/hiddg_2x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2132404235, "Game/GameTextures/RevealIt/hiddg_2x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -2103775084, "Game/GameTextures/RevealIt/hiddg_2x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -418223051, "Game/GameTextures/RevealIt/hiddg_3x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -389593900, "Game/GameTextures/RevealIt/hiddg_3x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -360964749, "Game/GameTextures/RevealIt/hiddg_3x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -332335598, "Game/GameTextures/RevealIt/hiddg_3x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1295958133, "Game/GameTextures/RevealIt/hiddg_4x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1353216435, "Game/GameTextures/RevealIt/hiddg_4x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1381845586, "Game/GameTextures/RevealIt/hiddg_4x5.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 1410474737, "Game/GameTextures/RevealIt/hiddg_4x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1227569677, "Game/GameTextures/RevealIt/hiddg_5x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1198940526, "Game/GameTextures/RevealIt/hiddg_5x4.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 486611507, "Game/GameTextures/RevealIt/hiddg_6x2.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 515240658, "Game/GameTextures/RevealIt/hiddg_6x3.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 601128111, "Game/GameTextures/RevealIt/hiddg_6x6.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, -1607358687, "Game/GameTextures/board.png", false);
        SpriteRenderer.loadTextureFromAsset(context, 267162021, "Game/GameTextures/RevealIt/turning.webp", false);
        SpriteRenderer.loadTextureFromAsset(context, 106426860, "Game/GameTextures/RevealIt/revealitquestion.webp", false);
    }

    public void loadLevels(Context context) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String line = null;
        String[] parts = null;
        int i = 0;
        AssetManager am = context.getAssets();
        try {
            is = am.open("Game/Mode_LevelFiles/RevealIt.txt");
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            i = 0;
            while (true) {
                line = br.readLine();
                if (line == null) break;
                // Lines starting with "//" and blank lines are skipped, so only data lines use up
                // a levels slot.
                if (line.startsWith("//")) continue;
                if (line.trim().length() == 0) continue;
                // Fields 0 to 16 are always read. Field 17, the slot mode, is read only when field
                // 16 is 1. Any exception, such as a bad number or more than 21 data lines, is
                // printed, and the entries already filled stay.
                parts = line.split("~");
                levels[i].levelId = Integer.parseInt(parts[0]);
                levels[i].rows = Integer.parseInt(parts[1]);
                levels[i].powerType = Integer.parseInt(parts[2]);
                levels[i].options[0] = Integer.parseInt(parts[3]);
                levels[i].options[1] = Integer.parseInt(parts[4]);
                levels[i].options[2] = Integer.parseInt(parts[5]);
                levels[i].options[3] = Integer.parseInt(parts[6]);
                levels[i].options[4] = Integer.parseInt(parts[7]);
                levels[i].options[5] = Integer.parseInt(parts[8]);
                levels[i].moves = Integer.parseInt(parts[9]);
                levels[i].minMoves = Integer.parseInt(parts[10]);
                levels[i].gridRows = Integer.parseInt(parts[11]);
                levels[i].gridCols = Integer.parseInt(parts[12]);
                levels[i].startRow = Integer.parseInt(parts[13]);
                levels[i].startCol = Integer.parseInt(parts[14]);
                levels[i].imageIndex = Integer.parseInt(parts[15]);
                levels[i].slotEnabled = Integer.parseInt(parts[16]);
                if (levels[i].slotEnabled == 1) {
                    levels[i].slotMode = Integer.parseInt(parts[17]);
                }
                i = i + 1;
            }
            is.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The defaults are written only once, with a flag stored in progress to remember that.
        boolean hasDefaults = IGT_GameActivity.progress.getBoolean("DefModes10", false, false);
        if (hasDefaults) return;

        // first run: write default progress entries for all 21 levels of this mode
        for (int level = 1; level <= 21; level++) {
            // The 13-field prefix fills indices 0 to 12, so the buildLevelString fields that
            // follow start at index 13. Mode 0 keeps buildLevelString from touching stats entries
            // here.
            String levelPoints = "0~0~10~" + level + "~false~false~false~0~0~false~-1~-1~0~";
            levelPoints += buildLevelString(0, level);
            GameProgress.setPreGenPoints(10, level, levelPoints, false);
            GameProgress.setDefaultLevelPoints(10, level, levelPoints, false);
        }
        IGT_GameActivity.progress.setBoolean("DefModes10", true, true);
        GameProgress.commitPointsAlt();
    }
}
