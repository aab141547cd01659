/*
 * Draws the dock markers on the map from a fixed set of 14 slots. MapManager fills each slot's
 * position and point type while it builds point views, and drawDocks is then called each frame.
 * While GameScreen.clock is visible, docks get an animated water ripple and a camera frame offset
 * by a sine pulse. Type 100 docks in that state also get a mode name label that fades with the
 * clock's progress. Otherwise only the static dock sprites are drawn, and in both cases slots
 * whose box does not overlap the view are skipped.
 */
package app.achievements;

import com.ralrozo.an.swipedgeo.GameScreen;

import android.content.Context;
import android.graphics.Color;

import app.coin.FontStyles;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.R;
import map.view.Bounds;

public class DockManager {


    /**
     * Slot index is mode - 1 for a type 100 dock and the last index, 13, for the type 102 finish
     * dock. A slot with any other point type gets no dock sprite, though its ripple is still drawn
     * while the clock is visible.
     */
    public final DockSlot[] docks = new DockSlot[14];
    private final Bounds tmpRect = new Bounds();
    /**
     * Pulse phase in degrees, kept between 0 and 360; it is reset to 0 whenever the clock is
     * hidden, so the pulse restarts from zero.
     */
    private float rippleTime = 0;

    public DockManager(final Context context) {
        for (int i = 0; i < docks.length; i++) {
            docks[i] = new DockSlot();
        }
    }

    public void drawDocks() {
        // Pulse rendering when map clock is active.
        if (GameScreen.clock.isVisible()) {
            // At 0.45 degrees per call, a full 360-degree cycle takes 800 frames.
            rippleTime += 0.45f;
            if (rippleTime >= 360.f) {
                rippleTime = 0;
            }
            // The offset swings between -12 and 12, for example 12 at a phase of 90 degrees.
            final float sine = (float) Math.sin(Math.toRadians(rippleTime)) * 12;

            for (int i = 0; i < docks.length; i++) {
                tmpRect.set(docks[i].position.x, docks[i].position.y,
                         128, 128, .5f, .7f);
                if (!MapRenderer.overlapsView(tmpRect.x, tmpRect.y,
                        tmpRect.width, tmpRect.height, .5f, .7f)) {
                    continue;
                }

                // Opened only after the overlap check, so each beginCameraFrame is matched by the
                // restoreDefaultView after this block, whatever the slot's type.
                SpriteRenderer.beginCameraFrame(sine, tmpRect.x, tmpRect.y,
                        1.0f, 0.0f, 0.0f, 1.0f);
                {

                    docks[i].ripple.drawGridLoop(
                            17827667,
                            "waterripple_dock.png", false,
                            tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height,
                            .5f, .4f,
                            4.f,
                            6, 1);
                    if (docks[i].pointType == 100) {

                        SpriteRenderer.drawFrameRotated(
                                17827667,
                                "dock.png", false,
                                tmpRect.x, tmpRect.y,
                                tmpRect.width, tmpRect.height,
                                1, .5f, 0.7f);
                        // Slot i holds mode i + 1, so the label shows that mode's name. Alpha
                        // follows the clock, e.g. progress 0.5 gives 127.5, and the text sits 0.32
                        // × 128, about 41 units, above the dock's anchor.
                        FontStyles.wendyBlank.drawAndMeasure(30,
                                GameScreen.modeNames[i + 1] + "",
                                tmpRect.x, tmpRect.y - tmpRect.height * .32f,
                                tmpRect.width * .7f, tmpRect.height * .5f,
                                tmpRect.width * .47f / 128f, -7,
                                Color.rgb(255, 255, 255),
                                GameScreen.clock.getProgress() * 255.f, 0);
                    } else if (docks[i].pointType == 102) {

                        SpriteRenderer.drawTexture(R.drawable.finish_dock, false,
                                tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height,
                                1, .5f, 0.7f);
                    }
                }
                SpriteRenderer.restoreDefaultView();
            }
        } else { // Static render when clock is inactive.
            // Clearing the phase here makes the next visible-clock pass start at 0.45 degrees.
            rippleTime = 0;
            for (DockSlot dock : docks) {
                tmpRect.set(dock.position.x, dock.position.y,
                        128, 128, .5f, .7f);
                if (!MapRenderer.overlapsView(tmpRect.x, tmpRect.y,
                        tmpRect.width, tmpRect.height, .5f, .7f)) {
                    continue;
                }
                // The static pass draws only the dock sprites, with no ripple, camera offset or
                // label.
                if (dock.pointType == 100) {

                    SpriteRenderer.drawFrameRotated(
                            17827667,
                            "dock.png", false,
                            tmpRect.x, tmpRect.y,
                            tmpRect.width, tmpRect.height,
                            1, .5f, 0.7f);

                } else if (dock.pointType == 102) {

                    SpriteRenderer.drawTexture(R.drawable.finish_dock, false,
                            tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height,
                            1, .5f, 0.7f);
                }
            }
        }
    }

}
