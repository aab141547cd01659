/*
 * Owns the 506 level points shown on the map and their MapSprite views, and handles point taps and
 * drawing. The constructor fills every slot with an empty LevelStats and creates the DockManager.
 * When redrawPending is set, drawMap first reloads the slots from MapLevels.levelStats, and view
 * building creates the sprites and records dock positions in DockManager slots. A tap goes to
 * onPointTapped, which opens a gate for locked points and otherwise starts a path, a flight or
 * selectLevel. selectLevel marks the point visited, saves progress, then shows the lives panel,
 * opens a dock's mode panel, starts a gift game or finishes the drive.
 */
package app.achievements;

import android.content.Context;
import android.graphics.PointF;
import android.widget.Toast;

import ads.RewardedAdManager;
import app.coin.GameProgress;
import app.coin.Haptics;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.LifeManager;
import com.ralrozo.swipedgeo.R;
import map.view.Bounds;
import map.view.MapSprite;
import map.view.PointListener;
import map.view.Scene;

import java.util.ArrayList;
import java.util.Map;

public class MapManager implements PointListener {

    /**
     * Fixed at 506 slots. loadLevelPoints writes one slot per levelStats entry, so more than 506
     * entries overflow the array, and fewer leave the constructor's empty LevelStats in the
     * remaining slots.
     */
    static final LevelStats[] levelPoints = new LevelStats[506];
    public static DockManager dockManager;
    public static Bounds tmpRect = new Bounds();
    public static boolean levelSelectOpen = false;
    public static boolean levelStarting = false;
    public static ArrayList<LevelStats> visiblePoints = new ArrayList<LevelStats>();
    /**
     * Both start at 32, which gives ordinary point sprites a 42 by 47 box and dock sprites a 72 by
     * 72 box; MapRenderer also uses them as the point size for its view test.
     */
    static int offsetX, offsetY;
    private static final Bounds spotlightRect = new Bounds();
    /**
     * Checked and cleared at the start of drawMap, so any number of requests within one frame
     * cause a single reload.
     */
    private static boolean redrawPending;


    public MapManager(final Context context) {
        offsetY = 32;
        offsetX = 32;
        // Fills each slot so later loops can dereference entries without null checks.
        for (int z = 0; z < 506; z++) {
            levelPoints[z] = new LevelStats();
        }
        dockManager = new DockManager(context);
    }

    /**
     * Dereferences each slot's sprite, so views must exist for all 506 slots before this runs.
     */
    public static void refreshPointStates() {
        for (int z = 0; z < 506; z++) {
            if (levelPoints[z].unlocked) {
                levelPoints[z].sprite.setClickable(true);
            } else {
                levelPoints[z].sprite.setClickable(true);
            }
        }
    }

    /**
     * Rebuilds the list from scratch. It keeps points that are unlocked or visited, not completed and
     * not type 100, and skips null slots.
     */
    public static void collectVisiblePoints() {
        visiblePoints.clear();
        for (int z = 0; z < 506; z++) {
            if (levelPoints[z] != null && levelPoints[z].pointType != 100) {
                if ((levelPoints[z].unlocked || levelPoints[z].visited) && !levelPoints[z].completed) {
                    visiblePoints.add(levelPoints[z]);
                }
            }
        }
    }

    private static void showLockedToast() {
        Toast.makeText(GameHolder.getContext(), "Please complete previous levels!", Toast.LENGTH_SHORT).show();
    }

