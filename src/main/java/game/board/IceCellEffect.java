/*
 * Runs a row-clearing sweep. startBreak marks the tapped cell, puts two fronts at its centre and
 * sets the row's left and right edges. updateFrame is then called each frame: it moves the fronts
 * apart on a timer, bursts and flags every cell of type 0 to 7 they pass, and draws and clears
 * cells that are breaking. drawCell draws a flash and glow over one cell with sprites that
 * initEffects must create first. The static Board grid is the shared state: the sweep writes
 * breaking flags, bursts and score into it, and those flags decide when active returns to false.
 */
package game.board;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;
import com.ralrozo.swipedgeo.SwipeGameState;

import app.alerts.AnimatedSprite;
import app.alerts.Tween;
import app.board.WordManiaGame;
import app.coin.SoundPlayer;
import app.easing.LinearMap;

/**
 * Sweeps outward in both directions along a row from a start cell, breaking the cells it passes.
 */
public class IceCellEffect {
    /**
     * Set by startBreak; cleared by updateFrame only once both fronts sit on the row edges and no
     * breaking cell was seen in that frame.
     */
    public boolean active;
    /**
     * Column bound for the per-frame scans in updateFrame: the right front scans down to just
     * above it and the left front scans up to just below it, so it must be set before a sweep
     * runs.
     */
    public int rowLimit;
    /**
     * Outer x edges of the sweep, computed by startBreak as half a cell beyond the centres of the
     * row's first and last columns.
     */
    private float minX;
    private float maxX;
    /**
     * Left-moving front; fillY stays on the start row for the whole sweep.
     */
    private float fillX;
    private float fillY;
    /**
     * Right-moving front; sweepY stays on the start row for the whole sweep.
     */
    private float sweepX;
    private float sweepY;
    /**
     * x of the start cell's column, the point both fronts move away from.
     */
    private float targetX;
    private float originY;
    private final float shimmerSpeed = 2.0f;
    private final float shimmerSize = 15.0f;
    private AnimatedSprite glowEffect;
    private AnimatedSprite fillEffect;
    private AnimatedSprite leftSparks;
    private AnimatedSprite rightSparks;
    /**
     * Indexed by column, so startBreak needs col in 0..8.
     */
    private final AnimatedSprite[] sparkBursts = new AnimatedSprite[9];
    /**
     * Cleared by initEffects and set again by updateFrame when a sweep ends.
     */
    public boolean idle = true;
    /** Timer for the sweep animation. */
    public Tween timer = new Tween();

    /** Draws the flash and glow effects on the given cell. */
    public void drawCell(int row, int col) {
        // A breaking cell is still drawn while a drag shorter than 13 is in progress; otherwise
        // any breaking, moving or fixed cell is skipped.
        if (!InputState.dragging || !Board.cells[row][col].breaking || !(InputState.dragDistance < 13.0f)) {
            if (Board.cells[row][col].breaking || Board.cells[row][col].moving || Board.cells[row][col].fixed) {
                return;
            }
        }
        float width = Board.cellWidth;
        float height = Board.cellHeight;
        float glowWidth = Board.cellWidth * 2.5f;
        float glowHeight = Board.cellHeight * 2.5f;
        SwipeGameState swipeGameState = Board.cells[row][col];
        // The flash is drawn at 1.5 times the cell size and the glow at 2.5 times; both sprites
        // are null until initEffects runs, so calling this first would throw a
        // NullPointerException.
        fillEffect.drawRepeating(203344165, swipeGameState.posX, swipeGameState.posY, width + width * 0.5f, height + 0.5f * height, 1.0f, 8.0f);
        glowEffect.drawAdvancing(460171068, true, swipeGameState.posX, swipeGameState.posY, glowWidth, glowHeight, 1.0f, 0.5f, 0.5f, 10.0f);
    }

    /** Prepares the flash and glow sprites. */
    public void initEffects(int row, int col) {
        // Row and column are not used; only the idle flag and two fresh sprites are set.
        this.idle = false;
        this.fillEffect = new AnimatedSprite(true);
        this.glowEffect = new AnimatedSprite(true);
    }

