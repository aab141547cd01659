/*
 * Callback Sprite invokes with itself when a tap completes inside it.
 */
package game.sprite;

public interface SpriteListener {
    void onSpriteTapped(Sprite sprite);
}
