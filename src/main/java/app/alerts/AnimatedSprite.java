/*
 * Keeps one sprite animation's playback position and draws the matching cell of a sprite sheet on
 * each call of a draw method, normally once per rendered frame. Each instance draw method takes
 * the time between GameRenderer's previous and current frame times and turns it into a fractional
 * step. It maps the whole part of frame to a texture rectangle, hands that rectangle to a
 * SpriteRenderer call, and only then advances frame. The methods differ at the end of the
 * sequence: they wrap to the start, hold a last cell, bounce using reversing, or wait on a random
 * timer, and several return a boolean for a finished pass or a reached end. All of them share the
 * frame field, so mixing draw methods on one instance moves the same position, and reset()
 * restarts it.
 */
package app.alerts;

import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;

public class AnimatedSprite {
    /**
     * Fractional playback position in cells. Draw methods floor or round it to pick a column and
     * add the time step after drawing, so each call shows the cell reached by the previous call.
     */
    public float frame;
    /**
     * Grows by the same step as frame on each cell drawn by drawWithOffset; only reset() sets it
     * back to zero.
     */
    private float offset;
    /**
     * Direction for drawPingPong and drawTextPingPong: true moves frame upward and false moves it
     * downward. drawPingPong flips it itself at each end, while drawTextPingPong leaves it
     * unchanged.
     */
    public boolean reversing;
    /**
     * drawTimed state: loops finished in the current burst, the burst length, and the
     * System.currentTimeMillis() value before which no new burst starts. All three begin at zero,
     * so the first drawTimed call starts a burst at once.
     */
    public int loopCount;
    public int loopLimit;
    public long nextTime;

    /**
     * With startAtEnd, frame is 8 and reversing is true. The first drawPingPong call then draws
     * nothing, because 8 is outside 0 to 7, clamps frame to 7 and clears reversing, so playback
     * runs down from the top cell.
     */
    public AnimatedSprite(boolean startAtEnd) {
        if (startAtEnd) this.frame = 8f;
        else this.frame = 0f;
        this.offset = 0;
        this.reversing = startAtEnd;
    }

    /**
     * Draws one fixed cell chosen by frameIndex and uses no instance state; an index outside 0 up
     * to 16 draws nothing. The trailing f, u, v reach drawTexture in that order, not in parameter
     * order.
     */
    public static void drawStaticFrame(int id, float x, float y, float w, float h, float u, float v, float f, float frameIndex) {
        if (frameIndex >= 0 && frameIndex < 8) {
            float startX, endX, top, bottom;
            // Math.round(frameIndex - 0.5f) equals floor(frameIndex) here, so 3.7 gives column 3:
            // startX 0.375, endX 0.5.
            startX = Math.round(frameIndex - 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f / 2f;

            SpriteRenderer.drawTexture(id, false, x, y, w, h, startX, top, endX, bottom, f, u, v);
        } else if (frameIndex >= 8 && frameIndex < 16) {
            float startX, endX, top, bottom;
            // The lower row rounds to the nearest column instead of truncating: 8.6 gives
            // Math.round(0.6) = 1, which is column 1.
            startX = Math.round(frameIndex - 8f) / 8f;
            endX = startX + 1f / 8f;
            top = 1f / 2f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, false, x, y, w, h, startX, top, endX, bottom, f, u, v);
        }
    }

    public float getFrame() {
        return frame;
    }

    /**
     * Only frame and offset go back to zero; reversing and the drawTimed counters keep their
     * values.
     */
    public void reset() {
        this.frame = 0f;
        this.offset = 0;
    }

    public void setReversing(boolean reversing) {
        this.reversing = reversing;
    }

