/*
 * Drives the end-of-level banner, the Ready/Go countdown and a queue of popup hints, all through
 * static state read once per frame. drawSequence dispatches on state: state 1 runs the countdown,
 * which steps from READY to GO and then returns to state 0, and state 2 animates the result banner
 * unless sequencePaused is set. beginTargetSequence and showLevelFailed pick resultTier, center
 * the banner, switch the board to game state 2 and start sounds, and beginTargetSequence also
 * fires the particle sprays. advanceTarget draws the popup at activeTarget on each call and chains
 * the monkey prompt into the swipe-10 hint. initTargets must run before setActiveTarget or
 * advanceTarget, since the popup slots start empty.
 */
package app.board;

import android.graphics.Color;
import app.achievements.MapRenderer;
import app.alerts.ParticleSystem;
import app.alerts.PopupEffect;
import app.alerts.Tween;
import app.coin.FontStyles;
import app.coin.SoundPlayer;
import app.coin.StateHolder;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;
import game.board.LevelUpScreen;

public class TargetSequence {
	/**
	 * 0 idle, 1 countdown, 2 result banner, as dispatched by drawSequence.
	 */
	public static int state = 0;
	// State fields for the target animation
	private static float centerX; // Sprite center X
	private static float centerY; // Sprite center Y
	private static float velocityY; // Vertical bob amplitude
	public static int frameCount; 
	private static float pulseAngle; // Radians for pulsing animation
	private static float swipeDistance;
	private static float bobAngle; // Radians for bobbing animation
	private static float swipeVelocity;
	private static boolean blastStarted; // Track if blast has started
	private static float blastTimer; // Bobbing advances while positive
	private static float fadeLimit;

	/**
	 * Shared by both animations: the countdown uses it as an alpha counting down from 255, while
	 * the banner uses it as an angle counting up to 1.57 whose cosine is the glow rotation.
	 */
	public static float fadeAlpha = 0.0F;

	public static int swipeCount;

	private static float swipeStartX;
	private static float swipeStartY;

	/**
	 * Degrees, wrapped at 360, driving the countdown text's pulse.
	 */
	public static float readyAngle = 0;

	public static final ParticleSystem leftParticles = new ParticleSystem(60);
	public static final ParticleSystem rightParticles = new ParticleSystem(60);

	public static final int PHASE_NONE = 0;
	public static final int PHASE_READY = 1;
	public static final int PHASE_GO = 2;

	public static int phase = PHASE_NONE;

	public static boolean sequenceActive;

	/**
	 * One tween serves both countdown phases; it is reset on each phase change so GO replays the
	 * same drop as READY.
	 */
	private static final Tween animator = new Tween();

	/**
	 * Slots are indexed by the TARGET_ constants and filled by initTargets.
	 */
	private static final PopupEffect[] targets = new PopupEffect[12];

	/**
	 * While set, state 2 draws nothing; it clears when a popup finishes or a new target starts.
	 */
	public static boolean sequencePaused;

	/**
	 * -1 means no popup is playing.
	 */
	public static int activeTarget = -1;

	public static boolean showTargets;

	public static final int TARGET_JUICY = 0;

	public static final int TARGET_PULPY = 1;

	public static final int TARGET_TASTY = 2;

	public static final int TARGET_DELICIOUS = 3;

	public static final int TARGET_MOUTH_WATERING = 4;

	public static final int TARGET_LEVEL_UP = 5;

	public static final int TARGET_GAME_OVER = 6;

	public static final int TARGET_LETS_TRY = 7;

	public static final int TARGET_LETS_MONKEY = 8;

	public static final int TARGET_SWIPE_10 = 9;

	public static final int TARGET_OVER_SAME = 10;

	public static final int TARGET_PLAY = 11;

	/**
	 * Index into resultLabels: 0 to 4 rate the finish, 5 means failed, and -1 (set by resetState
	 * while LevelUpScreen is active) draws no label.
	 */
	private static int resultTier;

	private static final String[] resultLabels = {
    	"GRAND FINISH!",
    	"MASTER CLASS!",
    	"SO COOL..",
    	"GREAT ESCAPE",
		"JUST IN..",
		"LEVEL FAILED",
		"LET'S TRY"
	};


