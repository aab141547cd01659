package b8;

/**
 * One named frame of a packed atlas, in atlas pixels. offsetX/offsetY place the trimmed frame
 * inside its untrimmed size spriteWidth x spriteHeight (= sourceWidth x sourceHeight); a rotated
 * frame is stored turned by 90 degrees.
 */
public class AtlasFrame
{
    public float x, y, width, height;
    public float atlasWidth, atlasHeight;
    public float offsetX, offsetY, spriteWidth, spriteHeight;
    public float sourceWidth, sourceHeight;
    public boolean rotated;
}
