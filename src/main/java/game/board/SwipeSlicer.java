/*
 * Drives an automatic blade that flies across the 9x9 Board, cutting randomly chosen fruit cells
 * one after another and then moving off to the right before the round closes. update() is the
 * per-frame entry point. While running and not slicing it calls spawnFruits, which marks targets
 * with hitStatus 100 and records them in spawnPoints. While slicing it calls moveBlade, which
 * takes the next unclaimed point through findNextCut and selectCell, steps the blade toward it and
 * resolves the cut on arrival, with the static ready flag switching between picking a target and
 * travelling. Once no marked cells remain, the blade travels to x=350, the slice total is added to
 * the saved "scr" value, the board is reset and LevelUpScreen.phase becomes 3.
 */
package game.board;

import android.graphics.Point;
import android.util.SparseArray;

import app.board.ReducingCandyMode;
import app.board.WordManiaGame;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.render.SpriteRenderer;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;

/**
 * All state is static except the two public methods, so every instance shares one blade and one
 * round.
 */
public class SwipeSlicer {
    /**
     * Rotation in degrees, advanced by 0.6 per unit of frame time and wrapped back to 0 at 360.
     */
    public static float glowAngle = 0.0F;
    /**
     * Set by spawnFruits and cleared at round end; chooses moveBlade over spawnFruits in update.
     */
    public static boolean slicing = false;
    /**
     * Set by resetState and cleared at round end; while false, update neither spawns nor moves the
     * blade.
     */
    public static boolean running = false;
    /**
     * Number of fruit cuts; each one adds 1000 to "scr" when the round ends.
     */
    public static int sliceCount = 0;
    /**
     * Target cell chosen by selectCell and resolved when the blade reaches the anchor.
     */
    private static int cellRow = 0;
    private static int cellCol = 0;
    /**
     * Point the blade is travelling to; its coordinates are copied exactly into bladeX/bladeY on
     * arrival.
     */
    private static float anchorX = 0.0F;
    private static float anchorY = 0.0F;
    /**
     * Where the current segment began; the heading is fixed from start to anchor, not recomputed
     * from the blade.
     */
    private static float startX = 0.0F;
    private static float startY = 0.0F;
    private static float pulse = 0.0F;     // Frame counter for the 4x4 sprite-sheet animation
    /**
     * True means the next moveBlade call must pick a new target; selectCell clears it while
     * travelling.
     */
    private static boolean ready = false;
    private static float bladeX = 0.0F;
    private static float bladeY = 0.0F;
    /**
     * Octant code 0 to 7 written by computeDirection.
     */
    private static float direction = 0.0F;
    /**
     * Set on the first cut and cleared by animateFruits once no cell is animating; gates
     * animateFruits in update.
     */
    private static boolean trailActive = false;

    /**
     * Keyed by selection index 0..n-1, with x holding the row and y the column.
     */
    private static final SparseArray<Point> spawnPoints = new SparseArray<>();
    /**
     * True once the final move to x=350 has been set up, so the next arrival ends the round.
     */
    private static boolean hasAnchor = false;
    /**
     * Targets marked but not yet cut; incremented in spawnFruits and decremented per cut.
     */
    private static int pendingCount = 0;

