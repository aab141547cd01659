/*
 * Draws one leaderboard board per continent on the world map, up to six, each placed from columns
 * 1 and 2 of regionGrid as x and y. Every board is sized 200 by 200 with anchor (0.5, 0.9),
 * checked against the visible map area and skipped when out of view. While GameScreen.clock is
 * hidden, only the board image is drawn. Once the clock is visible, the board also shows the
 * continent name, a "Topper" caption, and the name and score from the matching
 * ProgressCache.pendingRecords entry, all faded by the clock's progress.
 */
package app.achievements;

import com.ralrozo.an.swipedgeo.GameScreen;

import android.graphics.Color;

import com.ralrozo.swipedgeo.R;

import app.alerts.AlertLayouts;
import app.coin.FontStyles;
import app.hud.FriendEntry;
import app.hud.ProgressCache;
import app.render.SpriteRenderer;
import font.text.FontText;
import map.view.Bounds;

public class WorldMap
{
    /**
     * Six rows; this class reads only columns 1 and 2 of each row, as the board's map x and y.
     */
    final public static int[][] regionGrid = new int[6][6];

    public static final int[][] regionCenters = {
            {2415, 2950},
            {1773, 2105},
            {3405, 1785},
            {3521, 2601},
            {4548, 1475},
            {5125, 3150},
            {5500, 3472},
            {2270, 3619}
        };

    /**
     * Indexed by the same loop counter as regionGrid and the viewports, so the order here fixes
     * which board shows which name.
     */
    private static final String[] continentNames = new String[]{
            "South America",
            "North America",
            "Europe",
            "Africa",
            "Asia",
            "Australia"
    };

    public static final int[] regionBonus = {1,6,5,2,5,2,3,4,2,1,5,3,2};

    /**
     * A scratch box reused for each board; its contents hold only within one loop pass.
     */
    private final static Bounds tmpBox = new Bounds();

    public static void drawRegions()
    {
        // Both branches use the same placement, so a board keeps its position when the fade turns
        // on and its text appears.
        if(!GameScreen.clock.isVisible())
        {
            for (int a = 0; a < 6; a++)
            {
                tmpBox.set(regionGrid[a][1],
                        regionGrid[a][2],
                        200, 200,
                        0.5f, 0.9f);

                // The viewport gets its size on every pass, but its position is fitted only when
                // the board is in view.
                AlertLayouts.viewports[a].setSize(200, 200);

                if (MapRenderer.overlapsView(tmpBox.x, tmpBox.y,
                        tmpBox.width, tmpBox.height,
                        0.5f, 0.9f))
                {
                    AlertLayouts.viewports[a].fitTo(tmpBox.x, tmpBox.y,
                            tmpBox.width, tmpBox.height,
                            0.5f, 0.9f);

                    SpriteRenderer.drawTexture(R.drawable.playerboard_fs2_1, false,
                            AlertLayouts.viewports[a].x,
                            AlertLayouts.viewports[a].y,
                            AlertLayouts.viewports[a].width,
                            AlertLayouts.viewports[a].height,
                            0.5f, 0.9f);
                }
            }
        }
        else
        {
            for (int a = 0; a < 6; a++)
            {
                tmpBox.set(regionGrid[a][1],
                        regionGrid[a][2],
                        200, 200,
                        0.5f, 0.9f);

                AlertLayouts.viewports[a].setSize(200, 200);

                if (MapRenderer.overlapsView(tmpBox.x, tmpBox.y,
                        tmpBox.width, tmpBox.height,
                        0.5f, 0.9f))
                {
                    AlertLayouts.viewports[a].fitTo(tmpBox.x, tmpBox.y,
                            tmpBox.width, tmpBox.height,
                            0.5f, 0.9f);

                    float[] rendered = SpriteRenderer.drawTexture(R.drawable.playerboard_fs2_1, false,
                            AlertLayouts.viewports[a].x,
                            AlertLayouts.viewports[a].y,
                            AlertLayouts.viewports[a].width,
                            AlertLayouts.viewports[a].height,
                            0.5f, 0.9f);

                    // rendered holds the drawn x, y, width and height, and the text rows sit at
                    // fixed fractions of it. For a board drawn at y 100 with height 200, the rows
                    // land at 148, 166, 198 and 214.
                    float centeredX = rendered[0] + (rendered[2]*0.45f);
                    float centeredY = rendered[1] + (rendered[3]*0.24f);
                    float sizeY = rendered[1] + (rendered[3]*0.33f);
                    float nameY = rendered[1] + (rendered[3]*0.49f);
                    float scoreY = rendered[1] + (rendered[3]*0.57f);

                    // Alpha follows the fade: a clock progress of 0.5 gives 127.5.
                    FontStyles.carterAlphabet.drawDoubleRow(20, continentNames[a]+"",
                            centeredX,
                            centeredY,
                            AlertLayouts.viewports[a].width,
                            AlertLayouts.viewports[a].height,
                            AlertLayouts.viewports[a].textScale(0.6f), -4,
                            Color.rgb(0, 255, 255), 255 * GameScreen.clock.getProgress(),
                            0);

                    FontStyles.carterAlphabet.drawAndMeasure(10, "Topper", centeredX, sizeY,
                            AlertLayouts.viewports[a].width,
                            AlertLayouts.viewports[a].height,
                            AlertLayouts.viewports[a].textScale(0.57f), -4,
                            Color.rgb(255, 255, 255), 255 * GameScreen.clock.getProgress(),
                            0);

                    // The list may be missing or hold fewer than six entries. Entry a is read only
                    // when it exists, and its scores are then read at index a as well.
                    if(ProgressCache.pendingRecords != null &&
                            ProgressCache.pendingRecords.size() > a)
                    {
                        FriendEntry friendEntry = ProgressCache.pendingRecords.get(a);

                            // A negative score hides both the name and the score on this board.
                            if(friendEntry.scores[a] >= 0)
                            {
                                String playerName = friendEntry.label;

                                // Names made only of ASCII letters, digits and whitespace,
                                // including an empty name, use the bitmap font. A name with any
                                // other character is drawn through FontText.drawOutlined with
                                // carterPaint.
                                if(playerName.matches("^[a-zA-Z0-9\\s]*$"))
                                    FontStyles.carterAlphabet.drawAndMeasure(15, playerName+"",
                                            centeredX,
                                            nameY,
                                            AlertLayouts.viewports[a].width,
                                            AlertLayouts.viewports[a].height,
                                            AlertLayouts.viewports[a].textScale(0.55f), -5,
                                            Color.rgb(255, 255, 255), 255 * GameScreen.clock.getProgress(),
                                            0);
                                else
                                    FontText.drawOutlined(playerName+"",
                                            centeredX,
                                            nameY,
                                            AlertLayouts.viewports[a].width,
                                            AlertLayouts.viewports[a].height,
                                            AlertLayouts.viewports[a].textScale(0.6f), 0,
                                            -1, 0, FontStyles.carterPaint, 1);

                                FontStyles.grayLabel.drawAndMeasure(10, friendEntry.scores[a]+"",
                                        centeredX,
                                        scoreY,
                                        AlertLayouts.viewports[a].width,
                                        AlertLayouts.viewports[a].height,
                                        AlertLayouts.viewports[a].textScale(0.55f), -5,
                                        Color.rgb(255, 255, 55), 255 * GameScreen.clock.getProgress(),
                                        0);
                            }
                    }
                }
            }
        }
    }
}
