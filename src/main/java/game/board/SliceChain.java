/*
 * Runs a slice power that clears the up to four orthogonal neighbours of a cell. startChain
 * records the cell's screen position and stores under keys 0 to 3 each neighbour that is an active
 * gem (type 0 to 7) for which isTargetValid returns false, with null for the rest. If no neighbour
 * is stored, the centre cell is marked falling instead. update runs once per frame: it plays an
 * intro tween of the slice sprite, then the slice animation, revealing one more key every four
 * frames and selecting, scoring and emptying each stored neighbour. init must run first, since it
 * creates the emitter and timer.
 */
package game.board;

import android.graphics.Point;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.board.WordManiaGame;
import app.alerts.AnimatedSprite;
import app.alerts.Tween;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;

import java.util.HashMap;

public class SliceChain {
    /**
     * Set by startChain when at least one neighbour was stored and cleared by update when the
     * slice animation ends. startChain itself never sets it to false.
     */
    public boolean chaining;
    /**
     * Cleared by init and set again by update when the slice animation ends.
     */
    public boolean ready = true;
    /**
     * Number of neighbour keys update processes. startChain sets it to 0, and update raises it
     * from the animation frame as (frame + 4) / 4.
     */
    private int stepCount;
    private AnimatedSprite sliceEmitter;
    private Tween sliceTimer;
    private float startX;
    private float startY;
    private float sliceDelay;
    /**
     * After startChain this always holds keys 0 to 3, each an in-grid Point or null, so update can
     * walk the keys in order and size() is 4.
     */
    private final HashMap<Integer, Point> neighbors = new HashMap<Integer, Point>();

