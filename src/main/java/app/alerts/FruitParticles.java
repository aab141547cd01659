/*
 * Runs a fixed pool of 600 reusable particles that burst from a point and fall away. spawn claims
 * the first two inactive slots and launches them up and to either side from one point, picking
 * their texture cell through getSpawnPoint. updateParticles, called once per frame, draws every
 * active particle, moves it, bends and renormalizes its velocity, grows it to a cap, and fades out
 * any that leave the play area. init must run first, because both methods index the pool it
 * allocates. The static spawning flag is raised by a complete spawn and lowered by a frame that
 * finds nothing active.
 */
package app.alerts;

import android.graphics.PointF;

import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.R;
import com.ralrozo.swipedgeo.Board;

import app.coin.CoinParticle;
import app.render.SpriteRenderer;

public class FruitParticles {
   
    /**
     * Set true only when spawn places both particles; cleared by updateParticles in a frame where
     * no particle was active.
     */
    public static boolean spawning = false;
    /**
     * Null until init allocates it; slots are reused by flipping their active flag rather than
     * reallocated.
     */
    private static CoinParticle[] particles;
    /**
     * Two launch directions: row 0 for the first particle of a spawn and row 1 for the second.
     */
    private static float[][] launchDirections;
    private static final int MAX_PARTICLES = 600;
    /**
     * Used for both the batch setup and every draw, so the per-particle textureId stored by spawn
     * does not affect drawing here.
     */
    public static int textureId = 1010;
    /**
     * One shared instance: getSpawnPoint overwrites and returns it, so callers must read the
     * values before calling again.
     */
    private static final PointF spawnPoint = new PointF();

    public FruitParticles() {
    }

    /**
     * For each particle the order is draw, move with the old velocity, then update velocity, scale
     * and fade. dtX only drives the fade: at a 16 ms frame timeFactor is 16/600*8 ≈ 0.213 and dtX
     * ≈ 0.427.
     */
    public static void updateParticles() {
        float deltaMs = GameRenderer.getFrameDelta();
        float timeFactor = (deltaMs / 600.0F) * 8.0F;
        float dtX = timeFactor * 2.0F;
        SpriteRenderer.setBatchTexture(textureId, MAX_PARTICLES, false);
        boolean hasActive = false;

        for(int i = 0; i < MAX_PARTICLES; ++i) {
            if (particles[i].active) {
                hasActive = true;
                float currentScale = particles[i].scale;
                // Sprite side is 30 units per unit of scale, so 12 at the spawn scale of 0.4 and
                // 24 at the cap of 0.8.
                float drawSize = currentScale * 30.0F;
                SpriteRenderer.drawSpriteRotated(textureId, true,
                        particles[i].position[0], particles[i].position[1],
                        drawSize, drawSize,
                        particles[i].anchorX, particles[i].anchorY,
                        particles[i].anchorXMax, particles[i].anchorYMax,
                        0.5F, 0.5F,
                        particles[i].rotation);
                // x changes only while y is less than 480; past that the particle moves on y
                // alone. First frame at 16 ms from speed 130 and direction (-0.5, -0.866): x
                // changes by -0.5*(16/750)*130 ≈ -1.39, and y by -0.866*(16/1200)*130 ≈ -1.50.
                if (particles[i].position[1] < 480.0F) {
                    particles[i].position[0] += particles[i].velocity[0]
                            * (deltaMs / 750.0F) * particles[i].speed;
                }
                particles[i].position[1] += particles[i].velocity[1]
                        * (deltaMs / 1200.0F) * particles[i].speed;

                // velocity factoring by speed
                particles[i].velocity[0] *= particles[i].speed;
                particles[i].velocity[1] *= particles[i].speed;
                // Scaling by speed turns the unit direction back into a full velocity. A positive
                // y term proportional to speed and frame time is then added each frame, pulling
                // the path toward increasing y.
                particles[i].velocity[1] += particles[i].speed * (deltaMs / 500.0F) * 3.0F;
                // The new magnitude becomes the speed and the velocity is reduced to a unit
                // direction again, so speed carries the magnitude into the next frame. At 16 ms
                // from speed 130: (-65, -112.6) plus 12.48 on y gives (-65, -100.1), magnitude ≈
                // 119.4.
                float mag = (float) Math.sqrt((double) (particles[i].velocity[0] * particles[i].velocity[0]
                        + particles[i].velocity[1] * particles[i].velocity[1]));
                // A zero vector would divide by zero, so it is left as is with the previous speed.
                if (mag > 0.0F) {
                    float newSpeed = mag;
                    particles[i].speed = newSpeed;
                    particles[i].velocity[0] /= newSpeed;
                    particles[i].velocity[1] /= newSpeed;
                }

                // The factor is at least 1.6 per frame, so scale reaches the cap within two
                // frames: at 16 ms, 0.4 becomes about 0.64, then about 1.03, clamped to 0.8.
                particles[i].scale *= 1.6F + (deltaMs / 500.0F) / 4.0F;
                if (particles[i].scale > particles[i].maxScale) {
                    particles[i].scale = particles[i].maxScale;
                }

                boolean outOfBounds = particles[i].position[0] < 0.0F
                        || particles[i].position[0] > 320.0F
                        || particles[i].position[1] < 0.0F
                        || particles[i].position[1] > 500.0F;
                // Pinning y at 500 keeps the particle out of bounds on every later frame, so the
                // fade continues until alpha drops below zero. From 255, at about 3 per 16 ms
                // frame, that takes roughly 86 frames.
                if (outOfBounds) {
                    particles[i].position[1] = 500.0F;
                    particles[i].frameCount = 0.0F;

                    particles[i].alpha -= 7.0F * dtX;
                    if (particles[i].alpha < 0.0F) {
                        particles[i].active = false;
                    }
                }
            }
        }

        // Flip and alpha settings for the batch are applied after all draws of the frame.
        SpriteRenderer.setBatchFlipX(textureId, false);
        SpriteRenderer.setBatchAlpha(textureId, R.drawable.fruit_slice, 1.0F);
        // hasActive also counts particles deactivated during this frame, so spawning drops one
        // frame after the last one fades.
        if (!hasActive) {
            spawning = false;
        }

    }

