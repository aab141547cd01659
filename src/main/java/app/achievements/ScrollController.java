/*
 * Keeps a scroll offset along one axis for a list or row of items, and moves it by drag, fling,
 * programmed animation or a constant drift. Touch events go through onTouch, which feeds a
 * GestureDetector: its scroll callback shifts the offset directly, and its fling callback starts
 * the Android Scroller. updateScroll must then run each frame to copy the Scroller's position into
 * scrollX or scrollY. On release the offset is eased back inside its limits over 1000 ms.
 * getColumnPoint and getRowPoint turn an item index into a position from spacing and the current
 * offset.
 */
package app.achievements;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import app.render.SpriteRenderer;

import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;

import game.sprite.Sprite;
import game.sprite.SpriteListener;

public class ScrollController implements SpriteListener
{
    // Axis values used by this controller
    private static final int VERTICAL = 2;
    /**
     * axis holds one of these two values; any other value makes every axis branch below do
     * nothing.
     */
    private static final int HORIZONTAL = 1;

    public final Scroller scroller;
    private float minScrollY;
    /**
     * On the vertical axis maxScrollY is the lower, more negative limit and minScrollY the upper
     * one: snapToBounds pulls scrollY up to maxScrollY and down to minScrollY.
     */
    public float maxScrollY;
    public float minScrollX;
    private float maxScrollX;
    public float scrollY;
    public int slotIndex;
    public float scrollX;

    /**
     * Set by animateTo and cleared by updateScroll only once the Scroller is idle and elastic is
     * off; while it is set, release snapping and flings are skipped.
     */
    public boolean animating;
    /**
     * When on and the Scroller is idle, updateScroll drifts the offset every frame and wraps it
     * between the elastic bounds instead of clamping it.
     */
    public boolean elastic;

    private GestureDetector gestures;
    private float elasticMinY;
    private float elasticMaxY;

    private int scaleWidth;
    private int scaleHeight;

    final private float spacing;

    private int axis;
    private float elasticMaxX;
    private float elasticMinX;

    /**
     * One point shared by both point getters, so every call overwrites the result of the previous
     * one.
     */
    private final PointF reusablePoint;

    /**
     * Static, so the value set by the latest constructor applies to every instance; when true,
     * drag and fling distances are scaled by scaleHeight/480 or scaleWidth/320.
     */
    private static boolean useLegacyScale;

    public ScrollController(int inSlotIndex, Context context,
                            int scaleWidth, int scaleHeight,
                            float inputSpacing, float scrollX, float scrollY,
                            int scrollAxis)
    {
        this.axis = VERTICAL;

        this.slotIndex = inSlotIndex;
        scroller = new Scroller(context);
        this.scrollY = scrollY;

        this.scrollX = scrollX;
        this.spacing = inputSpacing;
        reusablePoint = new PointF();

        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;

        this.axis = scrollAxis;

        //If true use scaleWidth & scaleHeight from device or set false to
        //scale using game view resolution
        useLegacyScale = true;
    }

    /**
     * Starts a 1000 ms Scroller run back to the nearest limit when the offset lies outside it, and
     * the offset moves only as updateScroll copies the Scroller position. Example: with maxScrollY
     * -2190 and scrollY -2300, startScroll gets dy 110 and ends at -2190.
     */
    public void snapToBounds()
    {
        if(axis == VERTICAL)
        {
            if (scrollY < maxScrollY)
            {
                scroller.forceFinished(true);
                scroller.startScroll(0,(int) scrollY,0,(int)
                                (maxScrollY - scrollY),1000);
            }

            if (scrollY > minScrollY)
            {
                scroller.forceFinished(true);
                scroller.startScroll(0,(int) scrollY,0,(int)
                        (minScrollY - scrollY),1000);
            }
        }

        if(axis == HORIZONTAL)
        {
            if (scrollX < minScrollX)
            {
                scroller.forceFinished(true);
                scroller.startScroll((int) scrollX,0,(int) (minScrollX - scrollX),0,1000);
            }

            if (scrollX  > maxScrollX)
            {
                scroller.forceFinished(true);
                scroller.startScroll((int) scrollX,0,(int) (maxScrollX - scrollX),0,1000);
            }
        }
    }

