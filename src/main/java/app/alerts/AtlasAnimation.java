/*
 * Plays one sprite-sheet animation: the constructor fixes the texture, cell grid, quad size, pivot
 * and a rest frame, configure sets a frame range, speed, loop limit and bounce or settle mode, and
 * update draws the current cell and then advances currentFrame by elapsed time. When stopAtEnd is
 * false, update plays once and holds at endFrame; when it is true, update loops, counting loops
 * through wrapFrame or bounceFrame, optionally settles on the rest frame, then sets finished and
 * calls restart. Until configure runs, speed is 0 and update draws without advancing.
 */
package app.alerts;

import com.ralrozo.swipedgeo.GameRenderer;

import app.render.SpriteRenderer;

class AtlasAnimation {

    final int kind;
    final int texture;
    /**
     * Grid size in cells: columns comes from rowLength and rows from rowCount, and update turns
     * currentFrame into a cell by dividing by columns.
     */
    private final float columns;
    private final float rows;
    private float startX;
    private float startY;
    float drawX;
    float drawY;
    private final float offsetX;
    private final float offsetY;
    float startFrame;
    private float endFrame;
    private boolean stopAtEnd;
    private int maxLoops;
    private final float pivotX;
    private final float pivotY;
    private final float width;
    private final float height;
    /**
     * Rest frame fixed at construction; restart and reset return the range to it, drawFrame always
     * draws it, and settling ends when the playing frame rounds to it.
     */
    private final float frame;
    final float frameCount;
    float currentFrame;
    float rotation;
    private float cellHeight;
    private float cellWidth;

    public AtlasAnimation(
        int atlasId,
        float cellW, float cellH,
        float quadW, float quadH,
        float pivotX, float pivotY,
        float seedFrame,
        float rowCount,
        float rowLength,
        float frameCount,
        int layerId,
        boolean useStart
    ) {
        this.kind = layerId;
        this.texture = atlasId;
        this.columns = rowLength;
        this.rows = rowCount;
        // With useStart the first two sizes become an absolute draw position and the offset is
        // zero; otherwise they become an offset added to the position passed to update and
        // drawFrame, and the start position stays 0.
        if (useStart) {
            this.startX = cellW;
            this.startY = cellH;
            this.drawX = cellW;
            this.drawY = cellH;
            this.offsetX = 0.0F;
            this.offsetY = 0.0F;
        } else {
            this.offsetX = cellW;   this.offsetY = cellH;
        }

        this.startFrame = seedFrame;
        this.endFrame = seedFrame;
        this.stopAtEnd = false;
        this.maxLoops = 0;

        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.width = quadW;
        this.height = quadH;

        this.frame = seedFrame;

        this.frameCount = frameCount;
        this.currentFrame = seedFrame;

        this.rotation = 0.0F;
        // Cell sizes in texture coordinates, e.g. rowCount 2 and rowLength 4 give 0.5 by 0.25.
        this.cellHeight = 1.0F / rowCount;
        this.cellWidth = 1.0F / rowLength;
    }

    float speed = 0.0F;
    private boolean finished = false;
    private int loopCount = 0;
    private float direction = 1.0F;
    private boolean forward;
    private boolean pingPong;
    private float halfCycles = 0.0F;
    private boolean settling;

    // Counts a loop and jumps back to the start frame, or settles towards the rest frame once the loop limit is reached
    private void wrapFrame() {
        // After the loop limit, a settling non-bouncing animation no longer jumps back at
        // endFrame; it runs on to frameCount, restarts at 1, and update stops settling once the
        // frame rounds to the rest frame.
        if (this.isLoopLimitReached() && this.settling) {
            if (this.currentFrame >= this.frameCount) {
                if (!this.pingPong) {
                    float snapped = 1.0F;
                    this.currentFrame = 1.0F;
                    float target = Math.round(snapped);
                    if (target == this.frame) {
                        this.currentFrame = this.frame;
                    }
                }
            }
        } else if (this.forward) {
            if (this.currentFrame >= this.endFrame && !this.pingPong) {
                this.loopCount++;
                // The overshoot past endFrame is dropped, so a step that reaches 8.2 with endFrame
                // 8 resumes exactly at startFrame.
                this.currentFrame = this.startFrame;
            }
        } else if (this.currentFrame <= this.endFrame && !this.pingPong) {
            this.loopCount++;
            this.currentFrame = this.startFrame;
        }
    }