    /**
     * Starts a sweep from the given cell: it flags the cell, plays the ice sound in mode 6,
     * activates the cell, restarts the timer and resets both fronts and their spark sprites. index
     * is not read.
     */
    public void startBreak(int index, int row, int col) {
        // Locked cells are never flagged as breaking here, but they are still activated below.
        if (!Board.cells[row][col].locked) {
            Board.cells[row][col].breaking = true;
            Board.cells[row][col].popSprite.reset();
        }
        // The sound is stopped before it is played, so a playing instance ends before the next one
        // starts.
        if (Board.gameMode == 6 && Board.cells[row][col].iceLevel > 0 && GameScreen.isSoundEnabled()) {
            SoundPlayer.stop(R.raw.ice_break_sud);
            SoundPlayer.play(R.raw.ice_break_sud, true);
        }
        LevelPowerManager.activateCell(row, col);
        this.timer.restart(true);
        // All positions start on the tapped cell's centre, so the first updateFrame scan begins at
        // that column.
        this.targetX = Board.columnX(col);
        this.originY = Board.rowToY(row);
        this.sweepX = Board.columnX(col);
        this.sweepY = Board.rowToY(row);
        this.fillX = Board.columnX(col);
        this.fillY = Board.rowToY(row);
        // Using the row's own first and last columns lets rows with disabled ends stop early; for
        // example, with cellWidth 60 and the last centre at x 500, maxX is 530.
        this.maxX = Board.columnX(Board.rowLastColumn[row]) + (Board.cellWidth / 2.0f);
        this.minX = Board.columnX(Board.rowFirstColumn[row]) - (Board.cellWidth / 2.0f);
        this.leftSparks = new AnimatedSprite(true);
        this.rightSparks = new AnimatedSprite(true);
        this.leftSparks.reset();
        this.rightSparks.reset();
        this.sparkBursts[col] = new AnimatedSprite(true);
        // Set last, after every field the per-frame update reads is in place.
        this.active = true;
    }

