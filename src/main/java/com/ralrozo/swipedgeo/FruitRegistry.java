/*
 * Keeps a static registry of tile kinds keyed by integer id and maps the board's numbered slots to
 * those kinds for drawing. initFruits must run first: it builds each FruitInfo from SpriteRenderer
 * frame data and fills the fruits map. selectPattern then copies one row of eight ids, plus five
 * fixed bonus ids, into both slotValues and Board.fruitSlots, so the two arrays agree for slots
 * 0..12. drawFruit, drawFruitScaled and buildFruitVertices resolve a slot through slotValues and
 * the map, while getUvOffset reads Board.fruitSlots instead. All state is static, so every caller
 * shares it.
 */
package com.ralrozo.swipedgeo;

import android.graphics.Color;
import android.graphics.PointF;

import java.util.HashMap;

import app.render.SpriteRenderer;

public class FruitRegistry {

    /**
     * Filled by initFruits. Before that call every lookup returns null, so the draw methods draw
     * nothing and buildFruitVertices returns null.
     */
    public static final HashMap<Integer, FruitInfo> fruits = new HashMap<>();
    /**
     * Holds the twenty entries that initFruits builds, in creation order. Its length must match
     * the number of entries created there, because the loop that fills the map reads every
     * element.
     */
    private static final FruitInfo[] fruitTable = new FruitInfo[20];

    public static int[] slotOrder = {0, 1, 2, 3, 4, 0, 1};
    /**
     * Holds the kind id for each slot, read by the draw methods. selectPattern writes indexes
     * 0..12; indexes 13 and 14 keep their value, which is 0 from array creation, and initFruits
     * registers no kind under 0.
     */
    public static int[] slotValues = new int[15];
    /**
     * selectPattern sets this to patternKey[patternIndex]. patternKey has one element, so a
     * successful call always leaves that single value here.
     */
    public static int currentPattern;
    public static int patternIndex = 0;
    /**
     * The patternTable row last used by selectPattern, already reduced modulo the six rows to the
     * range 0..5.
     */
    public static int tableIndex = 0;


    //value constants
    private static final int[] patternKey = {-742449314};

    // fruit ids for slots 0..7, one row per pattern
    private static final int[][] patternTable = {
            {96419082, 1485915634, 629811037, 1602944549, 287333181, 1091733102, 556511264, -111272955},
            {556511264, -111272955, 1602944549, 852631203, -2083094589, -373699428, 287333181, 1091733102},
            {-22727051, 287333181, -1831494345, -1090913687, -2083094589, 852631203, 1091733102, 556511264},
            {852631203, -22727051, -1831494345, 556511264, -2083094589, 1602944549, -373699428, -1090913687},
            {-2083094589, 1485915634, -111272955, 287333181, 1602944549, 629811037,
                    1091733102, 556511264},
            {1091733102, 287333181, -1831494345, -22727051, 1602944549, -1090913687,
                    852631203, -373699428}
    };

    // fruit ids for slots 8..12
    private static final int[] bonusOffsets = {-1309121069, -1308197548,
            -1307274027, -1306350506, -1305426985};

    /**
     * Looks up the id in slotValues[slot] and draws that kind by its frame name at x, y with size
     * w, h and the given alpha. An id with no map entry draws nothing. slot must lie in 0..14, the
     * bounds of slotValues, or the array read throws.
     */
    public static void drawFruit(int slot, float x, float y, float w, float h, float alpha) {
        FruitInfo fruit = fruits.get(slotValues[slot]);
        if (fruit != null) {
            SpriteRenderer.drawFrameRotated(1416733338, fruit.name, false,
                    x, y, w, h, 0f, 0f, 1f, 1f, alpha, 0.5f, 0.5f);
        }
    }

