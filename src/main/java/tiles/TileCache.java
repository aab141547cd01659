package tiles;

import android.content.Context;

import com.ralrozo.swipedgeo.GLSurface;

import app.render.SpriteRenderer;

/**
 * Keeps the sea tile textures of the map loaded: the tiles named by loadTiles are loaded once a
 * context is known (from init), whichever of the two calls comes first.
 */
public class TileCache
{
    private static Context context;
    private static int[] tiles = new int[0];

    public static void init(Context c, GLSurface surface, int screenWidth, int screenHeight)
    {
        context = c;
        load();
    }

    public static void loadTiles(int... ids)
    {
        tiles = ids;
        load();
    }

    private static void load()
    {
        if (context == null) {
            return;
        }
        for (int id : tiles) {
            SpriteRenderer.loadTextureFromResource(context, id);
        }
    }
}
