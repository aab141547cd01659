package font.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.render.SpriteRenderer;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Draws any text (names, prices) with an Android Paint. Each text is rendered once into a free
 * block of the shared atlas pages and then drawn from there; the page is uploaded again when
 * new text went into it.
 */
public class FontText
{
    private static class Entry
    {
        int page, rowStart, colStart, rowEnd, colEnd;
        float u, v, du, dv, width, height;
        boolean used;
    }

    private static final HashMap<String, Entry> cache = new HashMap<String, Entry>();
    private static final int[] pageTextures = new int[2];
    private static final boolean[] dirty = new boolean[2];
    private static final Canvas canvas = new Canvas();

    public static void drawText(String text, float x, float y, float w, float h, float size, float spacing, int color, int align, Paint paint, int kind)
    {
        draw(text, x, y, w, h, size, spacing, color, align, paint, kind, false);
    }

    public static void drawOutlined(String text, float x, float y, float w, float h, float size, float spacing, int color, int align, Paint paint, int kind)
    {
        draw(text, x, y, w, h, size, spacing, color, align, paint, kind, true);
    }

    /**
     * size scales the rendered pixels to design units, and the result shrinks to fit w x h. The
     * spacing is not used: the paint spaces the letters. align
     * 0 centres the text on x, 1 ends it at x, any other value starts it at x; y is the middle.
     */
    private static void draw(String text, float x, float y, float w, float h, float size, float spacing, int color, int align, Paint paint, int kind, boolean outlined)
    {
        final String key = kind + "/" + outlined + "/" + color + "/" + System.identityHashCode(paint) + "/" + text;
        Entry e = cache.get(key);
        if (e == null) {
            e = render(text, color, paint, kind, outlined);
            if (e == null) {
                return;
            }
            cache.put(key, e);
        }
        e.used = true;
        if (dirty[e.page] || pageTextures[e.page] == 0) {
            upload(e.page);
        }
        float dw = SpriteRenderer.toLogicalX(e.width * size * SpriteRenderer.scale);
        float dh = SpriteRenderer.toLogicalY(e.height * size * SpriteRenderer.scale);
        final float fit = Math.min(1.0f, Math.min(w / dw, h / dh));
        if (fit > 0) {
            dw *= fit;
            dh *= fit;
        }
        if (align == 0) {
            x -= dw / 2.0f;
        } else if (align == 1) {
            x -= dw;
        }
        SpriteRenderer.batch.drawTexture(pageTextures[e.page], x, y - dh / 2.0f, dw, dh, e.u, e.v, e.du, e.dv, 1.0f);
    }

    private static Entry render(String text, int color, Paint paint, int kind, boolean outlined)
    {
        final Paint.FontMetrics fm = paint.getFontMetrics();
        final float pad = 4.0f;
        final float width = paint.measureText(text) + 2 * pad;
        final float height = fm.descent - fm.ascent + 2 * pad;
        final AtlasPage page = AtlasPages.acquire(width, height, kind);
        if (page == null) {
            return null;
        }
        final Entry e = new Entry();
        e.page = page.index;
        e.rowStart = page.rowStart;
        e.colStart = page.colStart;
        e.rowEnd = page.rowEnd;
        e.colEnd = page.colEnd;
        e.width = width;
        e.height = height;
        e.u = page.originX / AtlasPage.PAGE_SIZE;
        e.v = page.originY / AtlasPage.PAGE_SIZE;
        e.du = width / AtlasPage.PAGE_SIZE;
        e.dv = height / AtlasPage.PAGE_SIZE;

        canvas.setBitmap(page.bitmap);
        canvas.save();
        canvas.clipRect(page.originX, page.originY, page.colEnd * 32, page.rowEnd * 32);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        final Paint fill = new Paint(paint);
        fill.setColor(color);
        final float baseX = page.originX + pad;
        final float baseY = page.originY + pad - fm.ascent;
        if (outlined) {
            final Paint stroke = new Paint(fill);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(3.0f);
            stroke.setColor(Color.BLACK);
            canvas.drawText(text, baseX, baseY, stroke);
        }
        canvas.drawText(text, baseX, baseY, fill);
        canvas.restore();
        dirty[e.page] = true;
        return e;
    }

    private static void upload(int page)
    {
        if (pageTextures[page] == 0) {
            final int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            pageTextures[page] = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pageTextures[page]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, AtlasPages.getBitmap(page), 0);
        dirty[page] = false;
    }

    /**
     * Forgets the page textures (a new GL context has none); the pages are uploaded again on the
     * next draw.
     */
    public static void flush()
    {
        pageTextures[0] = 0;
        pageTextures[1] = 0;
    }

    /**
     * Frees the blocks of every text not drawn since the previous clear.
     */
    public static void clear()
    {
        for (Iterator<Entry> it = cache.values().iterator(); it.hasNext(); ) {
            final Entry e = it.next();
            if (!e.used) {
                release(e);
                it.remove();
            }
            e.used = false;
        }
    }

    /**
     * Frees every text held on the page.
     */
    public static void evict(int page)
    {
        for (Iterator<Entry> it = cache.values().iterator(); it.hasNext(); ) {
            final Entry e = it.next();
            if (e.page == page) {
                release(e);
                it.remove();
            }
        }
    }

    private static void release(Entry e)
    {
        AtlasPages.clearRegion(e.page, e.rowStart, e.colStart, e.rowEnd, e.colEnd);
    }
}
