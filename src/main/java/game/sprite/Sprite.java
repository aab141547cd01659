/*
 * Draws and animates one game sprite each frame and turns touches on its area into tap callbacks.
 * The placement methods store position, size and scale. update then passes these to drawState,
 * which chooses a look by stage: menu, win spin, intro camera, floating main-game bob or level-up
 * blinkers. After placeWithPivot it draws a pivot-scaling pose instead. A pressed sprite shrinks
 * or shifts through a fall angle until it is released, and disabled sprites go through drawNormal.
 * A started slide moves the position or grows the size before drawing.
 */
package game.sprite;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.alerts.Tween;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;
import font.text.TextRenderer;

public class Sprite {

    /**
     * Image-mode sprite with an alternate texture. useAltImage is set only here, so drawNormal
     * shows altImageId for disabled sprites built this way. Every constructor overwrites the
     * static offsets that pad each sprite's touch box.
     */
    public Sprite(int imageId, int altImageId, String imageName, String altImageName, int type) {
        this.imageId = imageId;
        this.altImageId = altImageId;
        this.type = type;
        this.imageName = imageName;
        this.imageAltName = altImageName;
        mode = MODE_IMAGE;
        useAlt = true;
        stage = STAGE_MENU;
        showText = false;
        flipX = false;
        useAltImage = true;

        drawData[0] = 0f;
        drawData[1] = 0f;
        drawData[2] = 0f;
        drawData[3] = 0f;
        this.alpha = 1f;
        Sprite.offsets = SpriteRenderer.scaleToPixels(5, 5);
    }

    /**
     * Image-mode sprite whose touch padding comes from size, written to the shared offsets.
     */
    public Sprite(int imageId, int type, float size) {
        this.imageId = imageId;
        this.type = type;
        mode = MODE_IMAGE;
        stage = STAGE_MENU;
        showText = false;
        flipX = false;
        drawData[0] = 0f;
        drawData[1] = 0f;
        drawData[2] = 0f;
        drawData[3] = 0f;
        this.alpha = 1f;
        Sprite.offsets = SpriteRenderer.scaleToPixels(size, size);
    }

    /**
     * Frame-mode sprite: id and id2 become frameId and frameId2, and num becomes imageId, which
     * the pivot-scaling state still draws.
     */
    public Sprite(int id, int num, String id2, int type) {


        mode = MODE_FRAME;
        this.type = type;

        frameId = id;
        imageId = num;
        frameId2 = id2;
        stage = STAGE_MENU;
        showText = false;
        flipX = false;
        drawData[0] = 0f;
        drawData[1] = 0f;
        drawData[2] = 0f;
        drawData[3] = 0f;
        this.alpha = 1f;
        Sprite.offsets = SpriteRenderer.scaleToPixels(4, 4);
    }

    /**
     * The slide bounds are the current x, y, targetX and targetY, so place the sprite first;
     * update then drives the scroller.
     */
    public void startSlide(Context context, SlideTransition.Direction direction) {
        animating = true;
        lastUpdate = System.currentTimeMillis();
        slide = new SlideTransition(context);
        slide.setup(direction, x, y, targetX, targetY);
    }

    /**
     * Used for disabled sprites. It draws the alternate texture if useAltImage is set. Otherwise,
     * with showText, it draws the image (image mode only) plus text in textColorAlt at 80% of the
     * box. Failing both, it draws the image with the given margin.
     */
    private void drawNormal(float margin) {

        if (useAltImage)
            drawData = SpriteRenderer.drawTexture(altImageId, flipX, x, y, targetX, targetY, 0f, 0f, 1f, 1f, scaleX, scaleY);
        else if (showText) {
            if (mode == MODE_IMAGE)
                drawData = SpriteRenderer.drawTexture(imageId, flipX, x, y, targetX, targetY, 0f, 0f, 1f, 1f, scaleX, scaleY);
            textRenderer.drawAndMeasure(15, text, x, y - 1, targetX * .8f, targetY * .8f, textWidth, textHeight, textColorAlt, 255f, 0);

        } else {
            drawData = SpriteRenderer.drawTexture(imageId, flipX, x, y, targetX, targetY, margin, scaleX, scaleY);
        }
    }

    private void setTarget(float x, float y) {
        targetX = x;
        targetY = y;
    }