    /**
     * Must run once per frame. While the Scroller is active its position is copied into the
     * offset; otherwise elastic drift applies, and animating is cleared only when neither holds.
     */
    public void updateScroll()
    {
        if (scroller.computeScrollOffset())
        {
            if(axis == VERTICAL)
                scrollY = scroller.getCurrY();
            else if(axis == HORIZONTAL)
                scrollX = scroller.getCurrX();
        }
        else if(elastic)
        {
            if(axis == VERTICAL)
            {
                // Drifts by 0.03 per unit of frame delta, so a delta of 16 moves it 0.48; going
                // below elasticMinY jumps to elasticMaxY, which gives an endless loop.
                scrollY-=(GameRenderer.getFrameDelta()*0.03f);

                if (scrollY<elasticMinY)
                    scrollY = elasticMaxY;
                else if (scrollY>elasticMaxY)
                    scrollY = elasticMinY;
            }
            else if(axis == HORIZONTAL)
            {
                scrollX-=(GameRenderer.getFrameDelta()*0.03f);

                if (scrollX<elasticMinX)
                    scrollX = elasticMaxX;
                else if (scrollX>elasticMaxX)
                    scrollX = elasticMinX;
            }
        }
        else
            animating = false;
    }

    /**
     * Example: spacing 100, colIndex 2 and scrollX -50 give x 150, with y the current scrollY.
     */
    public PointF getColumnPoint(int colIndex)
    {
        reusablePoint.x = (spacing * colIndex)+scrollX;
        reusablePoint.y = scrollY;
        return reusablePoint;
    }

    /**
     * Same idea along y: spacing 80, rowIndex 3 and scrollY -100 give y 140.
     */
    public PointF getRowPoint(int rowIndex)
    {
        reusablePoint.x = scrollX;
        reusablePoint.y = (spacing * rowIndex)+scrollY;
        return reusablePoint;
    }

    /**
     * The first event only creates the detector and is not passed to it, so the detector does not
     * see that event.
     */
    public void onTouch(float x, float y, MotionEvent event)
    {
        if(gestures != null)
            gestures.onTouchEvent(event);
        else
            initGestures();

        // A finger landing during a fling or snap stops it, so the drag starts from where the list
        // is now.
        if(event.getAction() == MotionEvent.ACTION_DOWN && scroller.computeScrollOffset())
            scroller.forceFinished(true);

        // Release eases the offset back inside the limits unless an animation or elastic drift
        // controls it; snapToBounds and the checks that follow both start 1000 ms runs toward the
        // same limits.
        if (event.getAction() == MotionEvent.ACTION_UP &&
                !elastic && !animating)
        {
            snapToBounds();

            if(axis == VERTICAL)
            {
                if (scrollY < maxScrollY)
                {
                    scroller.forceFinished(true);
                    scroller.startScroll(0,(int) scrollY,0,(int)
                            (maxScrollY - scrollY),1000);
                }

                if (scrollY > minScrollY)
                {
                    scroller.forceFinished(true);
                    scroller.startScroll(0,(int) scrollY,0,(int)
                            (minScrollY - scrollY),1000);
                }
            }

            if(axis == HORIZONTAL)
            {
                if (scrollX < minScrollX)
                {
                    scroller.forceFinished(true);
                    scroller.startScroll((int) scrollX, 0,
                            (int) (minScrollX - scrollX), 0, 1000);
                }

                if (scrollX > maxScrollX)
                {
                    scroller.forceFinished(true);
                    scroller.startScroll((int) scrollX, 0,
                            (int) (maxScrollX - scrollX), 0, 1000);
                }
            }
        }
    }

    @Override
    public void onSpriteTapped(Sprite sprite){

    }

