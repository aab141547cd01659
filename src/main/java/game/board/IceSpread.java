/*
 * Runs a power that clears gems along one board column. startSpread selects the origin cell and
 * places two ends at its position, each with a y limit taken from the board's edge tables. update
 * runs once per frame and eases both ends toward their limits on a shared timer. On each frame it
 * selects and scores the unselected gem cells (types 0 to 7) in the ends' column between each
 * end's row and columnLimit, then empties each selected gem once its strip animation ends. The
 * spread finishes, setting spreading false and ready true, when both ends sit on their limits and
 * no selected gem is still animating.
 */
package game.board;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.board.WordManiaGame;
import app.alerts.AnimatedSprite;
import app.alerts.Tween;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;

import app.easing.LinearMap;

public class IceSpread {
    /**
     * startSpread restarts this timer; update eases both ends while it loops and resets it once it
     * finishes.
     */
    public Tween spreadTimer;
    /**
     * Set by startSpread and cleared by update only when both ends are on their limits and no
     * selected gem is still animating.
     */
    public boolean spreading;
    /**
     * Cleared by init and set back to true by update whenever its finishing condition holds.
     */
    public boolean ready = true;
    /**
     * Row bound for slicing: the left end walks rows downward while row > columnLimit, and the
     * right end walks rows upward while row < columnLimit. Nothing in this class assigns it.
     */
    public int columnLimit;
    /**
     * Created in init and drawn only by highlight, so init must run before highlight.
     */
    private AnimatedSprite frontEmitter;
    private AnimatedSprite glowEmitter;
    /**
     * rightEmitter and leftEmitter are created anew in each startSpread and drawn by update only
     * while their end is short of its limit.
     */
    private AnimatedSprite rightEmitter;
    private AnimatedSprite leftEmitter;
    /**
     * The right end is done once rightY is at or below rightLimit, and the left end once leftY is
     * at or above leftLimit.
     */
    private float rightX;
    private float rightY;
    private float rightLimit;
    private float leftLimit;
    private float leftX;
    private float leftY;
    /**
     * Both ends start here, and the ease interpolates each end's y from originY.
     */
    private float originX;
    private float originY;


    public IceSpread() {
        spreadTimer = new Tween();
    }

