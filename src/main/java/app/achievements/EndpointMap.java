/*
 * Shows one world's levels as a vertically scrolling path map inside a tall panel, and keeps each
 * level's saved record in step with play. loadWorld reads the saved records from GameProgress into
 * the static points map. It adds new locked records so that two batches of twenty levels lie ahead
 * of progress, then gives each point map coordinates and sets pageCount, progress and the sprite
 * arrays. Each frame drawMap advances the Scroller, clips to the panel's inner window and draws
 * the backgrounds, level points, port markers, path dots and rank header. handleTouch feeds a
 * GestureDetector that drives the Scroller and passes touches to the sprites, whose taps come back
 * through onSpriteTapped. completePoint records a win or loss, saves it and may rebuild the world,
 * so loadTextures and loadWorld must run before drawMap or handleTouch.
 */
package app.achievements;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.LifeManager;
import com.ralrozo.swipedgeo.R;

import java.util.HashMap;

import app.alerts.AlertLayouts;
import app.coin.FontStyles;
import app.coin.GameFlags;
import app.coin.GameProgress;
import app.coin.Haptics;
import app.hud.FriendDatabase;
import app.hud.SyncManager;
import app.render.SpriteRenderer;
import ads.RewardedAdManager;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

/**
 * Acts as the gesture listener for its own scrolling and as the tap listener for every endpoint
 * and port sprite it creates.
 */
public class EndpointMap implements GestureDetector.OnGestureListener, SpriteListener {

    /**
     * Written by selectPoint, loadWorld and resetSelection; drawMap reads it to choose the snow
     * background for worlds 6 and 7.
     */
    public static int worldIndex;
    public static int selectedPoint;
    public static boolean hasSelection;

    /**
     * Level records keyed by toPointId, so world 3, level 17 is stored under 30017; static, so
     * every instance shares the same map.
     */
    public static final HashMap<Integer, LevelStats> points = new HashMap<>();
    /**
     * Cleared when a port tap starts a flight on the hudPanel instance.
     */
    public boolean portPending = false;
    /**
     * Must stay ascending: both rank loops stop at the first threshold not yet reached.
     */
    private static final int[] rankThresholds = {
        0,    // 0
        5,    // 1
        20,   // 2
        50,   // 3
        75,   // 4
        100,  // 5
        150,  // 6
        250,  // 7
        500,  // 8
        1000  // 9
    };

    /**
     * Parallel to rankThresholds, so index i names the rank reached at rankThresholds[i].
     */
    public static final String[] rankNames = {
        "Trainee",        // 0
        "Beginner",      // 1
        "Fruit Smasher",      // 2
        "Skilled Gamer",        // 3
        "Fruit Hunter",            // 4
        "Expert",            // 5
        "Fruit Blaster",    // 6
        "Master",         // 7
        "Fruit Hoarder",          // 8
        "Explorer"         // 9
    };

    /**
     * Animates scrolling for onScroll and onFling; drawMap reads its current y each frame.
     */
    private final Scroller scroller;
    private final float pointX;
    /**
     * Overwritten by pointPosition with the y of the last background page placed.
     */
    private float scrollY;
    /**
     * Shared result of pointPosition, so each caller must use the value before the next call
     * overwrites it.
     */
    private final PointF tempPoint;
    /**
     * Vertical scroll in pixels, added to every point's screen y; drawMap clamps it to
     * minScroll..maxScroll while the Scroller is running.
     */
    private float scrollOffset;
    private final float minScroll;
    /**
     * Recomputed by the constructor, loadWorld and drawMap; drawMap's value, based on the panel
     * height, is the one fling bounds use after the first frame.
     */
    private float maxScroll;

    /**
     * Indexed [layoutType][column][x,y] in design units for one page of ten points. loadWorld
     * shifts y by -512 per page, so column 0 of layout 0 on page 2 sits at (162, 487 - 1024 =
     * -537).
     */
    private static final int[][][] pointLayouts = {
        {
            {162, 537 - 50},
            {130, 486 - 50},
            {89, 440 - 50},
            {115, 392 - 50},
            {150, 350 - 50},
            {144, 292 - 50},
            {108, 244 - 50},
            {92, 188 - 50},
            {125, 138 - 50},
            {156, 86 - 50}
        }, 
        {
            {155, 487 - 0},
            {117, 438 - 0},
            {87, 389 - 0},
            {117, 343 - 0},
            {150, 299 - 0},
            {142, 244 - 0},
            {106, 196 - 0},
            {92, 138 - 0},
            {125, 88 - 0},
            {155, 36 - 0}
        }
    };
    /**
     * Indexed [layoutType][subIndex][x,y]: subIndex 0 places the marker after the fifth point of a
     * page, subIndex 1 the marker after the tenth.
     */
    private static final int[][][] portLayouts = {{{199, 255}, {208, 2}},{{196, 259}, {207, 5}}};
    /**
     * Counted while loadWorld reads and creates records, and becomes the stored total for the
     * world.
     */
    public static int unlockedCount = 0;
    public static String rankTitle = "";
    static int maxPosition = 40000;
    static boolean isScrolling = false;
    static int lastIndex = 0;
    /**
     * Holds pageCount * 10 slots allocated by loadWorld; drawEndpoints fills them lazily on first
     * draw.
     */
    private static Sprite[] endpointButtons;
    /**
     * One sprite per MapManager.visiblePoints entry, and each sprite's type is its index into that
     * list.
     */
    private static Sprite[] portButtons;
    /**
     * Degrees advanced 0.72 per drawn frame and wrapped at 360, so one sway cycle takes 500
     * frames.
     */
    float rotation;
    /**
     * Keeps loadTextures and unloadTextures from loading or deleting the same textures twice.
     */
    private static boolean texturesLoaded = false;
    /**
     * Whole pages of ten points; loadWorld sets it by integer division, so leftover points get no
     * page.
     */
    private static int pageCount = 0;
    /**
     * Created on the first touch because it needs the application context.
     */
    private GestureDetector gestureDetector;
    private String worldName;
    /**
     * Set to 1 for worlds 6 and 7, which selects the second layouts and the blue dot textures; 0
     * for all other worlds.
     */
    private static int layoutType = 0;
    /**
     * Index of the last unlocked point after loadWorld (unlockedCount - 1) and the stored total
     * after a win; it drives the rank, auto-scroll, touch range and port markers.
     */
    private static int progress = 0;

