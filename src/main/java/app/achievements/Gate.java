/*
 * Holds one map gate between two levels: its coin cost, locked and unlocked icons, map placement
 * and a tappable coin sprite. The constructor builds the coin sprite, picks its image by cost and
 * registers the gate as its listener, so a tap on the coin opens GameScreen.gatePopup with this
 * gate's cost.
 */
package app.achievements;

import com.ralrozo.an.swipedgeo.GameScreen;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

class Gate implements SpriteListener {
    public final int coinCost;
    public final int coinIconRes;
    public final int touchedIconRes;
    public final int levelIdA;
    public final int levelIdB;
    public final int mapX;
    public final int mapY;
    public final float centerX;
    public final float centerY;
    public final int coinX;
    public final int coinY;
    public final Sprite coinSprite;
    public boolean unlocked;
    /**
     * Set each frame by GateManager.drawGates from the view overlap; only hovered gates that are
     * still locked receive touches.
     */
    public boolean hovered = false;

    /**
     * GateManager passes the gate's index as sz.
     */
    public Gate(final int sz, final int levelIdA, final int levelIdB,
                final boolean unlocked, final int coinCost, final int coinIconRes,
                final int touchedIconRes, final int mapX, final int mapY,
                final float centerX, final float centerY, final int coinX, final int coinY) {
        super();

        this.levelIdA = levelIdA;
        this.levelIdB = levelIdB;
        this.unlocked = unlocked;
        this.coinCost = coinCost;
        this.coinIconRes = coinIconRes;
        this.touchedIconRes = touchedIconRes;
        this.mapX = mapX;
        this.mapY = mapY;
        this.centerX = centerX;
        this.centerY = centerY;
        this.coinX = coinX;
        this.coinY = coinY;

        // A cost of exactly 1000 selects gate_coin.png; every other cost, such as 500, selects
        // gate_coin1.png.
        if (coinCost == 1000) {
            this.coinSprite = new Sprite(17827667, -1807699392, "gate_coin.png", sz);
        } else {
            this.coinSprite = new Sprite(17827667, -203299705, "gate_coin1.png", sz);
        }

        // Starts at the origin with zero size; drawGates moves it to the coin position each frame
        // while the gate is locked and in view.
        this.coinSprite.placeAt(0, 0, 0, 0, .5f, .5f);
        this.coinSprite.setEnabled(true);
        this.coinSprite.setListener(this);
    }

    @Override
    public void onSpriteTapped(Sprite sprite) {
        // Both coin images open the same popup; any other image id is ignored.
        switch (sprite.getImageId()) {
            case -203299705:
                GameScreen.gatePopup.begin(
                        sprite.getType(), coinCost, true);
                break;
            case -1807699392:
                GameScreen.gatePopup.begin(
                        sprite.getType(), coinCost, true);
                break;
        }
    }
}
