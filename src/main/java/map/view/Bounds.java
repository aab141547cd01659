package map.view;

import app.achievements.LevelStats;
import app.achievements.MapLevels;

/**
 * A map-space box placed on the layout: x and y are where its anchor lands, width and height its
 * size at the current map scale.
 */
public class Bounds {
    public float x, y, width, height;

    public void set(float mapX, float mapY, float w, float h, float anchorX, float anchorY) {
        float[] r = compute(mapX, mapY, w, h, anchorX, anchorY);
        x = r[0];
        y = r[1];
        width = r[2];
        height = r[3];
    }

    public static float[] compute(float mapX, float mapY, float w, float h, float anchorX, float anchorY) {
        return new float[]{Scene.toLayoutX(mapX), Scene.toLayoutY(mapY), w * Scene.scale, h * Scene.scale};
    }

    /** Layout positions of two map points: start x, y, then end x, y. */
    public static float[] pathFor(int fromId, int toId) {
        LevelStats a = MapLevels.levelStats.get(fromId);
        LevelStats b = MapLevels.levelStats.get(toId);
        if (a == null) a = b;
        if (b == null) b = a;
        if (a == null) return new float[]{160.0f, 240.0f, 160.0f, 240.0f};
        return new float[]{Scene.toLayoutX(a.mapX), Scene.toLayoutY(a.mapY), Scene.toLayoutX(b.mapX), Scene.toLayoutY(b.mapY)};
    }
}