    /**
     * Offsets of the two small dots drawn beside a port marker, indexed [subIndex][dot][x,y]; the
     * first pair works out to (172, 276) and (183, 270).
     */
    int[][][] subpointLayout = {
        {
            {162 + 10, 550 - 274},
            {173 + 10, 544 - 274}
        }, 
        {
            {179, 21},
            {190, 16}
        }
    };
    /**
     * Twenty path dots for one page of layout 0, repeated on each page 512 design units higher.
     */
    int[][] pathPoints = {
        {162, 500},
        {153, 453},
        {145, 444},
        {113, 407},
        {104, 398},
        {95, 357},
        {101, 348},
        {126, 312},
        {134, 305},
        {154, 265},
        {152, 252},
        {131, 209},
        {123, 201},
        {99, 160},
        {94, 149},
        {100, 106},
        {108, 95},
        {134, 55},
        {140, 44},
        {160, 1},
    };
    
    /**
     * Same role as pathPoints for layoutType 1, drawn with the blue dot texture.
     */
    int[][] pathPointsBlue = {
        {162, 499},
        {141, 452},
        {134, 444},
        {103, 407},
        {97, 397},
        {95, 357},
        {101, 348},
        {127, 312},
        {134, 305},
        {154, 265},
        {152, 252},
        {130, 209},
        {123, 201},
        {97, 160},
        {92, 149},
        {100, 106},
        {108, 95},
        {134, 55},
        {140, 44},
        {160, 1},
    };
    

    /**
     * pageCount is static, so maxScroll uses whatever an earlier loadWorld left, for example 0
     * gives -282; loadWorld and drawMap replace it.
     */
    public EndpointMap(Context context) {
        scroller = new Scroller(context);
        this.pointX = 32; // X position of endpoints
        this.scrollY = -512; // Initial offset (start at bottom)
        this.tempPoint = new PointF(); // Reused to avoid allocations
        scrollOffset = 0;
        minScroll = 0; // Limit scroll to just above the first entry
        maxScroll = (pageCount - 1) * 512 + 230;

    }
    /**
     * Keeps the name of the highest threshold reached; progress 60 passes 0, 5, 20 and 50 but not
     * 75, giving "Skilled Gamer". A negative progress matches nothing and leaves the previous
     * title.
     */
    private void updateRankTitle() {
        for (int i = 0; i < 10; i++) {
            if (progress >= rankThresholds[i]) {
                rankTitle = rankNames[i];
            } else {
                break;
            }
        }
    }