    // Top-left texture coordinates of the sprite cell for the given slot code
    public static PointF getSpawnPoint(int slotCode) {
        // Each known code selects a cell on a grid of eighths, in the row starting at v 0.75 or
        // 0.875. An unknown code falls to default and returns whatever the previous call stored,
        // or (0, 0) before any match.
        switch (slotCode) {
            case -2083094589: {
                spawnPoint.x = 0.625F;
                spawnPoint.y = 0.875F;
                break;
            }
            case -1831494345: {
                spawnPoint.x = 0.5F;
                spawnPoint.y = 0.875F;
                break;
            }
            case -1090913687: {
                spawnPoint.x = 0.375F;
                spawnPoint.y = 0.75F;
                break;
            }
            case -373699428: {
                spawnPoint.x = 0.125F;
                spawnPoint.y = 0.75F;
                break;
            }
            case -111272955: {
                spawnPoint.x = 0.25F;
                spawnPoint.y = 0.75F;
                break;
            }
            case -22727051: {
                spawnPoint.x = 0.5F;
                spawnPoint.y = 0.75F;
                break;
            }
            case 96419082: {
                spawnPoint.x = 0F;
                spawnPoint.y = 0.75F;
                break;
            }
            case 287333181: {
                spawnPoint.x = 0.625F;
                spawnPoint.y = 0.75F;
                break;
            }
            case 556511264: {
                spawnPoint.x = 0F;
                spawnPoint.y = 0.875F;
                break;
            }
            case 629811037: {
                spawnPoint.x = 0.125F;
                spawnPoint.y = 0.875F;
                break;
            }
            case 852631203: {
                spawnPoint.x = 0.75F;
                spawnPoint.y = 0.75F;
                break;
            }
            case 1091733102: {
                spawnPoint.x = 0.875F;
                spawnPoint.y = 0.75F;
                break;
            }
            case 1485915634: {
                spawnPoint.x = 0.375F;
                spawnPoint.y = 0.875F;
                break;
            }
            case 1602944549: {
                spawnPoint.x = 0.25F;
                spawnPoint.y = 0.875F;
                break;
            }
            default:
                break;
        }

        return spawnPoint;
    }

