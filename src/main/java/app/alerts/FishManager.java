/*
 * Keeps static, frame-driven state for groups of fish that move along fixed waypoint paths, and
 * draws the visible ones with a tinted sprite grid. buildPaths turns each waypoint list into five
 * lanes: lane 0 sits on the waypoints and the others sit at fixed offsets chosen by the path type.
 * Each lane gets its own SwipeState holding its points, timing and size. updateFish then advances
 * each lane by the frame delta, derives position, heading and an animation value, and culls
 * against the map view before drawing. initialize seeds two randomized fish sets from the spawn
 * tables and ends by calling resetState, which needs the bursts that initialize allocates.
 */
package app.alerts;

import android.graphics.PointF;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import app.achievements.MapRenderer;
import map.view.Bounds;
import app.easing.LinearMap;

public class FishManager {

    /**
     * Size of fishes; initialize sets it to 5 plus Board.randomInt(3), and extraFishes always
     * holds two more entries than this.
     */
    private static int fishCount;
    private static SwipeState[] fishes;
    private static SwipeState[] extraFishes;
    /**
     * Set by a coin flip on Board.randomInt(2) in resetState.
     */
    private static boolean mirrored;
    /**
     * initialize clears finished and resetState clears isActive.
     */
    public static boolean finished, isActive;
    public static float elapsedTime;
    /**
     * These arcs and spawn tables are computed once, when the class is first loaded, from the
     * GameScreen view bounds at that moment. If the view bounds change later, these values are
     * not recomputed.
     */
    private final static float[][] arcForward = {{FishManager.toGameX(240), FishManager.toGameY(675)}, {FishManager.toGameX(418), FishManager.toGameY(725)}, {FishManager.toGameX(562), FishManager.toGameY(730)}, {FishManager.toGameX(790), FishManager.toGameY(680)}};
    /**
     * The same four points as arcForward, in reverse order.
     */
    private final static float[][] arcBackward = {{FishManager.toGameX(790), FishManager.toGameY(680)}, {FishManager.toGameX(562), FishManager.toGameY(730)}, {FishManager.toGameX(418), FishManager.toGameY(725)}, {FishManager.toGameX(240), FishManager.toGameY(675)}};

    /**
     * Two rows of four control points; initialize jitters each fish's points from row 0, and row 1
     * reverses row 0 except that its first point uses y 636 instead of 680.
     */
    private final static float[][][] fishSpawnPoints = {
            {
                    {FishManager.toGameX(240), FishManager.toGameY(675)},
                    {FishManager.toGameX(418), FishManager.toGameY(725)},
                    {FishManager.toGameX(562), FishManager.toGameY(730)},
                    {FishManager.toGameX(790), FishManager.toGameY(680)}
            }, {
            {FishManager.toGameX(790), FishManager.toGameY(636)},
            {FishManager.toGameX(562), FishManager.toGameY(730)},
            {FishManager.toGameX(418), FishManager.toGameY(725)},
            {FishManager.toGameX(240), FishManager.toGameY(675)}
    }
    };
    /**
     * Wider variant spanning x 0 to 1024 at larger y values, used to seed extraFishes.
     */
    private final static float[][][] fishSpawnPointsWide = {
            {
                    {FishManager.toGameX(0), FishManager.toGameY(820)},
                    {FishManager.toGameX(418), FishManager.toGameY(850)},
                    {FishManager.toGameX(562), FishManager.toGameY(870)},
                    {FishManager.toGameX(1024), FishManager.toGameY(800)}
            }, {
            {FishManager.toGameX(1024), FishManager.toGameY(800)},
            {FishManager.toGameX(562), FishManager.toGameY(870)},
            {FishManager.toGameX(418), FishManager.toGameY(850)},
            {FishManager.toGameX(0), FishManager.toGameY(820)}
    }
    };
    /**
     * initialize sets both entries to -1.
     */
    private final static float[] lastTouch = new float[2];
    private final static Tween touchStart = new Tween();
    private final static Tween touchEnd = new Tween();
    /**
     * Three x/y pairs filled by resetState; all three share one random x per reset.
     */
    private static final int[][] spawnOffsets = new int[3][2];