    /**
     * isScrolling is true on frames when the Scroller was still animating, which replays each
     * point's fall animation.
     */
    private void drawEndpoints(float scrollOffset, boolean isScrolling) {
        // Port sprites are handed out in order on every frame, so the counter restarts here.
        portIndex = 0;
        // Shifts design coordinates so the bottom of the map lines up with the bottom of the panel
        // window; the same correction is used for markers and path dots.
        float heightCorrection = (AlertLayouts.extraTallAlert.height - AlertLayouts.tallAlert.scaleY(340));
        int totalPoints = pageCount * 10;
        rotation += 0.72f;
        if (rotation >= 360) {
            rotation = 0;
        }
        // Swings between -12 and +12 degrees, reaching +12 when rotation is 90.
        float angle = 12 * (float) Math.sin(Math.toRadians(rotation));
        for (int i = 0; i < totalPoints; i++) {
            int displayIndex = i + 1;
            // Level numbers start at 1, so slot 0 of world 3 maps to 30001.
            int pointId = toPointId(worldIndex, i + 1);
            if (endpointButtons[i] == null) {
                // The sprite's type is the point id, which onSpriteTapped later passes to
                // LevelGenerator.openLevel.
                endpointButtons[i] = new Sprite(132991692, -1539319755, "Common/endpath_point.png", "Common/endpathpoint_lock.png", pointId);
                endpointButtons[i].setEnabled(true);
                endpointButtons[i].setListener(this);
            } else if (isScrolling) {
                endpointButtons[i].resetFall(); // Animate fall if scroll triggered
            }

            LevelStats point = points.get(pointId);
            if (point != null) {
                float screenX = AlertLayouts.extraTallAlert.scaleX(point.mapX);
                float screenY = (AlertLayouts.extraTallAlert.height * point.mapY / AlertLayouts.extraTallAlert.designHeight - heightCorrection + scrollOffset);
                if (screenY > AlertLayouts.tallAlert.scaleY(340) && screenY < AlertLayouts.tallAlert.scaleY(-5)) {
                    continue;
                }

                // Both branches place the sprite the same way; only the enabled flag differs, and
                // it decides below whether a number or a lock icon is drawn.
                if (!point.unlocked) {
                    endpointButtons[i].placeFlipped(false, screenX, screenY, AlertLayouts.extraTallAlert.scaleWidth(42), AlertLayouts.extraTallAlert.scaleHeight(42), 0.5f, 0.8f);
                    endpointButtons[i].setEnabled(false);
                } else {
                    endpointButtons[i].placeFlipped(false, screenX, screenY, AlertLayouts.extraTallAlert.scaleWidth(42), AlertLayouts.extraTallAlert.scaleHeight(42), 0.5f, 0.8f);
                    endpointButtons[i].setEnabled(true);
                }

                // Updating after placement fills drawData ([x, y, width, height]), which the
                // label, star and text positions below read.
                endpointButtons[i].update();

                // Markers are only considered from the current progress onward; drawPortMarkers
                // then keeps only every fifth point.
                if (displayIndex >= progress && GameFlags.enablePorting) {
                    drawPortMarkers(i, heightCorrection, scrollOffset, angle);
                }

                // The number is anchored at 47% / 45% of the sprite box, and the stars at 50% /
                // 40%.
                float x1 = endpointButtons[i].drawData[0] + endpointButtons[i].drawData[2] * 0.47f;
                float y1 = endpointButtons[i].drawData[1] + endpointButtons[i].drawData[3] * 0.45f;
                float x2 = endpointButtons[i].drawData[0] + endpointButtons[i].drawData[2] * 0.5f;
                float y2 = endpointButtons[i].drawData[1] + endpointButtons[i].drawData[3] * 0.4f;

                if (endpointButtons[i].isEnabled()) {
                    FontStyles.pointFont.drawDoubleRow(5, "" + displayIndex, x1, y1, endpointButtons[i].drawData[2], endpointButtons[i].drawData[3], 0.38f, -3, -1, 255f, 0);
                } else {
                     SpriteRenderer.drawTexture(R.drawable.endlesspoint_lock, false, x1, y1, AlertLayouts.extraTallAlert.scaleWidth(17), AlertLayouts.extraTallAlert.scaleHeight(17), 0.5f, 1f);
                }

                drawPointLabel(point, endpointButtons[i].drawData, 32, 32);

                // Each star count uses one third of the star_point strip: one star uses v 0.66 to
                // 1, two stars 0.33 to 0.66 and three stars 0 to 0.33. Any other count draws
                // nothing.
                if (point.completed) {
                    switch (point.stars) {
                        case 1:
                            SpriteRenderer.drawTexture(R.drawable.star_point, false, x2, y2, AlertLayouts.extraTallAlert.scaleWidth(30), AlertLayouts.extraTallAlert.scaleHeight(15), 0, 0.66f, 1f, 1f, 0.5f, 1f);
                            break;
                        case 2:
                            SpriteRenderer.drawTexture(R.drawable.star_point, false, x2, y2, AlertLayouts.extraTallAlert.scaleWidth(30), AlertLayouts.extraTallAlert.scaleHeight(15), 0, 0.33f, 1f, 0.66f, 0.5f, 1f);
                            break;
                        case 3:
                            SpriteRenderer.drawTexture(R.drawable.star_point, false, x2, y2, AlertLayouts.extraTallAlert.scaleWidth(30), AlertLayouts.extraTallAlert.scaleHeight(15), 0, 0, 1f, 0.33f, 0.5f, 1f);
                            break;
                    }
                }
            }
        }
    }
    /**
     * Counts port sprites used in the current frame; it also indexes MapManager.visiblePoints.
     */
    int portIndex = 0;

    /**
     * Runs only for the fifth and tenth point of a page while unused port sprites remain. For
     * example, i = 14 gives subIndex 0 and yOffset -512 (page 1), and i = 9 gives subIndex 1 on
     * page 0.
     */
    private void drawPortMarkers(int i, float heightCorrection, float scrollOffset, float angle) {
        if(portIndex < MapManager.visiblePoints.size() && (i + 1) % 5 == 0){
            int subIndex = (i + 1) % 10 == 0 ? 1 : 0;
            int yOffset = (i / 10) * -512;

            float portX = portLayouts[layoutType][subIndex][0];
            float portY = portLayouts[layoutType][subIndex][1] + yOffset;

            float screenX = AlertLayouts.extraTallAlert.scaleX(portX);
            float screenY = (AlertLayouts.extraTallAlert.height * portY / AlertLayouts.extraTallAlert.designHeight - heightCorrection + scrollOffset);

            portButtons[portIndex].placeFlipped(false, screenX, screenY, AlertLayouts.extraTallAlert.scaleWidth(55), AlertLayouts.extraTallAlert.scaleHeight(55), 0.5f, 0.8f);
            portButtons[portIndex].setEnabled(true);
            // Rotates the view by angle around the marker so the button and its label sway
            // together; restoreDefaultView must follow before the dots are drawn, or they would
            // sway too.
            SpriteRenderer.beginCameraFrame(angle, screenX, screenY, 1f, 0.5f, 0.8f, 1.0f);
            portButtons[portIndex].update();
            float y2 = portButtons[portIndex].drawData[1] + portButtons[portIndex].drawData[3] * 0.371f;
            LevelStats dataPoint = MapManager.visiblePoints.get(portIndex);
            String levelName = GameScreen.modeNames[dataPoint.world];
            // Names longer than ten characters are drawn at scale 0.17 instead of 0.2 so they fit
            // on the button.
            FontStyles.pointFont.drawDoubleRow(20, "" + levelName, screenX, y2, 50, 50, levelName.length() > 10 ? 0.17f : 0.2f, -7, -1, 255f, 0);
            SpriteRenderer.restoreDefaultView();
            for (int sp = 0; sp < 2; sp++) {
                float sx = subpointLayout[subIndex][sp][0];
                float sy = subpointLayout[subIndex][sp][1] + yOffset;

                float screenXsp = AlertLayouts.extraTallAlert.scaleX(sx);
                float screenYsp = (AlertLayouts.extraTallAlert.height * sy / AlertLayouts.extraTallAlert.designHeight - heightCorrection + scrollOffset);
                if(layoutType == 0){
                    SpriteRenderer.drawTexture(R.drawable.endpoint_map_subpoints, false, screenXsp, screenYsp, AlertLayouts.extraTallAlert.scaleWidth(10), AlertLayouts.extraTallAlert.scaleHeight(10), 1f, 0.5f, 0.5f);
                }else{
                    SpriteRenderer.drawTexture(R.drawable.endpoint_map_subpoints_blue, false, screenXsp, screenYsp, AlertLayouts.extraTallAlert.scaleWidth(10), AlertLayouts.extraTallAlert.scaleHeight(10), 1f, 0.5f, 0.5f);
                }
            }
            
            portIndex++;
        }
    }

