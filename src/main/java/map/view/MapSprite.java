package map.view;

import android.content.Context;
import android.view.MotionEvent;

import app.render.SpriteRenderer;

/**
 * A tappable map point: a box in map units around a map position, hit-tested in device pixels
 * (the raw touch coordinates) and reported to its PointListener on release.
 */
public class MapSprite {
    private final int id;
    private float mapX, mapY, width, height;
    private boolean clickable = true;
    private PointListener listener;
    public boolean pressed;
    public float rotation;

    public MapSprite(Context context, int textureId, String path, int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setBounds(float mapX, float mapY, float w, float h) {
        this.mapX = mapX;
        this.mapY = mapY;
        this.width = w;
        this.height = h;
    }

    public void setListener(PointListener listener) {
        this.listener = listener;
    }

    /** Drops the listener so a released point no longer reports taps. */
    public void release() {
        listener = null;
        pressed = false;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    private boolean contains(float deviceX, float deviceY) {
        float[] r = Bounds.compute(mapX, mapY, width, height, 0.5f, 0.5f); // where MapRenderer draws it
        float l = SpriteRenderer.toDeviceX(r[0] - r[2] / 2), t = SpriteRenderer.toDeviceY(r[1] - r[3] / 2);
        float rr = SpriteRenderer.toDeviceX(r[0] + r[2] / 2), b = SpriteRenderer.toDeviceY(r[1] + r[3] / 2);
        return deviceX >= Math.min(l, rr) && deviceX <= Math.max(l, rr) && deviceY >= Math.min(t, b) && deviceY <= Math.max(t, b);
    }

    public void onTouch(float x, float y, int action) {
        if (!clickable) return;
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = contains(x, y);
        } else if (action == MotionEvent.ACTION_UP) {
            boolean tapped = pressed && contains(x, y);
            pressed = false;
            if (tapped && listener != null) {
                listener.onPointTapped(this);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
    }

    /** The point is drawn by MapRenderer; this only asks for a redraw while pressed. */
    public void draw() {
        if (pressed && listener != null) {
            listener.onRedrawRequested();
        }
    }

    /** Draws the pressed point centred on layout x, y, slightly enlarged, in the point batch. */
    public void drawPressed(float x, float y, float w, float h, float u0, float v0, float u1, float v1) {
        SpriteRenderer.drawSprite(1000, false, x - w * 0.55f, y - h * 0.55f, w * 1.1f, h * 1.1f, u0, v0, u1, v1, 1.0f);
    }
}