    /**
     * The first branch runs while sliceTimer is not finished. The second draws the slice animation
     * and processes the neighbours.
     */
    public void update() {
        long currentFrameTime = GameRenderer.currentFrameTime;
        long previousFrameTime = GameRenderer.previousFrameTime;


        if (!sliceTimer.isFinished()) {
            // intro tween still running: draw the growing slice sprite
            float maxOffset = Board.cellWidth * 0.3f;
            float progress = sliceTimer.tweenByTypeRealtime(300, 1, 0, 32, 1, 1);
            // As progress goes from 0 to 32, the x offset shrinks from 0.3 of a cell width to zero
            // while the sprite grows from 32 to 64. Example: with cellWidth 100 and progress 16,
            // the offset is 30 - 0.5 * 30 = 15 and the size is 48.
            float currentOffset = maxOffset - (progress / 32) * maxOffset;

            SpriteRenderer.drawTexture(
                    1830665182,
                    true,
                    new float[]{
                            startX + currentOffset,
                            startY + Board.cellHeight * 0.52f,
                            progress + 32,
                            progress + 32,
                            0f, 0f, 0.125f, 0.5f, 0.5f, 1});

        } else {
            sliceDelay = 64;
            // drawUntilEnd reports when the slice animation has ended. That flag gates both
            // clearing cells and ending the chain.
            boolean animationFinished = sliceEmitter.drawUntilEnd(
                    -791159141,
                    true,
                    startX,
                    startY + Board.cellHeight * .52f,
                    64, 64,
                    1, 0.5f, 1, 16);

            // Example: frames 0, 4, 8 and 12 give stepCount 1, 2, 3 and 4, so one more key is
            // revealed every four frames. Other frames, and the frame where the animation ends,
            // leave stepCount unchanged.
            int animationStep = (int) sliceEmitter.getFrame();
            if (animationStep % 4 == 0) {
                if (!animationFinished) {
                    stepCount = (animationStep + 4) / 4;
                }
            }
            for (int i = 0; i < stepCount; i++) {
                // Stops the walk once stepCount passes the four stored keys.
                if (i >= neighbors.size()) {
                    break;
                }


                // Keys holding null were not valid neighbours. They are skipped but still use up a
                // step.
                if (neighbors.get(i) == null) {
                    continue;
                }

                int gridX = neighbors.get(i).x;
                int gridY = neighbors.get(i).y;

                // First visit of a neighbour: a cell still holding a gem and not yet selected gets
                // its sound, effect, activation and power check. It is then selected, so this
                // block runs once per cell.
                if (Board.cells[gridX][gridY].type >= 0 && !Board.cells[gridX][gridY].selected) {
                    if (Board.gameMode == 6 &&
                            Board.cells[gridX][gridY].iceLevel > 0 &&
                            GameScreen.isSoundEnabled()) {
                        SoundPlayer.play(R.raw.ice_break_sud);
                        SoundPlayer.play(R.raw.ice_break_sud, true);
                    }
                    // Combined with the inner test, this means only unlocked cells spawn the slice
                    // effect, in every mode.
                    if ((Board.gameMode == 3 && !Board.cells[gridX][gridY].locked) || Board.gameMode != 3) {
                        if (Board.cells[gridX][gridY].type >= 0 && !Board.cells[gridX][gridY].locked) {
                            Board.spawnEffect(R.drawable.fruit_slice, Board.cells[gridX][gridY].type, Board.cells[gridX][gridY].screenX, Board.cells[gridX][gridY].screenY, 0, 1);
                        }
                    }

                    LevelPowerManager.activateCell(gridX, gridY);
                    // A pending power 5 is triggered once; powerTriggered keeps later frames from
                    // triggering it again.
                    if (!Board.cells[gridX][gridY].powerTriggered && Board.cells[gridX][gridY].pendingPower == 5) {
                        LevelPowerManager.triggerPower(Board.cells[gridX][gridY].pendingPower, gridX, gridY);
                        Board.cells[gridX][gridY].powerTriggered = true;
                    }
                    Board.cells[gridX][gridY].selected = true;
                }
                // Selected cells are drawn on every frame until cleared. frameBounded defaults to
                // true, so cells that skip drawBounded depend only on the animation ending.
                if (Board.cells[gridX][gridY].selected) {
                    boolean frameBounded = true;
                    if (Board.cells[gridX][gridY].type >= 0 && Board.cells[gridX][gridY].type < 13
                            && ((Board.gameMode == 3 && !Board.cells[gridX][gridY].locked) || Board.gameMode != 3)) {
                        frameBounded = Board.cells[gridX][gridY].sprite.drawBounded(
                                Board.textureIds[Board.cells[gridX][gridY].type],
                                false,
                                Board.cells[gridX][gridY].screenX,
                                Board.cells[gridX][gridY].screenY,
                                Board.scaleX, Board.scaleY, 8f, 1);
                    }
                    if (Board.cells[gridX][gridY].type == 13) {
                        WordManiaGame.drawCell(
                                gridX,
                                gridY,
                                Board.cells[gridX][gridY].stepA.symbol,
                                Board.cells[gridX][gridY].stepA.count);
                    }
                    // A cell is cleared only once the emitter animation has ended and its own
                    // bounded sprite is done. Type 13 and mode 3 locked cells skip the sprite and keep
                    // frameBounded true, so they clear as soon as the animation ends. Dropping
                    // selected here means pendingScore counts each cell once.
                    if (animationFinished && Board.cells[gridX][gridY].selected && frameBounded) {
                        LevelPowerManager.pendingScore++;

                        Board.cells[gridX][gridY].selected = false;
                        // In mode 4, only types up to 7 are emptied. Higher types such as 13 keep
                        // their type and lose only pendingPower.
                        if (Board.gameMode == 4) {
                            if (Board.cells[gridX][gridY].type <= 7) {
                                Board.cells[gridX][gridY].type = -1;
                            }
                            Board.cells[gridX][gridY].pendingPower = -1;
                        } else {
                            Board.cells[gridX][gridY].pendingPower = -1;
                            Board.cells[gridX][gridY].type = -1;
                        }
                    }
                }
            }

            // The chain ends on the frame the slice animation ends, right after the loop above has
            // had its chance to clear the revealed cells.
            if (animationFinished) {
                chaining = false;
                ready = true;
                sliceDelay = 0;
            }
        }
    }

    /**
     * Draws the slice sprite over a cell under the same drag rule as IceSpread.highlight but
     * without the hidden test, and never over an empty cell (type below 0). The offsets of 0.3
     * cell width and 0.52 cell height match those used in update.
     */
    public void highlight(int row, int col) {
        if ((InputState.dragging &&
                Board.cells[row][col].selected &&
                InputState.dragDistance < 13) ||
                (!Board.cells[row][col].selected &&
                        !Board.cells[row][col].blocked)) {
            if (Board.cells[row][col].type < 0) {
                return;
            }

            sliceEmitter.drawAdvancing(
                    1830665182,
                    true,
                    Board.cells[row][col].screenX + Board.cellWidth * .3f,
                    Board.cells[row][col].screenY + Board.cellHeight * .52f,
                    40, 40,
                    1, 0.5f, 1,
                    8
            );
        }
    }

