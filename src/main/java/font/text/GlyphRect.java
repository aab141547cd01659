/*
 * Holds one glyph's texture-space rectangle and its advance in pixels.
 */
package font.text;

class GlyphRect
{
    public float left;
    public float right;
    public float bottom;
    public float top;
    public float advance;

    public GlyphRect() {
    }

    // Converts a pixel rectangle inside the atlas into texture coordinates.
    public void set(final float atlasWidth, final float atlasHeight, final float x, final float y, final float width, final float height) {
        // For example, atlas 512x256, x 64, y 32 and size 16x32 give left 0.125, top 0.125, right
        // 0.15625 and bottom 0.25.
        this.left = x / atlasWidth;
        this.top = y / atlasHeight;
        this.right = this.left + width / atlasWidth;
        this.bottom = this.top + height / atlasHeight;
        this.advance = width;
    }
}