    /**
     * bonusValue 1 to 4 picks the strip texture and how far left it sits (17%, 15%, 15% or 10% of
     * the sprite width), placed at the sprite's bottom edge. Only value 1 draws a second, smaller
     * strip from labels[1], and any other value draws nothing.
     */
    private void drawPointLabel(LevelStats point, float[] data, float labelWidth, float labelHeight) {
        if (point.hasBonusFlag) {
            switch (point.bonusValue) {
                case 1:
                    float lx1 = data[0] - (data[2] * 0.17f);
                    float ly1 = data[1] + (data[3] * 1.0f);
                    point.labels[0].drawStrip(529414699, true, lx1, ly1, labelWidth * 0.9f, labelHeight * 0.9f, 1, 0.5f, 1.2f, 10);
                    point.labels[1].drawLabeledStrip(-175676999, "", true, lx1 + (labelWidth * 0.25f), ly1, labelWidth * 0.45f, labelHeight * 0.45f, 1, 0.5f, 1.3f, 10, true, 8);
                    break;
                case 2:
                    float lx2 = data[0] - (data[2] * 0.15f);
                    float ly2 = data[1] + (data[3] * 1.0f);
                    point.labels[0].drawStrip(-1934904819, true, lx2, ly2, labelWidth, labelHeight, 1, 0.5f, 1.2f, 10);
                    break;
                case 3:
                    float lx3 = data[0] - (data[2] * 0.15f);
                    float ly3 = data[1] + (data[3] * 1.0f);
                    point.labels[0].drawStrip(1636522203, true, lx3, ly3, labelWidth, labelHeight, 1, 0.5f, 1.2f, 10);
                    break;
                case 4:
                    float lx4 = data[0] - (data[2] * 0.1f);
                    float ly4 = data[1] + (data[3] * 1.0f);
                    point.labels[0].drawLabeledStrip(1202179530, "", true, lx4, ly4, labelWidth, labelHeight, 1, 0.5f, 1.2f, 10, true, 8);
                    break;
            }
        }
    }

    /**
     * Page i1 background sits i1 panel heights above page 0 and moves with s1. It also records
     * that y in scrollY and returns the shared tempPoint.
     */
    private PointF pointPosition(int i1, float s1) {
        float safeHeight = AlertLayouts.extraTallAlert.height - AlertLayouts.tallAlert.scaleY(340);
        float y = i1 * -1 * AlertLayouts.extraTallAlert.height + s1 - safeHeight;
        scrollY = y;
        tempPoint.x = pointX;
        tempPoint.y = y;
        return tempPoint;
    }

    /**
     * Overwrites the first thirteen slots of the stored array in the same order loadWorld parses
     * them, so any later slots, such as the bonus fields, are written back unchanged. It needs a
     * record for id in points and a stored array of at least thirteen entries.
     */
    private String encodePoint(int id) {
        LevelStats point = points.get(id);

        String[] arr = GameProgress.getPointsArray(id, false);
        arr[0] = point.world + "";
        arr[1] = point.levelId + "";
        arr[2] = point.mode + "";
        arr[3] = point.variant + "";
        arr[4] = point.unlocked + "";
        arr[5] = point.visited + "";
        arr[6] = point.completed + "";
        arr[7] = point.score + "";
        arr[8] = point.stars + "";
        arr[9] = point.scorePending + "";
        arr[10] = point.hintsUsed + "";
        arr[11] = point.retries + "";
        arr[12] = point.points + "";

        // Joins with "~" between entries and none after the last, giving strings such as
        // "3~30005~...~0".
        String pointStr = "";
        for (int j = 0; j < arr.length; j++) {
            if (j < arr.length - 1) {
                pointStr += arr[j] + "~";
            } else {
                pointStr += arr[j];
            }
        }

        return pointStr;
    }

    /**
     * Persists the current in-memory record for pointId through GameProgress.
     */
    private void savePoint(int stageIndex, int pointId) {
        String pointStr = encodePoint(pointId);
        GameProgress.setPointsString(pointId, pointStr + "", 3, true);
    }

    /**
     * Deletes exactly the six textures loadTextures loads, under the same ids, then allows a later
     * reload.
     */
    public static void unloadTextures(Context context) {
        if (texturesLoaded) {
            SpriteRenderer.deleteTexture(2086742894);
            SpriteRenderer.deleteTexture(-583190675);
            SpriteRenderer.deleteTexture(R.drawable.endlesspoint_lock);
            SpriteRenderer.deleteTexture(264984597);
            SpriteRenderer.deleteTexture(132991692);
            SpriteRenderer.deleteTexture(-1539319755);
            texturesLoaded = false;
        }
    }

    /**
     * The ids given here are the ones drawMap, drawEndpoints and the endpoint sprites draw with,
     * so they must match.
     */
    public static void loadTextures() {
        if (!texturesLoaded) {
            Context context = GameHolder.getContext();
            SpriteRenderer.loadTextureFromAsset(context, 2086742894, "Map/Map_EndPoint/innermap_snow.webp", false);
            SpriteRenderer.loadTextureFromAsset(context, -583190675, "Map/Map_EndPoint/innermap_grass.webp", false);
            SpriteRenderer.loadTextureFromResource(context, R.drawable.endlesspoint_lock);
            SpriteRenderer.loadTextureFromAsset(context, 264984597, "Common/endpoint_window.png", false);
            SpriteRenderer.loadTextureFromAsset(context, 132991692, "Common/endpath_point.png", false);
            SpriteRenderer.loadTextureFromAsset(context, -1539319755, "Common/endpathpoint_lock.png", false);
            texturesLoaded = true;
        }
    }