    /**
     * Uses the same lookup and null rule as drawFruit, but calls SpriteRenderer.drawFrame with an
     * extra scale argument instead of drawFrameRotated.
     */
    public static void drawFruitScaled(int slot, float scale, float x, float y, float w, float h,
                                       float alpha) {
        FruitInfo fruit = fruits.get(slotValues[slot]);
        if (fruit != null) {
            SpriteRenderer.drawFrame(1416733338, fruit.name, scale,
                    false, x, y, w, h, 0f, 0f, 1f, 1f, alpha, 0.5f, 0.5f);
        }
    }

    /**
     * Returns the float array from the drawFrameRotated overload that takes no alpha, or null. A
     * negative slot returns null before slotValues is read, and so does an id with no map entry.
     * Slots 0..7 and 8..12 make the same call, and any other slot that resolves to a kind falls
     * through to null. A slot above 14 still throws at the slotValues read.
     */
    public static float[] buildFruitVertices(int slot, float x, float y, float w, float h) {
        if (slot < 0)
            return null;
        FruitInfo fruit = fruits.get(slotValues[slot]);
        if (fruit == null) return null;
        if (slot >= 0 && slot <= 7) {
            return SpriteRenderer.drawFrameRotated(1416733338, fruit.name,
                    false, x, y, w, h, 0f, 0f, 1f, 1f, 0.5f, 0.5f);
        }
        if (slot >= 8 && slot <= 12) {
            return SpriteRenderer.drawFrameRotated(1416733338, fruit.name, false, x, y, w, h, 0f, 0f, 1f, 1f, 0.5f, 0.5f);
        }
        return null;
    }

    /**
     * Finds the id held in Board.fruitSlots[cellType] and returns a new PointF holding its offset:
     * x is a multiple of 0.125 and y is 0 or 0.5. For example, if that slot holds the watermelon
     * id, the result is (0.5, 0.5). The method reads Board.fruitSlots rather than slotValues, so
     * the answer follows whatever was last written there.
     */
    public static PointF getUvOffset(int cellType) {
        PointF offset = new PointF();

        switch (Board.fruitSlots[cellType]) {
            case 852631203: // pumpkin
                offset.x = 0.75f;
                offset.y = 0f;
                break;
            case 1091733102: // muskmelon
                offset.x = 0.875f;
                offset.y = 0f;
                break;
            case 287333181: // starfruit
                offset.x = 0.625f;
                offset.y = 0f;
                break;
            case -373699428: // dragonfruit
                offset.x = 0.125f;
                offset.y = 0f;
                break;
            case 96419082: // strawberry
                offset.x = 0f;
                offset.y = 0f;
                break;
            case -1831494345: // watermelon
                offset.x = 0.5f;
                offset.y = 0.5f;
                break;
            case 556511264: // banana
                offset.x = 0f;
                offset.y = 0.5f;
                break;
            case 1485915634: // green apple
                offset.x = 0.375f;
                offset.y = 0.5f;
                break;
            case -1090913687: // orange
                offset.x = 0.375f;
                offset.y = 0f;
                break;
            case 629811037: // apricot
                offset.x = 0.125f;
                offset.y = 0.5f;
                break;
            case -111272955: // raspberry
                offset.x = 0.25f;
                offset.y = 0f;
                break;
            case -22727051: // custard apple
                offset.x = 0.5f;
                offset.y = 0f;
                break;

            case 1602944549: // pineapple
                offset.x = 0.25f;
                offset.y = 0.5f;
                break;
            case -2083094589: // grapes
                offset.x = 0.625f;
                offset.y = 0.5f;
                break;
            // Any id without a case, including the five bonus ids that selectPattern places,
            // leaves the PointF at (0, 0), which is the same offset as strawberry.
            default:
                break;
        }

        return offset;
    }


