package app.coin;

import app.alerts.AnimatedSprite;

/**
 * One coin flight: where it starts, how far it has gone, and whether it is active.
 */
class PointerState {

    public final AnimatedSprite coinSpinner = new AnimatedSprite(false);
    public float startX, startY, progress;
    public boolean isActive = false;

    public PointerState() {}
}
