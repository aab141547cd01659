/*
 * Drives up to fifteen sprite layers, numbered 0 to 14, each holding five rows of AtlasAnimation
 * frames, and advances only the currently selected layer and row. Setup must run in order:
 * allocateLayers creates a layer's empty rows, setFrameCount selects a layer and row, sizes that
 * row and registers the layer in frameMap, and addFrame then fills slots of that row. Each update
 * call dispatches on the selected layer. Most layers hand every frame the position of the latest
 * frame whose texture equals its kind, while layers 2, 4 and 12 move frames horizontally by the
 * time between GameRenderer's two static frame timestamps. Layers 3 and 5 change the selection
 * themselves once a counter reaches 16, and setState changes it from outside.
 */
package app.alerts;

import android.util.SparseArray;

import com.ralrozo.swipedgeo.GameRenderer;

public class SpriteAnimator {
    /**
     * Selected layer number; every per-frame and accessor method acts on this layer, and it starts
     * at 0.
     */
    private int state = 0;
    /**
     * Selected row within the layer; it starts at 3, so before any setFrameCount or setState call
     * the selection is layer 0 row 3, the same row animateF returns to.
     */
    private int row = 3;
    /**
     * Horizontal bounds stored by setState for layers 2, 4 and 12; the layer 3 and 5 handoffs copy
     * them into layer 4 frames, and the layer 12 rows use them as the rotation range.
     */
    private float startX, endX;
    /**
     * Maps a layer number to its row array; entries appear only through setFrameCount, so the
     * getters, findIndex and setState throw NullPointerException while the selected layer has
     * never been registered, because SparseArray.get returns null for a missing key.
     */
    private final SparseArray<AtlasAnimation[][]> frameMap = new SparseArray<>();
    /**
     * Width endX minus startX, set only when setState selects layer 12; the layer 12 rows divide
     * it by each frame's frameCount to get a per-step distance.
     */
    private float extent;

    /**
     * Per-layer storage: framesA through framesO match layer numbers 0 to 14 in every switch
     * below, and each stays null until allocateLayers lists its number.
     */
    private AtlasAnimation[][] framesA;
    private AtlasAnimation[][] framesB;
    private AtlasAnimation[][] framesC;
    private AtlasAnimation[][] framesD;
    private AtlasAnimation[][] framesE;
    private AtlasAnimation[][] framesF;
    private AtlasAnimation[][] framesG;
    private AtlasAnimation[][] framesH;
    private AtlasAnimation[][] framesI;
    private AtlasAnimation[][] framesJ;
    private AtlasAnimation[][] framesK;
    private AtlasAnimation[][] framesL;
    private AtlasAnimation[][] framesM;
    private AtlasAnimation[][] framesN;
    private AtlasAnimation[][] framesO;

    // Lagrange interpolation through the two points (x0, y0) and (x1, y1)
    private float interpolate(float x0, float x1, float y0, float y1, float x) {
        // With two points, each term is one y value times a single linear factor, so the result is
        // the straight line through both points. For x0 = 100, x1 = 300, y0 = 0, y1 = 360 and x =
        // 200, term 0 is 0 and term 1 is 360 * (200 - 100) / (300 - 100) = 180. Values of x
        // outside x0..x1 extrapolate past the y range, and x0 equal to x1 divides by zero, giving
        // infinity or NaN.
        float result = 0;
        float[] xPoints = new float[]{x0, x1};
        float[] yPoints = new float[]{y0, y1};

        for (int i = 0; i < 2; i++) {
            float xi = xPoints[i];
            float yi = yPoints[i];
            float term = yi;
            for (int j = 0; j < 2; j++) {
                // Skipping j equal to i leaves exactly one factor per term.
                if (i != j) {
                    float xj = xPoints[j];
                    term *= (x - xj) / (xi - xj);
                }
            }
            result += term;
        }

        return result;
    }