    /**
     * Allocates the pool and the launch directions; calling it again drops every particle in
     * flight.
     */
    public static void init() {
        int i = 0;
        particles = new CoinParticle[MAX_PARTICLES];


        for (; i < MAX_PARTICLES; i++) {
            particles[i] = new CoinParticle();
        }

        launchDirections = new float[2][2];
        // Both directions are about unit length, 30 degrees either side of the negative y axis,
        // mirror images in x.
        launchDirections[0][0] = -0.5F;
        launchDirections[0][1] = -0.866F;
        launchDirections[1][0] = 0.5F;
        launchDirections[1][1] = -0.866F;
    }

    /**
     * Places two particles at (x, y), one per launch direction. direction indexes Board.spawnSlots
     * to choose the slot code whose texture cell both particles use.
     */
    public static void spawn(int texture, int direction, float x, float y) {
        int i = 0;

        do {
            // Both particles placed: only this path raises spawning.
            if (i >= 2) {
                spawning = true;
                return;
            }

            int particleIndex = -1;
            int searchIndex = 0;

            // First-fit linear scan for an inactive slot, up to 600 checks per particle.
            while (true) {
                if (searchIndex >= MAX_PARTICLES) {
                    break;
                }

                if (!particles[searchIndex].active) {
                    particleIndex = searchIndex;
                    break;
                }

                ++searchIndex;
            }

            // Pool full: return without raising spawning; a particle already placed by this call
            // stays active and is still updated.
            if (particleIndex < 0) {
                return;
            }

            particles[particleIndex].active = true;
            particles[particleIndex].textureId = texture;
            particles[particleIndex].text = "";
            particles[particleIndex].index = i;
            // Starting speed 130, scale 0.4 and alpha 255; updateParticles changes all three from
            // here.
            particles[particleIndex].speed = 130.0F;
            particles[particleIndex].position[0] = x;
            particles[particleIndex].position[1] = y;
            particles[particleIndex].position[2] = 0.0F;
            particles[particleIndex].velocity[0] = launchDirections[i][0];
            particles[particleIndex].velocity[1] = launchDirections[i][1];
            particles[particleIndex].velocity[2] = 0.0F;
            particles[particleIndex].scale = 0.4F;
            particles[particleIndex].maxScale = 0.8F;
            particles[particleIndex].alpha = 255.0F;
            // frameCount is a random 1 to 5, and rotation is a random integer from 5 to 364,
            // giving each particle a different angle.
            particles[particleIndex].frameCount = Board.random.nextInt(5) + 1;
            particles[particleIndex].rotation = Board.random.nextInt(360) + 5;
            particles[particleIndex].tint[0] = 0.0F;
            particles[particleIndex].tint[1] = 1.0F;
            particles[particleIndex].tint[2] = 0.2F;
            particles[particleIndex].tint[3] = 1.0F;
            // The cell spans 0.125 in u and v from the looked-up corner; the values are copied out
            // at once because the PointF is shared.
            PointF uv = getSpawnPoint(Board.spawnSlots[direction]);
            particles[particleIndex].anchorX = uv.x;
            particles[particleIndex].anchorY = uv.y;
            particles[particleIndex].anchorXMax = uv.x + 0.125F;
            particles[particleIndex].anchorYMax = uv.y + 0.125F;
            // The launch directions are already near unit length, so this only trims rounding;
            // both branches advance i, so a zero vector cannot stall the loop.
            float length = (float) Math.sqrt((double) (particles[particleIndex].velocity[0] * particles[particleIndex].velocity[0]
                    + particles[particleIndex].velocity[1] * particles[particleIndex].velocity[1]));
            if (length > 0.0F) {
                ++i;
                particles[particleIndex].velocity[0] /= length;
                particles[particleIndex].velocity[1] /= length;
            } else {
                ++i;
            }
        } while (true);
    }
}