    public static void resetSelection() {
        worldIndex = 0;
        selectedPoint = 0;
        hasSelection = false;
    }

    /**
     * Also sets MapRenderer.selectedMode to the point id.
     */
    public static void selectPoint(int worldId, int pointId) {
        worldIndex = worldId;
        MapRenderer.selectedMode = pointId;
        selectedPoint = pointId;
        hasSelection = true;
    }

    /**
     * Uses the image id to tell port buttons apart from endpoint sprites. For a port button the
     * type is its index into MapManager.visiblePoints, and a flight from the last played point
     * starts only if that target is not completed.
     */
    @Override
    public void onSpriteTapped(Sprite s) {
        switch (s.getImageId()) {
            case R.drawable.btn_mapport:
                int type = s.getType();
                if (MapManager.visiblePoints != null && !MapManager.visiblePoints.isEmpty()) {
                    
                    LevelStats p = MapManager.visiblePoints.get(type);
                    if (p != null && !p.completed) {
                        EndpointMap map = GameRenderer.hudPanel;
                        if (map.portPending) {
                            map.portPending = false;
                        }
                        LevelStats oldPoint = GameProgress.getEntry(MapLevels.getLastPlayedPoint());
                        GameScreen.setPendingLevel(p);
                        GameScreen.setFlight(oldPoint, p);
                    }
                }
                break;
            case 132991692:
                // Playing needs a life unless the unlimited-lives period is active at the current
                // time.
                boolean outOfLives = LifeManager.getLives() <= 0 && !LifeManager.isUnlimited(System.currentTimeMillis());
                if (outOfLives) {
                    Haptics.show();
                    // The watch-ad button is enabled only when RewardedAdManager reports a reward
                    // is due; returning here keeps the level closed.
                    if (!RewardedAdManager.isRewardDue()) {
                        Haptics.watchAdButton.setEnabled(false);
                    } else {
                        Haptics.watchAdButton.setEnabled(true);
                    }
                    Haptics.animProgress = 0;
                    return;
                }
                LevelGenerator.openLevel(s.getType());
                break;
        }
    }

    /**
     * Needs records for oldId and, on a win, for oldId + 1 in points. A win marks the point
     * complete, copies the star count, unlocks the next point and saves it. A loss spends a life
     * and increments point.points. Both paths then save the point, commit preferences and start a
     * backup.
     */
    public void completePoint(int oldId, boolean won) {
        IGT_GameActivity.logGFps(GameRenderer.getAverageFps());
        LevelStats point = points.get(oldId);
        if (won) {
            point.completed = true;
            point.stars = Board.starCount;
            int newId = oldId + 1;
            LevelStats point2 = points.get(newId);
            point2.unlocked = true;
            // Keeps the higher of the stored score and the value saved under "scr".
            if (point.score < IGT_GameActivity.progress.getInt("scr", 0, false)) {
                point.score = IGT_GameActivity.progress.getInt("scr", 0, false);
            }
            points.put(newId, point2);
            savePoint(point.mode, newId);

            progress = GameProgress.getTotalUnlocked(point.mode);
            updateRankTitle();
            // Each time the unlocked total is a multiple of 20, levels are built up to twenty past
            // it and the points are committed. For example, progress 40 builds up to 60.
            if (progress % 20 == 0) {
                MapLevels.buildLevels(point.mode - 1, progress + 20);
                GameProgress.commitPoints();
                GameProgress.commitPointsAlt();
            }
            // Stores one more than the count read back above.
            GameProgress.setTotalUnlocked(point.mode, progress + 1);
        } else {
            LifeManager.consumeLife();
            point.points++;
        }

        GameProgress.recomputeScores();
        SyncManager.onLevelChanged(point.world);

        points.put(oldId, point);
        savePoint(point.mode, oldId);
        // Checks progress as it stands after the branch above; a multiple of 20 reloads the world
        // so newly built levels get records and positions.
        if (progress % 20 == 0) {
            loadWorld(point.mode, point.world);
        }
        updateScroll();
        
        FriendDatabase.saveFriendPrefs();
        IGT_GameActivity.progress.commitEditor();

        SyncManager.checkConnectivity();

        IGT_GameActivity.backupPrefsAsync();
    }