    /**
     * Builds twenty FruitInfo entries in a fixed order, each with frame data fetched from
     * getFrameUv by file name, then indexes them by id. Every id in patternTable and bonusOffsets
     * gets an entry here, so each id that selectPattern places can be resolved by the draw
     * methods. Calling this again rebuilds the objects and replaces the map values under the same
     * keys.
     */
    public static void initFruits() {
        int idx = 0;

        fruitTable[idx++] = new FruitInfo(96419082, "strawberry.png",
                SpriteRenderer.getFrameUv(1416733338, "strawberry.png"),
                R.drawable.tile_blue, Color.rgb(0, 145, 232),
                R.drawable.ptl_1_watermelon, R.drawable.ptl_2_watermelon);
        fruitTable[idx++] = new FruitInfo(-373699428, "dragonfruit.png",
                SpriteRenderer.getFrameUv(1416733338, "dragonfruit.png"),
                R.drawable.tile_yellow,
                Color.rgb(247, 206, 1), R.drawable.ptl_1_watermelon,
                R.drawable.ptl_2_watermelon);
        fruitTable[idx++] = new FruitInfo(-111272955, "raspberry.png",
                SpriteRenderer.getFrameUv(1416733338, "raspberry.png"),
                R.drawable.tile_blue,
                Color.rgb(0, 172, 252), R.drawable.ptl_1_watermelon,
                R.drawable.ptl_2_watermelon);
        fruitTable[idx++] = new FruitInfo(-1090913687, "orange.png",
                SpriteRenderer.getFrameUv(1416733338, "orange.png"),
                R.drawable.tile_purple,
                Color.rgb(133, 83, 252), R.drawable.ptl_1_orange,
                R.drawable.ptl_2_orange);
        fruitTable[idx++] = new FruitInfo(-22727051, "custardapple.png",
                SpriteRenderer.getFrameUv(1416733338, "custardapple.png"),
                R.drawable.tile_red,
                Color.rgb(255, 88, 68),
                R.drawable.ptl_1_green, R.drawable.ptl_2_green);
        fruitTable[idx++] = new FruitInfo(287333181, "starfruit.png",
                SpriteRenderer.getFrameUv(1416733338, "starfruit.png"),
                R.drawable.tile_purple,
                Color.rgb(160, 91, 242), R.drawable.ptl_1_yellow,
                R.drawable.ptl_2_yellow);
        fruitTable[idx++] = new FruitInfo(852631203, "pumpkin.png",
                SpriteRenderer.getFrameUv(1416733338, "pumpkin.png"),
                R.drawable.tile_green,
                Color.rgb(0, 215, 0), R.drawable.ptl_1_yellow,
                R.drawable.ptl_2_green);
        fruitTable[idx++] = new FruitInfo(1091733102, "muskmelon.png",
                SpriteRenderer.getFrameUv(1416733338, "muskmelon.png"),
                R.drawable.tile_purple,
                Color.rgb(133, 83, 252), R.drawable.ptl_1_green,
                R.drawable.ptl_2_yellow);

        fruitTable[idx++] = new FruitInfo(556511264, "banana.png",
                SpriteRenderer.getFrameUv(1416733338, "banana.png"),
                R.drawable.tile_purple,
                Color.rgb(133, 83, 252),
                R.drawable.ptl_1_yellow, R.drawable.ptl_2_yellow);
        fruitTable[idx++] = new FruitInfo(629811037, "apricot.png",
                SpriteRenderer.getFrameUv(1416733338, "apricot.png"),
                R.drawable.tile_purple,
                Color.rgb(133, 83, 252), R.drawable.ptl_1_orange,
                R.drawable.ptl_2_orange);
        fruitTable[idx++] = new FruitInfo(1602944549,
                "pineapple.png",
                SpriteRenderer.getFrameUv(1416733338, "pineapple.png"),
                R.drawable.tile_blue,
                Color.rgb(0, 172, 252), R.drawable.ptl_1_yellow,
                R.drawable.ptl_2_yellow);
        fruitTable[idx++] = new FruitInfo(1485915634, "greenapple.png",
                SpriteRenderer.getFrameUv(1416733338, "greenapple.png"),
                R.drawable.tile_purple,
                Color.rgb(160, 91, 242), R.drawable.ptl_1_green,
                R.drawable.ptl_2_green);
        fruitTable[idx++] = new FruitInfo(-1831494345, "watermelon.png",
                SpriteRenderer.getFrameUv(1416733338, "watermelon.png"),
                R.drawable.tile_green,
                Color.rgb(0, 215, 0),
                R.drawable.ptl_1_watermelon, R.drawable.ptl_2_watermelon);
        fruitTable[idx++] = new FruitInfo(-2083094589, "grapes.png",
                SpriteRenderer.getFrameUv(1416733338, "grapes.png"),
                R.drawable.tile_yellow,
                Color.rgb(247, 206, 1),
                R.drawable.ptl_1_purple, R.drawable.ptl_2_purple);

        // The five special entries and the final paper entry use the short constructor, so their
        // drawables stay 0, and all six share one color.
        fruitTable[idx++] = new FruitInfo(-1309121069, "special1.png",
                SpriteRenderer.getFrameUv(1416733338, "special1.png"),
                Color.rgb(217, 0, 97));
        fruitTable[idx++] = new FruitInfo(-1308197548, "special2.png",
                SpriteRenderer.getFrameUv(1416733338, "special2.png"),
                Color.rgb(217, 0, 97));
        fruitTable[idx++] = new FruitInfo(-1307274027, "special3.png",
                SpriteRenderer.getFrameUv(1416733338, "special3.png"),
                Color.rgb(217, 0, 97));
        fruitTable[idx++] = new FruitInfo(-1306350506, "special4.png",
                SpriteRenderer.getFrameUv(1416733338, "special4.png"),
                Color.rgb(217, 0, 97));
        fruitTable[idx++] = new FruitInfo(-1305426985, "special5.png",
                SpriteRenderer.getFrameUv(1416733338, "special5.png"),
                Color.rgb(217, 0, 97));

        // idx is 19 here and is not advanced. This fills the last of the 20 array slots, so the
        // loop below finds no null element.
        fruitTable[idx] = new FruitInfo(-1658715076, "paper_tile.png",
                SpriteRenderer.getFrameUv(1416733338, "paper_tile.png"),
                Color.rgb(217, 0, 97));

        // Every array element must be set by this point, since a null element would throw at f.id.
        // The map is keyed by id, so a repeated id would keep only the later entry.
        for(FruitInfo f : fruitTable) {
            fruits.put(f.id, f);
        }
    }