    private static void moveBlade() {
        // moveSpeed is 0.32 pixels per unit of frame time; at 16 per frame the blade moves 5.12
        // along its heading.
        float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        float moveSpeed = 0.32F * deltaTime;

        // Only when the previous target is done: claim the next one and reset start to the blade
        // position.
        if (ready) {
            findNextCut();
            computeDirection();
        }

        float dx = anchorX - startX;
        float dy = anchorY - startY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Keeps the division finite when start and anchor coincide; the normalized step is then
        // zero on both axes.
        if (distance < 1.0F) {
            distance = 1.0F;
        }

        // Example: start (160,100) and anchor (224,148) give distance 80, so the unit vector is
        // (0.8, 0.6) and a 5.12 step adds (4.096, 3.072).
        double normalizedDx = (anchorX - startX) / (double) distance;
        double normalizedDy = (anchorY - startY) / (double) distance;
        bladeX = (float) ((double) bladeX + normalizedDx * (double) moveSpeed);
        bladeY = (float) ((double) bladeY + normalizedDy * (double) moveSpeed);

        // Clamp any overshoot onto the anchor; the arrival test below relies on exact equality,
        // which only these assignments make possible.
        if (startX < anchorX) {
            if (bladeX > anchorX) {
                bladeX = anchorX;
                bladeY = anchorY;
            }
        } else if (bladeX < anchorX) {
            bladeX = anchorX;
            bladeY = anchorY;
        }

        if (startY < anchorY) {
            if (bladeY > anchorY) {
                bladeY = anchorY;
                bladeY = anchorY;
            }
        } else if (bladeY < anchorY) {
            bladeY = anchorY;
            bladeY = anchorY;
        }

        if (bladeX == anchorX && bladeY == anchorY) {
            // A negative type means the cell was already emptied, so arrival then only re-arms
            // ready.
            if (Board.cells[cellRow][cellCol].type >= 0) {
                if (Board.gameMode == 6 && Board.cells[cellRow][cellCol].iceLevel > 0 && GameScreen.isSoundEnabled()) {
                    SoundPlayer.stop(R.raw.ice_break_sud);
                    SoundPlayer.play(R.raw.ice_break_sud, true);
                }
                // In mode 11 the cut also releases the candy slot attached to the cell and
                // decrements the active candy count.
                if (Board.gameMode == 11 && Board.cells[cellRow][cellCol].candyIndex >= 0) {
                    int candyIndex = Board.cells[cellRow][cellCol].candyIndex;
                    ReducingCandyMode.candies[candyIndex].isActive = false;
                    ReducingCandyMode.candies[candyIndex].timerMs = 0;
                    Board.cells[cellRow][cellCol].candyIndex = -1;
                    ReducingCandyMode.candies[candyIndex].row = -1;
                    ReducingCandyMode.candies[candyIndex].col = -1;
                    ReducingCandyMode.activeCandyCount--;
                }
                Board.spawnEffect(R.drawable.fruit_slice, Board.cells[cellRow][cellCol].type,
                        Board.cells[cellRow][cellCol].centerX, Board.cells[cellRow][cellCol].centerY, 0.0F, 1.0F);
                Board.cells[cellRow][cellCol].type = -1;
                Board.cells[cellRow][cellCol].hitStatus = 0;
                ++sliceCount;
                Board.scoreCounter.count++;
                // Only cuts whose anchor lies left of x=320 play the knife sound and decrement
                // Board.extraLives.
                if (anchorX < 320.0F) {
                    if (GameScreen.isSoundEnabled()) {
                        SoundPlayer.stop(R.raw.knifecut_sud);
                        SoundPlayer.play(R.raw.knifecut_sud, true);
                    }
                    --Board.extraLives;
                }

                if (!trailActive) {
                    trailActive = true;
                }

                // Modes 3 and 9 pay out a coin stored on the cell; every other mode hands the cell
                // to LevelPowerManager.
                if (Board.gameMode == 3 || Board.gameMode == 9) {
                    if (Board.cells[cellRow][cellCol].hasCoin) {
                        CoinBoard.collectCoin(cellRow, cellCol);
                        GameScreen.setRewardType(1, 1);
                    }
                } else {
                    LevelPowerManager.activateCell(cellRow, cellCol);
                }

                // Put the emptied cell into play with the launch velocity so the shrinking sprite
                // loop below picks it up.
                Board.cells[cellRow][cellCol].sliceState = 1;
                Board.cells[cellRow][cellCol].cutRow = -1;
                Board.cells[cellRow][cellCol].cutCol = -1;
                Board.cells[cellRow][cellCol].velX = Board.launchVelX;
                Board.cells[cellRow][cellCol].velY = Board.launchVelY;
                Board.cells[cellRow][cellCol].inPlay = true;
                Board.cells[cellRow][cellCol].pendingSlice = true;
                Board.cells[cellRow][cellCol].sizeDelta = 0.0F;
                --pendingCount;
                LevelUpScreen.spinTween.restart(false);
                LevelUpScreen.spinTweenY.restart(false);
            }

            // Re-arms target selection for the next frame, whether or not a fruit was cut.
            ready = true;
        }

        // pulse advances 0.3 per call and wraps to 0 once it reaches 14, so frames 0 to 13 are
        // shown. Example: pulse 9.3 gives frame 9, which is column 1 of the third row: u 0.25 to
        // 0.5, v 0.5 to 0.75.
        if (pulse < 16.0F) {
            int frame = (int) pulse;
            // Column of the current frame in the 4x4 sheet
            float u0 = frame / 4.0F;
            float u1 = u0 + 0.25F;
            float v0;
            float v1;
            if (frame >= 4) {
                u0 = (frame - 4) / 4.0F;
                u1 = u0 + 0.25F;
                v0 = 0.25F;
                v1 = 0.5F;
            } else {
                v0 = 0.0F;
                v1 = 0.25F;
            }
            if (frame >= 8) {
                v1 = 0.75F;
                u0 = (frame - 8) / 4.0F;
                u1 = u0 + 0.25F;
                v0 = 0.5F;
            }
            if (frame >= 12) {
                v0 = 0.75F;
                u0 = (frame - 12) / 4.0F;
                u1 = u0 + 0.25F;
                v1 = 1.0F;
            }

            for (int i = 0; i < 9; ++i) {
                for (int j = 0; j < 9; ++j) {
                    // Cut cells: sizeDelta grows 0.02 per unit of frame time, shrinking the sprite
                    // from 64 toward 24, and drawing stops once it reaches the 40 cap.
                    if (Board.cells[i][j].inPlay && Board.cells[i][j].type < 0 && Board.cells[i][j].velX >= 0.0F) {
                        Board.cells[i][j].velX = 0.0F;
                        Board.cells[i][j].velY = 0.0F;
                        Board.cells[i][j].posX += 0.5F;
                        Board.cells[i][j].posY += 0.5F;
                        Board.cells[i][j].sizeDelta += 0.02F * deltaTime;
                        if (Board.cells[i][j].sizeDelta >= 40.0F) {
                            Board.cells[i][j].sizeDelta = 40.0F;
                        } else {
                            SpriteRenderer.drawTexture(
                                    626263864, true,
                                    Board.cells[i][j].centerX, Board.cells[i][j].centerY,
                                    64.0F - Board.cells[i][j].sizeDelta, 64.0F - Board.cells[i][j].sizeDelta,
                                    u0, v0, u1, v1, 0.5F, 0.5F);
                        }

                        CoinBoard.drawCoinFrame(i, j);
                    }

                    // Mode 4 draws the letter cell for type 13 plus the same animated overlay at
                    // full size.
                    if (Board.gameMode == 4 && Board.cells[i][j].inPlay && Board.cells[i][j].type == 13 && Board.cells[i][j].playable) {
                        WordManiaGame.drawCell(i, j, Board.cells[i][j].stepA.symbol, Board.cells[i][j].stepA.count);
                        SpriteRenderer.drawTexture(
                                626263864, true,
                                Board.cells[i][j].centerX, Board.cells[i][j].centerY, 64.0F, 64.0F,
                                u0, v0, u1, v1, 0.5F, 0.5F);
                    }
                }
            }

            SpriteRenderer.drawTexture(
                    626263864, true,
                    bladeX, bladeY, 64.0F, 64.0F, u0, v0, u1, v1, 0.5F, 0.5F);

            pulse += 0.3F;
            if (pulse >= 14.0F) {
                pulse = 0.0F;
            }
        }

        glowAngle += 0.6F * deltaTime;
        if (glowAngle >= 360.0F) {
            glowAngle = 0.0F;
        }
        // Glow and blade sprites spin in opposite directions around the blade position.
        SpriteRenderer.drawFrame(
                -1770283475, "fruit_glow.png", glowAngle, true,
                bladeX, bladeY, 40.0F, 40.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.5F, 0.5F);
        SpriteRenderer.drawFrame(
                -1770283475, "blade_normal.png", 360.0F - glowAngle, true,
                bladeX, bladeY, 50.0F, 50.0F, 0.0F, 0.0F, 0.125F, 1.0F, 1.0F, 0.5F, 0.5F);

        // Counts targets still marked; each cut resets its hitStatus to 0, so zero means every
        // target is cut.
        int done = 0;
        for (int i = 0; i < 9; ++i) {
            for (int j = 0; j < 9; ++j) {
                if (Board.cells[i][j].playable && Board.cells[i][j].hitStatus == 100) {
                    ++done;
                }
            }
        }

        if (done == 0) {
            // Second time through: the blade has reached x=350, so commit the score and end the
            // round. Example: 3 slices add 3000 to "scr".
            if (hasAnchor && ready) {
                int s = IGT_GameActivity.progress.getInt("scr", 0, false) + sliceCount * 1000;
                IGT_GameActivity.progress.setInt("scr", s, true);
                slicing = false;
                running = false;
                ready = false;

                // Clear the per-cut pending marks and candy links before the board is rebuilt.
                for (int i = 0; i < 9; ++i) {
                    for (int j = 0; j < 9; ++j) {
                        if (Board.cells[i][j].pendingSlice) {
                            Board.cells[i][j].pendingSlice = false;
                            if (Board.cells[i][j].candyIndex >= 0) {
                                Board.cells[i][j].candyIndex = -1;
                            }
                        }
                    }
                }

                Board.resetBoard();
                LevelUpScreen.phase = 3;
            } else {
                // First time through: aim the blade horizontally at x=350. ready stays false, so
                // findNextCut is not called while it travels.
                anchorX = 350.0F;
                startX = bladeX;
                anchorY = startY = bladeY;
                hasAnchor = true;
                ready = false;
                computeDirection();
                pendingCount = 0;
            }
        }
    }