    private static final PointF scratchPoint = new PointF();
    /**
     * Allocated in initialize; resetState calls reset on each entry, so running resetState before
     * initialize dereferences null.
     */
    private static final AnimatedSprite[] bursts = new AnimatedSprite[2];
    private static final AnimatedSprite idleBurst = new AnimatedSprite(false);

    /**
     * Parallel to bursts; resetState clears every flag.
     */
    private static final boolean[] burstActive = new boolean[2];

    /**
     * pathTypes, fishSpeeds, spawnTimes and pathWaypoints are parallel tables of 15 entries that
     * buildPaths indexes by the same path index, so a new path needs an entry in all four; the
     * type picks the lane offset pattern in buildPaths.
     */
    private static final int[] pathTypes = {0, 0, 1, 1, 0, 2, 2, 0, 2, 0, 1, 0, 2, 2, 1};
    /**
     * Time for weight to run from 0 to 1 in frame-delta units: with speed 50000 and a 16-unit
     * frame, weight grows by 16 / 50000 = 0.00032 per frame.
     */
    private static final float[] fishSpeeds = {50000, 30000, 20000, 20000, 40000, 40000, 35000, 30000, 20000, 35000, 30000, 25000, 35000, 45000, 55000};
    /**
     * Base of each lane's friction, to which buildPaths adds Board.randomInt(100); it sets the
     * pace of the animation counter in updateFish.
     */
    private static final float[] spawnTimes = {500, 500, 500, 500, 1200, 700, 400, 500, 400, 500, 500, 500, 1000, 700, 500};
    /**
     * Lane 0 of each path uses these points verbatim; the other lanes are offset copies.
     */
    private static final float[][][] pathWaypoints = {
            {{2150, 4750}, {1900, 3510}, {2125, 3150},
                    {1880, 2660}, {1440, 2350}, {1200, 1750},
                    {200, 1680}}, {{2450, 4550}, {2360, 3560}, {3000, 2900}}, {{2660, 2730}, {3000, 1700}}, {{3640, 3280}, {4500, 2840}},
            {{3640, 3280}, {4700, 2840}}, {{3180, 400}, {3500, 1200}, {2650, 2400}},
            {{2150, 4750}, {1900, 3510}, {2125, 3150},
                    {1880, 2660}, {1440, 2350}, {1200, 1750},
                    {200, 1680}}, {{2260, 100}, {1150, 1200}}, {{2260, 100}, {1150, 1200}}, {{5400, 2000}, {5800, 3280},
            {5100, 4000}}, {{5100, 4000}, {5800, 3280},
                    {5400, 2000}}, {{5100, 4000}, {5800, 3280},
                    {5400, 2000}}, {{5400, 2000}, {5800, 3280},
                    {5100, 4000}}, {{3100, 400}, {6200, 500}},
            {{6200, 500}, {3100, 400}}
    };

    private final static int pathCount = pathWaypoints.length;
    private final static PathGroup[] paths = new PathGroup[pathWaypoints.length];
    /**
     * Five lane states per path; buildPaths creates them, so calling updateFish before buildPaths
     * dereferences null entries.
     */
    private final static SwipeState[][] fishGroups = new SwipeState[pathWaypoints.length][5];
    /**
     * A single Bounds reused for every fish's visibility test and draw call in updateFish.
     */
    private final static Bounds hitRect = new Bounds();

