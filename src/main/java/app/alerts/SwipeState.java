/*
 * Holds per-swipe state as public mutable fields, with zero defaults except enabled, which starts
 * true, and a fresh PointF and point list.
 */
package app.alerts;

import android.graphics.PointF;

import java.util.ArrayList;

class SwipeState {
    public final float[][] controlPoints;
    public final Tween spring;
    public int pointCount;
    public float minX, minY, maxX, maxY;
    public float damping, stiffness, friction;
    public final AnimatedSprite filter;
    public float rotation = 0.0F;
    public PointF position = new PointF();
    public float scale = 0.0F;
    public float lastX = 0.0F;
    public float lastY = 0.0F;
    public float dragX = 0.0F;
    public float dragY = 0.0F;
    public float elapsed = 0.0F;
    public int phase = 0;
    public float weight = 0.0F;
    public boolean enabled = true;
    public final ArrayList<PointF> points = new ArrayList<>();

    public SwipeState() {
        // Only the three final members are created here: four two-float control points, a new
        // Tween and an AnimatedSprite built with false.
        this.controlPoints = new float[4][2];
        this.spring = new Tween();
        this.filter = new AnimatedSprite(false);
    }
}