    private boolean isLoopLimitReached() {
        // A limit of -1 never counts as reached; a limit of 0 counts as reached at once, so a
        // looping update with settle false finishes and restarts on its first call.
        return this.maxLoops != -1 && this.loopCount >= this.maxLoops;
    }

    private void restart() {
        this.endFrame = this.frame;
        this.startFrame = this.frame;
        this.stopAtEnd = false;
        this.maxLoops = 0;
        this.loopCount = 0;
        this.pingPong = false;
        this.halfCycles = -1.0F;
        this.settling = true;
    }

    // Moves back and forth between the two frames; two turns count as one loop
    private void bounceFrame(float delta, float minFrame, float maxFrame) {
        float pos = this.currentFrame;
        // Trace with start 1 and end 8: the first call sits at 1 and takes halfCycles from -1 to
        // 0, reaching 8 makes it 1, and back at 1 makes it 2, which counts one loop.
        if (pos <= minFrame) {
            this.direction = 1.0F;
            this.halfCycles++;
            this.currentFrame = minFrame;
        } else if (pos >= maxFrame) {
            this.direction = -1.0F;
            this.halfCycles++;
            this.currentFrame = maxFrame;
        }

        this.currentFrame += delta * this.direction;
        if (this.halfCycles >= 2.0F && this.pingPong) {
            this.halfCycles = 0.0F;
            this.loopCount++;
        }
    }


    // Picks an eighth-wide atlas column from the rest frame; frames above 8 start half way down
    public void drawFrame(float x, float y) {
        float rx = x + this.offsetX;
        float ry = y + this.offsetY;
        float frameIndex = this.frame;
        float u0;
        float v0;
        if (frameIndex <= 8.5F) {
            // E.g. rest frame 3 gives u0 0.375, so the cell spans 0.25 to 0.375; rest frame 10
            // rounds to 2 and spans 0.125 to 0.25, with v starting at 0.5.
            u0 = Math.round(frameIndex) / 8.0F;
            v0 = 0.0F;
        } else {
            u0 = Math.round(frameIndex - 8.0F) / 8.0F;
            v0 = 0.5F;
        }

        float u1 = u0 - 0.125F;
        SpriteRenderer.drawTexture(this.texture, true, rx, ry, this.width, this.height, u1, v0, u0, v0 + this.cellHeight, this.pivotX, this.pivotY);
    }