    /**
     * Stores a new frame in slot index of the row chosen by the last setFrameCount or setState
     * call, inside the layer named by state. That row must already be sized by setFrameCount and
     * index must be below its length, or Java throws. Every frame is built with the final
     * constructor flag set to true, and a state outside 0 to 14 stores nothing.
     */
    public void addFrame(int index, int kind, float startFrame, float endFrame, float currentFrame, float drawX, float drawY, float width, float height,
                         float speed, float durationMs, int loops, int repeatMode) {
        switch (state) {
            case 0:
                framesA[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 1:
                framesB[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 2:
                framesC[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 3:
                framesD[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 4:
                framesE[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 5:
                framesF[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 6:
                framesG[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 7:
                framesH[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 8:
                framesI[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 9:
                framesJ[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 10:
                framesK[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 11:
                framesL[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 12:
                framesM[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                // Only layer 12 frames get rotating set, matching the rotation values the layer 12
                // row animations compute.
                framesM[row][index].rotating = true;
                break;
            case 13:
                framesN[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
            case 14:
                framesO[row][index] = new AtlasAnimation(kind, startFrame, endFrame, currentFrame, drawX, drawY, width, height,
                        speed, durationMs, loops, repeatMode, true);
                break;
        }
    }

    /**
     * Selects the layer and row and gives that row a fresh array of length slots, dropping any
     * frames it held. The layer must have been allocated by allocateLayers first, and row must be
     * 0 to 4. Registering the layer in frameMap here is what makes it visible to the getters,
     * findIndex and setState, and the new selection is where later addFrame calls write.
     */
    public void setFrameCount(int state, int row, int length) {
        this.state = state;
        this.row = row;

        switch (state) {
            case 0:
                framesA[row] = new AtlasAnimation[length];
                // put replaces any earlier entry for the key, and the value is the same array on
                // every call for this layer.
                frameMap.put(state, framesA);
                break;
            case 1:
                framesB[row] = new AtlasAnimation[length];
                frameMap.put(state, framesB);
                break;
            case 2:
                framesC[row] = new AtlasAnimation[length];
                frameMap.put(state, framesC);
                break;
            case 3:
                framesD[row] = new AtlasAnimation[length];
                frameMap.put(state, framesD);
                break;
            case 4:
                framesE[row] = new AtlasAnimation[length];
                frameMap.put(state, framesE);
                break;
            case 5:
                framesF[row] = new AtlasAnimation[length];
                frameMap.put(state, framesF);
                break;
            case 6:
                framesG[row] = new AtlasAnimation[length];
                frameMap.put(state, framesG);
                break;
            case 7:
                framesH[row] = new AtlasAnimation[length];
                frameMap.put(state, framesH);
                break;
            case 8:
                framesI[row] = new AtlasAnimation[length];
                frameMap.put(state, framesI);
                break;
            case 9:
                framesJ[row] = new AtlasAnimation[length];
                frameMap.put(state, framesJ);
                break;
            case 10:
                framesK[row] = new AtlasAnimation[length];
                frameMap.put(state, framesK);
                break;
            case 11:
                framesL[row] = new AtlasAnimation[length];
                frameMap.put(state, framesL);
                break;
            case 12:
                framesM[row] = new AtlasAnimation[length];
                frameMap.put(state, framesM);
                break;
            case 13:
                framesN[row] = new AtlasAnimation[length];
                frameMap.put(state, framesN);
                break;
            case 14:
                framesO[row] = new AtlasAnimation[length];
                frameMap.put(state, framesO);
                break;
        }
    }

    /**
     * Advances the selected layer and row by one step; the flag matters only for layer 0. Layers
     * 3, 4 and 12 act only on rows 1 and 2, layer 2 acts on rows 0 to 2, and other rows or numbers
     * above 14 do nothing. Layers 3 and 5 may change the selection during this call, so the next
     * call can run a different method.
     */
    public void update(boolean gameRenderer) {
        switch (state) {
            case 0:
                animateA(gameRenderer);
                break;
            case 1:
                animateB();
                break;
            case 2:

                if (row == 2) {
                    animateCRow2();
                } else if (row == 1) {
                    animateCRow1();
                } else if (row == 0) {
                    animateC();
                }

                break;
            case 3:
                if (row == 2) {
                    animateDRow2();
                } else if (row == 1) {
                    animateDRow1();
                }

                break;
            case 4:
                if (row == 2) {
                    animateERow2();
                } else if (row == 1) {
                    animateERow1();
                }
                break;
            case 5:
                animateF();
                break;
            case 6:
                animateG();
                break;
            case 7:
                animateH();
                break;
            case 8:
                animateI();
                break;
            case 9:
                animateJ();
                break;
            case 10:
                animateK();
                break;
            case 11:
                animateL();
                break;
            case 12:
                if (row == 2) {
                    animateMRow2();
                } else if (row == 1) {
                    animateMRow1();
                }
                break;
            case 13:
                animateN();
                break;
            case 14:
                animateO();
                break;
        }
    }

    /**
     * Carries a position forward through the row: a frame whose texture equals its kind supplies
     * its own drawX and drawY, and any other frame receives the last such position, or 0, 0 if
     * none has appeared yet. For a row whose kinds match at slots 0 and 2, slot 1 follows slot 0
     * and slot 3 follows slot 2.
     */
    private void animateA(boolean gameRenderer) {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesA[row].length; i++) {
            lastX = framesA[row][i].texture == framesA[row][i].kind ? framesA[row][i].drawX : lastX;
            lastY = framesA[row][i].texture == framesA[row][i].kind ? framesA[row][i].drawY : lastY;

            // With true the frames go to drawFrame, with false to update; both receive the carried
            // position.
            if (gameRenderer)
                framesA[row][i].drawFrame(lastX, lastY);
            else
                framesA[row][i].update(false, lastX, lastY);
        }
    }

    /**
     * Same carried-position pass as animateA, always through update with false; animateC and
     * animateG through animateO repeat it for their own layers.
     */
    private void animateB() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesB[row].length; i++) {
            lastX = framesB[row][i].texture == framesB[row][i].kind ? framesB[row][i].drawX : lastX;
            lastY = framesB[row][i].texture == framesB[row][i].kind ? framesB[row][i].drawY : lastY;

            framesB[row][i].update(false, lastX, lastY);
        }
    }

    private void animateC() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesC[row].length; i++) {
            lastX = framesC[row][i].texture == framesC[row][i].kind ? framesC[row][i].drawX : lastX;
            lastY = framesC[row][i].texture == framesC[row][i].kind ? framesC[row][i].drawY : lastY;

            framesC[row][i].update(false, lastX, lastY);

        }
    }

    /**
     * Moves layer 2 row 1 left. Elapsed milliseconds become seconds, then are multiplied by the
     * speed of slot 0 and by 3.125; for 16 ms at speed 2 that is 0.016 * 2 * 3.125 = 0.1 units per
     * call. Only frames whose texture equals their kind move, and every other frame snaps to the
     * last moved position, or 0 before any.
     */
    private void animateCRow1() {
        float lastX = 0;
        float elapsedSec = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000f; // convert ms to seconds
        // The speed of slot 0 drives the whole row, so the other frames' speed fields do not
        // change this step.
        float step = elapsedSec * (framesC[1][0].speed);

        for (int i = 0; i < framesC[1].length; i++) {
            if (framesC[1][i].texture == framesC[1][i].kind) {
                framesC[1][i].drawX -= step * 3.125f;
                lastX = framesC[1][i].drawX;
            }
            // For a moving frame this rewrites the value just computed; for any other frame it
            // copies the leader's x.
            framesC[1][i].drawX = lastX;
            framesC[1][i].update(false, framesC[1][i].drawX, framesC[1][i].drawY);
        }
    }

    /**
     * Mirror of animateCRow1 for row 2: frames move right by the same amount, and update receives
     * true instead of false.
     */
    private void animateCRow2() {
        float lastX = 0;
        float elapsedSec = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000f; // convert ms to seconds
        float step = elapsedSec * (framesC[2][0].speed);

        for (int i = 0; i < framesC[2].length; i++) {
            if (framesC[2][i].texture == framesC[2][i].kind) {
                framesC[2][i].drawX += step * 3.125f;
                lastX = framesC[2][i].drawX;

            }

            framesC[2][i].drawX = lastX;
            framesC[2][i].update(true, framesC[2][i].drawX, framesC[2][i].drawY);
        }
    }

    /**
     * Advances slot 0's startFrame by 16 per second of elapsed time, so starting from 0 it reaches
     * the cap after about one second; 50 ms between frames adds 0.8 per call. Once past 16 the
     * value is clamped and the selection moves to layer 4 row 2, so the next update runs
     * animateERow2.
     */
    private void animateDRow1() {
        float elapsedSec = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000f; // convert ms to seconds
        float step = elapsedSec * 16f;

        framesD[1][0].startFrame += step;

        // The test is strictly greater than 16, so a counter that lands exactly on 16 waits one
        // more call before the handoff.
        if (framesD[1][0].startFrame > 16) {
            framesD[1][0].startFrame = 16;
            // swap values when first layer is finished
            int index = findIndex(framesE[2][0].kind);
            // Row 1 of layer 4 is placed at endX and row 2 at startX, so the rightward motion of
            // row 2 begins from the left bound.
            framesE[1][index].drawX = endX;
            framesE[2][index].drawX = startX;
            // The new selection takes effect on the next update; this call still finishes the loop
            // below over layer 3 row 1.
            row = 2;
            state = 4;
        }


        // Slot 0 is pinned to startX on every pass and every slot is updated with slot 0's
        // position, so this row never moves horizontally.
        for (int i = 0; i < framesD[1].length; i++) {
            framesD[1][0].drawX = startX;
            framesD[1][i].update(false, framesD[1][0].drawX, framesD[1][0].drawY);
        }
    }

    /**
     * Mirror of animateDRow1 for row 2: same 16-per-second counter and clamp, but it hands off to
     * layer 4 row 1, pins slot 0 to endX and passes true to update.
     */
    private void animateDRow2() {
        float elapsedSec = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000f; // convert ms to seconds
        float step = elapsedSec * 16f;

        framesD[2][0].startFrame += step;
        if (framesD[2][0].startFrame > 16) {
            framesD[2][0].startFrame = 16;
            // swap values when first layer is finished
            int index = findIndex(framesE[1][0].kind);
            framesE[2][index].drawX = startX;
            framesE[1][index].drawX = endX;
            row = 1;
            state = 4;

        }


        for (int i = 0; i < framesD[2].length; i++) {
            framesD[2][0].drawX = endX;
            framesD[2][i].update(true, framesD[2][0].drawX, framesD[2][0].drawY);
        }
    }

    /**
     * Moves layer 4 row 1 left by elapsed seconds times slot 0's speed times 4.6875, using the
     * leader-and-follower scheme of animateCRow1; 20 ms at speed 1 gives 0.02 * 4.6875 = 0.09375
     * units.
     */
    private void animateERow1() {
        float lastX = 0;
        float elapsedSec = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000f; // convert ms to seconds
        float step = elapsedSec * (framesE[1][0].speed);

        for (int i = 0; i < framesE[1].length; i++) {
            if (framesE[1][i].texture == framesE[1][i].kind) {
                framesE[1][i].drawX -= step * 4.6875f;
                lastX = framesE[1][i].drawX;

            }

            framesE[1][i].drawX = lastX;
            framesE[1][i].update(false, framesE[1][i].drawX, framesE[1][i].drawY);
        }
    }

    /**
     * Rightward mirror of animateERow1, passing true to update.
     */
    private void animateERow2() {
        float lastX = 0;
        float elapsedSec = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000f; // convert ms to seconds
        float step = elapsedSec * (framesE[2][0].speed);

        for (int i = 0; i < framesE[2].length; i++) {
            if (framesE[2][i].texture == framesE[2][i].kind) {
                framesE[2][i].drawX += step * 4.6875f;
                lastX = framesE[2][i].drawX;

            }

            framesE[2][i].drawX = lastX;
            framesE[2][i].update(true, framesE[2][i].drawX, framesE[2][i].drawY);
        }
    }

    /**
     * Reads slot 0's startFrame but never increases it, so the handoff fires only once that value
     * is already at least 16. On that call it clamps the value, places the matching layer 4 slot
     * at endX in row 1 and at startX in row 2, and returns the selection to layer 0 row 3 with
     * that row's slot 0 at startX.
     */
    private void animateF() {
        float frameTimeMultiplier = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;

        if (framesF[1][0].startFrame >= 16) {
            framesF[1][0].startFrame = 16;
            // swap values when first layer is finished
            int index = findIndex(framesE[2][0].kind);
            framesE[1][index].drawX = endX;
            framesE[2][index].drawX = startX;
            row = 3;
            state = 0;
            // Layer 0 row 3 must already be sized and filled, because slot 0 is written directly.
            framesA[3][0].drawX = startX;
        }

        // As in the layer 3 rows, slot 0 is pinned to startX and every slot is updated with its
        // position.
        for (int i = 0; i < framesF[1].length; i++) {
            framesF[1][0].drawX = startX;
            framesF[1][i].update(false, framesF[1][0].drawX, framesF[1][0].drawY);

        }
    }

    private void animateG() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesG[row].length; i++) {
            lastX = framesG[row][i].texture == framesG[row][i].kind ? framesG[row][i].drawX : lastX;
            lastY = framesG[row][i].texture == framesG[row][i].kind ? framesG[row][i].drawY : lastY;

            framesG[row][i].update(false, lastX, lastY);

        }
    }

    private void animateH() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesH[row].length; i++) {
            lastX = framesH[row][i].texture == framesH[row][i].kind ? framesH[row][i].drawX : lastX;
            lastY = framesH[row][i].texture == framesH[row][i].kind ? framesH[row][i].drawY : lastY;

            framesH[row][i].update(false, lastX, lastY);

        }
    }

    private void animateI() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesI[row].length; i++) {
            lastX = framesI[row][i].texture == framesI[row][i].kind ? framesI[row][i].drawX : lastX;
            lastY = framesI[row][i].texture == framesI[row][i].kind ? framesI[row][i].drawY : lastY;

            framesI[row][i].update(false, lastX, lastY);

        }
    }

    private void animateJ() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesJ[row].length; i++) {
            lastX = framesJ[row][i].texture == framesJ[row][i].kind ? framesJ[row][i].drawX : lastX;
            lastY = framesJ[row][i].texture == framesJ[row][i].kind ? framesJ[row][i].drawY : lastY;
            framesJ[row][i].update(false, lastX, lastY);

        }
    }

    private void animateK() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesK[row].length; i++) {
            lastX = framesK[row][i].texture == framesK[row][i].kind ? framesK[row][i].drawX : lastX;
            lastY = framesK[row][i].texture == framesK[row][i].kind ? framesK[row][i].drawY : lastY;

            framesK[row][i].update(false, lastX, lastY);
        }
    }

    private void animateL() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesL[row].length; i++) {
            lastX = framesL[row][i].texture == framesL[row][i].kind ? framesL[row][i].drawX : lastX;
            lastY = framesL[row][i].texture == framesL[row][i].kind ? framesL[row][i].drawY : lastY;

            framesL[row][i].update(false, lastX, lastY);

        }
    }

    /**
     * Moves layer 12 row 1 left by elapsed seconds times slot 0's speed times extent divided by
     * the moving frame's own frameCount, so a frame with a larger frameCount takes shorter steps.
     * With extent 200, frameCount 10 and step 0.5 the frame moves 10 units, and a frameCount of 0
     * makes the float division infinite. Rotation then follows x linearly, 0 degrees at startX and
     * 360 at endX.
     */
    private void animateMRow1() {
        float lastX = 0;
        float elapsedSec = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000f; // convert ms to seconds
        float step = elapsedSec * (framesM[1][0].speed);

        for (int i = 0; i < framesM[1].length; i++) {
            if (framesM[1][i].texture == framesM[1][i].kind) {
                framesM[1][i].drawX -= (step * (extent / framesM[1][i].frameCount));
                // Example: with startX 100, endX 300 and drawX 250 this gives 360 * 150 / 200 =
                // 270 degrees; an x past either bound gives an angle outside 0..360.
                framesM[1][i].rotation = interpolate(startX, endX, 0, 360, framesM[1][i].drawX);
                lastX = framesM[1][i].drawX;

            }

            framesM[1][i].drawX = lastX;
            framesM[1][i].update(false, framesM[1][i].drawX, framesM[1][i].drawY);
        }
    }

    /**
     * Rightward mirror of animateMRow1; rotation spans 0 to 720 degrees over the same bounds, so
     * drawX 200 between 100 and 300 gives 360.
     */
    private void animateMRow2() {
        float lastX = 0;
        float elapsedSec = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000f; // convert ms to seconds
        float step = elapsedSec * (framesM[2][0].speed);

        for (int i = 0; i < framesM[2].length; i++) {
            if (framesM[2][i].texture == framesM[2][i].kind) {
                framesM[2][i].drawX += (step * (extent / framesM[2][i].frameCount));
                framesM[2][i].rotation = interpolate(startX, endX, 0, 720, framesM[2][i].drawX);
                lastX = framesM[2][i].drawX;

            }

            framesM[2][i].drawX = lastX;
            framesM[2][i].update(false, framesM[2][i].drawX, framesM[2][i].drawY);
        }
    }

    /**
     * Layers 13 and 14 use the same carried-position pass as animateA with false.
     */
    private void animateN() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesN[row].length; i++) {
            lastX = framesN[row][i].texture == framesN[row][i].kind ? framesN[row][i].drawX : lastX;
            lastY = framesN[row][i].texture == framesN[row][i].kind ? framesN[row][i].drawY : lastY;

            framesN[row][i].update(false, lastX, lastY);
        }
    }

    private void animateO() {
        float lastX = 0, lastY = 0;

        for (int i = 0; i < framesO[row].length; i++) {
            lastX = framesO[row][i].texture == framesO[row][i].kind ? framesO[row][i].drawX : lastX;
            lastY = framesO[row][i].texture == framesO[row][i].kind ? framesO[row][i].drawY : lastY;

            framesO[row][i].update(false, lastX, lastY);

        }
    }

    /**
     * Reads the selected row's tracked frame: the first slot whose texture equals slot 0's kind,
     * or slot 0 when none does. getCurrentX, getCurrentY, isFinished and setPosition all pick the
     * same slot.
     */
    public int getRoundedValue() {
        AtlasAnimation animations[][] = frameMap.get(state);
        // Negative halves also round upward, so -2.5 gives -2.
        int index = findIndex(animations[row][0].kind);

        // Math.round rounds half up, so a current frame of 2.5 gives 3.
        return Math.round(animations[row][index].currentFrame);
    }

    /**
     * X position of the tracked frame; in layers 2, 4 and 12 this is the value the row animations
     * change each update.
     */
    public float getCurrentX() {
        AtlasAnimation animations[][] = frameMap.get(state);
        int index = findIndex(animations[row][0].kind);

        return animations[row][index].drawX;
    }

    public float getCurrentY() {
        AtlasAnimation animations[][] = frameMap.get(state);
        int index = findIndex(animations[row][0].kind);

        return animations[row][index].drawY;
    }

    public int getState() {
        return state;
    }

    /**
     * Gives each listed layer a new array of five empty rows, so valid rows are 0 to 4. Listing a
     * layer again drops its rows, while frameMap keeps pointing at the old array until
     * setFrameCount registers the new one. Numbers outside 0 to 14 are ignored, and calling with
     * no arguments does nothing.
     */
    public void allocateLayers(int... layers) {
        for (int layer : layers) {
            switch (layer) {
                case 0:
                    framesA = new AtlasAnimation[5][];
                    break;
                case 1:
                    framesB = new AtlasAnimation[5][];
                    break;
                case 2:
                    framesC = new AtlasAnimation[5][];
                    break;
                case 3:
                    framesD = new AtlasAnimation[5][];
                    break;
                case 4:
                    framesE = new AtlasAnimation[5][];
                    break;
                case 5:
                    framesF = new AtlasAnimation[5][];
                    break;
                case 6:
                    framesG = new AtlasAnimation[5][];
                    break;
                case 7:
                    framesH = new AtlasAnimation[5][];
                    break;
                case 8:
                    framesI = new AtlasAnimation[5][];
                    break;
                case 9:
                    framesJ = new AtlasAnimation[5][];
                    break;
                case 10:
                    framesK = new AtlasAnimation[5][];
                    break;
                case 11:
                    framesL = new AtlasAnimation[5][];
                    break;
                case 12:
                    framesM = new AtlasAnimation[5][];
                    break;
                case 13:
                    framesN = new AtlasAnimation[5][];
                    break;
                case 14:
                    framesO = new AtlasAnimation[5][];
                    break;
            }
        }
    }

    /**
     * Delegates to the tracked frame's own isFinished, so only that one slot decides for the whole
     * row.
     */
    public boolean isFinished() {
        AtlasAnimation animations[][] = frameMap.get(state);
        int index = findIndex(animations[row][0].kind);
        return animations[row][index].isFinished();
    }

    /**
     * Resets the frame whose texture equals frame in the selected row; with no match the fallback
     * is slot 0, so an unknown value resets slot 0.
     */
    public void startFrame(int frame) {
        int index = findIndex(frame);
        frameMap.get(state)[row][index].reset();
    }

    /**
     * Changes the selection, storing the int bounds as floats. Layers 2 and 4 always receive both
     * startX and endX through the check after the branches. Layer 12 also sets extent, which is
     * 200 for startX 100 and endX 300, and any other layer keeps the earlier bounds. The lookup on
     * the first line reads the outgoing selection, so that layer must already be registered
     * through setFrameCount.
     */
    public void setState(int state, int row, int startX, int endX) {
        int index = findIndex(frameMap.get(this.state)[this.row][0].kind);

        if (state == 2 || state == 4) {
            this.state = state;
            this.row = row;

            if (row == 1 || row == 2) {
                int startFrame = (endX - startX) / 2;
                this.endX = endX;
            }
        } else if (state == 12) {
            extent = endX - startX;
            this.state = state;
            this.row = row;
            this.startX = startX;
            this.endX = endX;
        } else {
            this.state = state;
            this.row = row;
        }

        // This second check sees the newly chosen layer, which is what gives layers 2 and 4 their
        // startX whatever the row.
        if (this.state == 2 || this.state == 4) {
            this.startX = startX;
            this.endX = endX;
        }
    }

    /**
     * Finds the frame in the selected row whose texture equals index and passes the remaining
     * values to its configure; index is compared as a texture value, not used as a slot number,
     * and with no match the fallback is slot 0.
     */
    public void setFrameTarget(int index, int endFrame, int startFrame, boolean ignoreLayerPosition, int frameCountDivisor,
                               float referenceMultiplier, boolean isDescending, boolean loop) {
        int i = findIndex(index);
        frameMap.get(state)[row][i].configure(endFrame, startFrame, ignoreLayerPosition, frameCountDivisor, referenceMultiplier,
                isDescending, loop);
    }

    /**
     * Writes both coordinates of the tracked frame, the same slot the getters read.
     */
    public void setPosition(float x, float y) {
        AtlasAnimation animations[][] = frameMap.get(state);
        int index = findIndex(animations[row][0].kind);
        int layer = row;
        animations[layer][index].drawX = x;
        animations[layer][index].drawY = y;
    }

    // returns 0 when no frame of the current row has the given texture
    private int findIndex(int targetKind) {
        // Linear scan of the selected row against texture, not kind. The first match wins, so
        // duplicate textures resolve to the lowest slot, and a real match at slot 0 returns the
        // same value as no match.
        AtlasAnimation animations[][] = frameMap.get(state);
        int i = 0;

        for (; i < animations[row].length; i++) {
            if (targetKind == animations[row][i].texture) {
                return i;
            }
        }

        return 0;
    }
}