    /**
     * Order per frame: animate and empty selected gems, draw the ends, advance and clamp the ends,
     * slice along the column, then test whether the spread is done.
     */
    public void update() {
        long currentFrameTime = GameRenderer.currentFrameTime;
        long previousFrameTime = GameRenderer.previousFrameTime;

        // Counts selected gems in the grid this frame, including one emptied in this same pass, so
        // the spread cannot finish on the frame its last gem is emptied.
        int activeCount = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (Board.cells[row][col].selected &&
                        Board.cells[row][col].type >= 0 &&
                        Board.cells[row][col].type < 8) {

                    // drawStripEnd returns true once the gem's strip animation has ended. Only
                    // then is the cell emptied (type and pendingPower set to -1) and its sprite
                    // reset so it can animate again later.
                    if (Board.cells[row][col].sprite.drawStripEnd(
                            1905603124,
                            true,
                            Board.cells[row][col].screenX,
                            Board.cells[row][col].screenY,
                            40, 40, 12, 8)) {
                        Board.cells[row][col].type = -1;
                        Board.cells[row][col].pendingPower = -1;
                        Board.cells[row][col].selected = false;
                        Board.cells[row][col].sprite.reset();
                    }
                    activeCount++;
                }
                // In game mode 4, active type 13 cells are drawn through WordManiaGame on every
                // frame, whether or not a spread is running.
                if (Board.gameMode == 4 &&
                        Board.cells[row][col].active &&
                        Board.cells[row][col].type == 13) {
                    WordManiaGame.drawCell(
                            row,
                            col,
                            Board.cells[row][col].stepA.symbol,
                            Board.cells[row][col].stepA.count);
                }
            }
        }

        // An end's emitter is drawn only while that end is still short of its limit.
        if (leftY < leftLimit) {
            leftEmitter.drawGridLoop(
                    -888394619,
                    "",
                    true, leftX, leftY, 32, 32, 0.5f, 0.5f, 5, 5, 5);
        }
        if (rightY > rightLimit) {
            rightEmitter.drawGridLoop(
                    -888394619,
                    "",
                    true,
                    rightX, rightY, 32, 32, 0.5f, 0.5f, 5, 5, 5);
        }

        // Both ends use the same percent, so they reach their limits together. When the timer
        // finishes, it is reset and both ends are snapped exactly onto their limits.
        if (spreadTimer.isLooping()) {
            float percent = spreadTimer.tweenWithDuration(15, 0, 100, 8, 10);
            rightY = LinearMap.ease(0, 100, originY, rightLimit, percent);
            leftY = LinearMap.ease(0, 100, originY, leftLimit, percent);

            if (spreadTimer.isFinished()) {
                spreadTimer.resetState();
                rightY = rightLimit;
                leftY = leftLimit;
            }
        }

        // Besides stopping overshoot, these clamps make the finishing test below an equality
        // check. After them, rightY <= rightLimit holds only when rightY equals rightLimit, and
        // likewise for the left end.
        if (rightY <= rightLimit) {
            rightY = rightLimit;
        }
        if (leftY >= leftLimit) {
            leftY = leftLimit;
        }


        // slice every cell between each spreading end and the column limit
        for (int i = 0; i < 2; i++) {

            // Pixel positions become grid indexes: the end's x picks the column (the second
            // Board.cells index) and its y picks the row where the walk starts.
            int edgeX = 0;
            int centerY = 0;
            if (i == 0) {
                edgeX = Board.columnAt(leftX);

                centerY = Board.rowAt(leftY);
            } else {
                edgeX = Board.columnAt(rightX);
                centerY = Board.rowAt(rightY);
            }

            if (i == 0) {
                // Example: with centerY 5 and columnLimit 2, the left end visits rows 5, 4 and 3.
                // The row equal to columnLimit is never visited.
                for (int row = centerY; row > columnLimit; row--) {

                    // Rows outside the board are skipped rather than indexed.
                    if (Board.inBounds(row, edgeX)) {
                        if (Board.cells[row][edgeX].active &&
                                Board.cells[row][edgeX].type >= 0 &&
                                Board.cells[row][edgeX].type < 8) {
                            // Scoring and effects run only for a cell that is not yet selected, so
                            // a cell the end covers on several frames adds to pendingScore once.
                            if (!Board.cells[row][edgeX].selected) {
                                // Both particle emitters are reset before emitting, so each burst
                                // starts fresh at the cell's screen position with the gem's type.
                                Board.cells[row][edgeX].sparkles.reset();
                                Board.cells[row][edgeX].glints.reset();

                                Board.cells[row][edgeX].burst = 1;
                                Board.cells[row][edgeX].sparkles.emitSprite(
                                        Board.cells[row][edgeX].type,
                                        "",
                                        Board.cells[row][edgeX].screenX,
                                        Board.cells[row][edgeX].screenY,
                                        100,
                                        50,
                                        8,
                                        2,
                                        false,
                                        new float[]{0.5f, 0.0f, 0.75f, 1.0f});

                                Board.cells[row][edgeX].glints.emitSprite(
                                        Board.cells[row][edgeX].type,
                                        "",
                                        Board.cells[row][edgeX].screenX,
                                        Board.cells[row][edgeX].screenY,
                                        100,
                                        150,
                                        8,
                                        2,
                                        true,
                                        new float[]{0.75f, 0.0f, 1.0f, 1.0f});

                                LevelPowerManager.pendingScore++;

                                // Selecting the cell hands it to the strip animation in the first
                                // loop of update, which empties it when that animation ends.
                                Board.cells[row][edgeX].selected = true;


                                // A cell carrying a pending power is passed to markFalling once,
                                // at the moment it is first selected.
                                if (Board.cells[row][edgeX].pendingPower != -1) {
                                    LevelPowerManager.markFalling(row, edgeX);
                                }

                                if (Board.cells[row][edgeX].locked) {
                                    // A locked cell starts its strip at frame 8.
                                    Board.cells[row][edgeX].sprite.frame = 8;
                                }
                            }

                            // Unlike the block above, the ice sound and activateCell run on every
                            // frame the walk covers the cell, whether or not it was already
                            // selected.
                            if (Board.gameMode == 6 &&
                                    Board.cells[row][edgeX].iceLevel > 0 &&
                                    GameScreen.isSoundEnabled()) {
                                SoundPlayer.play(R.raw.ice_break_sud);
                                SoundPlayer.play(R.raw.ice_break_sud, true);
                            }

                            LevelPowerManager.activateCell(row, edgeX);
                        }
                    }
                }
            } else {
                // Example: with centerY 5 and columnLimit 8, the right end visits rows 5, 6 and 7.
                // Each cell gets the same steps as in the left branch.
                for (int row = centerY; row < columnLimit; row++) {
                    if (Board.inBounds(row, edgeX)) {
                        if (Board.cells[row][edgeX].active &&
                                Board.cells[row][edgeX].type >= 0 &&
                                Board.cells[row][edgeX].type < 8) {
                            if (!Board.cells[row][edgeX].selected) {
                                Board.cells[row][edgeX].sparkles.reset();
                                Board.cells[row][edgeX].glints.reset();

                                Board.cells[row][edgeX].burst = 1;
                                Board.cells[row][edgeX].sparkles.emitSprite(
                                        Board.cells[row][edgeX].type,
                                        "",
                                        Board.cells[row][edgeX].screenX,
                                        Board.cells[row][edgeX].screenY,
                                        100,
                                        50,
                                        8,
                                        2,
                                        false,
                                        new float[]{0.5f, 0.0f, 0.75f, 1.0f});

                                Board.cells[row][edgeX].glints.emitSprite(
                                        Board.cells[row][edgeX].type,
                                        "",
                                        Board.cells[row][edgeX].screenX,
                                        Board.cells[row][edgeX].screenY,
                                        100,
                                        150,
                                        8,
                                        2,
                                        true,
                                        new float[]{0.75f, 0.0f, 1.0f, 1.0f});

                                LevelPowerManager.pendingScore++;

                                Board.cells[row][edgeX].selected = true;

                                if (Board.cells[row][edgeX].pendingPower != -1) {
                                    LevelPowerManager.markFalling(row, edgeX);
                                }

                                if (Board.cells[row][edgeX].locked) {
                                    Board.cells[row][edgeX].sprite.frame = 8;
                                }
                            }

                            if (Board.gameMode == 6 &&
                                    Board.cells[row][edgeX].iceLevel > 0 &&
                                    GameScreen.isSoundEnabled()) {
                                SoundPlayer.play(R.raw.ice_break_sud);
                                SoundPlayer.play(R.raw.ice_break_sud, true);
                            }

                            LevelPowerManager.activateCell(row, edgeX);
                        }
                    }
                }
            }
        }

        // Together with activeCount == 0, the equality tests end the spread only after both ends
        // have arrived and the last selected gem has been emptied.
        if (rightY <= rightLimit && leftY >= leftLimit && activeCount == 0) {
            spreading = false;
            ready = true;
        }
    }

    /**
     * Draws the aiming effect over Board.cells[col][type] in two cases: during a drag on an
     * already selected cell with dragDistance under 13, or on a cell that is neither selected,
     * blocked nor hidden.
     */
    public void highlight(int col, int type) {
        if ((InputState.dragging &&
                Board.cells[col][type].selected &&
                InputState.dragDistance < 13) ||
                (!Board.cells[col][type].selected &&
                        !Board.cells[col][type].blocked &&
                        !Board.cells[col][type].hidden)) {
            SpriteRenderer.toDeviceX(Board.cells[col][type].screenX);
            SpriteRenderer.toDeviceY(Board.cells[col][type].screenY);

            float originalScaleX = Board.scaleX;
            float originalScaleY = Board.scaleY;

            // The glow is drawn at 2.7 times the board scale and the front sprite at 1.5 times
            // (the scale plus half of it). Example: a board scale of 1.0 gives sizes 1.5 and 2.7.
            float scaleX = Board.scaleX * 2.7f;
            float scaleY = Board.scaleY * 2.7f;

            frontEmitter.drawRepeating(
                    203344165,
                    Board.cells[col][type].screenX,
                    Board.cells[col][type].screenY,
                    originalScaleX + originalScaleX * 0.5f,
                    originalScaleY + originalScaleY * 0.5f,
                    1, 8f);

            glowEmitter.drawAdvancing(992298857,
                    true,
                    Board.cells[col][type].screenX,
                    Board.cells[col][type].screenY,
                    scaleX, scaleY,
                    1, 0.5f, 0.5f,
                    10
            );
        }
    }

    /**
     * Clears ready and creates the two emitters that highlight draws.
     */
    public void init(int type, int gridOrigin) {
        ready = false;
        frontEmitter = new AnimatedSprite(true);
        glowEmitter = new AnimatedSprite(true);
    }

    /**
     * Starts a spread at Board.cells[col][row]. A locked origin cell is not selected, so it is not
     * animated away, but it still gets the ice sound and activateCell. Screen positions come from
     * columnX(row) and rowToY(col), and both limits come from the edge tables indexed by row.
     */
    public void startSpread(int type, int col, int row) {
        if (!Board.cells[col][row].locked) {
            Board.cells[col][row].selected = true;
            Board.cells[col][row].sprite.reset();
        }

        if (Board.gameMode == 6 &&
                Board.cells[col][row].iceLevel > 0 &&
                GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.ice_break_sud);
            SoundPlayer.play(R.raw.ice_break_sud, true);
        }

        LevelPowerManager.activateCell(col, row);

        // update eases the ends only while this timer reports isLooping.
        spreadTimer.restart(true);

        originX = Board.columnX(row);
        originY = Board.rowToY(col);

        rightX = Board.columnX(row);
        rightY = Board.rowToY(col);

        leftX = Board.columnX(row);
        leftY = Board.rowToY(col);

        // Each limit stops half a cell from its edge row's y: the right limit subtracts the half
        // cell and the left limit adds it. With cellHeight 40, that is 20 units.
        rightLimit = Board.rowToY(Board.rightEdges[row]) - Board.cellHeight / 2;
        leftLimit = Board.rowToY(Board.leftEdges[row]) + Board.cellHeight / 2;

        // Fresh end emitters are created for every spread and reset before update draws them.
        leftEmitter = new AnimatedSprite(true);
        rightEmitter = new AnimatedSprite(true);

        leftEmitter.reset();
        rightEmitter.reset();

        spreading = true;
    }
}
