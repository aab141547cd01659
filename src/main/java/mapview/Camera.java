package mapview;

import app.render.SpriteRenderer;
import map.view.Scene;

/**
 * A view transform for what is drawn over the map: a rotation about a point. The map camera
 * carries the map's particles; the HUD camera is the plain layout view.
 */
public class Camera {
    public float x, y, rotation;

    public void reset() {
        x = 0;
        y = 0;
        rotation = 0;
    }

    /** The world map's current scale. */
    public static float getZoom() {
        return Scene.getScale();
    }

    /** Draws what follows through camera c; an unrotated camera is the plain layout view. */
    public static void apply(Camera c) {
        if (c.rotation == 0) {
            SpriteRenderer.restoreDefaultView();
        } else {
            SpriteRenderer.beginCameraFrame(c.rotation, c.x, c.y, 0, 0, 0, 1);
        }
    }

    /** Applies c moved down by dy layout units. */
    public static void applyOffset(Camera c, float dy) {
        float y = c.y;
        c.y += dy;
        apply(c);
        c.y = y;
    }
}