    /**
     * Both alert layouts are positioned first because every scale call below depends on them. The
     * scissor clip keeps backgrounds, points and dots inside the window, and the frame and header
     * are drawn after the clip is turned off.
     */
    public void drawMap() {
        GameRenderer.drawBlackTint(100, 0.6f);
        AlertLayouts.tallAlert.setPosition(160, 240, 0.5f, 0.5f);
        AlertLayouts.extraTallAlert.setPosition(160, 240, 0.5f, 0.5f);
        
        // Lets the last page scroll until its top plus 215 scaled units shows; with three pages
        // this gives two panel heights plus scaleY(215).
        maxScroll = (int) ((pageCount - 1) * AlertLayouts.extraTallAlert.height + SpriteRenderer.scaleY(215f));
        boolean scrollFinished = false;
            // computeScrollOffset is true while an animation is running. Only then is the offset
            // clamped, and only then does scrollFinished tell drawEndpoints to replay the fall
            // animation.
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrY();
                if (scrollOffset < minScroll) {
                    scrollOffset = minScroll;
                } else if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                scrollFinished = true;
            }
        float scrollOffset = this.scrollOffset;
        // The scissor box is inset 3.36% from the left and covers 93.7% of the width and 95% of
        // the height. Its bottom is measured as 480 minus the top-based position, because GL
        // counts scissor y from the bottom.
        int rectLeft = SpriteRenderer.toScissorX(AlertLayouts.tallAlert.left + AlertLayouts.tallAlert.width * 0.0336f);
        int rectBottom = SpriteRenderer.toScissorY(480f - (AlertLayouts.tallAlert.top + AlertLayouts.tallAlert.height * 0.965f));
         int rectWidth = SpriteRenderer.toScissorX(AlertLayouts.tallAlert.width * 0.937f);
        int rectHeight = SpriteRenderer.toScissorY(AlertLayouts.tallAlert.height * 0.95f);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(rectLeft, rectBottom, rectWidth, rectHeight);
        // Stacks one background per page using pointPosition's page offset; worlds 6 and 7 get the
        // snow image, all others grass.
        if (worldIndex == 6 || worldIndex == 7) {
            for (int i = 0; i < pageCount; i++) {
                PointF point = pointPosition(i, scrollOffset);
                SpriteRenderer.drawSpriteNoFlip(2086742894, new float[]{AlertLayouts.extraTallAlert.centerX, point.y, AlertLayouts.extraTallAlert.width, AlertLayouts.extraTallAlert.height, 0, 0, 1, 1, 0.5f, 0});
            }
        } else {
            for (int i = 0; i < pageCount; i++) {
                PointF point = pointPosition(i, scrollOffset);
                SpriteRenderer.drawSpriteNoFlip(-583190675, new float[]{AlertLayouts.extraTallAlert.centerX, point.y, AlertLayouts.extraTallAlert.width, AlertLayouts.extraTallAlert.height, 0, 0, 1, 1, 0.5f, 0});
            }
        }
    
        drawEndpoints(scrollOffset, scrollFinished);
        drawSubpoints(scrollOffset);
        
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        
        float [] fa2 = SpriteRenderer.drawTexture(R.drawable.info, true, new float[]{AlertLayouts.tallAlert.centerX, AlertLayouts.tallAlert.scaleY(341), 194, 27, 0.5f, 0f});

        SpriteRenderer.drawSpriteNoFlip(264984597, new float[]{AlertLayouts.tallAlert.centerX, AlertLayouts.tallAlert.centerY, AlertLayouts.tallAlert.width, AlertLayouts.tallAlert.height, 0.5f, 0.5f});

