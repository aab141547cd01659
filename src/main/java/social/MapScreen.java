package social;

import app.achievements.MapManager;

/** Entering the map screen: the point table is reloaded on the next map frame. */
public class MapScreen {
    public static void enter() {
        MapManager.setRedrawPending(true);
    }
}
