package app.coin;

/**
 * One flying fruit piece of FruitParticles: its texture, launch direction (index) and tint,
 * position and velocity in logical units, its cell in
 * the sheet (u/v from anchorX, anchorY to anchorXMax, anchorYMax), growth, spin and fade.
 */
public class CoinParticle
{
    public boolean active;
    public int textureId;
    public String text;
    public int index;
    public final float[] tint = new float[4];
    public final float[] position = new float[3];
    public final float[] velocity = new float[3];
    public float speed;
    public float scale, maxScale;
    public float alpha;
    public float frameCount;
    public float rotation;
    public float anchorX, anchorY, anchorXMax, anchorYMax;
}
