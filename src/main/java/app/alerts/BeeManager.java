/*
 * Flies up to three bees from a spawn point to a hover spot above the current character sprite,
 * loops each one around that spot, then moves it to a final point beside the character. Slots live
 * in a fixed static array that allocate must fill before spawn, update, reset or releaseBees touch
 * it. Each slot's step field moves it through the stages: 0 is a quadratic flight in, 1 is a cubic
 * loop whose shape depends on the slot index, and 2 is a straight glide to the end point. update
 * is meant to run once per frame and both moves and draws every active bee.
 */
package app.alerts;

import app.board.ButterflyMode;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

public class BeeManager {
	/**
	 * Shared by all slots and overwritten by each spawn, so a later spawn also moves the step-2
	 * target height of bees already in flight.
	 */
	private static float targetY;

	/**
	 * Slots are null until allocate runs, and spawn fills them from index 0 upward.
	 */
	private static final BeeState[] bees = new BeeState[3];

	/**
	 * Step-2 end X for each slot, rewritten by spawn as character X minus 40 minus ten per slot
	 * index; with character X 200, slot 1 gets 150.
	 */
	private static final int[] offsets = { 100, 80, 90 };

	/**
	 * Starts at -1, so the first spawn after a reset makes it 0.
	 */
	private static int activeCount = -1;

	/**
	 * Raised on every frame in which the third slot is still flying in, and lowered only by
	 * clearFinished.
	 */
	public static boolean finished = false;

	private static final int[] targetIndices = { 21, 6, 22, 6, 23 };

	private static final int[] speeds = { 100, 100, 100 };

	private static final int[] heights = { 160, 200, 160 };

	public static void update() {
		int bx = 1219814563;

		for (int i = 0; i < bees.length; i++) {
			if (bees[i].active) {
				float x = 0;
				float y = 0;

				switch (bees[i].step) {
				case 0:
					// Quadratic curve from the spawn point to the hover point
					x = (1 - bees[i].progress) * (1 - bees[i].progress) * bees[i].startX + (1 - bees[i].progress) * 2 * bees[i].progress
							* bees[i].controlX + bees[i].progress * bees[i].progress * bees[i].endX;
					y = (1 - bees[i].progress) * (1 - bees[i].progress) * bees[i].startY + (1 - bees[i].progress) * 2 * bees[i].progress
							* bees[i].controlY + bees[i].progress * bees[i].progress * bees[i].endY;
					// At 0.01 per frame, each stage takes about a hundred frames.
					bees[i].progress += 0.01;

					if (i == 2) {
						finished = true;
					}

					// Progress and timer are zeroed so the loop stage starts from its first point.
					if (bees[i].progress > 1) {
						bees[i].progress = 0;
						bees[i].step = 1;
						bees[i].startTime = 0;
					}
					break;

				case 1:
					// Scale for the loop's control points; every loop starts at the hover point,
					// path 0 ends there, path 1 ends half of amp to its left, and path 2 ends amp
					// above it, so with endX 200 path 1 ends at x 190.
					float amp = 20;

					if (bees[i].pathType == 0) {
						float[] pos = bezierPoint(bees[i].progress, bees[i].endX, bees[i].endY, bees[i].endX - amp, bees[i].endY + amp * 3f, bees[i].endX
								+ amp * 5, bees[i].endY + amp * 1.5f, bees[i].endX, bees[i].endY);
						x = pos[0];
						y = pos[1];
					} else if (bees[i].pathType == 1) {
						float[] pos = bezierPoint(bees[i].progress, bees[i].endX, bees[i].endY, bees[i].endX - amp, bees[i].endY - amp * 3f, bees[i].endX
								- amp * 3, bees[i].endY - amp * 1.5f, bees[i].endX - amp * 0.5f, bees[i].endY);
						x = pos[0];
						y = pos[1];
					} else if (bees[i].pathType == 2) {
						float[] pos = bezierPoint(bees[i].progress, bees[i].endX, bees[i].endY, bees[i].endX + amp, bees[i].endY + amp * 4f, bees[i].endX
								- amp * 5, bees[i].endY + amp * 1.5f, bees[i].endX, bees[i].endY - amp);
						x = pos[0];
						y = pos[1];
					}

					bees[i].progress += 0.01f;

					if (bees[i].progress > 1) {
						if (GameScreen.isSoundEnabled()) {
							SoundPlayer.play(R.raw.bee_sud, true);
						}

						if (bees[i].startTime == 0) {
							bees[i].startTime = GameRenderer.currentFrameTime;
						} 

						if (GameRenderer.currentFrameTime - bees[i].startTime > 750) {
							bees[i].progress = 0;
							bees[i].startTime = 0;
						}

						// Once the loop completes, the bee always moves on to stage 2 with its
						// timer cleared.
						bees[i].progress = 0;
						bees[i].step = 2;
						bees[i].startTime = 0;

						// When the third slot finishes its loop, the character switches to sprite
						// index 23, placed where the current sprite was.
						if (i == 2) {
							float px = CharacterSprites.sprites[CharacterSprites.currentIndex].getX();
							float py = CharacterSprites.sprites[CharacterSprites.currentIndex].getY();
							CharacterSprites.currentIndex = 23;
							CharacterSprites.sprites[CharacterSprites.currentIndex].setPosition(px, py);
							CharacterSprites.sprites[CharacterSprites.currentIndex].start();
						} 
					}
					break;

				case 2:
					// Straight-line blend from the hover point to (offsets[i], targetY).
					x = (1 - bees[i].progress) * bees[i].endX + bees[i].progress * offsets[i];
					y = (1 - bees[i].progress) * bees[i].endY + bees[i].progress * targetY;
					bees[i].progress += 0.01;

					// Progress is held at 1 so the bee stays at its end point, and only the last
					// slot raises game over, and only when lives are 0 or below.
					if (bees[i].progress > 1) {
						bees[i].progress = 1;
						if (ButterflyMode.lives <= 0) {
							if (i == bees.length - 1) {
								ButterflyMode.gameOver = true;
							}
						}
					}
					break;

				default:
					x = bees[i].endX;
					y = bees[i].endY;
					break;
				}

				float td = GameRenderer.getFrameDelta();
				// sF picks the column of an eight-wide sprite strip and eF adds one frame width;
				// at frame 3.6 this gives 0.375 to 0.5.
				float sF = ((float) Math.floor(bees[i].frame)) / 8f;
				float eF = sF + 1f / ((float) bees[i].frameCount);

				// Slot 1 is drawn through the tracked call, and every other slot through the
				// no-flip call.
				if (bees[i].pathType == 1) {
					SpriteRenderer.drawSpriteTracked(bx, false, x, y, 32f, 32f, sF, 0f, eF, 1f, 0f, 0f);
				} else {
					SpriteRenderer.drawSpriteNoFlip(bx, x, y, 32f, 32f, sF, 0f, eF, 1f);
				}

				// The animation frame advances by the frame delta divided by 500 and wraps to 0 at
				// frameCount.
				bees[i].frame += td / 500f;
				if (bees[i].frame >= bees[i].frameCount) {
					bees[i].frame = 0;
				}
			}
		}
	}

