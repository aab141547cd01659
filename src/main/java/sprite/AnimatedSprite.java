package sprite;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.render.SpriteRenderer;

/**
 * A character clip: a sprite sheet of rows x cols cells played frame by frame, with the per-frame
 * root motion of the exported clip (JSON "location" of each frame, x/y/z) moving the drawn
 * position. The location is projected with focal / distance; y (forward) moves along the facing
 * direction and z (up) moves the sprite up.
 */
public class AnimatedSprite
{
    private Context context;
    private float offsetX, offsetY, distance, focal;
    private float baseX, baseY, x, y;
    private float width, height, scaleX, scaleY;
    private int direction = 1;
    private boolean loop;
    private int texture, rows = 1, cols = 1;
    private boolean flipX, flipY;
    private float[][] locations;
    private float frame;

    public AnimatedSprite()
    {
    }

    /**
     * mode 1 plays the clip once and holds its last frame; -1 loops it.
     */
    public void init(Context context, int kind, float offsetX, float offsetY, float distance, float focal, float y, float x, float width, float height, float scaleX, float scaleY, float direction, float mode)
    {
        this.context = context;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.distance = distance;
        this.focal = focal;
        setPosition(x, y);
        this.width = width;
        this.height = height;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.direction = direction < 0 ? -1 : 1;
        this.loop = mode < 0;
    }

    /**
     * json holds {clipName: [frames]}; null plays the sheet cells without root motion. The sheet
     * is loaded as texture key from the asset path. The two ints after cols (1 and 2 in every
     * call) are not needed to pick cells.
     */
    public void loadAnimation(String json, String clipName, int key, String assetPath, int rows, int cols, int first, int last, boolean flipX, boolean flipY)
    {
        texture = key;
        this.rows = rows;
        this.cols = cols;
        this.flipX = flipX;
        this.flipY = flipY;
        locations = null;
        if (json != null) {
            try {
                final JSONArray frames = new JSONObject(json).getJSONArray(clipName);
                locations = new float[frames.length()][3];
                for (int i = 0; i < frames.length(); i++) {
                    final JSONArray loc = frames.getJSONObject(i).getJSONArray("location");
                    for (int k = 0; k < 3; k++) {
                        locations[i][k] = (float) loc.getDouble(k);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SpriteRenderer.loadTextureFromAsset(context, key, assetPath, false);
    }

    public void setDirection(int direction)
    {
        this.direction = direction;
    }

    public void setPosition(float x, float y)
    {
        baseX = this.x = x;
        baseY = this.y = y;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    /**
     * Plays the clip again from its first frame.
     */
    public void start()
    {
        frame = 0;
    }

    public void reset()
    {
        frame = 0;
        x = baseX;
        y = baseY;
    }

    private int frameCount()
    {
        return locations != null ? locations.length : rows * cols;
    }

    /**
     * Wraps a looping clip and holds a played-once clip on its last frame.
     */
    public void updateFrame()
    {
        final int count = frameCount();
        if (frame >= count) {
            frame = loop ? frame % count : count - 1;
        }
    }

    /**
     * Moves the drawn position by the root motion of the current frame.
     */
    public void updateState()
    {
        x = baseX + offsetX;
        y = baseY + offsetY;
        if (locations != null && locations.length > 0) {
            final float[] loc = locations[Math.min((int) frame, locations.length - 1)];
            final float k = focal / distance;
            x += direction * (loc[0] - loc[1]) * k * scaleX;
            y -= loc[2] * k * scaleY;
        }
    }

    /**
     * Advances by step frames and draws.
     */
    public void drawAnimated(float cellWidth, float cellHeight, float step)
    {
        frame += step;
        updateFrame();
        drawAtFrame(cellWidth, cellHeight, frame);
    }

    /**
     * Draws the given frame, bottom-centred on the position. The size is the init size, or the
     * cell size when the init gave none.
     */
    public void drawAtFrame(float cellWidth, float cellHeight, float frame)
    {
        this.frame = frame;
        final int cell = ((int) frame) % (rows * cols);
        float u1 = (float) (cell % cols) / cols, u2 = u1 + 1f / cols;
        float v1 = (float) (cell / cols) / rows, v2 = v1 + 1f / rows;
        if (flipX != (direction < 0)) {
            final float t = u1; u1 = u2; u2 = t;
        }
        if (flipY) {
            final float t = v1; v1 = v2; v2 = t;
        }
        final float w = (width > 0 ? width : cellWidth) * scaleX;
        final float h = (height > 0 ? height : cellHeight) * scaleY;
        SpriteRenderer.drawTexture(texture, true, x, y, w, h, u1, v1, u2, v2, 1f, 0.5f, 1f);
    }
}
