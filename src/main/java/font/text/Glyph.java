package font.text;

/**
 * One character of a TextRenderer atlas: its advance width in atlas pixels and its texture
 * rectangle.
 */
class Glyph
{
    final char character;
    float width;
    final GlyphRect rect = new GlyphRect();

    Glyph(final char character)
    {
        this.character = character;
    }
}
