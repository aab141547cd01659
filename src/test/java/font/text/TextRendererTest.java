/*
 * Checks text drawing on a 640 by 960 sprite screen. A TextRenderer built from a TrueType font
 * measures text and queues glyph quads into cache entries keyed by id. FontText caches paint-drawn
 * strings on an atlas page until a clear finds them undrawn. Private fields are read by reflection
 * to see both caches.
 */
package font.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import app.render.BatchRenderer;
import app.render.SpriteRenderer;

@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {

    @Before
    public void setUp() {
        // Both tests draw through SpriteRenderer, so it is sized before each one.
        SpriteRenderer.init(640, 960);
        SpriteRenderer.setScreenSize(640, 960, 0);
    }

    /**
     * Finds the field only on the given type, not on a superclass; owner is null for a static
     * field, as the FontText cache read passes.
     */
    private static Object read(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void textIsMeasuredAndItsGlyphsQueued() throws Exception {
        TextRenderer label = new TextRenderer();
        label.buildFont(RuntimeEnvironment.getApplication(), "Font/CarterOne.ttf", 20, Color.WHITE, true, 2, Color.BLACK, 0, 0, 0, 0);
        label.uploadTexture();

        float width = label.measureWidth("Score", 0.5f, 0, 0);
        assertTrue(width > 0);

        float right = label.drawAndMeasure(10, "Score", 100, 200, 320, 100, 0.5f, 0, Color.WHITE, 255, 2);
        // Left-aligned at 100: the cursor ends one measured width further on.
        assertEquals(100 + width, right, 1e-3);

        Map<Integer, CacheEntry> entries = (Map<Integer, CacheEntry>) read(label, TextRenderer.class, "entries");
        CacheEntry entry = entries.get(10);
        assertNotNull(entry);
        BatchRenderer quads = (BatchRenderer) read(entry.batch, GlyphBatch.class, "quads");
        // batchCount matches the five characters of Score.
        assertEquals(5, read(quads, BatchRenderer.class, "batchCount"));

        // A longer text under the same bucket moves to the next bucket size.
        label.drawAndMeasure(10, "Score 1234567", 100, 200, 320, 100, 0.5f, 0, Color.WHITE, 255, 2);
        // The longer text's entry sits under roundUpSize(13), the size its 13 characters round up
        // to, not under key 10.
        assertNotNull(entries.get(TextRenderer.roundUpSize(13)));
        // A resource id as cache key reserves only the glyphs of its text.
        label.drawCached(2131755100, "Lives full", 160, 240, 200, 40, 0.4f, -2, Color.WHITE, 255, 0);
        quads = (BatchRenderer) read(entries.get(2131755100).batch, GlyphBatch.class, "quads");
        // Ten, the length of "Lives full" with its space, and not a rounded bucket size.
        assertEquals(10, read(quads, BatchRenderer.class, "batchCount"));
    }

    @Test
    public void paintTextIsCachedOnAnAtlasPageAndFreedWhenStale() throws Exception {
        Paint paint = new Paint();
        paint.setTextSize(30);
        FontText.drawText("\u00dcn\u00efcode name", 160, 240, 200, 40, 0.4f, 0, Color.WHITE, 0, paint, 1);
        Map<String, ?> cache = (Map<String, ?>) read(null, FontText.class, "cache");
        assertEquals(1, cache.size());
        // The string's bitmap took the first cell of the first atlas page.
        assertTrue(AtlasPages.pages[0].cells[0][0].used);

        FontText.clear(); // drawn since the last clear: kept
        assertEquals(1, cache.size());
        FontText.clear(); // not drawn since: freed
        assertEquals(0, cache.size());
        assertTrue(!AtlasPages.pages[0].cells[0][0].used);
    }
}
