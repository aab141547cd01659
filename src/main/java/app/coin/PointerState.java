package app.coin;

import app.alerts.AnimatedSprite;

/**
 * One touch point: its position, its scale, and whether it is active.
 */
class PointerState {

    public final AnimatedSprite touchTracker = new AnimatedSprite(false);
    public float x, y, scale;
    public boolean active = false;

    public PointerState() {}
}