    /**
     * Clears ready and creates the slice emitter and timer. startChain, update and highlight all
     * use these, so init must run first.
     */
    public void init(int type, int gridOrigin) {
        ready = false;
        sliceEmitter = new AnimatedSprite(false);
        Board.columnX(gridOrigin);
        Board.rowToY(type);
        sliceTimer = new Tween();
    }

    /**
     * Starts a chain centred on Board.cells[x][y], positioned with columnX(y) and rowToY(x).
     * Resetting the emitter and timer and clearing neighbors keeps a new chain from reusing the
     * previous chain's frame or neighbours.
     */
    public void startChain(int type, int x, int y) {

        if (Board.gameMode == 6 &&
                Board.cells[x][y].iceLevel > 0 &&
                GameScreen.isSoundEnabled()) {
            SoundPlayer.play(R.raw.ice_break_sud);
            SoundPlayer.play(R.raw.ice_break_sud, true);
        }

        LevelPowerManager.activateCell(x, y);
        startX = Board.columnX(y);
        startY = Board.rowToY(x);
        sliceEmitter.reset();
        sliceTimer.resetState();
        neighbors.clear();
        sliceDelay = 0;
        // neighbours by key: 0 = (x, y - 1), 1 = (x + 1, y), 2 = (x, y + 1), 3 = (x - 1, y)
        int gridX, gridY;
        gridX = x;
        gridY = y - 1;

        // Each of the four blocks below stores either a Point or null under its key, so all four
        // keys exist afterwards. A stored neighbour has its sprite reset so its clear animation
        // starts from the beginning.
        if (Board.inBounds(gridX, gridY)) {
            if (Board.cells[gridX][gridY].active &&
                    Board.cells[gridX][gridY].type >= 0 &&
                    Board.cells[gridX][gridY].type < 8 &&
                    !LevelPowerManager.isTargetValid(gridX, gridY)) {
                Point direction = new Point();
                direction.x = gridX;
                direction.y = gridY;
                neighbors.put(0, direction);
                Board.cells[gridX][gridY].sprite.reset();
            } else {
                neighbors.put(0, null);
            }
        } else {
            neighbors.put(0, null);
        }

        gridX = x + 1;
        gridY = y;
        if (Board.inBounds(gridX, gridY)) {
            if (Board.cells[gridX][gridY].active &&
                    Board.cells[gridX][gridY].type >= 0 &&
                    Board.cells[gridX][gridY].type < 8 &&
                    !LevelPowerManager.isTargetValid(gridX, gridY)) {
                Point direction = new Point();
                direction.x = gridX;
                direction.y = gridY;
                neighbors.put(1, direction);
                Board.cells[gridX][gridY].sprite.reset();
            } else {
                neighbors.put(1, null);
            }
        } else {
            neighbors.put(1, null);
        }

        gridX = x;
        gridY = y + 1;
        if (Board.inBounds(gridX, gridY)) {
            if (Board.cells[gridX][gridY].active &&
                    Board.cells[gridX][gridY].type >= 0 && Board.cells[gridX][gridY].type < 8 &&
                    !LevelPowerManager.isTargetValid(gridX, gridY)) {
                Point direction = new Point();
                direction.x = gridX;
                direction.y = gridY;
                neighbors.put(2, direction);
                Board.cells[gridX][gridY].sprite.reset();
            } else {
                neighbors.put(2, null);
            }
        } else {
            neighbors.put(2, null);
        }

        gridX = x - 1;
        gridY = y;

        if (Board.inBounds(gridX, gridY)) {
            if (Board.cells[gridX][gridY].active && Board.cells[gridX][gridY].type >= 0 && Board.cells[gridX][gridY].type < 8 && !LevelPowerManager.isTargetValid(gridX, gridY)) {
                Point direction = new Point();
                direction.x = gridX;
                direction.y = gridY;
                neighbors.put(3, direction);
                Board.cells[gridX][gridY].sprite.reset();
            } else {
                neighbors.put(3, null);
            }
        } else {
            neighbors.put(3, null);
        }

        // update sets this from the first frame of the slice animation, so no neighbour is
        // processed before then.
        stepCount = 0;

        // chaining becomes true if any key holds a Point. With none stored there is nothing to
        // slice, so the centre cell goes to markFalling.
        for (int i = 0; i < neighbors.size(); i++) {
            if (neighbors.get(i) != null) {
                chaining = true;
            }
        }

        if (!chaining) {
            LevelPowerManager.markFalling(x, y);
        }
    }
}