    /**
     * Clears every hitStatus, then marks up to min(extraLives, number of playable, unlocked cells
     * with fruitType 0..7) target cells with hitStatus 100.
     */
    private static void spawnFruits() {
        // Eligible cells are counted while hitStatus is cleared, so the count ignores earlier
        // marks.
        int pickCount = 0;

        for (int col = 0; col < 9; ++col) {
            for (int row = 0; row < 9; ++row) {
                Board.cells[col][row].hitStatus = 0;
                if (Board.cells[col][row].playable && !Board.cells[col][row].locked
                        && Board.cells[col][row].type >= 0 && Board.cells[col][row].type <= 7) {
                    ++pickCount;
                }
            }
        }

        // Because at most pickCount cells are marked and each mark removes one eligible cell, an
        // unmarked eligible cell always remains for this pass.
        for (int selected = 0; selected < Board.extraLives && selected < pickCount; ++selected) {
            int attempts = 0;
            boolean found = false;
            int col;
            int row;

            // Up to 100 random draws; the loop condition repeats the same eligibility test as the
            // if inside it.
            do {
                col = Board.randomInt(9, 20000);
                row = Board.randomInt(9, 10000);
                Point p = new Point();
                p.x = row;
                p.y = col;
                if (Board.cells[row][col].playable && !Board.cells[row][col].locked && Board.cells[row][col].hitStatus != 100 &&
                        Board.cells[row][col].type >= 0 && Board.cells[row][col].type <= 7) {
                    spawnPoints.put(selected, p);
                    found = true;
                }

                ++attempts;
            } while ((!Board.cells[row][col].playable || Board.cells[row][col].locked || Board.cells[row][col].hitStatus == 100 ||
                    Board.cells[row][col].type < 0 || Board.cells[row][col].type > 7) && attempts < 100);

            // Random picks failed: take the first eligible cell instead
            if (attempts >= 100 && !found) {
                // Row-major scan, so the fallback target is the first eligible cell from the
                // top-left.
                for (int i = 0; i < 9 && !found; ++i) {
                    for (int j = 0; j < 9 && !found; ++j) {
                        if (Board.cells[i][j].playable && !Board.cells[i][j].locked && Board.cells[i][j].hitStatus != 100
                                && Board.cells[i][j].type >= 0 && Board.cells[i][j].type <= 7) {
                            Point p = new Point();
                            p.x = i;
                            p.y = j;
                            spawnPoints.put(selected, p);
                            found = true;
                            row = i;
                            col = j;
                        }
                    }
                }
            }

            // Mark the target and reset its label animation, which animateFruits plays once the
            // cell is cut.
            Board.cells[row][col].hitStatus = 100;
            Board.cells[row][col].claimed = false;
            Board.cells[row][col].posX = Board.boardX + Board.cellWidth * col;
            Board.cells[row][col].posY = Board.boardY + Board.cellHeight * row;
            Board.cells[row][col].animating = true;
            Board.cells[row][col].tween.restart(false);
            Board.cells[row][col].fade = 0.0F;
            ++pendingCount;
        }

        // slicing and ready together make the next update call moveBlade, which immediately claims
        // the first target.
        SplPowerManager.sliceCount = pendingCount;
        slicing = true;
        ready = true;
        LevelUpScreen.spinTween.restart(false);
        LevelUpScreen.spinTweenY.restart(false);
    }

