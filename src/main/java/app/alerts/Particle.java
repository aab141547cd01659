/*
 * A mutable record: every field is public and there is no behaviour, so callers read and write the
 * fields directly. Each constructor fills a different subset and leaves the rest at 0 or false.
 * The arrays and the two Tween objects are created per instance.
 */
package app.alerts;

public class Particle 
{
	public boolean active;
	public long creationTime;
	public long spawnTime;
	public float angleSpeed;
	public float depth;
	public float height;
	public final float currentPosition[] = new float[2];
	public float lifetime;
	public final float[] startPosition = new float[2];
	public float posX;      
	public float posY;     
	public float speedX;    
	public float speedY;    
	public float driftX;
	public float driftY;
	public float size;      
	public float spin;     
	public final float[] velocity = new float[2];
	public int kind;
	public float weight;
	public float scaleFactor;
	public float alpha;
	public float radius;
	public float rotation;
	public int shape;
	public boolean visible;
	public float targetX;
    public float targetY;
    public final Tween positionTweenX = new Tween();
    public final Tween positionTweenY = new Tween();
    
    public Particle()
    {
       
    }

    /**
     * Sets kind, position, size, scaleFactor and weight; speeds, spin and shape stay 0.
     */
    public Particle(int kind, float x, float y, float size, float scaleFactor, float weight)
    {
       this.kind = kind;
       this.posX = x;
       this.posY = y;
       this.size = size;
       this.scaleFactor = scaleFactor;
       this.weight = weight;
    }
    /**
     * The gravity argument is stored in scaleFactor; kind and weight stay 0.
     */
    public Particle(float x, float y, float vx, float vy, float size, float spin, int shape, float gravity)
    {
 	   posX = x;
 	   posY = y;
 	   speedX = vx;
 	   speedY = vy;
 	   this.size = size;
 	   this.spin = spin;
 	   this.shape = shape;
 	   this.scaleFactor = gravity;
    }
    
    /**
     * Fixes speedY at 470, whatever the arguments. Stores shape in size, angle and scale in driftX
     * and driftY, radius in scaleFactor and spawnTime in creationTime, so the shape and spawnTime
     * fields stay 0.
     */
    public Particle(float x, float y, int shape, float angle, float scale, float radius, long spawnTime)
    {
        this.posX = x;
        this.posY = y;
        this.speedY = 470f;
        this.size = shape;
        driftX = angle;
        driftY = scale;
        scaleFactor = radius;
        this.creationTime = spawnTime;
    }

	/**
	 * Same as the eight-argument form without shape and gravity, so shape and scaleFactor stay 0.
	 */
	public Particle(float x, float y, float vx, float vy, float size, float spin)
    {
        this.posX = x;
        this.posY = y;
        this.speedX = vx;
        this.speedY = vy;
        this.size = size;
        this.spin = spin;
    }
}