    public static void selectLevel(int levelId, final boolean endDrive) {

        // Mark level as selected, not currently starting
        MapManager.levelStarting = false;

        // Load progress data for selected map point
        GameProgress.loadEntry(levelId);
        MapRenderer.selectedMode = levelId;
        LevelStats ms = GameProgress.getEntry(levelId);

        // True when this point has not been visited before
        boolean firstVisit = !ms.visited;

        // Mark the point as unlocked and visited
        ms.unlocked = true;
        // firstVisit has already been read above, which is what limits the gift game below to the
        // first selection of a point.
        ms.visited = true;

        // Mode 1 levels 1-4 set the hint level
        if (ms.mode == 1) {
            if (ms.levelId >= 1 && ms.levelId <= 4 && !ms.completed) {
                // Only uncompleted levels 1 to 4 of mode 1 set a hint level; other mode 1 levels
                // clear it, and other modes leave it unchanged.
                GameScreen.hintMode = ms.levelId;
                IGT_GameActivity.logHintTap(levelId, 0);
            } else {
                GameScreen.hintMode = 0;
            }
        }

        // If this is mode's first play, assign chapter 21
        if (IGT_GameActivity.progress.getInt("modeLevelsPlayed" + ms.mode, 0, true) < 1) {
            // The counter key is built from the mode, e.g. mode 3 reads "modeLevelsPlayed3"; a
            // value below 1 means no level of that mode has been counted yet.
            ms.chapter = 21;
        }

        // Save selected chapter and update persistent progress
        MapRenderer.selectedChapter = ms.chapter;
        GameProgress.saveLevelEntry(ms, 7, true);

        // Reset the map camera and fly to the start position
        if (GameScreen.showHint) {
            if (GameScreen.rewardTimer != null && GameScreen.rewardTimer.isLooping()) {
                GameScreen.rewardTimer.resetState();
            }
            GameScreen.mapTween.resetState();
            GameScreen.mapScale = 100.0f;
            GameScreen.mapAngle = 0.0f;
            // Map position the camera flies to when the hint is shown; the scale and angle set
            // just before reset the view first.
            GameScreen.startFlyTo(new PointF(2226, 3648), 1);
            MapManager.refreshPointStates();
        }

        // If point is unlocked and visited
        if (ms.unlocked && ms.visited) {

            // If this point is not completed yet, update the last played point
            if (!ms.completed && ms.levelId < 10000) {
                // Ids of 10000 and above are never stored as the last point.
                MapLevels.setLastPointId(ms.levelId);
            }

            // Out of lives and not in unlimited mode: show the refill panel
            if (LifeManager.getLives() <= 0 &&
                    !LifeManager.isUnlimited(System.currentTimeMillis()) &&
                    ms.pointType != 100) {

                // Dock points of type 100 skip this check. The return below stops the dock, gift
                // and finish steps while the player is out of lives.
                Haptics.show();

                if (!RewardedAdManager.isRewardDue()) {
                    Haptics.watchAdButton.setEnabled(false);
                } else {
                    Haptics.watchAdButton.setEnabled(true);
                }

                Haptics.animProgress = 0.0f;
                return;
            }

            // Dock point: open the mode panel
            if (ms.childCount == 1 && ms.pointType == 100 && ms.levelId != 1) {
                // Level 1 is excluded here, matching view building, which gives level 1 no dock
                // slot.
                MapManager.levelStarting = true;
                GameRenderer.hudPanel.portPending = true;
                MapManager.collectVisiblePoints();

                GameRenderer.hudPanel.loadWorld(ms.mode, ms.world);
                EndpointMap.unloadTextures(GameHolder.getContext());
                return;
            }

            // Gift point reached for the first time
            if (ms.pointType == 101 && firstVisit) {
                // Needs firstVisit, so reselecting a gift point falls through to the finish step
                // instead.
                GiftGame.start(ms.mapX, ms.mapY, ms.rewardType, ms.rewardAmount);
                return;
            }

            // Otherwise finish the drive if requested
            if (endDrive) {
                GameScreen.finishLevel(true, false);
            }
        }
    }

    private static void loadLevelPoints() {
        // Slots are filled in the map's iteration order, so a level's slot index depends on that
        // order rather than on its id.
        GameScreen.changeState(1);
        int sz = 0;
        for (Map.Entry<Integer, LevelStats> entry : MapLevels.levelStats.entrySet()) {
            levelPoints[sz] = entry.getValue();
            sz++;
        }
        GameRenderer.inputPanel.createMissingViews(GameHolder.getContext());
        refreshPointStates();
    }