        float [] fa = SpriteRenderer.drawTexture(R.drawable.play_badge, false, AlertLayouts.tallAlert.scaleX(150), AlertLayouts.tallAlert.scaleY(2), AlertLayouts.tallAlert.scaleWidth(150), AlertLayouts.tallAlert.scaleHeight(68), 0.5f, 0.69f);
        FontStyles.titleFont.drawDoubleRow(20, ""+worldName, AlertLayouts.tallAlert.scaleX(150), AlertLayouts.tallAlert.top - (fa[3] * 0.19f), fa[2] * 1.2f, fa[3] * 1.2f, 0.33f, -7, 0xffffffff, 255f, 0);
        String rankName = "";
        int idx = 0;
        int nextRank = 0;
        // Finds the current rank and the next threshold together. Progress 60, for example, shows
        // "Skilled Gamer" with nextRank 75 and idx 4, so the hint names "Fruit Hunter".
        for (int i = 0; i < 10; i++) {
            if (progress >= rankThresholds[i]) {
                rankName = rankNames[i];
            } else {
                nextRank = rankThresholds[i];
                idx = i;
                break;
            }
        }
        FontStyles.rankFont.drawAndMeasure(30, "Rank : " + rankName, AlertLayouts.tallAlert.scaleX(150), AlertLayouts.tallAlert.top - fa[3] * 0.05f, fa[2] * 1.5f, fa[3] * 1.3f, 0.25f, -5, 0xffffff00, 255f, 0);
        FontStyles.rankFont.drawAndMeasure(40, "Reach Level " + nextRank + " for " + rankNames[idx], AlertLayouts.tallAlert.scaleX(150), fa2[1] + fa2[3] * 0.47f, fa2[2], fa2[3], 0.35f, -5, -1, 255f, 0);
        // Close button sits near the panel's top-right corner.
        GameScreen.closeButtons[0].placeFlipped(false, AlertLayouts.tallAlert.scaleX(289), AlertLayouts.tallAlert.scaleY(9), AlertLayouts.tallAlert.scaleWidth(30), AlertLayouts.tallAlert.scaleHeight(25), 0.874f, 0.2f);
        GameScreen.closeButtons[0].update();
    }

    /**
     * Uses the same design-to-screen transform and per-page -512 shift as the endpoints, drawing
     * twenty dots per page with the texture chosen by layoutType.
     */
    public void drawSubpoints(float scrollOffset) {
        float heightAdjust = (AlertLayouts.extraTallAlert.height - AlertLayouts.tallAlert.scaleY(340));
        // Only the very first path point of the whole map is skipped
        boolean skipFirst = true;
        for (int section = 0; section < pageCount; section++) {
            if (layoutType == 1) {
                for (int i = 0; i < pathPointsBlue.length; i++) {
                    if (skipFirst) {
                        skipFirst = false;
                        continue;
                    }

                    float posX = pathPointsBlue[i][0];
                    float posY = pathPointsBlue[i][1] + section * -512;

                    float screenX = AlertLayouts.extraTallAlert.scaleX(posX);
                    float screenY = (AlertLayouts.extraTallAlert.height * posY / AlertLayouts.extraTallAlert.designHeight - heightAdjust + scrollOffset);
                    if (screenY > AlertLayouts.tallAlert.scaleY(340) && screenY < AlertLayouts.tallAlert.scaleY(-5)) {
                        continue;
                    }
                    SpriteRenderer.drawTexture(R.drawable.endpoint_map_subpoints_blue, false, screenX, screenY, AlertLayouts.extraTallAlert.scaleWidth(10), AlertLayouts.extraTallAlert.scaleHeight(10), 1f, 0.5f, 0.5f);
                }
            } else {
                for (int i = 0; i < pathPoints.length; i++) {
                    if (skipFirst) {
                        skipFirst = false;
                        continue;
                    }

                    float posX = pathPoints[i][0];
                    float posY = pathPoints[i][1] + section * -512;

                    float screenX = AlertLayouts.extraTallAlert.scaleX(posX);
                    float screenY = (AlertLayouts.extraTallAlert.height * posY / AlertLayouts.extraTallAlert.designHeight - heightAdjust + scrollOffset);
                    if (screenY > AlertLayouts.tallAlert.scaleY(340) && screenY < AlertLayouts.tallAlert.scaleY(-5)) {
                        continue;
                    }
                    SpriteRenderer.drawTexture(R.drawable.endpoint_map_subpoints, false, screenX, screenY, AlertLayouts.extraTallAlert.scaleWidth(10), AlertLayouts.extraTallAlert.scaleHeight(10), 1f, 0.5f, 0.5f);
                }
            }
        }
    }

    /**
     * Integer division drops the level part, for example 30017 gives 3.
     */
    public int worldOf(int pointId) {
        return pointId / 10000;
    }

    /**
     * The gesture detector sees every event, so scrolls and flings work anywhere. Sprites only get
     * touches inside the panel rectangle, and endpoints only up to index progress, which needs
     * endpointButtons to be longer than progress.
     */
    public void handleTouch(float x1, float y1, MotionEvent event) {
        if(gestureDetector == null){
            gestureDetector = new GestureDetector(GameHolder.getContext(), this);
        }
        gestureDetector.onTouchEvent(event);
        RectF screenRect = new RectF();
        screenRect.left = AlertLayouts.tallAlert.centerX - (AlertLayouts.tallAlert.width * 0.5f);
        screenRect.top = AlertLayouts.tallAlert.centerY - (AlertLayouts.tallAlert.height * 0.5f);
        screenRect.right = screenRect.left + AlertLayouts.tallAlert.width;
        screenRect.bottom = screenRect.top + AlertLayouts.tallAlert.height;
        if(screenRect.contains(x1, y1)){
            for (int i = 0; i < progress + 1; i++) {
                if (endpointButtons[i] != null) {
                    endpointButtons[i].onTouch(x1, y1, event.getAction());
                }
            }
            // Port buttons ignore touches while a scroll or fling is still animating, so dragging
            // the map does not trigger a flight.
            if(scroller.isFinished() && GameFlags.enablePorting){
                for (int i = 0; i < MapManager.visiblePoints.size(); i++) {
                    if (portButtons[i] != null) {
                        portButtons[i].onTouch(x1, y1, event.getAction());
                    }
                }
            }
        }
    }

    /**
     * Reads stored records in order from id worldIndex*10000 + 1 and stops at the first one that
     * is missing. It then adds new records so that two batches of twenty lie past the unlocked
     * count, assigns page coordinates, and sets pageCount, the sprite arrays and progress.
     */
    public void loadWorld(int worldIndex, int score) {
        EndpointMap.worldIndex = worldIndex;
        unlockedCount = 0;

        layoutType = 0;
        int arrayIndex = 0;
        if (worldIndex == 6 || worldIndex == 7) {
            layoutType = 1;
            arrayIndex++;
        }

        worldName = GameScreen.modeNames[worldIndex];
        // Caps a world at 940 level ids.
        int totalLevels = Math.round(94.0f);
        int pointCount = 0;
        int levelId = 0;
        int newCount = 0;
        for (int i = 0; i < totalLevels * 10; i++) {
            int id = worldIndex * 10000 + (++levelId);

            String[] fields = GameProgress.getPointsArray(id, false);

            // More than two fields means a saved record exists; fields[2] is not parsed, and mode
            // is taken from worldIndex instead.
            if (fields.length > 2) {
                LevelStats point = GameProgress.getEntry(id);
                point.world = Integer.parseInt(fields[0]);
                point.levelId = Integer.parseInt(fields[1]);
                point.mode = worldIndex;
                point.variant = Integer.parseInt(fields[3]);
                point.unlocked = Boolean.parseBoolean(fields[4]);
                // A point is also unlocked when the one before it is completed; for level 1 the
                // previous id is worldIndex*10000.
                LevelStats prevPoint = GameProgress.getEntry(id - 1);
                if (prevPoint != null && prevPoint.completed) {
                    point.unlocked = true;
                }
                point.visited = Boolean.parseBoolean(fields[5]);
                point.completed = Boolean.parseBoolean(fields[6]);
                point.score = Integer.parseInt(fields[7]);
                point.stars = Integer.parseInt(fields[8]);
                point.scorePending = Boolean.parseBoolean(fields[9]);
                point.hintsUsed = Integer.parseInt(fields[10]);
                point.retries = Integer.parseInt(fields[11]);
                point.points = Integer.parseInt(fields[12]);
                if (point.unlocked) {
                    unlockedCount++;
                }
                pointCount++;
                int maxFields = 13;
                int extraStart = 12;
                // More than thirteen fields sets hasExtra. A fourteenth field equal to "1" sets
                // the bonus flag, and a fifteenth field holds bonusValue.
                if (fields.length > maxFields) {
                    point.hasExtra = true;
                } else {
                    point.hasExtra = false;
                }
                int bonusStart = extraStart + 1;
                if (fields.length >= maxFields + 1) {
                    point.hasBonusFlag = "1".equals(fields[bonusStart]);
                    if (fields.length > bonusStart + 1) {
                        point.bonusValue = Integer.parseInt(fields[bonusStart + 1]);
                    }
                }
            } else {
                // Undoes the increment so the new records below start at this missing id.
                levelId--;
                // Keep two batches of 20 levels ahead of the unlocked ones
                int maxUnlock = (int) Math.floor(unlockedCount / (float) 20) * 20 + 2 * 20;
                if (maxUnlock <= 940) {
                    // Example: 27 unlocked gives 20 + 40 = 60, so with 45 stored points 15 are
                    // added; above 940 nothing is added.
                    newCount = maxUnlock - pointCount;
                }
                break;
            }
        }

        for (int i = 0; i < newCount; i++) {
            int id = worldIndex * 10000 + (++levelId);
            LevelStats point = new LevelStats();
            // Indexes regionBonus with worldIndex - 1, so worldIndex must be at least 1.
            point.world = WorldMap.regionBonus[worldIndex - 1];
            point.levelId = id;
            point.mode = worldIndex;
            point.children[0] = point.levelId + 1;
            point.unlocked = false;
            LevelStats prevPoint = GameProgress.getEntry(id - 1);
            if (prevPoint != null && prevPoint.completed) {
                point.unlocked = true;
            }
            if (point.unlocked) {
                unlockedCount++;
            }
            point.visited = false;
            point.completed = false;
            point.score = 0;
            point.stars = 0;
            point.scorePending = false;
            point.hasExtra = false;
            // New records start hintsUsed and retries at -1.
            point.hintsUsed = -1;
            point.retries = -1;
            point.points = 0;
            point.variant = LevelGenerator.levelTargets(point.mode, point.levelId)[0];
            // Thirteen fields in encodePoint order, with a trailing "~" after the last.
            String pointData = "" + point.world + "~" + point.levelId + "~" + point.mode + "~" + point.variant + "~" + point.unlocked + "~" + point.visited + "~" + point.completed + "~" + point.score + "~" + point.stars + "~" + point.scorePending + "~" + point.hintsUsed + "~" + point.retries + "~" + point.points + "~";
            GameProgress.setPoints(point.levelId, pointData + "");
            points.put(point.levelId, point);
            pointCount++;
        }
        GameProgress.commitPoints();
        // Integer division: 60 points give 6 pages, and 65 would also give 6.
        pageCount = pointCount / 10;
        maxScroll = (pageCount - 1) * 512 + 260;
        

        // New arrays each load, so sprites from an earlier world are dropped and recreated on the
        // next draw.
        endpointButtons = new Sprite[pageCount * 10];
        if(MapManager.visiblePoints != null && !MapManager.visiblePoints.isEmpty()){

            portButtons = new Sprite[MapManager.visiblePoints.size()];
            for (int i = 0; i < MapManager.visiblePoints.size(); i++) {
                // The sprite's type is i, which onSpriteTapped uses as the list index.
                portButtons[i] = new Sprite(R.drawable.btn_mapport, i, 0f);
                portButtons[i].placeAt(160, 240, 0f, 0f, 0.5f, 0.5f);
                portButtons[i].setEnabled(true);
                portButtons[i].setListener(this);
            }
        }
        int sectionIndex = 0;
        // Numbers points 1 to pageCount*10 across pages. For example, page 1, column 3 of layout 0
        // is level 14 at (115, 342 - 512 = -170).
        for (int section = 0; section < pageCount; section++) {
            for (int col = 0; col < 10; col++) {
                sectionIndex++;
                int id = worldIndex * 10000 + sectionIndex;
                LevelStats point = GameProgress.getEntry(id);
                point.mapX = pointLayouts[arrayIndex][col][0];
                point.mapY = pointLayouts[arrayIndex][col][1] + section * -512;
                // Level content is generated only for records without extra stored fields.
                if (!point.hasExtra) {
                    LevelGenerator.generateLevel(id);
                }
                points.put(point.levelId, point);
            }

        }
        GameProgress.commitPoints();
        GameProgress.setTotalUnlocked(worldIndex, unlockedCount);
        // The zero-based index of the last unlocked point, or -1 when none is unlocked.
        progress = unlockedCount - 1;
        updateRankTitle();
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float x1, float y1) {
        x1 = SpriteRenderer.toLogicalX(x1);
        y1 = SpriteRenderer.toLogicalY(y1);
        // Velocities are converted to logical units; x is pinned to 0 and y is bounded by
        // minScroll and maxScroll.
        scroller.fling(0, (int) scrollOffset, (int) x1, (int) y1, 0, 0, (int) minScroll, (int) maxScroll);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float x1, float y1) {
        int count = 5;
        // distanceY is the previous position minus the current one, so negating it moves the map
        // with the finger; the 5 ms duration makes the move almost immediate.
        scroller.startScroll(0, (int)scrollOffset, 0, (int) -SpriteRenderer.toLogicalY(y1), count);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }
    
    /**
     * Scrolls half a panel height per five unlocked points. Progress 12 gives page 2, one full
     * panel height; the Scroller itself is left unchanged.
     */
    public void updateScroll() {
        int targetPage = (int) (progress / 5f);
        float offset = targetPage * (AlertLayouts.extraTallAlert.height / 2f);
        scrollOffset = offset;
    }

    /**
     * World 2, point 7 gives 20007; the point must stay below 10000 to keep worlds apart.
     */
    public static int toPointId(int world, int point) {
        return world * 10000 + point;
    }

    /**
     * Undoes toPointId: world 2 and id 20007 give 7.
     */
    public int toLocalId(int worldIndex, int globalId) {
        return globalId - (worldIndex * 10000);
    }
}