    /**
     * Codes run around the blade from 0 (target directly left) to 7. Coinciding points leave the
     * previous code, since no branch matches.
     */
    private static void computeDirection() {
        if (bladeX < anchorX && bladeY < anchorY) {
            direction = 5.0F;
        }
        if (bladeX < anchorX && bladeY == anchorY) {
            direction = 4.0F;
        }
        if (bladeX < anchorX && bladeY > anchorY) {
            direction = 3.0F;
        }
        if (bladeX > anchorX && bladeY < anchorY) {
            direction = 7.0F;
        }
        if (bladeX > anchorX && bladeY == anchorY) {
            direction = 0.0F;
        }
        if (bladeX > anchorX && bladeY > anchorY) {
            direction = 1.0F;
        }
        if (bladeX == anchorX && bladeY > anchorY) {
            direction = 2.0F;
        }
        if (bladeX == anchorX && bladeY < anchorY) {
            direction = 6.0F;
        }
    }

    /**
     * Takes the lowest-index point that is in bounds and unclaimed, so targets are cut in
     * selection order; when none is left, ready stays true.
     */
    private static void findNextCut() {
        for (int i = 0; i < spawnPoints.size(); ++i) {
            Point p = spawnPoints.get(i);
            int x = p.x;
            int y = p.y;
            if (Board.inBounds(x, y) && !Board.cells[x][y].claimed) {
                selectCell(x, y);
                break;
            }
        }
    }