    /**
     * Builds sprites exactly as initViews does and then registers GameRenderer.levelManager as the
     * Scene callback.
     */
    private void createMissingViews(final Context context) {
        for (int i = 0; i < 506; i++) {

            if (levelPoints[i].sprite == null) {
                levelPoints[i].sprite = new MapSprite(context,
                        -1600638034, "Map/Map_Objects/map_point.ktx",
                        levelPoints[i].levelId);
                levelPoints[i].sprite.setBounds(
                        levelPoints[i].mapX,
                        levelPoints[i].mapY,
                        (int) offsetX + 10,
                        (int) offsetY + 15);
                levelPoints[i].sprite.setListener(this);

                if (levelPoints[i].childCount == 1) {
                    if (levelPoints[i].pointType == 100
                            || levelPoints[i].pointType == 102) {
                        // level 1 gets no dock
                        if (levelPoints[i].levelId == 1) {
                            // Level 1 keeps the ordinary box and its listener but gets no dock
                            // slot.
                            continue;
                        }

                        levelPoints[i].sprite.setBounds(
                                levelPoints[i].mapX,
                                levelPoints[i].mapY,
                                (int) 40 + offsetX,
                                (int) 40 + offsetY);

                        // Finish docks of type 102 use the last slot, 13, and type 100 docks use
                        // mode - 1, e.g. mode 4 writes slot 3. A mode outside 1 to 14 gives an
                        // index outside the array.
                        int dockSlot = (levelPoints[i].pointType == 102)
                                ? MapManager.dockManager.docks.length - 1
                                : (levelPoints[i].mode - 1);
                        MapManager.dockManager.docks[dockSlot].position.x = levelPoints[i].mapX;
                        MapManager.dockManager.docks[dockSlot].position.y = levelPoints[i].mapY;
                        MapManager.dockManager.docks[dockSlot].pointType = levelPoints[i].pointType;
                    }
                }
            }
        }

        Scene.setCallback(GameRenderer.levelManager);
    }

    public static void setRedrawPending(boolean redrawPending) {
        MapManager.redrawPending = redrawPending;
    }

    @Override
    public void onRedrawRequested() {
        setRedrawPending(true);
    }

    @Override
    public void onPointTapped(MapSprite sprite) {
        EndpointMap.resetSelection();

        LevelStats clicked = GameProgress.getEntry(sprite.getId());

        // Returns when no progress entry exists for the sprite's id.
        if (clicked == null) {
            return;
        }

        if (clicked.unlocked) {
            boolean drivenPast = false;
            // Looks for the last played point among the clicked point's neighbors; a match only
            // counts while the clicked point is not completed.
            for (int i = 0; i < clicked.childCount; i++) {
                // Every neighbor id must be present in MapLevels.levelStats; a missing one gives
                // null and a NullPointerException on point.levelId.
                LevelStats point = MapLevels.levelStats.get(clicked.children[i]);

                if (MapLevels.getLastPlayedPoint() == point.levelId && !clicked.completed) {
                    drivenPast = true;
                    break;
                }
            }

            if (drivenPast) {
                // The clicked point neighbors the last played point, so the path is driven from
                // there to it.
                GameScreen.startPath(MapLevels.getLastPlayedPoint(), sprite.getId());
            } else {
                LevelStats current = GameProgress.getEntry(MapLevels.getLastPlayedPoint());

                // Otherwise an unfinished point is reached by flight from the last played point,
                // and a completed one is selected directly with endDrive set.
                if (!clicked.completed) {
                    GameScreen.setFlight(current, clicked);
                } else {
                    selectLevel(sprite.getId(), true);
                }
            }
        } else {

            // Locked point: a locked gate on this level gets its popup, and with no gate or an
            // already unlocked gate the toast is shown instead.
            boolean gateOpened = GateManager.tryOpenGate(clicked.levelId);

            if (!clicked.unlocked && !gateOpened) {
                // A Toast needs a thread with a Looper, so it is posted to the activity's UI
                // thread.
                GameHolder.getGameActivity().runOnUiThread(() -> showLockedToast());
            }
        }
    }