	public static void showLevelFailed() {
		// The state reset runs first because it may set the tier to -1, which the failed tier then
		// overwrites.
		resetState();
		resultTier = 5;
		state = 2;
		resetPosition();
		showTargets = true;
		if (GameScreen.isSoundEnabled()) {
			SoundPlayer.play(R.raw.targetfinishkings);
		}
		// resultMode 0 with tier 5 makes the banner draw the LEVEL FAILED text rather than the
		// level-up sprite.
		Board.resultMode = 0;
		Board.setGameState(2);
	}

	private static void drawCountdown() {

		String text = " ";

		float sy = 0;

		float scale = 0.5f;

		float alpha = 255;

		switch (phase) {
			case PHASE_NONE:
				break;
			case PHASE_READY:
				text = "Ready...";
				// Each phase first tweens the text's Y, then once the tween finishes fades it out
				// while pulsing its scale between 0.3 and 0.7.
				sy = animator.tweenByTypeRealtime(600, 2, -50, 160, 2, 1);
				if (animator.isFinished()) {
					// Alpha falls by a frame delta divided by 2.75, so a delta of 16 lowers it by
					// about 5.8 and 255 lasts about 44 frames.
					fadeAlpha -= (1f / 2.75f) * GameRenderer.getFrameDelta();
					readyAngle += 0.3272727f * GameRenderer.getFrameDelta();
					readyAngle %= 360;
					scale = 0.5f + 0.2f * (float) Math.sin(Math.toRadians(readyAngle));
					alpha = fadeAlpha;
					// When READY fades out, GO starts at full alpha with a fresh tween, and the
					// finish sound stops.
					if (alpha <= 0) {
						animator.resetState();
						phase = PHASE_GO;
						fadeAlpha = 255;
						readyAngle = 0;
						if (GameScreen.isSoundEnabled()) {
							SoundPlayer.stop(R.raw.targetfinishkings);
						}
					}
				}
				break;
			case PHASE_GO:
				text = "Go...";
				sy = animator.tweenByTypeRealtime(600, 2, -50, 160, 2, 1);
				if (animator.isFinished()) {
					fadeAlpha -= (1f / 2.75f) * GameRenderer.getFrameDelta();
					readyAngle += 0.3272727f * GameRenderer.getFrameDelta();
					readyAngle %= 360;
					scale = 0.5f + 0.2f * (float) Math.sin(Math.toRadians(readyAngle));
					alpha = fadeAlpha;
					// When GO fades out, the countdown ends and the sequence returns to idle.
					if (alpha <= 0) {
						fadeAlpha = 0;
						readyAngle = 0;
						phase = PHASE_NONE;
						state = 0;
						animator.resetState();
					}
				}
				break;
		}

		// Also drawn in PHASE_NONE, with a single-space text at full alpha.
		FontStyles.readyGoLabel.drawAndMeasure(15, text, sy, 240, 300, 360, scale, -4f, Color.YELLOW, alpha,
				0);
	}

