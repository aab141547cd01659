package b8;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads an atlas description from the assets: JSON with "frames" mapping each frame name to
 * {"frame": {x, y, w, h}, "rotated", "spriteSourceSize": {x, y}, "sourceSize": {w, h}} and
 * "meta": {"size": {w, h}} for the atlas image size.
 */
public class AtlasLoader
{
    /**
     * A missing or unreadable file gives an empty table.
     */
    public static HashMap<String, AtlasFrame> parseAtlas(Context context, String file)
    {
        final HashMap<String, AtlasFrame> frames = new HashMap<String, AtlasFrame>();
        try {
            final InputStream in = context.getAssets().open(file);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            final JSONObject root = new JSONObject(out.toString("UTF-8"));
            final JSONObject size = root.getJSONObject("meta").getJSONObject("size");
            final JSONObject all = root.getJSONObject("frames");
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                final String name = it.next();
                final JSONObject f = all.getJSONObject(name);
                final JSONObject rect = f.getJSONObject("frame");
                final JSONObject trim = f.getJSONObject("spriteSourceSize");
                final JSONObject source = f.getJSONObject("sourceSize");
                final AtlasFrame a = new AtlasFrame();
                a.x = rect.getInt("x");
                a.y = rect.getInt("y");
                a.width = rect.getInt("w");
                a.height = rect.getInt("h");
                a.atlasWidth = size.getInt("w");
                a.atlasHeight = size.getInt("h");
                a.offsetX = trim.getInt("x");
                a.offsetY = trim.getInt("y");
                a.spriteWidth = a.sourceWidth = source.getInt("w");
                a.spriteHeight = a.sourceHeight = source.getInt("h");
                a.rotated = f.optBoolean("rotated");
                frames.put(name, a);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frames;
    }
}