    public void onTouch(float x, float y, int action) {
        // Map input is handled only while the intro world is not ready, and gates see each touch
        // before the points do.
        if (!GameHolder.getGameActivity().introController.world.ready) {
            GateManager.dispatchTouch(x, y, action);

            for (int i = 0; i < 506; i++) {
            	// visible comes from the last MapRenderer.drawPoints pass, so off-screen points
            	// get no touch.
            	if(levelPoints[i].visible) {
	                levelPoints[i].sprite.onTouch(x, y, action);
	                // A pressed point requests a reload on the next drawMap.
	                if(levelPoints[i].sprite.pressed)
	                	MapManager.setRedrawPending(true);
            	}
            }
        }
    }

    public void drawMap() {
        if (redrawPending) {
            // The reload runs even when drawing is disabled.
            loadLevelPoints();
            setRedrawPending(false);
        }

        if (!MapRenderer.drawingEnabled) {
            return;
        }

        for (int z = 0; z < 506; z++) {
        	if(levelPoints[z].visible) {
	            // Same filter as collectVisiblePoints: not a type 100 dock, unlocked or visited,
	            // and not completed. Only these points get the rotating glow.
	            if (levelPoints[z].pointType != 100 &&
	                    (levelPoints[z].unlocked || levelPoints[z].visited) &&
	                    !levelPoints[z].completed) {
	
	                SpriteRenderer.getFrameSize(17827667, "spotlight.png");
	                Bounds r = spotlightRect;
	                r.set(levelPoints[z].mapX, levelPoints[z].mapY, 120, 120, .5f, .5f);
	
	                // Rotation grows with frame time, e.g. a delta of 16 adds 2.88 degrees, and
	                // wraps to 0 at 360.
	                levelPoints[z].sprite.rotation += GameRenderer.getFrameDelta() * .18f;
	
	                if (levelPoints[z].sprite.rotation >= 360.0f) {
	                    levelPoints[z].sprite.rotation = 0.0f;
	                }
	                levelPoints[z].glow.drawStrip(R.drawable.map_point_glow, false, r.x, r.y, r.width, r.height, 1, 0.52f, 0.52f, 8);
	
	            }
	            levelPoints[z].sprite.draw();
	        }
        }

        SpriteRenderer.setBatchScale(1000, -1600638034, 1.0f);
    }

    /**
     * Only slots without a sprite are built, so calling this again keeps existing sprites; unlike
     * createMissingViews, it does not set the Scene callback.
     */
    public void initViews(final Context context) {
        for (int i = 0; i < 506; i++) {
            if (levelPoints[i].sprite == null) {
                levelPoints[i].sprite = new MapSprite(context,
                        -1600638034, "Map/Map_Objects/map_point.ktx",
                        levelPoints[i].levelId);
                levelPoints[i].sprite.setBounds(
                        levelPoints[i].mapX,
                        levelPoints[i].mapY,
                        offsetX + 10,
                        offsetY + 15);
                levelPoints[i].sprite.setListener(this);

                if (levelPoints[i].childCount == 1) {

                    if (levelPoints[i].pointType == 100
                            || levelPoints[i].pointType == 102) {
                        if (levelPoints[i].levelId == 1) {
                            continue;
                        }

                        levelPoints[i].sprite.setBounds(
                                levelPoints[i].mapX,
                                levelPoints[i].mapY,
                                40 + offsetX,
                                40 + offsetY);

                        int dockSlot = (levelPoints[i].pointType == 102)
                                ? MapManager.dockManager.docks.length - 1
                                : (levelPoints[i].mode - 1);
                        MapManager.dockManager.docks[dockSlot].position.x = levelPoints[i].mapX;
                        MapManager.dockManager.docks[dockSlot].position.y = levelPoints[i].mapY;
                        MapManager.dockManager.docks[dockSlot].pointType = levelPoints[i].pointType;
                    }
                }
            }
        }
    }

    /**
     * The sprite fields are cleared, so initViews builds new sprites for these slots afterwards.
     */
    public void releaseViews() {
        for (int i = 0; i < 506; i++) {
            if (levelPoints[i].sprite != null) {
                levelPoints[i].sprite.release();
                levelPoints[i].sprite = null;
            }
        }
    }

}