	// Separate method to handle the target animation logic
	private static void drawTargetAnimation() {
		float deltaTime = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
		// drawSequence calls this only in state 2, so the body always runs there.
		if (resultTier >= 0 || state != 0) {
			// Pulse: Scale oscillation between 0.1 and 0.5
			float pulseScale = 0.3f + 0.2f * (float) Math.sin(pulseAngle);

			// Runs from cos 0 = 1 down to about 0 as fadeAlpha climbs to 1.57 during the blast
			// stage.
			float rotation = (float) Math.cos(fadeAlpha);

			// Bobble: Wavy vertical motion using sine wave
			float yOffset = centerY + velocityY * (float) Math.sin(bobAngle);


			SpriteRenderer.drawSpriteNoFlip(R.drawable.glow3, centerX, centerY, 200, 200, rotation, 0.5f, 0.5f);

			// Failure or a nonzero resultMode shows the text label; beginTargetSequence sets
			// resultMode 0, so tiers 0 to 4 show the level-up sprite instead.
			if (resultTier == 5 || Board.resultMode != 0) {
				// Skips the label for the reset tier -1, which would be out of range.
				if (resultTier >= 0) {
					FontStyles.bannerLabels[0].drawAndMeasure(15, "" + resultLabels[resultTier], centerX, yOffset, 300,
							360, pulseScale, -5f, Color.WHITE, 255, 0);
				}

			} else {
				float[] scaledValues = SpriteRenderer.scaleToPixels(169, 45);
				// Sprite itself
				SpriteRenderer.drawSpriteNoFlip(R.drawable.levelup, centerX, yOffset,
						scaledValues[0], scaledValues[1], 0.5f, 0.5f);
			}

			// Two timed stages: the pulse angle grows until 1.57, the sine peak, which at
			// 0.0019625 per time unit takes 800 units; then fadeAlpha grows at 0.00157 until 1.57,
			// another 1000 units, after which the banner resets and the state returns to idle.
			if (!blastStarted) {
				float speed = 0.0019625002f;
				pulseAngle += speed * deltaTime;
				if (pulseAngle >= 1.57f) {
					blastStarted = true;
					if (Board.resultMode == 0) {
						System.out.println("====LevelUp Blast True");
					}
				}
			}

			if (blastStarted) {
				float speed = 0.0015700001f;
				fadeAlpha += speed * deltaTime;
				if (fadeAlpha >= 1.57f) {
					resetState();
					state = 0;
					// The game-over sound plays only when the level-up screen is in phase 4.
					if(LevelUpScreen.phase == 4 && GameScreen.isSoundEnabled()) {
						SoundPlayer.play(R.raw.gameover_sud1);
					}
				}
			}

			// Bobbing advances only while blastTimer is positive; resetPosition sets it to 1000.
			if(blastTimer > 0) {
				bobAngle += deltaTime * 0.0009812501f * 0.1f;
			}

		}
	}

	public static void drawSequence() {
		switch (state) {
			case 0 -> {
			}

			case 1 -> {
				drawCountdown();
			}
			case 2 -> {
				// A paused sequence breaks out of the switch and draws nothing this frame.
				if(sequencePaused) {
					break;
				}
				drawTargetAnimation();
			}
		}
	}


	public static void initTargets() {
		// The first seven slots carry a drawable and size; the last five use the text-only
		// constructor with a heading and optional second line.
		targets[0] = new PopupEffect("JUICY", "", R.drawable.juicy, 142, 60, 1, TARGET_JUICY, -5f, .5f);

		targets[1] = new PopupEffect("PULPY", "", R.drawable.pulpy, 159, 60, 2, TARGET_PULPY, -5f, .5f);


		targets[2] = new PopupEffect("TASTY", "", R.drawable.tasty, 159, 60, 3, TARGET_TASTY, -5f, .5f);


		targets[3] = new PopupEffect("DELICIOUS", "", R.drawable.delicious, 199, 45, 2, TARGET_DELICIOUS, -5f, .5f);

		targets[4] = new PopupEffect("MOUTH WATERING", "", R.drawable.mouthwatering, 196, 84, 1, TARGET_MOUTH_WATERING, -5f, .5f);
  
		targets[TARGET_LEVEL_UP] = new PopupEffect("LEVEL UP", "", R.drawable.levelup, 169, 45f, 2, 0, -5f, .5f);

		targets[TARGET_GAME_OVER] = new PopupEffect("GAME OVER", "", R.drawable.gameover, 199, 45f, 3, 0, -5f, .5f);

		targets[TARGET_LETS_TRY] = new PopupEffect("Let's try again", "Swipe over fruits in longest chain", 5, 0, -5.5f, .5f, .45f, 1500);

		targets[TARGET_LETS_MONKEY] = new PopupEffect("Let's try to summon Monkey","", 5, 0, -5.5f, .45f, .5f, 1200);

		targets[TARGET_SWIPE_10] = new PopupEffect("Swipe 10 or more fruit chain", "to summon Monkey", 5, 0, -5.5f, .45f, .45f, 2000);

		targets[TARGET_OVER_SAME] = new PopupEffect("Swipe over similar fruits","to achieve target score", 5, 0, -5.5f, .5f, .5f, 1200);

		targets[TARGET_PLAY] = new PopupEffect("Let's Play", "", 5, 0, -6f, .8f, 0.8f, 1200);

	}