	/**
	 * Takes the first inactive slot and does nothing if all three are active; the control point
	 * and end point both sit 64 above the character.
	 */
	public static void spawn(float potX, float potY) {
		for (int i = 0; i < bees.length; i++) {
			if (!bees[i].active) {
				activeCount++;
				bees[i].active = true;
				bees[i].startX = potX;
				bees[i].startY = potY;
				float px = CharacterSprites.sprites[CharacterSprites.currentIndex].getX();
				float py = CharacterSprites.sprites[CharacterSprites.currentIndex].getY();

				targetY = py - 64;
				bees[i].controlX = px;
				bees[i].controlY = targetY;
				bees[i].endX = px;
				bees[i].endY = targetY;
				bees[i].frame = 0;
				bees[i].frameCount = 8;
				bees[i].progress = 0;
				bees[i].startTime = 0;
				// The slot index chooses which loop shape stage 1 uses.
				bees[i].pathType = i;
				offsets[i] = (int) (px - 40 - (i * 10));

				break;
			}
		}
	}

	// Cubic Bezier point at t, with t clamped to 1
	private static float[] bezierPoint(float t, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		if (t > 1) {
			t = 1;
		}
		float u = 1 - t;
		float x = u * u * u * x0 + 3 * u * u * t * x1 + 3 * u * t * t * x2 + t * t * t * x3;
		float y = u * u * u * y0 + 3 * u * u * t * y1 + 3 * u * t * t * y2 + t * t * t * y3;

		// A new array is returned on each call.
		float[] p = { x, y };

		return p;
	}

	/**
	 * Fresh objects restore every field to its BeeState default.
	 */
	public static void allocate() {
		for (int i = 0; i < bees.length; i++) {
			bees[i] = new BeeState();
		}
	}

	public static void clearFinished() {
		finished = false;
	}

	/**
	 * Only active and step are cleared; spawn sets the remaining fields again.
	 */
	public static void reset() {
		for (int i = 0; i < bees.length; i++) {
			bees[i].active = false;
			bees[i].step = 0;
		}

		activeCount = -1;
	}

	/**
	 * Clears count slots starting from the last one, and counts above three are absorbed by the
	 * bounds check; with count 2, slots 2 and 1 go idle and slot 0 keeps flying.
	 */
	public static void releaseBees(int count) {
		int ci = bees.length - 1;
		for (int i = 0; i < count; i++) {
			if (ci >= 0) {
				bees[ci].active = false;
				bees[ci].step = 0;
				ci--;
			}
		}

		float px = CharacterSprites.sprites[CharacterSprites.currentIndex].getX();
		float py = CharacterSprites.sprites[CharacterSprites.currentIndex].getY();
		// The character switches to sprite index 6 at the old sprite's position.
		CharacterSprites.currentIndex = 6;
		CharacterSprites.sprites[CharacterSprites.currentIndex].setPosition(px, py);
		CharacterSprites.sprites[CharacterSprites.currentIndex].start();

		BeeManager.clearFinished();
	}
}
