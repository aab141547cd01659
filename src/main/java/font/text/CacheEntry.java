package font.text;

/**
 * A TextRenderer cache slot: the fitted scale and size of a text and the batch that draws it.
 */
class CacheEntry
{
    float scale;
    float width;
    float height;
    GlyphBatch batch;
}
