package app.achievements;

import android.graphics.PointF;

import app.alerts.AnimatedSprite;

/** One mode dock on the map: its map position, point type (100 dock, 102 bonus) and ripple. */
public class DockSlot {
    public final PointF position = new PointF();
    public int pointType;
    public final AnimatedSprite ripple = new AnimatedSprite(false);
}