    private void drawState(float rx, float ry, float rw, float rh) {

        // Read only by the STAGE_MAIN bob below.
        float timeDiff = GameRenderer.getFrameDelta();

        if (state == STATE_NORMAL) {


            switch (stage) {
                case STAGE_MENU:

                    if (mode == MODE_IMAGE) {
                        // Of all the draws in this method, only these two menu image draws pass
                        // alpha. A non-zero frameTime switches to the rotated variant.
                        if (frameTime == 0)
                            drawData = SpriteRenderer.drawTexture(imageId, flipX, rx, ry, rw, rh, 0f, 0f, 1f, 1f, alpha, scaleX, scaleY);
                        else {
                            drawData = SpriteRenderer.drawTextureRotated(imageId, frameTime, flipX, rx, ry, rw, rh, 0f, 0f, 1f, 1f, alpha, scaleX, scaleY);
                        }
                    } else if (mode == MODE_FRAME) {
                        drawData = SpriteRenderer.drawFrameRotated(frameId, frameId2, flipX, rx, ry, rw, rh, scaleX, scaleY);
                    }

                    if (showText) {
                        textRenderer.drawAndMeasure(15, text, rx, ry - 1, rw * .8f, rh * .8f, textWidth, textHeight, textColor, 255f, 0);
                    }
                    break;
                case STAGE_WIN:

                    // spin once every five seconds
                    if ((System.currentTimeMillis() - lastCycle) >= 5000) {
                        // lastCycle starts at 0, so the first win draw spins at once. With a frame
                        // delta of 16, cycleTime grows 0.16 per draw and passes 30 after 188
                        // draws. lastCycle then restarts the five-second wait and cycleTime
                        // returns to 0.
                        cycleTime += GameRenderer.getFrameDelta() / 100f;

                        if (cycleTime > 30) {
                            lastCycle = System.currentTimeMillis();
                            cycleTime = 0;
                        }

                        // The easing call maps cycleTime over its 0-to-30 window onto the
                        // 0-to-1440 range passed to it.
                        float angle = Tween.easeInOutCubic(cycleTime, 0, 1440, 30);
                        if (mode == MODE_IMAGE)
                            drawData = SpriteRenderer.drawTextureRotated(imageId, angle, flipX, rx, ry, rw, rh, 0f, 0f, 1f, 1f, 1f, scaleX, scaleY);
                        else if (mode == MODE_FRAME)
                            drawData = SpriteRenderer.drawFrame(frameId, frameId2, angle, flipX, rx, ry, rw, rh, scaleX, scaleY);
                    } else {
                        // Between spins the sprite draws without an angle.
                        if (mode == MODE_IMAGE)
                            drawData = SpriteRenderer.drawTexture(imageId, flipX, rx, ry, rw, rh, 0f, 0f, 1f, 1f, scaleX, scaleY);
                        else if (mode == MODE_FRAME)
                            drawData = SpriteRenderer.drawFrameRotated(frameId, frameId2, flipX, rx, ry, rw, rh, scaleX, scaleY);
                    }

                    break;
                case STAGE_INTRO:
                    // cycleTime grows by frameDelta/200 on every intro draw and is the first
                    // camera argument. The draw is placed before restoreDefaultView, which follows
                    // every intro draw.
                    SpriteRenderer.beginCameraFrame(cycleTime += GameRenderer.getFrameDelta() / 200f, rx, ry, 1f, 0f, 0f, 1f);

                    if (mode == MODE_IMAGE)
                        drawData = SpriteRenderer.drawTexture(imageId, true, rx, ry, rw, rh, 0.5f, 0.5f);
                    else if (mode == MODE_FRAME)
                        drawData = SpriteRenderer.drawFrameRotated(frameId, frameId2, true, rx, ry, rw, rh, 0.5f, 0.5f);

                    SpriteRenderer.restoreDefaultView();

                    break;
                case STAGE_MAIN:
                    // wavePhase is shared in GameScreen, so every STAGE_MAIN sprite advances it
                    // on each draw and it wraps at 1.
                    if ((GameScreen.wavePhase += timeDiff * .0005f) >= 1) {
                        // Wrapping sets the phase to exactly 0. With a delta of 16, each draw adds
                        // 0.008, so a lone sprite wraps after 125 draws, and more STAGE_MAIN
                        // sprites shorten the cycle.
                        GameScreen.wavePhase = 0;
                    }


                    float floatAmount = 0;
                    float floatAmount2 = 0;

                    if (mode == MODE_IMAGE) {

                        // Untapped sprites breathe using one full sine turn per phase cycle. At
                        // phase 0.25 the width grows by 1.5 and the height by 1.875, and at 0.75
                        // both shrink by the same amounts. A tapped sprite keeps its pressed size.
                        if (!tapped) {

                            floatAmount = (float) Math.sin(GameScreen.wavePhase
                                    * 6.28318530717958623) * 1.5f;
                            floatAmount2 = (float) Math.sin(GameScreen.wavePhase
                                    * 6.28318530717958623) * 1.875f;

                        }

                        drawData = SpriteRenderer.drawTexture(imageId, flipX, rx, ry, rw + floatAmount, rh + floatAmount2, 0f, 0f, 1f, 1f, scaleX, scaleY);

                    } else if (mode == MODE_FRAME) {

                        // In frame mode the height term uses half a turn, so it stays at or above
                        // zero over one phase cycle and peaks at phase 0.5.
                        if (!tapped) {

                            floatAmount = (float) Math.sin(GameScreen.wavePhase
                                    * 6.28318530717958623) * 1.5f;
                            floatAmount2 = (float) Math.sin(GameScreen.wavePhase
                                    * (3.1415926535897931)) * 1.875f;

                        }

                        drawData = SpriteRenderer.drawFrameRotated(frameId, frameId2, flipX, rx, ry, rw + floatAmount, rh + floatAmount2, scaleX, scaleY);

                    }
                    break;
                case STAGE_LEVEL_UP:
                    // when an active blinker has finished its runs, a random one takes over
                    for (int i = 0; i < blinkerCount; i++) {
                        if (blinkers[i].active) {
                            boolean running;
                            // Kinds 8 and 16 select the two renderer calls. Any other kind reports
                            // not running straight away, so it only counts.
                            if (blinkers[i].kind == 8) {
                                running = blinkers[i].renderer.drawLabeledOnce(blinkers[i].mode, "", flipX, rx, ry, rw, rh, 0.5f, 0.9f, blinkers[i].scale);
                            } else {
                                running = blinkers[i].kind == 16
                                        ? blinkers[i].renderer.drawAdvancing(blinkers[i].mode, flipX, rx, ry, rw, rh, 1f, 0.5f, 0.9f, blinkers[i].scale)
                                        : false;
                            }

                            // A finished run increments count. When count reaches limit, the
                            // blinker resets and a randomly chosen one becomes active with a limit
                            // of baseIndex plus a random offset. Because reset runs first, picking
                            // the same index leaves it active with the new limit. Random.nextInt
                            // throws unless that bound is positive.
                            if (!running) {
                                blinkers[i].count++;
                                if (blinkers[i].count >= blinkers[i].limit) {
                                    blinkers[i].reset();
                                    int next = GameScreen.randomInt(blinkerCount - 1);
                                    blinkers[next].active = true;
                                    blinkers[next].setRandomLimit(blinkers[next].baseIndex + GameScreen.randomInt(3));
                                    if (blinkers[next].soundEnabled) {
                                        // soundInterval is compared against elapsed milliseconds.
                                        // lastSoundTime is refreshed even when game sound is off,
                                        // so the wait still applies.
                                        if (System.currentTimeMillis() - blinkers[next].lastSoundTime >= blinkers[next].soundInterval) {
                                            if (Board.randomInt(2) == 0) {
                                                if (GameScreen.isSoundEnabled()) {
                                                    SoundPlayer.play(R.raw.boy_yipee);
                                                }
                                            } else if (GameScreen.isSoundEnabled()) {
                                                SoundPlayer.play(R.raw.boy_oohoo);
                                            }
                                            blinkers[next].lastSoundTime = System.currentTimeMillis();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;
            }
        } else if (state == STATE_ANIMATING) {
            // In the pivot state it always draws imageId, passing true where other calls pass
            // flipX, whatever the stage or mode.
            drawData = SpriteRenderer.drawTexture(imageId, true, rx, ry, rw, rh, pivotX, pivotY, startScale, endScale, scaleX, scaleY);
        }
    }

    /**
     * Touch padding shared by all sprites and set by whichever constructor ran last. Index 0
     * widens the hit box and index 1 heightens it.
     */
    private static float [] offsets;

    /**
     * Press angle in degrees: 0 on press, raised toward 90 by update.
     */
    private float fallAngle = 0;
    private float fallOffset = 0;

    public void onTouch(final float touchX, final float touchY, final int touchType) {
        // The hit box is size plus padding, shifted left and up by scale times that size. Width
        // 100, padding 5, scaleX 0.5 and x 200 give 105 wide, from 147.5 to 252.5.
        int width = Math.round(this.targetX + offsets[0]);
        int height = Math.round(this.targetY + offsets[1]);

        float left = x - (scaleX * width);
        float top =  y - (scaleY * height);

        final RectF bounds = new RectF(left, top, left + width, top + height);

        // Disabled sprites ignore touches. A down inside starts a press, and an up inside a
        // pressed sprite ends it and notifies the listener, which must be set. A touch elsewhere
        // while pressed cancels the press without a callback.
        if (bounds.contains(touchX, touchY) && enabled) {
            if (touchType == MotionEvent.ACTION_DOWN) {
                fallAngle = 0;
                fallOffset = 0;
                tapped = true;
            }

            if (touchType == MotionEvent.ACTION_UP && tapped) {
                fallAngle = 90;
                fallOffset = 0;
                tapped = false;

                if (mode == MODE_IMAGE || mode == MODE_FRAME) {
                    listener.onSpriteTapped(this);
                }

            }
        } else {
            if (tapped && enabled) {
                fallAngle = 90;
                fallOffset = 0;
                tapped = false;
            }
        }

    }

    /**
     * Cancels a press without a callback, as a touch outside does.
     */
    public void resetFall() {
        if (tapped) {
            fallAngle = 90;
            fallOffset = 0;
            tapped = false;
        }


    }

    public void update() {

        // The restart fires only when more than a second has passed since lastUpdate, which
        // startSlide and every update refresh. While the scroller runs, edge slides move x and y,
        // and ZOOM_IN feeds its values into the width and height.
        if (animating) {
            if (System.currentTimeMillis() - lastUpdate > 1000) {
                slide.setStartPosition();
                slide.start();
            }

            if (slide.scroller.computeScrollOffset()) {
                if (slide.direction != SlideTransition.Direction.ZOOM_IN) {
                    x = slide.scroller.getCurrX();
                    y = slide.scroller.getCurrY();

                } else {
                    setTarget(slide.scroller.getCurrX(), slide.scroller.getCurrY());
                }
            }
        }
        // An invisible touch area (drawImage false) still takes touches but draws nothing.
        if (!drawImage) {
            lastUpdate = System.currentTimeMillis();
            return;
        }
        // Disabled sprites skip the stage look and draw through drawNormal.
        if (enabled) {
            if (!tapped)
                drawState(x, y, targetX, targetY);
            else {
                // fallAngle climbs 0.45 degrees per unit of frame time, so it hits the 90 cap
                // after 200 units.
                float time = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
                fallAngle += (.45f * time);
                if (fallAngle >= 90f)
                    fallAngle = 90f;

                // The press amount is sin(fallAngle) times 5, reaching 5 at 90 degrees.
                float userfaction = (float) Math.sin(Math.toRadians(fallAngle)) * 5f;

                float uX = x;
                float uY = y;

                float tX = targetX;
                float tY = targetY;

                // Text sprites shift y by the amount; others shrink, so targetX 100 and targetY 50
                // at full press draw as 95 by 47.5.
                if(showText) {
                    uY = y + userfaction;

                }else {
                    // shrink while keeping the aspect ratio
                    tY = targetY - (userfaction * targetY / targetX);
                    tX = targetX - userfaction;
                }

                drawState(uX, uY, tX, tY);
            }

        } else {
            drawNormal(.5f);
        }

        // Set after drawing so the slide check measures the gap between updates.
        lastUpdate = System.currentTimeMillis();

    }
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Keeps flipX and leaves instant false.
     */
    public void placeAt(float x, float y, float width, float height, float scaleX, float scaleY) {
        placeSprite(x, y, width, height, scaleX, scaleY, false);
    }

    public int getImageId() {
        return imageId;
    }

    public int getType() {
        return type;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Switches to the pivot-scaling state until placeSprite is called, and zeroes cycleTime.
     */
    public void placeWithPivot(float x, float y, float width, float height, float scaleX, float scaleY,
                               float pivotX, float pivotY, float startScale, float endScale) {
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.targetX = width;
        this.targetY = height;
        this.pivotX = pivotX;
        this.endScale = endScale;
        this.pivotY = pivotY;
        this.startScale = startScale;
        this.state = STATE_ANIMATING;
        cycleTime = 0f;
    }

    /**
     * Returns to the normal state. cycleTime is kept during STAGE_WIN so that re-placing mid-spin
     * does not restart the spin.
     */
    public void placeSprite(float x, float y, float width, float height, float scaleX, float scaleY, boolean instant) {
        this.x = x;
        this.y = y;
        this.targetX = width;
        this.targetY = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.instant = instant;
        state = STATE_NORMAL;
        if (stage != STAGE_WIN)
            cycleTime = 0f;
    }

    public void placeFlipped(boolean flip, float x, float y, float width, float height, float scaleX, float scaleY) {
        this.flipX = flip;
        placeSprite(x, y, width, height, scaleX, scaleY, false);
    }

    /**
     * Sets alpha to 0.3 when disabled and 1 when enabled, replacing any earlier alpha.
     */
    public void setEnabled(boolean value) {
        if (!value)
            setAlpha(.3f);
        else
            setAlpha(1f);

        enabled = value;
    }

    public void setFrameTime(float value) {
        frameTime = value;
    }

    /**
     * Toggles showText, which also makes a pressed sprite shift instead of shrink.
     */
    public void setShadow(boolean value) {
        showText = value;
    }

    public void setPulse(boolean value) {
        useAlt = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFlipX(boolean value) {
        flipX = value;
    }

    public void setImageId(int arg) {
        this.imageId = arg;
    }

    public void setListener(SpriteListener listener) {
        this.listener = listener;
    }

    /**
     * Entering STAGE_LEVEL_UP replaces any blinkers with three new inactive ones whose counts and
     * limits are zero.
     */
    public void setStage(byte stage) {
        this.stage = stage;

        if (stage == STAGE_LEVEL_UP) {
            blinkers = new Blinker[3];
            blinkerCount = 3;
            for (int i = 0; i < 3; i++) {
                blinkers[i] = new Blinker();
            }
        }
    }

    public float x;
    public float y;
    public float targetX;
    public float targetY;
    public float scaleX;
    public float scaleY;

    /**
     * True from a press inside the box until release or cancel; it pauses the floating effect.
     */
    public boolean tapped;
    public SlideTransition slide;
    public boolean useAlt;
    public boolean instant;
    public boolean drawImage = true;

    private int altImageId;
    private String imageName;
    private String imageAltName;
    private boolean useAltImage;
    private int imageId;

    private float pivotX;
    private float pivotY;
    private float startScale;
    private float endScale;
    /**
     * Timer shared by the win spin and the intro camera, reset by placement.
     */
    private float cycleTime;
    private float frameTime;
    private String text;
    private float textWidth;
    private float textHeight;
    private int textColor;
    private int textColorAlt;
    private int blinkerCount;

    private long lastCycle;

    /**
     * Fixed by the constructor: MODE_IMAGE for both texture constructors, MODE_FRAME for the frame
     * one.
     */
    private final int mode;
    private byte stage;
    private boolean flipX;
    private boolean showText;
    private long lastUpdate;
    public float alpha;
    private boolean animating;

    private boolean enabled;

    /**
     * Replaced by the array each draw call returns.
     */
    public float[] drawData = new float[4];
    public Tween interpolator = new Tween();

    private static final int MODE_FRAME = 2;
    private static final int MODE_IMAGE = 0;

    private static final byte STAGE_MAIN = 3;
    private static final byte STAGE_INTRO = 2;
    private static final byte STAGE_WIN = 1;
    private static final byte STAGE_MENU = 0;
    private static final byte STAGE_LEVEL_UP = 4;

    private static final int STATE_ANIMATING = 1;
    private static final int STATE_NORMAL = 0;

    private SpriteListener listener;

    private final int type;

    private TextRenderer textRenderer;
    private Blinker[] blinkers;

    private int frameId;
    private String frameId2;
    /**
     * STATE_NORMAL after placeSprite, STATE_ANIMATING after placeWithPivot.
     */
    private int state;
}