    public void update(boolean pause, float uOffset, float vOffset) {
        float x = uOffset + this.offsetX;
        float y = vOffset + this.offsetY;

        if (!this.stopAtEnd) {
            // Plays once and holds on the end frame
            float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
            float deltaFrames = dt / 1000.0F * this.speed;
            // With 4 columns and 2 rows, frame 5.7 truncates to column 1 and row 1, giving u 0.25
            // to 0.5 and v 0.5 to 1.0.
            float column = (float)((int)(this.currentFrame % this.columns)) / this.columns;
            float row = (float)((int)(this.currentFrame / this.columns)) / this.rows;
            if (this.frameCount == 1.0F) {
                SpriteRenderer.drawTexture(this.texture, true, x, y, this.width, this.height, 0.0F, 0.0F, 1.0F, 1.0F, this.pivotX, this.pivotY);
            } else if (this.rotating) {
                SpriteRenderer.drawTextureRotated(this.texture, this.rotation, true, x, y, this.width, this.height, column, row, column + this.cellWidth, row + this.cellHeight, this.pivotX, this.pivotY);
            } else if (pause) {
                SpriteRenderer.drawSpriteTracked(this.texture, true, x, y, this.width, this.height, column, row, column + this.cellWidth, row + this.cellHeight, this.pivotX, this.pivotY);
            } else {
                SpriteRenderer.drawTexture(this.texture, true, this.drawX, this.drawY, this.width, this.height, column, row, column + this.cellWidth, row + this.cellHeight, this.pivotX, this.pivotY);
            }

            // Direction here comes from comparing start and end, not from forward, and the clamp
            // holds the frame at endFrame; this branch never sets finished.
            if (this.startFrame > this.endFrame) {
                this.currentFrame -= deltaFrames;
                if (this.currentFrame < this.endFrame) {
                    this.currentFrame = this.endFrame;
                }
            } else {
                this.currentFrame += deltaFrames;
                if (this.currentFrame > this.endFrame) {
                    this.currentFrame = this.endFrame;
                }
            }
        } else {
            // Cleared on every looping update, so isFinished reports true only between the update
            // that completes the loops and the next one.
            this.finished = false;
            float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
            float deltaFrames = dt / 1000.0F * this.speed;
            float column = (float)((int)(this.currentFrame % this.columns)) / this.columns;
            float row = (float)((int)(this.currentFrame / this.columns)) / this.rows;
            if (this.rotating) {
                SpriteRenderer.drawTextureRotated(this.texture, this.rotation, true, this.drawX, this.drawY, this.width, this.height, column, row, column + this.cellWidth, row + this.cellHeight, this.pivotX, this.pivotY);
            } else if (pause) {
                SpriteRenderer.drawSpriteTracked(this.texture, true, this.drawX, this.drawY, this.width, this.height, column, row, column + this.cellWidth, row + this.cellHeight, this.pivotX, this.pivotY);
            } else {
                SpriteRenderer.drawTexture(this.texture, true, this.drawX, this.drawY, this.width, this.height, column, row, column + this.cellWidth, row + this.cellHeight, this.pivotX, this.pivotY);
            }

            if (this.forward) {
                if (this.pingPong) {
                    this.bounceFrame(deltaFrames, this.startFrame, this.endFrame);
                } else {
                    this.currentFrame += deltaFrames;
                }
            } else if (this.pingPong) {
                this.bounceFrame(deltaFrames, this.endFrame, this.startFrame);
            } else {
                this.currentFrame -= deltaFrames;
            }

            this.wrapFrame();
            // The check below then finishes in the same call, and restart puts the range back on
            // the rest frame.
            if (this.isLoopLimitReached() && this.settling && Math.round(this.currentFrame) == this.frame) {
                this.settling = false;
            }

            if (this.isLoopLimitReached() && !this.settling) {
                this.finished = true;
                this.restart();
            }
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void reset() {
        // Unlike restart, this also clears rotation and moves the draw position back to
        // startX/startY; neither touches currentFrame, speed or finished.
        this.endFrame = this.startFrame = this.frame;
        this.stopAtEnd = false;
        this.maxLoops = 0;
        this.loopCount = 0;
        this.pingPong = false;
        this.halfCycles = -1.0F;
        this.settling = true;
        this.rotation = 0.0F;
        this.drawX = this.startX;
        this.drawY = this.startY;
    }

    /**
     * Defaults to false; when set, every cell draw in update goes through drawTextureRotated with
     * rotation, ahead of the pause check.
     */
    boolean rotating;

    public void configure(float startFrame, float endFrame, boolean stopAtEnd, int loopLimit, float speed, boolean pingPong, boolean settle) {
        this.speed = speed;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.stopAtEnd = stopAtEnd;
        this.maxLoops = loopLimit;
        this.loopCount = 0;
        this.pingPong = pingPong;
        this.rotation = 0.0F;
        this.currentFrame = startFrame;
        // When start equals end, forward keeps its earlier value; settle starts a backward run
        // from frameCount and a forward run from 1 rather than from startFrame.
        if (startFrame > endFrame) {
            if (settle) {
                this.currentFrame = this.frameCount;
            }

            this.forward = false;
        } else if (startFrame < endFrame) {
            if (settle) {
                this.currentFrame = 1.0F;
            }

            this.forward = true;
        }

        this.halfCycles = -1.0F;
        this.settling = settle;
    }
}