	public static void advanceTarget() {

		if(activeTarget == -1) {
			return;
		}



		// Draws the popup and advances it one step on every call; nothing further happens until it
		// stops playing.
		PopupEffect.drawAndAdvance(targets[activeTarget]);


		if(targets[activeTarget].playing) {
			return;
		}

		sequencePaused = false;

		// The monkey prompt chains straight into the swipe-10 hint and pauses the banner again
		// until that hint finishes.
		if(activeTarget == TARGET_LETS_MONKEY) {
			activeTarget = -1;
			setActiveTarget(TARGET_SWIPE_10);
			sequencePaused = true;
		} else {
			activeTarget = -1;
		}

	}


	private static void resetState() {
		// The tier survives the reset unless the level-up screen is active, so showLevelFailed and
		// beginTargetSequence set it afterwards.
		if(LevelUpScreen.active) {
			resultTier = -1;
		}
		// Zeroes the banner center; callers that show a banner call resetPosition afterwards to
		// re-center it.
		centerX = 0;
		centerY = 0;
		frameCount = 0; 
		velocityY = 0;
		pulseAngle = 0;
		bobAngle = 0;
		blastStarted = false; 
		blastTimer = 0; 
		fadeAlpha = 0;
	}

	/**
	 * Clears only the swipe fields, which resetState leaves alone, and restarts the shared buffer
	 * with false where startSwipe passes true.
	 */
	public static void resetSwipe() {
		swipeStartX = 0;
		swipeStartY = 0;
		swipeVelocity = 0;
		fadeLimit = 0;
		swipeDistance = 0;
		swipeCount = 0;
		StateHolder.bufferD.restart(false);
	}

	public static void stopSequence() {
		showTargets = false;
		state = 0;
		resetState();
	}
	
	public static void playSadSound() {
		SoundPlayer.play(R.raw.boy_sad_1_sud);
	}

	public static void playRandomCheer() {
		// Each result from 0 to 3 picks one cheer clip.
		int a = Board.randomInt(4);
		switch (a) {
		case 0:
			SoundPlayer.play(R.raw.boy_wow);
			break;
		case 1:
			SoundPlayer.play(R.raw.boy_oohoo);
			break;
		case 2:
			SoundPlayer.play(R.raw.boy_ohboy);
			break;
		case 3:
			SoundPlayer.play(R.raw.boy_yipee);
			break;
		}

	}