    /**
     * buildPaths must run first, because it creates every SwipeState and sets the lane-0 speed
     * that this method divides by.
     */
    public static void updateFish() {
        float elapsed = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;

        int pathCount = fishGroups[0].length;
        for (int g = 0; g < fishGroups.length; g++) {
            for (int p = 0; p < fishGroups[g].length; p++) {
                // Type 2 paths leave lanes 3 and 4 without points, so there is no fish to move.
                if (fishGroups[g][p].points.isEmpty()) {
                    continue;
                }
                // Every lane divides by its path's lane-0 stiffness, because buildPaths only sets
                // the speed on lane 0, so all lanes of a path advance at the same rate.
                fishGroups[g][p].weight += (1F / fishGroups[g][0].stiffness) * elapsed;
                // On wrap, weight restarts at exactly 0 and the overshoot is dropped; for example,
                // 0.9998 + 0.0003 becomes 0, not 0.0001.
                if (fishGroups[g][p].weight >= 1F) {
                    fishGroups[g][p].weight = 0;
                    Board.randomInt(5);
                    // pointCount flips between 0 and 1 on each wrap and becomes the boolean passed
                    // to Board.getPathPoint, so consecutive passes alternate that flag.
                    if (fishGroups[g][p].pointCount == 0) {
                        fishGroups[g][p].pointCount = 1;
                    } else {
                        fishGroups[g][p].pointCount = 0;
                    }
                }
                // maxX grows by elapsed * 8 / friction each frame; with friction 600 and a 16-unit
                // frame it gains about 0.213, reaching 8 after 600 time units.
                fishGroups[g][p].minX = elapsed;
                fishGroups[g][p].minY = fishGroups[g][p].minX * (8F / fishGroups[g][p].friction);
                // maxY takes the whole part of maxX before this frame's increment.
                fishGroups[g][p].maxY = (float) Math.floor(fishGroups[g][p].maxX);
                fishGroups[g][p].maxX += fishGroups[g][p].minY;
                boolean pBool = true;
                if (fishGroups[g][p].pointCount == 1) {
                    pBool = true;
                } else {
                    pBool = false;
                }
                fishGroups[g][p].position = Board.getPathPoint(fishGroups[g][p].weight, fishGroups[g][p].points, pBool);
                // Heading is the atan2 angle in degrees from the previous frame's position, saved
                // at the end of this loop, to the new one.
                fishGroups[g][p].rotation = (float) Math.toDegrees((float) (Math.atan2(fishGroups[g][p].position.y - fishGroups[g][p].lastY, fishGroups[g][p].position.x - fishGroups[g][p].lastX)));
                // Below 4, dragX steps through 0, 0.25, 0.5 and 0.75. From 4 up, dragX is (maxY -
                // 4) / 4, so 6 gives 0.5, and maxY then takes the unfloored maxX. Once that
                // reaches 8, maxX is reset to 0 and the cycle restarts.
                if (fishGroups[g][p].maxY < 4F) {
                    fishGroups[g][p].dragX = fishGroups[g][p].maxY / 4F;
                }
                if (fishGroups[g][p].maxY >= 4F) {
                    fishGroups[g][p].dragX = (fishGroups[g][p].maxY - 4F) / 4F;
                    fishGroups[g][p].maxY = fishGroups[g][p].maxX;
                }
                if (fishGroups[g][p].maxY >= 8F) {
                    fishGroups[g][p].maxX = 0;
                }
                if (fishGroups[g][p].weight <= 0.3F) {
                    float pitch = fishGroups[g][p].weight;
                } else if (fishGroups[g][p].weight >= 0.7F) {
                    float pitch = fishGroups[g][p].weight;
                }

                if (fishGroups[g][p].weight >= 0.3F) {
                    float pitch = fishGroups[g][p].weight;
                }

                // The box is the lane's damping value (40 plus Board.randomInt(8)) square, with
                // 0.5 anchors, at the fish position.
                final Bounds b = FishManager.hitRect;
                b.set(fishGroups[g][p].position.x, fishGroups[g][p].position.y, fishGroups[g][p].damping, fishGroups[g][p].damping,
                        .5f, .5f);
                // Only draw fish that are inside the visible area
                if (MapRenderer.overlapsView(b.x, b.y, b.width, b.height, .5f, .5f)) {
                    // The sprite angle is the heading plus 90 degrees, and the current weight is
                    // passed along.
                    fishGroups[g][p].filter.drawGridTinted(R.drawable.blackfishswim, b.x, b.y, b.width, b.height,
                            .5f, .5f, 8F, 8, 2, fishGroups[g][p].rotation + 90, fishGroups[g][p].weight);
                }
                if (g == 0) {
                    if (p == 0) {
                        for (int i = 0; i < fishGroups[g][p].points.size(); i++) {
                            PointF f2 = fishGroups[g][p].points.get(i);
                        }
                    }

                }
                // Must come after the rotation step so that the next frame's heading is measured
                // from this frame's position.
                fishGroups[g][p].lastX = fishGroups[g][p].position.x;
                fishGroups[g][p].lastY = fishGroups[g][p].position.y;

            }
        }
    }

