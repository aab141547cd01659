package animation;

import app.alerts.Tween;

/**
 * Volume fade of the background music. Each computeStep, called once a frame, moves the volume
 * from its current value towards a ceiling along an easing curve of Tween, so the ceiling is
 * reached after the given duration in milliseconds.
 */
public class FadeController {
    private final Tween tween = new Tween();
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
        tween.resetState();
    }

    public boolean isRunning() {
        return active;
    }

    public boolean isFinished() {
        return tween.isFinished();
    }

    /**
     * Returns the next volume, never below floor. speed divides and scale multiplies the frame
     * time, as in Tween.tweenByTypeRealtime, and easing is a Tween curve index.
     */
    public float computeStep(float floor, float duration, float speed, float current, float ceiling,
                             float scale, int easing) {
        return Math.max(floor, tween.tweenByTypeRealtime(speed, scale, current, ceiling, duration, easing));
    }
}
