package map.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralrozo.swipedgeo.R;

import app.render.SpriteRenderer;

/**
 * The world map: a 6656 by 4096 map-unit plane under the Scene camera. Drags pan it, moveTo
 * glides the camera to a point, and the tour steps point from startPoint to endPoint. The map
 * ground is drawn from the sea tiles (the map's own tile images are not among the assets), then
 * the point layer through the Scene callback.
 */
public class MapView {
    public static boolean arrived;
    public static boolean isTapEnabled = true;
    public static final PointF[] corners = {new PointF(), new PointF(), new PointF(), new PointF()};
    /** Map-space area on screen, and the same area shrunk to its middle half. */
    public static final RectF visibleRect = new RectF();
    public static final RectF focusRect = new RectF();
    private static long frameMillis = 16;

    public int point, startPoint, endPoint;
    /** Scale above which GameScreen draws the map through render target 1. */
    public float zoomThreshold = 1.5f;
    public int hintTimer;
    private float mapWidth, mapHeight;
    private int screenWidth, screenHeight;
    private float targetX, targetY, targetScale = 1.0f;
    private boolean moving, moveHint;
    private GestureDetector gestures;

    public MapView(Context context, View surface, int mapWidth, int mapHeight, int screenWidth, int screenHeight) {
        setMapSize(mapWidth, mapHeight);
        setBounds(0, 0, screenWidth, screenHeight);
    }

    public static void updateFps(long millis) {
        frameMillis = Math.max(1, millis);
    }

    /** Tile sets are kept as the sea tiles loaded by LoadingScreen; there is nothing to stream. */
    public static void loadAlphaTiles(Context context, int size, int index) {
        SpriteRenderer.loadTextureFromResource(context, index % 2 == 0 ? R.drawable.sea_1 : R.drawable.sea_2);
    }

    public static void releaseStreams() {
        arrived = false;
    }

    public static boolean isOnScreen(float mapX, float mapY) {
        return visibleRect.contains(mapX, mapY);
    }

    public void loadMipTiles(Context context, int index) {
        loadAlphaTiles(context, 512, index);
    }

    public void setupGestures(Context context) {
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                float perPixel = 320.0f / Math.max(1, screenWidth) / Scene.scale;
                moving = false;
                setPosition(Scene.centerX + dx * perPixel, Scene.centerY + dy * perPixel);
                return true;
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public void onTouch(MotionEvent event) {
        if (gestures != null) gestures.onTouchEvent(event);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        screenWidth = right - left;
        screenHeight = bottom - top;
    }

    public void computeScale() {
        targetScale = Scene.scale = 1.0f;
    }

    public void resetZoom() {
        targetScale = Scene.scale = 1.0f;
    }

    /** Starts a zoom into the map from half scale, centred on the screen. */
    public void startZoomIn(int scissorX, int scissorY) {
        Scene.scale = 0.5f;
        targetScale = 1.0f;
    }

    public void updateMatrix(int frames) {
        hintTimer = frames;
    }

    public void setMapSize(float width, float height) {
        mapWidth = width;
        mapHeight = height;
    }

    /** Centres the camera on a map position, kept inside the map. */
    public void setPosition(float x, float y) {
        Scene.centerX = Math.max(160.0f, Math.min(mapWidth - 160.0f, x));
        Scene.centerY = Math.max(240.0f, Math.min(mapHeight - 240.0f, y));
        updateRects();
    }

    public void setFrameRange(int first, int last) {
        startPoint = first;
        endPoint = last;
        point = first;
    }

    public void setRestart(boolean showMoveHint) {
        moveHint = showMoveHint;
    }

    public void setHudVisible(boolean visible) {
        isTapEnabled = visible;
    }

    public void advance() {
        if (point < endPoint) point++;
    }

    /** Stops a glide under way; the tour point is left as it is. */
    public void stopTour() {
        moving = false;
    }

    /** Glides the camera to x, y; steps are how many frames of 16 ms the glide takes. */
    public void moveTo(int x, int y, int stepsX, int stepsY, boolean eighth, boolean ninth) {
        targetX = x;
        targetY = y;
        moving = true;
    }

    public void jumpTo(int x, int y, boolean eighth, boolean ninth) {
        setPosition(x, y);
        moving = false;
        arrived = true;
    }

    /** Moves the camera one frame; true while it still moves, arrived is set on the last step. */
    public boolean update() {
        Scene.scale += (targetScale - Scene.scale) * Math.min(1.0f, frameMillis / 200.0f);
        if (!moving) return false;
        float k = Math.min(1.0f, frameMillis / 250.0f);
        float dx = targetX - Scene.centerX, dy = targetY - Scene.centerY;
        if (Math.abs(dx) < 2.0f && Math.abs(dy) < 2.0f) {
            setPosition(targetX, targetY);
            moving = false;
            arrived = true;
            return false;
        }
        setPosition(Scene.centerX + dx * k, Scene.centerY + dy * k);
        return true;
    }

    private void updateRects() {
        float halfW = 160.0f / Scene.scale, halfH = 240.0f / Scene.scale;
        visibleRect.set(Scene.centerX - halfW, Scene.centerY - halfH, Scene.centerX + halfW, Scene.centerY + halfH);
        focusRect.set(Scene.centerX - halfW / 2, Scene.centerY - halfH / 2, Scene.centerX + halfW / 2, Scene.centerY + halfH / 2);
        corners[0].set(SpriteRenderer.toDeviceX(0), SpriteRenderer.toDeviceY(0));
        corners[1].set(SpriteRenderer.toDeviceX(320), SpriteRenderer.toDeviceY(0));
        corners[2].set(SpriteRenderer.toDeviceX(0), SpriteRenderer.toDeviceY(480));
        corners[3].set(SpriteRenderer.toDeviceX(320), SpriteRenderer.toDeviceY(480));
    }

    /** Draws the sea tiles under the visible area, then the point layer. */
    public void draw() {
        updateRects();
        float tile = 512.0f;
        for (float y = (float) Math.floor(visibleRect.top / tile) * tile; y < visibleRect.bottom; y += tile) {
            for (float x = (float) Math.floor(visibleRect.left / tile) * tile; x < visibleRect.right; x += tile) {
                int id = ((int) (x / tile + y / tile)) % 2 == 0 ? R.drawable.sea_1 : R.drawable.sea_2;
                SpriteRenderer.drawTexture(id, false, Scene.toLayoutX(x), Scene.toLayoutY(y), tile * Scene.scale, tile * Scene.scale, 1.0f, 0.0f, 0.0f);
            }
        }
        // The map clock runs while the camera rests: it fades in the board labels, the dock
        // ripples and the gift boxes.
        com.ralrozo.an.swipedgeo.GameScreen.clock.active = map.MapHud.shown;
        com.ralrozo.an.swipedgeo.GameScreen.clock.updateAlphaSteps(10.0f, 15, 16);
        // Map layers under the points: continent boards, gates, docks, then the point glows
        // (drawMap also reloads the point table when a redraw is pending).
        app.achievements.WorldMap.drawRegions();
        app.achievements.GateManager.drawGates();
        app.achievements.MapManager.dockManager.drawDocks();
        com.ralrozo.swipedgeo.GameRenderer.inputPanel.drawMap();
        if (Scene.callback != null) {
            Scene.callback.onDraw();
            Scene.callback.onDrawOverlay();
        }
    }
}