    /**
     * Treats x as a point on a 1024-wide layout: x / 1024 gives a fraction (512 gives 0.5) that
     * LinearMap.interpolate maps with the GameScreen u range and 0 to 320.
     */
    private static float toGameX(final float x) {
        return LinearMap.interpolate(GameScreen.uMin, GameScreen.uMax, 0, 320F, x / 1024F);
    }

    /**
     * Same as toGameX, but it uses the v range and 0 to 480.
     */
    private static float toGameY(final float y) {
        return LinearMap.interpolate(GameScreen.vMin, GameScreen.vMax, 0, 480F, y / 1024F);
    }

    /**
     * Rebuilds both fish sets with fresh random control points and timing, clears touch state,
     * allocates bursts and then resets round state.
     */
    public static void initialize() {
        fishCount = Board.randomInt(3) + 5;

        fishes = new SwipeState[fishCount];
        extraFishes = new SwipeState[fishCount + 2];
        for (int f = 0; f < fishCount; f++) {
            fishes[f] = new SwipeState();
        }
        for (int f = 0; f < fishCount + 2; f++) {
            extraFishes[f] = new SwipeState();
        }
        for (int f = 0; f < fishCount; f++) {
            for (int p = 0; p < arcForward.length; p++) {
                int dir = 1;
                // Each control point gets its own random sign, so x may shift either way.
                if (Board.randomInt(2) == 0) {
                    dir = -1;
                }
                // x moves by up to Board.randomInt(50) in the chosen direction, while y is only
                // ever reduced.
                fishes[f].controlPoints[p][0] = fishSpawnPoints[0][p][0] + (Board.randomInt(50) * dir);
                fishes[f].controlPoints[p][1] = fishSpawnPoints[0][p][1] - (Board.randomInt(22));
            }
            fishes[f].rotation = 0F;
            fishes[f].position.x = 0F;
            fishes[f].position.y = 0F;
            fishes[f].rotation = 0F;
            fishes[f].lastX = 0F;
            fishes[f].lastY = 0F;
            fishes[f].dragX = 0F;
            // dragY and elapsed each draw 15 plus an independent Board.randomInt(7).
            fishes[f].dragY = Board.randomInt(7) + 15;
            fishes[f].elapsed = Board.randomInt(7) + 15;
            // Weight is 0.9 plus Board.randomInt(2) / 50; a draw of 1 gives 0.92.
            fishes[f].weight = (0.9F) + (Board.randomInt(2) / 50F);
            fishes[f].enabled = true;
            fishes[f].spring.resetState();
        }
        // The extra set uses the wide table, y jitter of Board.randomInt(25), timings of 9 plus
        // Board.randomInt(5), and a weight of 0.05 plus Board.randomInt(2) / 80, so a draw of 1
        // gives 0.0625.
        for (int f = 0; f < fishCount + 2; f++) {
            for (int p = 0; p < 4; p++) {
                int dir = 1;
                if (Board.randomInt(2) == 0) {
                    dir = -1;
                }
                extraFishes[f].controlPoints[p][0] = fishSpawnPointsWide[0][p][0] + (Board.randomInt(50) * dir);
                extraFishes[f].controlPoints[p][1] = fishSpawnPointsWide[0][p][1] - (Board.randomInt(25));
            }
            extraFishes[f].rotation = 0F;
            extraFishes[f].position.x = 0F;
            extraFishes[f].position.y = 0F;
            extraFishes[f].rotation = 0F;
            extraFishes[f].lastX = 0F;
            extraFishes[f].lastY = 0F;
            extraFishes[f].dragX = 0F;
            extraFishes[f].dragY = Board.randomInt(5) + 9;
            extraFishes[f].elapsed = Board.randomInt(5) + 9;
            extraFishes[f].weight = (0.05F) + (Board.randomInt(2) / 80F);
            extraFishes[f].enabled = true;
            extraFishes[f].spring.resetState();
        }
        float[] f1 = FishManager.lastTouch;
        f1[0] = -1F;
        f1[1] = -1F;
        FishManager.touchStart.resetState();
        FishManager.finished = false;
        // Bursts must exist before resetState is called below, because it resets each one.
        for (int b = 0; b < FishManager.bursts.length; b++) {
            FishManager.bursts[b] = new AnimatedSprite(false);
        }
        resetState();
    }

