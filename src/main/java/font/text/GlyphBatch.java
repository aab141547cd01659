package font.text;

import app.render.BatchRenderer;
import app.render.SpriteRenderer;

/**
 * The glyph quads of one cached text, drawn in one call through the tint program. The quads
 * are rebuilt between begin and finish, and the capacity grows when a longer text comes.
 */
class GlyphBatch
{
    private final BatchRenderer quads = new BatchRenderer();
    private int capacity;
    private boolean grown;

    void reserve(final int count)
    {
        capacity = Math.max(count, 1);
        quads.resetBatch(capacity, true);
        grown = true;
    }

    void begin(final int count)
    {
        if (count > capacity) {
            reserve(count);
        } else {
            quads.resetBatch(capacity, false);
        }
    }

    // height is already in logical units; the width follows the advance rule of TextRenderer.
    void addGlyph(final boolean scaled, final float x, final float y, final Glyph glyph, final float scale, final float height)
    {
        final float width = SpriteRenderer.toLogicalX(glyph.width * scale * SpriteRenderer.scale);
        quads.addSprite(scaled, x, y, width, height, glyph.rect.left, glyph.rect.top, glyph.rect.right, glyph.rect.bottom, 0.0f, 0.0f);
    }

    void finish(final boolean reallocate)
    {
        quads.uploadBatch(reallocate || grown);
        grown = false;
    }

    void draw(final int textureId, final int rgb, final float alpha)
    {
        quads.drawBatchTinted(textureId, alpha, rgb);
    }
}