    /**
     * Advances the sweep one frame: it draws and clears breaking cells across the board, draws
     * sparks at the fronts, moves the fronts by the timer, breaks cells between each front and
     * rowLimit, and ends the sweep when both edges are reached.
     */
    public void updateFrame() {
        int i;
        int row;
        float t;
        long frameTime = GameRenderer.currentFrameTime;
        long lastFrameTime = GameRenderer.previousFrameTime;
        boolean hasFallingCells = false;
        int r = 0;
        while (r < 9) {
            for (i = 0; i < 9; i++) {
                // Only breaking cells of type 0 to 7 get the pop animation; other cells in mode 4
                // with type 13 are drawn as word cells instead.
                if (!Board.cells[r][i].breaking || Board.cells[r][i].type < 0 || Board.cells[r][i].type >= 8) {
                    if (Board.gameMode == 4 && Board.cells[r][i].enabled && Board.cells[r][i].type == 13) {
                        WordManiaGame.drawCell(r, i, Board.cells[r][i].stepA.symbol, Board.cells[r][i].stepA.count);
                    }
                } else {
                    // When drawBounded returns true the cell is emptied to type -1, which keeps
                    // the later scans, limited to types 0 to 7, from breaking it again.
                    if (Board.cells[r][i].popSprite.drawBounded(1905603124, true, Board.cells[r][i].posX, Board.cells[r][i].posY, 40.0f, 40.0f, 12.0f, 8)) {
                        Board.cells[r][i].type = -1;
                        Board.cells[r][i].pendingPower = -1;
                        Board.cells[r][i].breaking = false;
                        Board.cells[r][i].popSprite.reset();
                    }
                    // Set even on the frame the cell is cleared, so the sweep stays active at
                    // least one more frame.
                    hasFallingCells = true;
                }
            }
            r++;
        }
        // Each front shows sparks only until it reaches its edge.
        if (this.sweepX < this.maxX) {
            this.rightSparks.drawLabeledFixed(947919201, "", this.sweepX, this.sweepY, 32.0f, 32.0f, 5.0f, 5);
        }
        if (this.fillX > this.minX) {
            this.leftSparks.drawLabeledFixed(947919201, "", this.fillX, this.fillY, 32.0f, 32.0f, 5.0f, 5);
        }
        if (this.timer.isLooping()) {
            // t runs from 0 to 100; at 0 both fronts are at targetX and at 100 they are at maxX
            // and minX.
            t = this.timer.tweenWithDuration(15.0f, 0.0f, 100.0f, 8.0f, 10);
            this.sweepX = LinearMap.remap(0.0f, 100.0f, this.targetX, this.maxX, t);
            this.fillX = LinearMap.remap(0.0f, 100.0f, this.targetX, this.minX, t);
            // On finish the fronts snap exactly to the edges so the end test below can pass.
            if (this.timer.isFinished()) {
                this.timer.resetState();
                this.sweepX = this.maxX;
                this.fillX = this.minX;
            }
        }
        // Clamping keeps a front that has passed its edge on the edge, where the end test and
        // spark checks expect it.
        if (this.sweepX >= this.maxX) {
            this.sweepX = this.maxX;
        }
        if (this.fillX <= this.minX) {
            this.fillX = this.minX;
        }
        r = 0;
        // Pass 0 handles the right front and pass 1 the left front.
        while (r < 2) {
            int col;
            if (r == 0) {
                col = Board.columnAt(this.sweepX);
                row = Board.rowAt(this.sweepY);
            } else {
                col = Board.columnAt(this.fillX);
                row = Board.rowAt(this.fillY);
            }
            if (r == 0) {
                // Scans leftward from the front's column while above rowLimit; with rowLimit 3 and
                // the front in column 6 it visits 6, 5 and 4, so cells already passed are scanned
                // again each frame.
                for (i = col; i > this.rowLimit; i--) {
                    if (Board.inBounds(row, i) && Board.cells[row][i].enabled) {
                        if (Board.cells[row][i].type >= 0 && Board.cells[row][i].type < 8) {
                            // The breaking flag makes the bursts, the score increment and the
                            // power check happen once per cell.
                            if (!Board.cells[row][i].breaking) {
                                Board.cells[row][i].burstEffect.reset();
                                Board.cells[row][i].trailEffect.reset();
                                Board.cells[row][i].burstState = 1;
                                Board.cells[row][i].burstEffect.emitSprite(Board.cells[row][i].type, "", Board.cells[row][i].posX, Board.cells[row][i].posY, 100, 50, 8.0f, 2, false, new float[]{0.5f, 0.0f, 0.75f, 1.0f});
                                Board.cells[row][i].trailEffect.emitSprite(Board.cells[row][i].type, "", Board.cells[row][i].posX, Board.cells[row][i].posY, 100, 150, 8.0f, 2, true, new float[]{0.75f, 0.0f, 1.0f, 1.0f});
                                LevelPowerManager.pendingScore++;
                                Board.cells[row][i].breaking = true;
                                if (Board.cells[row][i].pendingPower != -1) {
                                    LevelPowerManager.markFalling(row, i);
                                }
                                // Locked cells have their pop sprite set to frame 8.
                                if (Board.cells[row][i].locked) {
                                    Board.cells[row][i].popSprite.frame = 8.0f;
                                }
                            }
                            // Unlike the burst, the sound and activateCell below run on every
                            // frame the cell lies in the scanned range.
                            if (Board.gameMode == 6 && Board.cells[row][i].iceLevel > 0 && GameScreen.isSoundEnabled()) {
                                SoundPlayer.stop(R.raw.ice_break_sud);
                                SoundPlayer.play(R.raw.ice_break_sud, true);
                            }
                            LevelPowerManager.activateCell(row, i);
                        }
                    }
                }
            } else {
                // Mirror of the loop above: scans rightward from the left front's column while
                // below rowLimit.
                for (i = col; i < this.rowLimit; i++) {
                    if (Board.inBounds(row, i) && Board.cells[row][i].enabled) {
                        if (Board.cells[row][i].type >= 0 && Board.cells[row][i].type < 8) {
                            if (!Board.cells[row][i].breaking) {
                                Board.cells[row][i].burstEffect.reset();
                                Board.cells[row][i].trailEffect.reset();
                                Board.cells[row][i].burstState = 1;
                                Board.cells[row][i].burstEffect.emitSprite(Board.cells[row][i].type, "", Board.cells[row][i].posX, Board.cells[row][i].posY, 100, 50, 8.0f, 2, false, new float[]{0.5f, 0.0f, 0.75f, 1.0f});
                                Board.cells[row][i].trailEffect.emitSprite(Board.cells[row][i].type, "", Board.cells[row][i].posX, Board.cells[row][i].posY, 100, 150, 8.0f, 2, true, new float[]{0.75f, 0.0f, 1.0f, 1.0f});
                                LevelPowerManager.pendingScore++;
                                Board.cells[row][i].breaking = true;
                                if (Board.cells[row][i].pendingPower != -1) {
                                    LevelPowerManager.markFalling(row, i);
                                }
                                if (Board.cells[row][i].locked) {
                                    Board.cells[row][i].popSprite.frame = 8.0f;
                                }
                            }
                            if (Board.gameMode == 6 && Board.cells[row][i].iceLevel > 0 && GameScreen.isSoundEnabled()) {
                                SoundPlayer.stop(R.raw.ice_break_sud);
                                SoundPlayer.play(R.raw.ice_break_sud, true);
                            }
                            LevelPowerManager.activateCell(row, i);
                        }
                    }
                }
            }
            r++;
        }
        // The sweep ends only when both fronts are at the edges and no cell was breaking this
        // frame.
        if (this.fillX <= this.minX && this.sweepX >= this.maxX && !hasFallingCells) {
            this.active = false;
            this.idle = true;
        }
    }
}
