/*
 * Holds one level-up slot for Sprite: which renderer mode and kind to draw, how many runs it gets,
 * whether it is active, and its sound throttle.
 */
package game.sprite;

import java.util.Random;

import app.alerts.AnimatedSprite;

class Blinker {

    public Blinker() {
    }

    void reset() {
        limit = 0;
        count = 0;
        active = false;
    }

    void setRandomLimit(int size) {
        limit = new Random().nextInt(size);
    }

    final AnimatedSprite renderer = new AnimatedSprite(false);

    int mode = 0;
    int kind;
    int limit;
    int count;
    int baseIndex;
    int scale;

    boolean active;

    boolean soundEnabled;
    long lastSoundTime;
    int soundInterval;

}