    /**
     * Builds the detector once, using the context from GameHolder; only the scroll and fling
     * callbacks change state.
     */
    public void initGestures()
    {
        if (gestures == null)
        {
            gestures = new GestureDetector(GameHolder.getContext(), new GestureDetector.OnGestureListener()
            {

                @Override
                public boolean onDown(MotionEvent e)
                {
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e)
                {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e)
                {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                        float distanceX, float distanceY)
                {
                    // A drag moves the list only while it is within 50 of the vertical limits (10
                    // for horizontal). Once the offset passes that margin, further drags are
                    // ignored until a snap on release brings it back. With legacy scaling and
                    // scaleHeight 960, a logical drag of 10 moves scrollY by 20.
                    if(axis == VERTICAL)
                    {
                        if(scrollY > maxScrollY - 50 &&
                                scrollY < minScrollY + 50)
                            if (useLegacyScale)
                                scrollY -= ((scaleHeight *
                                        SpriteRenderer.toLogicalY(distanceY)) / 480.0f);
                            else
                                scrollY -= SpriteRenderer.toLogicalY(distanceY);
                    }
                    else if(axis == HORIZONTAL)
                    {
                        if(scrollX > minScrollX - 10 &&
                                scrollX < maxScrollX + 10)
                            if (useLegacyScale)
                                scrollX -= ((scaleWidth *
                                        SpriteRenderer.toLogicalX(distanceX)) / 320.0f);
                            else
                                scrollX -= SpriteRenderer.toLogicalX(distanceX);
                    }


                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e)
                {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
                                       float vY)
                {
                    // Flings go to Scroller.fling with the limits as its min and max, so the final
                    // position lands inside them; the other axis gets bounds 0 to 0 and stays at
                    // 0.
                    if(!elastic && !animating)
                    {
                        if (axis == VERTICAL)
                        {
                            if (useLegacyScale)
                                scroller.fling(0,
                                        (int) scrollY,
                                        (int) (SpriteRenderer.toLogicalX(vX)),
                                        (int) ((scaleHeight *
                                                SpriteRenderer.toLogicalY(vY)) / 480.0f),
                                        0, 0,
                                        (int) maxScrollY, (int) minScrollY);
                            else
                                scroller.fling(0,
                                        (int) scrollY,
                                        (int) (SpriteRenderer.toLogicalX(vX)),
                                        (int) (SpriteRenderer.toLogicalY(vY)),
                                        0, 0,
                                        (int) maxScrollY, (int) minScrollY);
                        }
                        else if (axis == HORIZONTAL)
                        {
                            if (useLegacyScale)
                                scroller.fling((int) scrollX, 0,
                                        (int) ((scaleWidth * SpriteRenderer.toLogicalX(vX)) / 320.0f),
                                        (int) (SpriteRenderer.toLogicalY(vY)),
                                        (int) minScrollX, (int) maxScrollX,
                                        0, 0);
                            else
                                scroller.fling((int) scrollX, 0,
                                        (int) (SpriteRenderer.toLogicalX(vX)),
                                        (int) (SpriteRenderer.toLogicalY(vY)),
                                        (int) minScrollX, (int) maxScrollX,
                                        0, 0);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Sets the offset directly without stopping a running Scroller, so the next updateScroll may
     * overwrite it.
     */
    public void setScrollPosition(int x, int y)
    {
        scrollX = x;
        scrollY = y;
    }

    /**
     * Each axis takes max before min. Drift decreases the offset, so the min value is the wrap
     * point and the max value is where it restarts.
     */
    public void setElasticBounds(boolean inElastic, float maxX, float minX,
                                 float maxY, float minY)
    {
        elastic = inElastic;

        elasticMaxY = maxY;
        elasticMinY = minY;
        elasticMaxX = maxX;
        elasticMinX = minX;
    }

    public void setHorizontalLimits(int minX, int maxX)
    {
        minScrollX = minX;
        maxScrollX = maxX;
    }

    /**
     * Takes min then max but stores them crossed: setVerticalLimits(-2190, 0) gives maxScrollY
     * -2190 and minScrollY 0, which are the roles snapToBounds expects.
     */
    public void setVerticalLimits(int minY, int maxY)
    {
        maxScrollY = minY;
        minScrollY = maxY;
    }

    public void setScaledVerticalLimits(
            float minScroll, float scroll, int col1, int col2, float sc)

    {
        // Lower limit lies (col2 - col1) * sc below the top
        maxScrollY = minScroll - ((col2 - col1) * sc);
        minScrollY = minScroll;
    }

    public void setLimitsByCount(
            int minScroll, int count, int step, int screenMargin)
    {
        // Lower limit lies step * screenMargin below the top
        maxScrollY = minScroll - (step * screenMargin);
        // Example: minScroll 0, step 200 and screenMargin 4 give limits -800 to 0.
        minScrollY = minScroll;
    }

    /**
     * Only the coordinate pair for the current axis is used. The offset follows over 1000 ms as
     * updateScroll runs, and animating stays set until the run ends.
     */
    public void animateTo(int startX, int startY, int endX, int endY)
    {
        animating = true;

        scroller.forceFinished(true);

        if(axis == VERTICAL)
            scroller.startScroll(0, startY, 0, (endY - startY),
                    1000);
        else if(axis == HORIZONTAL)
            scroller.startScroll(startX, 0,  (endX - startX), 0,
                    1000);
    }
}