	public static void beginTargetSequence() {
		switch (Board.gameMode) {

		case 1:
		case 3:
		case 4:
		case 5:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
			// Moves left map to tiers: 10 or more gives 0, 8 to 9 gives 1, 5 to 7 gives 2, 1 to 4
			// gives 3, and none gives 4.
			if (Board.movesLeft >= 10) {
				resultTier = 0;
			} else if (Board.movesLeft >= 8 && Board.movesLeft < 10) {
				resultTier = 1;
			} else if (Board.movesLeft >= 5 && Board.movesLeft < 8) {
				resultTier = 2;
			} else if (Board.movesLeft < 5 && Board.movesLeft > 0) {
				resultTier = 3;
			} else {
				resultTier = 4; 
			}
			break;

		case 2:
			// With hints remaining the tier follows the stars, 3 stars giving 0 down to fewer than
			// 1 giving 3; without hints it is 4.
			if (Board.hintCount > 0) {
				if (Board.starCount == 3) {
					resultTier = 0;
				} else if (Board.starCount == 2) {
					resultTier = 1;
				} else if (Board.starCount == 1) {
					resultTier = 2;
				} else {
					resultTier = 3;
				}
			} else {
				resultTier = 4; 
			}

			break;

		case 6:
		case 7:
            if (Board.hintCount > 0) {
				float iceRatio = 0;
				if (Board.gameMode == 7) {
					iceRatio = FreezingLevels.frozenRatio();
				} else {
					if (Board.gameMode == 6) {
						iceRatio = SnowFallLevel.getIceRatio();
					}
				}
				// A lower ice ratio earns a better tier; for example 0.6 falls in the third band
				// and gives tier 2.
				if (iceRatio <= 0.25f) {
					resultTier = 0;
				} else if (iceRatio <= 0.50f) {
					resultTier = 1;
				} else if (iceRatio <= 0.75f) {
					resultTier = 2;
				} else if (iceRatio <= 0.90f) {
                    resultTier = 3;
				} else {
                    resultTier = 4;
				}
			} else {
                resultTier = 4; 
			}
            break;

		case 12: {
			int count = CatchTheFlagMode.turnCounts[1];
			if (Board.hintCount > 0) {
				// With hints remaining, 30 or more turns give tier 0, 20 to 29 give 2, 2 to 19
				// give 3 and fewer give 4; for example 25 gives tier 2.
				if (count >= 30) {
					resultTier = 0;
				} else if (count >= 20) {
					resultTier = 2;
				} else if (count > 1) {
					resultTier = 3;
				} else {
					resultTier = 4; 
				}
			} else {
				resultTier = 4;
			}
			break;
		}
		// Unlisted modes keep the tier from the previous sequence.
		default:
			break;
		}

		state = 2; 
		resetPosition();
		Board.levelEnded = true;
		StateHolder.pendingB.resetState();
		showTargets = true;
		Board.resultMode = 0;
		Board.setGameState(2);
		if (GameScreen.isSoundEnabled()) {
			SoundPlayer.play(R.raw.targetfinishkings);
		}
		// Tiers 0 to 3 restart the level-up radius tween, and in mode 1 with a selected map mode
		// above 3 the level-up screen is marked as shown.
		if (resultTier < 4) {
			LevelUpScreen.radiusTween.resetState();
			if (Board.gameMode == 1 && MapRenderer.getSelectedMode() > 3) {
				LevelUpScreen.wasShown = true;
			}
		}
		if (resultTier < 5 && GameScreen.isSoundEnabled()) {
			playRandomCheer();
		}

		// Both sprays share lifetimes, rate and count; the left one starts at (0, 480) in all
		// directions and the right one at (320, 480) vertically, the bottom corners of the 320 by
		// 480 space that resetPosition centers in.
		float lifetimeMin = 2.5f, lifetimeMax = 5f;
		int mass = 4;
		int spawnRate = 20;
		int maxParticles = 20;

		leftParticles.deactivateAll();
		leftParticles.emitSpray(0, 480, spawnRate, maxParticles, lifetimeMin, lifetimeMax, mass, ParticleSystem.ALL_DIRECTIONS,
				921750175, 922673696, 923597217);

		rightParticles.deactivateAll();
		rightParticles.emitSpray(320, 480, spawnRate, maxParticles, lifetimeMin, lifetimeMax, mass, ParticleSystem.VERTICAL,
				923597217, 924520738, 925444259);

		sequenceActive = true;
		if (GameScreen.isSoundEnabled()) {
			SoundPlayer.play(R.raw.paperblast_sud);
		}
	}

	/**
	 * Records where a swipe began and restarts the shared buffer with true, where resetSwipe
	 * passes false.
	 */
	public static void startSwipe(float x, float y) {
		// Store swipe start position
		swipeStartX = x;
		swipeStartY = y;
		swipeVelocity = 0;
		fadeLimit = 1000;
		swipeDistance = 0;
		StateHolder.bufferD.restart(true);
	}


	/**
	 * Puts the banner at the center (160, 240) of the 320 by 480 space with a bob amplitude of
	 * -300, enables bobbing through blastTimer, and starts fadeAlpha at 0 so the rotation starts
	 * at 1.
	 */
	public static void resetPosition() {
		// Center of the screen
		centerX = 320/2;
		centerY = 480 / 2;
		velocityY = -300;
		blastTimer = 1000;
		fadeAlpha = 0;
	}

	public static void setActiveTarget(int val) {
		// An out-of-range index clears the active popup and leaves the pause flag as it was; a
		// valid one unpauses and restarts that popup.
		if(val < 0 || val >= targets.length) {
			activeTarget = -1;
			return;
		}
		sequencePaused = false;
		activeTarget = val;
		PopupEffect.restart(targets[val]);
	}

}
