/*
 * Static storage for 200 Particle slots, initially null, plus a shared last-spawn timestamp.
 */
package app.alerts;

public class ParticlePool 
{
	private static final Particle _particlePool[] = new Particle[200];
	public static long lastSpawnTime;
}
