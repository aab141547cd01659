package font.text;

/**
 * Ascending glyph counts that TextRenderer rounds text lengths up to.
 */
class BucketSizes
{
    static final int[] sizes = { 5, 10, 20, 40, 80, 160, 320, 640 };
}