    // Two-row sheet: frames 0-7 on the top half, 8-15 on the bottom half.
    public boolean drawAdvancing(int id, boolean flip, float x, float y, float w, float h, float f, float u, float v, float speed) {

        // Step in cells for this call is the elapsed frame time divided by 1000 and scaled by
        // speed. A difference of 20 with speed 10 advances 0.2 cells.
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;

        if (frame >= 0 && frame < 8) {
            float startX, endX, top, bottom;
            startX = Math.round(frame - 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f / 2f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u, v);

        } else if (frame >= 8 && frame < 16) {
            float startX, endX, top, bottom;
            startX = Math.round(frame - 8f) / 8f;
            endX = startX + 1f / 8f;
            top = 1f / 2f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u, v);
        }
        // The wrap is tested on the advanced value. This method returns false only on the call
        // that passes 15 and resets frame to 0, and true on every other call.
        frame += delta;
        if (frame >= 15) {
            frame = 0f;
            return false;
        }
        return true;
    }

    // Plays a random number of loops, then waits a random delay before playing again.
    public boolean drawTimed(int id, boolean flip, float x, float y, float w, float h, float f, float u, float v, float speed, int loops, long min) {

        // A new burst starts only when the current one has played loopLimit loops and nextTime has
        // passed.
        if (loopCount >= loopLimit) {
            if (System.currentTimeMillis() - nextTime > 0) {
                // nextTime is set when a burst starts, so the random wait (min plus
                // randomInt(10000) % 10_000) counts from the burst start and overlaps the loops
                // being played. For example, min 3000 and a draw of 4200 gives now + 7200.
                nextTime = System.currentTimeMillis() + (min + (GameScreen.randomInt(10000) % 10_000));
                // With loops = 3 and a random draw of 7, loopLimit becomes 7 % 3 + 1 = 2. A loops
                // value of zero throws ArithmeticException from the int remainder.
                loopLimit = (GameScreen.randomInt(10000) % loops) + 1;
                loopCount = 0;
                frame = 0;
            }
        }

        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;

        if (frame >= 0 && frame < 8) {
            float startX, endX, top, bottom;
            startX = Math.round(frame - 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f / 2f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u, v);


        } else if (frame >= 8 && frame < 16) {
            float startX, endX, top, bottom;
            startX = Math.round(frame - 8f) / 8f;
            endX = startX + 1f / 8f;
            top = 1f / 2f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u, v);
        }

        // While waiting, frame is pinned to 0, so the first top-row cell stays on screen until the
        // next burst.
        if (loopCount < loopLimit) frame += delta;
        else frame = 0; //wait till timer

        // Each finished pass counts one loop and returns false once; playing calls and waiting
        // calls return true.
        if (frame >= 15) {
            loopCount++;
            frame = 0f;
            return false;
        }
        return true;
    }

    public boolean drawUntilEnd(int id, boolean flip, float x, float y, float w, float h, float f, float u, float v, float speed) {

        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;

        if (frame >= 0 && frame < 8) {
            float startX, endX, top, bottom;
            startX = Math.round(frame - 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f / 2f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u, v);
        } else if (frame >= 8 && frame < 16) {
            float startX, endX, top, bottom;
            startX = Math.round(frame - 8f) / 8f;
            endX = startX + 1f / 8f;
            top = 1f / 2f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u, v);
        }
        frame += delta;
        // Once frame reaches 15 it is held there, so every later call draws lower-row column 7 and
        // returns true. false means the animation is still playing.
        if (frame >= 15) {
            frame = 15; //fix at end
            return true;
        }
        return false;
    }

    public boolean drawWithOffset(int id, float x, float y, float w, float h, float f, float u, float speed) {
        // Here speed divides: step = elapsed * 16 / speed. For example, 20 elapsed with speed 640
        // gives 0.5 cells.
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / speed * 16f;

        if (frame >= 0 && frame < 8) {
            float startX, endX, top, bottom;
            startX = Math.round(frame - 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f / 2f;

            // offset grows only on calls that actually draw a cell.
            offset = offset + delta;
            SpriteRenderer.drawSpriteNoFlip(id, x, y, w, h, startX, top, endX, bottom, f, u);

        } else if (frame >= 8 && frame < 16) {
            float startX, endX, top, bottom;
            startX = Math.round(frame - 8f) / 8f;
            endX = startX + 1f / 8f;
            top = 1f / 2f;
            bottom = 1f;

            offset = offset + delta;
            SpriteRenderer.drawSpriteNoFlip(id, x, y, w, h, startX, top, endX, bottom, f, u);

        }
        frame += delta;
        if (frame >= 15) {
            frame = 0f;
            return false;
        }
        return true;
    }

    /**
     * Treats the full texture height as one row of 8 columns, wraps at 7, and reports nothing to
     * the caller.
     */
    public void drawRepeating(int id, float x, float y, float w, float h, float f, float speed) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < 8) {
            // Math.round(frame + 0.5f) is floor(frame) + 1, so frame 0 shows column 1 (0.125 to
            // 0.25) and 6.9 shows column 7 (0.875 to 1.0). The other single-row methods that add
            // 0.5f use the same mapping.
            startX = Math.round(frame + 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawSpriteNoFlip(id, x, y, w, h, startX, top, endX, bottom, 0.5f, 0.5f);
        }
        frame += delta;
        if (frame >= 7) {
            frame = 0f;
        }
    }

    /**
     * label must not be null. The empty string takes the plain drawTexture path, and any other
     * text goes to drawFrameRotated along with the label.
     */
    public void drawLabeled(int id, String label, boolean flip, float x, float y, float w, float h, float f, float u, float v, float speed) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < 8) {
            startX = Math.round(frame + 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            if (label.equals("")) {
                SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u, v);
            } else {
                SpriteRenderer.drawFrameRotated(id, label, flip, x, y, w, h, startX, top, endX, bottom, f, u, v);
            }
        }
        frame += delta;
        if (frame >= 7) {
            frame = 0f;
        }
    }

    /**
     * Same single-row loop as drawLabeled, except v is not passed on. It returns false on the call
     * that wraps to 0 and true otherwise.
     */
    public boolean drawLabeledOnce(int id, String label, boolean flip, float x, float y, float w, float h, float f, float u, float speed) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < 8) {
            startX = Math.round(frame + 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            if (label.equals("")) {
                SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u);
            } else {
                SpriteRenderer.drawFrameRotated(id, label, flip, x, y, w, h, startX, top, endX, bottom, f, u);
            }
        }
        frame += delta;
        if (frame >= 7) {
            frame = 0f;
            return false;
        }
        return true;
    }

    /**
     * Bounces between 0 and 7 without end. This floor mapping shows column 0 at the low end and
     * column 7 at the high end.
     */
    public void drawPingPong(int id, float x, float y, float w, float h, float speed) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < 8) {
            startX = Math.round(frame - 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawSpriteNoFlip(id, x, y, w, h, startX, top, endX, bottom, 0.5f, 0.5f);
        }

        // Each end clamps frame and flips the flag, so the turnaround cell is drawn again on the
        // next call before the motion reverses.
        if (reversing) {
            frame += delta;
            if (frame >= 7) {
                frame = 7; //fix at end
                reversing = false;
            }
        } else {
            frame -= delta;
            if (frame <= 0) {
                frame = 0; //fix at end
                reversing = true;
            }
        }
    }

    /**
     * Flip is always true, and the trailing v, f, u go to drawTexture in that order, v first.
     */
    public void drawMirrored(int id, float x, float y, float w, float h, float f, float u, float speed, float v) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < 8) {
            startX = Math.round(frame + 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, true, x, y, w, h, startX, top, endX, bottom, v, f, u);
        }

        frame += delta;
        if (frame >= 7) {
            frame = 0f;
        }
    }

    /**
     * Both draws use the column chosen from frame. idM covers the full texture height at height h,
     * and id covers texture rows ab to fb at height h2, at the same x and y.
     */
    public void drawPair(int idM, int id, float x, float y, float w, float h, float h2, float ab, float fb, float f, float u, float speed) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < 8) {
            startX = Math.round(frame + 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawTexture(idM, false, x, y, w, h, startX, top, endX, bottom, f, u);
            SpriteRenderer.drawTexture(id, false, x, y, w, h2, startX, ab, endX, fb, f, u);
        }

        frame += delta;
        if (frame >= 7) {
            frame = 0f;
        }
    }

    /**
     * Columns stay eighths of the texture whatever animationEnd is; only the range and the hold
     * point depend on it. The method returns true when frame was outside 0 to animationEnd before
     * drawing, or when this call reaches animationEnd - 1.
     */
    public boolean drawBounded(int id, boolean flip, float x, float y, float w, float h, float speed, int animationEnd) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        boolean outOfRange = false;
        boolean end = true;

        if (frame >= 0 && frame < animationEnd) {
            startX = Math.round(frame + 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, 0.5f, 0.5f);
        } else {
            outOfRange = true;
        }

        frame += delta;
        // With animationEnd = 6 and step 0.2: 4.9 becomes 5.1, which is at least 5, so frame is
        // set to 4.5 and the call returns true. Later calls move between 4.5 and 5, keep drawing
        // column 5, and return true on each call that reaches 5.
        if (frame >= animationEnd - 1) {
            frame = animationEnd - 1.5f;
        } else {
            end = outOfRange;
        }
        return end;
    }

    /**
     * Plays once. After frame reaches 7 it is held there and every later call returns false. h2
     * and two fixed 0.5f values follow the rectangle.
     */
    public boolean drawClampedStop(int id, float x, float y, float w, float h, float speed, float h2) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < 8) {
            startX = Math.round(frame + 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawSpriteNoFlip(id, x, y, w, h, startX, top, endX, bottom, h2, 0.5f, 0.5f);
        }

        frame += delta;
        if (frame >= 7) {
            frame = 7; //fix at end
            return false;
        }
        return true;
    }

    public boolean drawFixed(int id, float x, float y, float w, float h, float speed) {
        // As in drawWithOffset, speed divides here: step = elapsed * 8 / speed.
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / speed * 8f;
        float startX, endX, top, bottom;
        if (frame >= 0 && frame < 8) {
            startX = Math.round(frame + 0.5f) / 8f;
            endX = startX + 1f / 8f;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, true, x, y, w, h, startX, top, endX, bottom, 0.5f, 0.5f);
        }
        frame += delta;
        if (frame >= 7) {
            frame = 0f;
            return false;
        }
        return true;
    }

    /**
     * The sheet is one row of size columns, and reversing picks the direction. Unlike
     * drawPingPong, reaching an end returns false but does not flip reversing, so the caller must
     * call setReversing to turn back.
     */
    public boolean drawTextPingPong(int id, String label, float x, float y, float w, float h, float f, float u, float speed, int size) {

        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame - 0.5f) / (float) size;
            endX = startX + 1f / (float) size;
            top = 0f;
            bottom = 1f;

            if (label.equals("")) {
                SpriteRenderer.drawSpriteNoFlip(id, x, y, w, h, startX, top, endX, bottom, f, u);
            } else {
                SpriteRenderer.drawFrameRotated(id, label, false, x, y, w, h, startX, top, endX, bottom, f, u);
            }
        }

        if (reversing) {
            frame += delta;
            if (frame >= size - 1) {
                // With size 6, the top end sets frame to 5.5, which draws column Math.round(5.0) =
                // 5. If reversing stays true, each later call lands on 5.5 again and returns
                // false.
                frame = (size - 1) + 0.5f;
                return false;
            }
        } else {
            frame -= delta;
            if (frame <= 0) {
                frame = 0f;
                return false;
            }
        }

        return true;
    }

    public void drawGridFrame(int id, String label, float x, float y, float w, float h, float f, float u, float speed, int size, int rows) {

        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        // Integer division before the float conversion: size 15 with 2 rows gives 7 cells per row.
        // A rows value of zero throws ArithmeticException.
        float frameRow = size / rows;
        float currentX = 1f / frameRow;
        float startX, endX, top, bottom;

        // Row height is fixed at half the texture whatever rows is. Frames from 0 up to frameRow
        // use the upper half, and frames from frameRow up to size use the lower half.
        if (frame >= 0 && frame < frameRow) {
            startX = Math.round(frame - 0.5f) / frameRow;
            endX = startX + currentX;
            top = 0f;
            bottom = 0.5f;

            if (label.equals("")) {
                SpriteRenderer.drawTexture(id, false, x, y, w, h, startX, top, endX, bottom, f, u);
            } else {
                SpriteRenderer.drawFrameRotated(id, label, false, x, y, w, h, startX, top, endX, bottom, f, u);
            }
        } else if (frame >= frameRow && frame < size) {
            startX = Math.round(frame - frameRow) / frameRow;
            endX = startX + currentX;
            top = 0.5f;
            bottom = 1f;

            if (label.equals("")) {
                SpriteRenderer.drawTexture(id, false, x, y, w, h, startX, top, endX, bottom, f, u);
            } else {
                SpriteRenderer.drawFrameRotated(id, label, false, x, y, w, h, startX, top, endX, bottom, f, u);
            }
        }

        // Holds at size - 1 instead of wrapping, and no end is reported to the caller.
        frame += delta;
        if (frame >= size - 1) {
            frame = size - 1;
        }

    }

    public void drawGridLoop(int id, String label, boolean flip, float x, float y, float w, float h, float f, float u, float speed, int size, int rows) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        int frameRow = size / rows;
        float currentX = 1f / frameRow;
        float currentY = 1f / rows;
        float startX, endX, top, bottom;
        // current row
        int line = (int) (frame / frameRow);

        if (frame >= 0 && frame < size) {
            // The column inside the row is floor(frame) minus the row start. Frame 6.3 gives
            // Math.round(1.8) = 2, so startX is 0.5, endX 0.75, top 1/3 and bottom 2/3.
            startX = Math.round(frame - 0.5f - (frameRow * (int) (frame / frameRow))) / (float) frameRow;
            endX = startX + currentX;
            top = currentY * line;
            bottom = top + currentY;

            if (label.equals("")) {
                SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u);
            } else {
                SpriteRenderer.drawFrameRotated(id, label, flip, x, y, w, h, startX, top, endX, bottom, f, u);
            }
        }

        frame += delta;
        // Wraps to 0 when frame reaches size - 1, not size.
        if (frame >= size - 1) {
            frame = 0;
        }
    }

    public void drawGridSheet(int id, boolean flip, float x, float y, float w, float h, float f, float u, float speed, int size, int rows, float scale, boolean vertical) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        int frameRow = size / rows;
        float currentX = 1f / frameRow;
        // scale shrinks the cell width when vertical is true and the cell height otherwise. For
        // example, 4 cells per row with scale 0.5 and vertical gives a width of 0.125.
        if (vertical) currentX *= scale;
        float currentY = 1f / rows;
        if (!vertical) currentY *= scale;
        float startX, endX, top, bottom;
        // current row
        int line = (int) (frame / frameRow);

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame - 0.5f - (frameRow * (int) (frame / frameRow))) / (float) frameRow;
            endX = startX + currentX;
            top = currentY * line;
            bottom = top + currentY;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u);

        }

        frame += delta;
        // Unlike drawGridLoop, this wraps only when frame reaches size.
        if (frame >= size) {
            frame = 0;
        }
    }

    public void drawStrip(int id, boolean flip, float x, float y, float w, float h, float f, float u, float speed, int size) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float currentX = 1f / size;
        float startX, endX, top, bottom;
        // current row
        int line = (int) (frame / size);

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame - 0.5f - (line * size)) / (float) size;
            endX = startX + currentX;
            top = 1f * line;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u);

        }

        frame += delta;
        // Holds at size - 1 without reporting the end.
        if (frame >= size - 1) {
            frame = size - 1;
        }
    }

    public void drawGridTinted(int id, float x, float y, float w, float h, float f, float u, float speed, int size, int rows, float rotation, float p) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        int frameRow = size / rows;
        float currentX = 1f / frameRow;
        float currentY = 1f / rows;
        float startX, endX, top, bottom;
        // current row
        int line = (int) (frame / frameRow);

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame - 0.5f - (frameRow * (int) (frame / frameRow))) / (float) frameRow;
            endX = startX + currentX;
            top = currentY * line;
            bottom = top + currentY;

            // Same grid mapping as drawGridLoop, drawn through drawTextureRotated with flip fixed
            // to true and rotation and p passed on.
            SpriteRenderer.drawTextureRotated(id, rotation, true, x, y, w, h, startX, top, endX, bottom, p, f, u);
        }

        frame += delta;
        if (frame >= size - 1) {
            frame = 0;
        }
    }

    public void drawLabeledStrip(int id, String label, boolean flip, float x, float y, float w, float h, float f, float u, float p, float speed, boolean endless, int size) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame + 0.5f) / (float) size;
            endX = startX + 1f / (float) size;
            top = 0f;
            bottom = 1f;

            if (label.equals("")) {
                SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u, p);
            } else {
                SpriteRenderer.drawFrameRotated(id, label, flip, x, y, w, h, startX, top, endX, bottom, f, u, p);
            }
        }
        frame += delta;
        // When endless is true, frame wraps to 0. Otherwise frame is parked at size, which is
        // outside the drawn range, so later calls draw nothing until reset().
        if (frame >= size - 1) {
            if (endless) frame = 0;
            else frame = size;
        }
    }

    public void drawStripMirror(int id, boolean flip, float x, float y, float w, float h, float speed, int size) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame + 0.5f) / (float) size;
            endX = startX + 1f / (float) size;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, 0.5f, 0.5f);

        }

        frame += delta;
        if (frame >= size - 1) {
            // Parking frame at size stops drawing after one pass; nothing is returned, so only
            // getFrame() shows that the end was reached.
            frame = size;
        }
    }

    /**
     * Flip is always true and two fixed 0.5f values follow the rectangle. The label chooses
     * between drawTexture and drawFrameRotated as in drawLabeled, and playback loops at size - 1.
     */
    public void drawLabeledFixed(int id, String label, float x, float y, float w, float h, float speed, int size) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame + 0.5f) / (float) size;
            endX = startX + 1f / (float) size;
            top = 0f;
            bottom = 1f;

            if (label.equals("")) {
                SpriteRenderer.drawTexture(id, true, x, y, w, h, startX, top, endX, bottom, 0.5f, 0.5f);
            } else {
                SpriteRenderer.drawFrameRotated(id, label, true, x, y, w, h, startX, top, endX, bottom, 0.5f, 0.5f);
            }
        }
        frame += delta;
        if (frame >= size - 1) {
            frame = 0;
        }
    }

    /**
     * Single-row loop over size columns that wraps to 0 at size - 1.
     */
    public void drawStripLoop(int id, boolean flip, float x, float y, float w, float h, float f, float u, float speed, int size) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame + 0.5f) / (float) size;
            endX = startX + 1f / (float) size;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u);

        }

        frame += delta;
        if (frame >= size - 1) {
            frame = 0;
        }
    }

    /**
     * Same mapping and wrap as drawStripLoop, with f and u taken as the last parameters.
     */
    public void drawStripScaled(int id, boolean flip, float x, float y, float w, float h, float speed, int size, float f, float u) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame + 0.5f) / (float) size;
            endX = startX + 1f / (float) size;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, f, u);

        }

        frame += delta;
        if (frame >= size - 1) {
            frame = 0;
        }
    }

    /**
     * Returns true on the call that reaches size - 1 and on every call after it. frame then stays
     * at size, so nothing more is drawn until reset().
     */
    public boolean drawStripEnd(int id, boolean flip, float x, float y, float w, float h, float speed, int size) {
        float delta = ((float) (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime)) / 1000f * speed;
        float startX, endX, top, bottom;
        boolean end = false;

        if (frame >= 0 && frame < size) {
            startX = Math.round(frame + 0.5f) / (float) size;
            endX = startX + 1f / (float) size;
            top = 0f;
            bottom = 1f;

            SpriteRenderer.drawTexture(id, flip, x, y, w, h, startX, top, endX, bottom, 0.5f, 0.5f);

        }

        frame += delta;
        if (frame >= size - 1) {
            frame = size;
            end = true;
        }
        return end;
    }

}
