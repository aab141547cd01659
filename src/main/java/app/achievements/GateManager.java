/*
 * Manages the nine map gates that block movement between pairs of levels. Their unlock flags
 * persist in settings under "gateKey" as nine "true" or "false" entries joined by "~". The
 * constructor only allocates the array, and initGates must fill it before any static method runs,
 * because those methods dereference gates[i] directly. drawGates sets each gate's hovered flag,
 * which dispatchTouch uses to route touches to the coin sprites. tryOpenGate and isAllowed look up
 * the gate for a level, and unlockGate stores the flag, unlocks the neighbors of one completed
 * side and asks the map to reload.
 */
package app.achievements;

import app.render.SpriteRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import map.view.Bounds;

public class GateManager {

    private static final Bounds tmpRect = new Bounds();
    /**
     * Static but reassigned by each constructor call, which leaves all nine entries null until
     * initGates runs again.
     */
    private static Gate[] gates;

    public GateManager() {
        gates = new Gate[9];
    }

    /**
     * Returns false only when the level sits on a locked gate and sourceId is one of that gate's
     * two levels. Example: gate 0 joins 16 and 15 and starts locked, so moving to 16 from 15 is
     * refused, while moving to 16 from any other level is allowed.
     */
    public static boolean isAllowed(int levelId, int sourceId) {
        int gateIndex = findGateIndex(levelId);

        if (gateIndex != -1 && !gates[gateIndex].unlocked) {
            if (sourceId == gates[gateIndex].levelIdB || sourceId == gates[gateIndex].levelIdA) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first gate with either level matching, or -1 if none does. levelId must be in
     * MapLevels.levelStats, or map is null and this throws.
     */
    private static int findGateIndex(int levelId) {
        LevelStats map = MapLevels.levelStats.get(levelId);
        int currLevel = map.levelId;

        // Scanned in index order, so a level that lies on two gates only ever matches the lower
        // index.
        for (int i = 0; i < 9; i++) {
            if (currLevel == gates[i].levelIdB || currLevel == gates[i].levelIdA) {
                return i;
            }
        }
        return -1;
    }

    public static void dispatchTouch(float x, float y, int action) {
        // Translate to logical coordinates for sprite input
        float logicalX = SpriteRenderer.toLogicalX(x);
        // Touches arrive in screen coordinates and are converted before they reach the coin
        // sprites.
        float logicalY = SpriteRenderer.toLogicalY(y);

        for (int i = 0; i < 9; i++) {
            // hovered comes from the last drawGates call, so gates that are off screen or already
            // unlocked get no touch.
            if (!gates[i].unlocked && gates[i].hovered) {
                gates[i].coinSprite.onTouch(logicalX, logicalY, action);
            }
        }
    }

    public static boolean tryOpenGate(int levelId) {
        int gateIndex = findGateIndex(levelId);

        // True means the popup was opened for this gate; false covers both a level with no gate
        // and an already unlocked gate.
        if (gateIndex == -1 || gates[gateIndex].unlocked) {
            return false;
        }

        GameScreen.gatePopup.begin(
                gateIndex, gates[gateIndex].coinCost, true);
        return true;
    }

    public static void unlockGate(int gateIndex) {
        gates[gateIndex].unlocked = true;
        // The default has nine entries, one per gate, and is used when nothing has been stored
        // yet.
        String gateData = IGT_GameActivity.settings.getString("gateKey",
                "false~" + "false~" + "false~" + "false~"
                        + "false~" + "false~" + "false~"
                        + "false~" + "false", false);
        String[] statuses = gateData.split("~");
        statuses[gateIndex] = "true";
        StringBuilder sb = new StringBuilder();
        // Rejoins with "~" between entries and none at the end, e.g. unlocking index 2 stores
        // "false~false~true~false~false~false~false~false~false".
        for (int i = 0; i < statuses.length; i++) {
            if (i < statuses.length - 1) {
                sb.append("" + statuses[i] + "~");
            } else {
                sb.append("" + statuses[i]);
            }
        }
        IGT_GameActivity.settings.setString("gateKey", sb.toString(), true);
        int[] gateLevels = {gates[gateIndex].levelIdB, gates[gateIndex].levelIdA};
        // levelIdB is checked first. Only the first completed level found has its neighbors unlocked,
        // because the break stops the loop.
        for (int i = 0; i < gateLevels.length; i++) {
            // Both levels of the gate must be in MapLevels.levelStats, or levelStats.completed
            // throws on a null entry.
            LevelStats levelStats = MapLevels.levelStats.get(gateLevels[i]);
            if (levelStats.completed) {
                for (int z = 0; z < levelStats.childCount; z++) {
                    LevelStats ms = MapLevels.levelStats.get(levelStats.children[z]);
                    ms.unlocked = true;
                    MapLevels.updateLevel(ms.levelId, 11, true);
                }
                break;
            }
        }

        // The next MapManager.drawMap reloads the level points, so the new unlock states show.
        MapManager.setRedrawPending(true);
    }

    public static void drawGates() {
        for (int z = 0; z < 9; z++) {
            Bounds r = tmpRect;
            // The gate box is 100 by 100 at the gate's map position, anchored at its own pivot,
            // and it serves both the view test and the icon.
            r.set(
                    gates[z].mapX,
                    gates[z].mapY,
                    100, 100,
                    gates[z].centerX,
                    gates[z].centerY);
            if (MapRenderer.overlapsView(r.x, r.y, r.width, r.height,
                    gates[z].centerX, gates[z].centerY)) {
                gates[z].hovered = true;

                if (!gates[z].unlocked) {
                    SpriteRenderer.drawTexture(
                            gates[z].coinIconRes, false,
                            r.x, r.y,
                            r.width, r.height,
                            1, gates[z].centerX, gates[z].centerY);

                    // The scratch box is reused for the 48 by 40 coin at coinX, coinY.
                    r.set(gates[z].coinX, gates[z].coinY,
                            48, 40, .5f, 1);
                    gates[z].coinSprite.placeFlipped(false, r.x, r.y,
                            r.width, r.height, .5f, .5f);
                    gates[z].coinSprite.update();
                } else {
                    SpriteRenderer.drawTexture(
                            gates[z].touchedIconRes, false,
                            r.x, r.y,
                            r.width, r.height,
                            1, gates[z].centerX, gates[z].centerY);
                }
            } else {
                gates[z].hovered = false;
            }
        }
    }

    public void initGates() {

        // Boolean.parseBoolean treats anything other than "true", ignoring case, as locked, and
        // the stored string must split into at least nine entries.
        String gateData = IGT_GameActivity.settings.getString("gateKey",
                "false~" + "false~" + "false~" + "false~"
                        + "false~" + "false~" + "false~"
                        + "false~" + "false", true);

        String[] statuses = gateData.split("~");
        // The first argument is the gate index. Gates 0 to 3 cost 500 and gates 4 to 8 cost 1000,
        // which also decides their coin image.
        gates[0] = new Gate(0, 16, 15, Boolean.parseBoolean(statuses[0]), 500,
                1292063121, 820619759, 2672, 2821,
                .519f, .585f, 2660, 2770);
        gates[1] = new Gate(1, 55, 162, Boolean.parseBoolean(statuses[1]), 500,
                1477620618, -2043988440, 2360, 1812,
                .515f, .535f, 2370, 1760);
        gates[2] = new Gate(2, 68, 46, Boolean.parseBoolean(statuses[2]), 500,
                1348537899, -1847474935, 1520, 1896,
                .445f, .554f, 1530, 1845);
        gates[3] = new Gate(3, 170, 151, Boolean.parseBoolean(statuses[3]), 500,
                1219455180, -1650961430, 2700, 1385,
                .523f, .523f, 2680, 1350);
        gates[4] = new Gate(4, 500, 189, Boolean.parseBoolean(statuses[4]), 1000,
                402903701, 1163828211, 3520, 2029,
                .515f, .554f, 3495, 1980);
        gates[5] = new Gate(5, 625, 624, Boolean.parseBoolean(statuses[5]), 1000,
                531986420, 967314706, 4202, 1447,
                .510f, .502f, 4200, 1390);
        gates[6] = new Gate(6, 515, 516, Boolean.parseBoolean(statuses[6]), 1000,
                661069139, 770801201, 4448, 2042,
                .520f, .580f, 4450, 1990);
        gates[7] = new Gate(7, 363, 362, Boolean.parseBoolean(statuses[7]), 1000,
                790151858, 574287696, 4588, 2318,
                .510f, .590f, 4580, 2265);
        gates[8] = new Gate(8, 800, 576, Boolean.parseBoolean(statuses[8]), 1000,
                846077035, 610100041, 5325, 2785,
                .5f, .5f, 5330, 2742);


    }
}
