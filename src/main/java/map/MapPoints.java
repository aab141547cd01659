package map;

import app.achievements.WorldMap;

/**
 * Stops of the intro map tour: tour points 1..8 visit the region boards of WorldMap.regionGrid in
 * order, the last two stops being the first two regions again on the way back.
 */
public class MapPoints {
    public static final int[][] positions = new int[8][2];

    static {
        for (int i = 0; i < positions.length; i++) {
            positions[i][0] = WorldMap.regionGrid[i % 6][1];
            positions[i][1] = WorldMap.regionGrid[i % 6][2];
        }
    }
}
