/*
 * Draws the level point markers as the map scene callback and holds the map's shared selection and
 * camera state. For each entry in MapManager.levelPoints, drawPoints computes a box, tests it
 * against a fixed visible rectangle, stores the result in the point's visible flag and counts
 * visible points in MapLevels.currentIndex. MapManager reads that flag for touches and drawing.
 * Visible points are drawn from a texture column chosen by lock state and mode, in a pressed or a
 * normal style. The overlay pass updates gift boxes using the clock's active flag, and
 * drawingEnabled gates both this draw and MapManager.drawMap.
 */
package app.achievements;

import android.graphics.RectF;

import app.alerts.FadeController;
import com.ralrozo.an.swipedgeo.GameScreen;
import app.render.SpriteRenderer;
import map.view.Bounds;
import map.view.Scene;

public class MapRenderer implements Scene.SceneCallback {

    /**
     * Set by MapManager.selectLevel to the chosen level id.
     */
    public static int selectedMode = 1;
    public static int selectedChapter = 1;
    public static boolean drawingEnabled = true;
    public static int frameCount = 0;
    public static float cameraX = 0, cameraY = 0, cameraZoom = 0;
    /** Map tour step: 1 while the camera flies to the tour start, 2 once it has arrived. */
    public static int tourStep;
    /** Set when the map is moved to the current level after the tour. */
    public static boolean regionFocus;
    /**
     * Spans x from -10 to 330 and y from -15 to 495; RectF.contains includes the left and top
     * edges but not the right and bottom.
     */
    private static final RectF visibleArea = new RectF(-10,   -15,
              330, 495);

    // Texture column (start, width) per point frame
    private static final float[][] frameUvsA = {
            {0, 0.125f}, {0.125f, 0.125f},
            {0.25f, 0.125f}, {0.5f, 0.125f}, {0.625f, 0.125f},
            {0.375f, 0.125f}, {0.75f, 0.125f}, {0.75f, 0.125f}
    };
    // Texture column (start, end) per point frame, used for pressed points
    private static final float[][] frameUvsB = {
            {0, 0.125f}, {0.125f, 0.25f},
            {0.25f, 0.375f}, {0.5f, 0.625f}, {0.625f, 0.75f},
            {0.375f, 0.5f}, {0.75f, 0.875f}, {0.75f, 0.875f}
    };
    private static final int[] frameIndexes = {
            3, 6, 7, 3, 4, 5, 6, 7, 2, 8, 1, 1, 6
    };

    private final FadeController batch = new FadeController();
    private final GiftGame gifts = new GiftGame();

    /**
     * True when the anchor, or any of six points offset by width × pivotX and height × pivotY,
     * lies in visibleArea. Example: width 128 and pivotX 0.5 give w = 64, so an anchor at x = -60
     * is outside, but x + 64 = 4 is inside and the box counts as visible.
     */
    public static boolean overlapsView(float x, float y,
                                       float width, float height,
                                       float pivotX, float pivotY) {
        float w = width * pivotX;
        float h = height * pivotY;

        return visibleArea.contains(x, y)
                || visibleArea.contains(x + w, y)
                || visibleArea.contains(x, y + h)
                || visibleArea.contains(x - w, y)
                || visibleArea.contains(x, y - h)
                || visibleArea.contains(x + w, y + h)
                || visibleArea.contains(x - w, y - h);
    }

    public static int getSelectedMode() {
        return selectedMode;
    }

    private static void drawPoints() {
        SpriteRenderer.setBatchTexture(
                1000,
                600,
                false);
        // Reset on each pass and incremented once per visible point.
        MapLevels.currentIndex = 0;
        for (LevelStats level : MapManager.levelPoints) {
            float[] bounds = Bounds.compute(
                    level.mapX,
                    level.mapY,
                    MapManager.offsetX,
                    MapManager.offsetY,
                    .5f, .5f);

            if (!overlapsView(bounds[0], bounds[1],
                    bounds[2], bounds[3], .5f, .5f)) {
                level.visible = false;
                continue;
            } else {
            	MapLevels.currentIndex++;
            	level.visible = true;
            }

            // Moves the anchor back by half the size, e.g. 100, 200 with a 32 by 32 size becomes
            // 84, 184.
            bounds[0] = bounds[0] - (bounds[2] * 0.5f);
            bounds[1] = bounds[1] - (bounds[3] * 0.5f);

            // Unlocked points use column 0, and locked ones use mode % 7 + 1, from 1 to 7 for a
            // non-negative mode; e.g. mode 9 uses column 3. Both tables have eight rows, so these
            // indexes stay in range.
            int frameIndex = (!level.unlocked)
                    ? (level.mode % 7) + 1
                    : 0;

            if(!level.sprite.pressed) {
	            SpriteRenderer.drawSprite(
	            		1000,
	                    false,
	                    bounds[0],
	                    bounds[1],
	                    bounds[2],
	                    bounds[3],
	                    frameUvsA[frameIndex][0],
	                    0,
	                    frameUvsA[frameIndex][1],
	                    1,
	                    180);
	        
            } else {
                // Pressed points are drawn from the centre, so the half size is added back, and
                // they take frameUvsB's start and end values.
                level.sprite.drawPressed(
                        bounds[0] + bounds[2] * 0.5f,
                        bounds[1] + bounds[3] * 0.5f,
                        bounds[2],
                        bounds[3],
                        frameUvsB[frameIndex][0],
                        0,
                        frameUvsB[frameIndex][1],
                        1);
            }
        }
        
        SpriteRenderer.setBatchFlipY(
        		1000,
                false);
    }

    @Override
    public void onDraw() {
        if (drawingEnabled) {
            drawPoints();
        }
    }

    /** Gift boxes over the points, shown with the map clock. */
    @Override
    public void onDrawOverlay() {
        // Copied every overlay frame, so the gifts follow the map clock before they update.
        GiftGame.clock.active = GameScreen.clock.active;
        gifts.update();
    }

    private void onSetupHook() {

    }

    public void setup() {
        onSetupHook();
        // Shifts the scene by -320, -230 after the hook runs.
        Scene.setOffset(-320, -230);
    }

    public void flush() {
        batch.reset();
    }

}
