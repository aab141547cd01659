package map.view;

/**
 * The map camera shared by everything drawn on the map: the map point at the centre of the
 * 320 by 480 layout and the layout units per map unit. MapView moves it; Bounds and MapSprite
 * place map-space boxes through it.
 */
public class Scene {

    /** Draws the map points over the map each frame. */
    public interface SceneCallback {
        void onDraw();

        void onDrawOverlay();
    }

    static SceneCallback callback;
    static float centerX, centerY;
    static float scale = 1.0f;
    static float offsetX, offsetY;

    public static void setCallback(SceneCallback c) {
        callback = c;
    }

    /** Offset of the point layer in map units, added to every point position. */
    public static void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public static float getScale() {
        return scale;
    }

    static float toLayoutX(float mapX) {
        return (mapX - centerX) * scale + 160.0f;
    }

    static float toLayoutY(float mapY) {
        return (mapY - centerY) * scale + 240.0f;
    }
}