    /**
     * Picks a pattern row and writes slots 0..12 of both Board.fruitSlots and slotValues, so
     * Board.fruitSlots must have at least 13 elements. Slots 13 and 14 of slotValues are not
     * touched.
     */
    public static void selectPattern(int index, int turnOffset) {
        // patternKey holds one value, so any patternIndex of 1 or more wraps to 0. A negative
        // patternIndex is not caught and throws on the next line.
        if (patternIndex >= patternKey.length) {
            patternIndex = 0;
        }
        currentPattern = patternKey[patternIndex];

        if (index % patternTable.length >= patternTable.length)
            index = 0;

        // index must be non-negative, because Java's % keeps the sign of the left operand. With
        // six rows, index 8 gives row 2 and index 6 gives row 0, but index -1 gives -1 and the row
        // read below throws.
        tableIndex = index % patternTable.length;

        for (int i = 0; i <= 7; i++) {
            Board.fruitSlots[i] = patternTable[tableIndex][i];
            slotValues[i] = patternTable[tableIndex][i];
        }

        int pos = 0;
        // Slots 8..12 always take the five bonusOffsets ids in order, whatever row was chosen; pos
        // runs from 0 to 4 alongside i.
        for (int i = 8; i <= 12; i++) {
            int currentBonus = bonusOffsets[pos];
            Board.fruitSlots[i] = currentBonus;
            slotValues[i] = currentBonus;
            ++pos;
        }

    }
}
