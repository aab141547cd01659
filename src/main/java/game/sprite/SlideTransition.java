/*
 * Runs an 800 ms slide or grow animation for a rectangle on an Android Scroller. Callers fill the
 * rectangle with setup, derive the start point and travel with setStartPosition, then call start.
 * The owner then reads the scroller's current values each frame. Calls must come in that order,
 * since start uses whatever setStartPosition last stored.
 */
package game.sprite;

import android.content.Context;
import android.graphics.RectF;
import android.widget.Scroller;

public class SlideTransition {

    public SlideTransition(Context context) {
        scroller = new Scroller(context);
        bounds = new RectF();
    }

    public static void setLastFrameTime(long time) {
        lastFrameTime = time;
    }

    private static long lastFrameTime;

    /**
     * computeScrollOffset also moves the scroller to the current time, so this check advances the
     * animation as a side effect.
     */
    public boolean isFinished() {
        return !scroller.computeScrollOffset();
    }

    public void setStartPosition() {

        // Edge slides start one width or height before zero, or at 320 or 480, and travel to
        // bounds.left or bounds.top. For left 40 and width 100, LEFT_IN starts at -100 and travels
        // 140. ZOOM_IN runs from 0 up to the width and height. The default case keeps the previous
        // values.
        switch (direction) {
            case LEFT_IN:
                startX = 0 - (bounds.right - bounds.left);
                startY = bounds.top;
                deltaX = bounds.left - startX;
                deltaY = 0;
                break;
            case RIGHT_IN:
                startX = 320f;
                startY = bounds.top;
                deltaX = bounds.left - 320f;
                deltaY = 0;
                break;
            case TOP_IN:
                startX = bounds.left;
                startY = 0 - (bounds.bottom - bounds.top);
                deltaX = 0;
                deltaY = bounds.top - startY;
                break;
            case BOTTOM_IN:
                startX = bounds.left;
                startY = 480f;
                deltaX = 0;
                deltaY = bounds.top - 480f;
                break;
            case ZOOM_IN:
                startX = 0;
                startY = 0;
                deltaX = (bounds.right - bounds.left);
                deltaY = (bounds.bottom - bounds.top);
                break;
            default:
                break;
        }
    }

    public void setup(Direction direction, float x, float y, float width, float height) {
        this.direction = direction;
        this.bounds.left = x;
        this.bounds.top = y;
        this.bounds.right = x + width;
        this.bounds.bottom = y + height;
    }

    public void start() {
        // The int casts truncate fractional positions.
        scroller.startScroll((int) startX, (int) startY, (int) deltaX, (int) deltaY, 800);
    }

    public enum Direction {LEFT_IN, RIGHT_IN, TOP_IN, BOTTOM_IN, ZOOM_IN};

    Direction direction;
    private float startX;
    private float startY;
    private float deltaX;
    private float deltaY;
    final Scroller scroller;
    final RectF bounds;

}