    private static void selectCell(int row, int col) {
        // Rounds to two decimals, for example 123.456 becomes 123.46.
        anchorX = Math.round(Board.columnX(col) * 100.0F) / 100.0F;
        anchorY = Math.round(Board.rowToY(row) * 100.0F) / 100.0F;
        startX = bladeX;
        startY = bladeY;
        cellRow = row;
        cellCol = col;
        // Skips claiming only when both indices are -1.
        if (row != -1 || col != -1) {
            Board.cells[row][col].claimed = true;
        }
        ready = false;
    }

    /**
     * Plays the score label over each cut target and clears trailActive once no cell is animating.
     */
    private static void animateFruits() {
        float time = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
        boolean done = true;

        for (int col = 0; col < 9; ++col) {
            for (int row = 0; row < 9; ++row) {
                if (Board.cells[col][row].animating) {
                    done = false;
                }
                if (Board.cells[col][row].playable && Board.cells[col][row].type == -1
                        && Board.cells[col][row].claimed && Board.cells[col][row].animating) {
                    // After the tween finishes, fade rises 0.001 per unit of frame time, so at 16
                    // per frame it takes about 63 frames to reach 1 and stop animating.
                    float floatY = Board.cells[col][row].tween.tweenByTypeRealtime(
                            1000.0F, 1.0F, 0.0F, 0.4F, 1.0F, 4);
                    if (Board.cells[col][row].tween.isFinished()) {
                        Board.cells[col][row].fade += 0.001F * time;
                        if (Board.cells[col][row].fade >= 1.0F) {
                            Board.cells[col][row].fade = 1.0F;
                            Board.cells[col][row].animating = false;
                        }
                    }

                    float offsetY = floatY - Board.cells[col][row].fade * 0.3F;
                    // Alpha reaches 0 once fade hits 0.6375, while the label keeps rising up to 40
                    // pixels.
                    float alpha = 255.0F - Board.cells[col][row].fade * 400.0F;
                    if (alpha <= 0.0F) {
                        alpha = 0.0F;
                    }
                    float posY = Board.cells[col][row].centerY - Board.cells[col][row].fade * 40.0F;
                    FontStyles.carterAlphabet.drawAndMeasure(
                            5, "1000", Board.cells[col][row].centerX, posY, 100.0F, 50.0F,
                            offsetY, -6.0F, -1, alpha, 0);
                }
            }
        }

        if (done) {
            trailActive = false;
        }
    }

    /**
     * Puts the blade at (160,100) and sets running with slicing false, so the next update starts a
     * new round through spawnFruits.
     */
    private static void resetState() {
        direction = 0.0F;
        SplPowerManager.sliceCount = 0;
        running = true;
        bladeX = 160.0F;
        bladeY = 100.0F;
        direction = 0.0F;
        slicing = false;
        hasAnchor = false;
        pendingCount = 0;
    }

    /**
     * Spawning and moving are exclusive per frame; the label animation runs afterwards, even when
     * running is false.
     */
    public void update() {
        if (running && !slicing) {
            spawnFruits();
        } else if (running && slicing) {
            moveBlade();
        }

        if (trailActive) {
            animateFruits();
        }
    }

    /**
     * Clears spawnPoints before resetState so no earlier targets are revisited, then requests a
     * board redraw.
     */
    public void resetGame() {
        StateHolder.slotArray[0].restart(true);
        ReducingCandyMode.bonusFillCount = 0;
        ReducingCandyMode.fillCount = 0;
        ReducingCandyMode.highest = 0;
        ReducingCandyMode.highestIndex = -1;
        spawnPoints.clear();
        resetState();
        Board.needsRedraw = true;
    }
}