    /**
     * Creates new PathGroup and SwipeState objects on every call, so any progress from an earlier
     * call is discarded.
     */
    public static void buildPaths() {
        for (int groupPath = 0; groupPath < pathWaypoints.length; groupPath++) {
            paths[groupPath] = new PathGroup();
            for (int b = 0; b < 5; b++) {
                fishGroups[groupPath][b] = new SwipeState();
            }
        }

        // Lane 0 follows the waypoints; the other lanes are offset copies depending on the path type
        for (int f = 0; f < pathWaypoints.length; f++) {
            // The path type decides which lanes besides lane 0 get points and how far they sit
            // from the waypoints.
            switch (pathTypes[f]) {
                case 0: {
                    // Type 0 places lanes on the four diagonal corners at 40 units: lane 1
                    // (-40,+40), lane 2 (-40,-40), lane 3 (+40,+40), lane 4 (+40,-40); waypoint
                    // (2150,4750) gives lane 1 the point (2110,4790).
                    for (int p = 1; p < 5; p++) {
                        if (p < 3) {
                            for (int i = 0; i < pathWaypoints[f].length; i++) {
                                PointF path = new PointF();
                                path.x = pathWaypoints[f][i][0] - 40;
                                if (p == 1) {
                                    path.y = pathWaypoints[f][i][1] + 40;
                                } else {
                                    path.y = pathWaypoints[f][i][1] - 40;
                                }
                                paths[f].lanes[p].points.add(path);
                            }
                        } else {
                            for (int i = 0; i < pathWaypoints[f].length; i++) {
                                PointF path = new PointF();
                                path.x = pathWaypoints[f][i][0] + 40;
                                if (p == 3) {
                                    path.y = pathWaypoints[f][i][1] + 40;
                                } else {
                                    path.y = pathWaypoints[f][i][1] - 40;
                                }
                                paths[f].lanes[p].points.add(path);
                            }
                        }
                    }
                    break;
                }
                // Type 1: lanes 1 and 2 sit 40 units left with y shifted -10 and +10; lane 3 sits
                // at (-10,+40) and lane 4 at (+10,-40).
                case 1: {
                    for (int p = 1; p < 5; p++) {
                        if (p < 3) {
                            for (int i = 0; i < pathWaypoints[f].length; i++) {
                                PointF path = new PointF();
                                path.x = pathWaypoints[f][i][0] - 40;
                                if (p == 1) {
                                    path.y = pathWaypoints[f][i][1] - 10F;
                                } else {
                                    path.y = pathWaypoints[f][i][1] + 10F;
                                }
                                paths[f].lanes[p].points.add(path);
                            }
                        } else {
                            for (int i = 0; i < pathWaypoints[f].length; i++) {
                                PointF path = new PointF();

                                if (p == 3) {
                                    path.x = pathWaypoints[f][i][0] - 10F;
                                    path.y = pathWaypoints[f][i][1] + 40;
                                } else {
                                    path.x = pathWaypoints[f][i][0] + 10F;
                                    path.y = pathWaypoints[f][i][1] - 40;
                                }
                                paths[f].lanes[p].points.add(path);
                            }
                        }
                    }
                    break;
                }
                // Type 2 fills only lanes 1 and 2, at (-40,-40) and (-40,+40); lanes 3 and 4 get
                // no points here, and updateFish skips them.
                case 2: {
                    for (int p = 1; p < 3; p++) {
                        for (int i = 0; i < pathWaypoints[f].length; i++) {
                            PointF path = new PointF();
                            if (p == 1) {
                                path.x = pathWaypoints[f][i][0] - 40;
                                path.y = pathWaypoints[f][i][1] - 40;
                            } else {
                                path.x = pathWaypoints[f][i][0] - 40;
                                path.y = pathWaypoints[f][i][1] + 40;
                            }
                            paths[f].lanes[p].points.add(path);
                        }
                    }
                    break;
                }
            }
            // Lane 0 is appended after the switch, so every type gets the unshifted waypoints.
            for (int i = 0; i < pathWaypoints[f].length; i++) {
                PointF path = new PointF();
                path.x = pathWaypoints[f][i][0];
                path.y = pathWaypoints[f][i][1];
                paths[f].lanes[0].points.add(path);
            }
        }

        // Indexes fishGroups by lane, so paths[g].lanes must have no more than the five lane
        // states allocated per path.
        for (int g = 0; g < pathCount; g++) {
            for (int p = 0; p < paths[g].lanes.length; p++) {
                fishGroups[g][p].minX = 0;
                fishGroups[g][p].minY = 0;
                fishGroups[g][p].maxX = 0;
                fishGroups[g][p].points.clear();
                fishGroups[g][p].dragX = 0;
                fishGroups[g][p].maxY = 0;
                fishGroups[g][p].friction = 0;
                fishGroups[g][p].damping = 0;
                fishGroups[g][p].lastX = 0;
                fishGroups[g][p].lastY = 0;
                fishGroups[g][p].rotation = 0;
                fishGroups[g][p].stiffness = 0;
                fishGroups[g][p].pointCount = 0;
                fishGroups[g][p].filter.reset();
            }
        }

        for (int groupPath = 0; groupPath < pathCount; groupPath++) {
            // Only lane 0 receives the path speed; updateFish reads it for all lanes.
            fishGroups[groupPath][0].stiffness = fishSpeeds[groupPath];
            for (int p = 0; p < paths[groupPath].lanes.length; p++) {
                for (int i = 0; i < paths[groupPath].lanes[p].points.size(); i++) {
                    fishGroups[groupPath][p].points.add(paths[groupPath].lanes[p].points.get(i));
                }
                // Each lane gets its own friction, for example 500 + 37 = 537, so maxX in
                // updateFish advances 8 per 537 time units.
                fishGroups[groupPath][p].friction = spawnTimes[groupPath] + (Board.randomInt(100));
                // Damping becomes the lane's drawn width and height in updateFish.
                fishGroups[groupPath][p].damping = 40 + Board.randomInt(8);

            }
        }

    }

    /**
     * Starts a new round: new spawn offsets and mirror flag, zeroed elapsed time, and cleared
     * bursts; it needs the burst array that initialize fills.
     */
    public static void resetState() {
        // One x of 20 plus Board.randomInt(270) is shared by all three offsets, which differ only
        // in y (250, 240, 250).
        int offsetX = Board.randomInt(270) + 20;
        spawnOffsets[0][0] = offsetX;
        spawnOffsets[0][1] = 250;
        spawnOffsets[1][0] = offsetX;
        spawnOffsets[1][1] = 240;
        spawnOffsets[2][0] = offsetX;
        spawnOffsets[2][1] = 250;
        FishManager.touchEnd.resetState();
        FishManager.elapsedTime = 0;
        FishManager.mirrored = Board.randomInt(2) == 0;
        for (int b = 0; b < FishManager.bursts.length; b++) {
            FishManager.bursts[b].reset();
            FishManager.burstActive[b] = false;
        }
        FishManager.isActive = false;
        FishManager.idleBurst.reset();
    }
}
