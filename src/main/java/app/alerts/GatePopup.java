/*
 * Shows a popup that offers to unlock a gate for coins and draws its buttons and a looping gate
 * animation. begin opens or closes the popup and resets the animation state. draw renders it each
 * frame while it is active. onTouch forwards touches to the two buttons, whose taps come back
 * through onSpriteTapped. The buttons and tweens are static, and each constructor rebuilds them
 * with itself as listener, so the most recently built instance receives the taps. Both NO and a
 * paid YES close the popup through GameScreen.gatePopup.begin with false.
 */
package app.alerts;

import android.graphics.Color;

import app.achievements.GateManager;
import app.coin.CoinBoard;
import app.coin.FontStyles;
import app.coin.Haptics;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.GameHolder;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;
import game.sprite.Sprite;
import game.sprite.SpriteListener;

public class GatePopup implements SpriteListener {
	/**
	 * Placed at a temporary spot here; draw repositions them every frame.
	 */
	private static Sprite yesButton, noButton;

	private static final Tween pulseTween = new Tween();

	private static final AnimatedSprite gateAnim = new AnimatedSprite(false);

	/**
	 * draw runs the gate animation only when this is 0, and begin sets it to 0.
	 */
	private static int stage = 0;
	/**
	 * 0 while the six subpoints appear one by one, 1 while they pulse together.
	 */
	private static int phase = 0;

	private static int cost = 0;

	private static final Tween[] subTweens = new Tween[6];

	/**
	 * Wall-clock milliseconds at which subpoints started appearing, with 0 meaning not yet
	 * started.
	 */
	private static long startTime = 0;

	/**
	 * Base-layout coordinates for the six subpoints, mapped through the viewport when drawn.
	 */
	private static final int subpointPositions[][] = {
			{ 81, 112 },
			{ 105, 111 },
			{ 123, 98 },
			{ 135, 77 },
			{ 149, 61 },
			{ 168, 56 },
	};

	/**
	 * begin sets 1 when opening and 2 when closing, and draw clears either value to 0, clearing 2
	 * even while inactive.
	 */
	private int state = 0;
	private int itemId = -1;
	public boolean active = false;

	public GatePopup() {
		for (int i = 0; i < subTweens.length; i++) {
			subTweens[i] = new Tween();
		}

		yesButton = new Sprite(R.drawable.btn_buy_yes, 0, 0);
		yesButton.placeAt(104, 300, 40, 40, 0.5f, 0.5f);
		yesButton.setEnabled(true);
		yesButton.setListener(this);

		noButton = new Sprite(R.drawable.btn_buy_no, 0, 0);
		noButton.placeAt(104, 300, 40, 40, 0.5f, 0.5f);
		noButton.setEnabled(true);
		noButton.setListener(this);
	}

	@Override
	public void onSpriteTapped(Sprite s) {
		// The buttons are told apart by their image resource.
		switch (s.getImageId()) {

		case R.drawable.btn_buy_no:
			if (GameScreen.isSoundEnabled()) {
				SoundPlayer.play(R.raw.button_sud);
			}
			// Closes the popup with no item and zero cost.
			GameScreen.gatePopup.begin(-1, 0, false);
			break;

		case R.drawable.btn_buy_yes:
			if (GameScreen.isSoundEnabled()) {
				SoundPlayer.play(R.raw.button_sud);
			}
			// With enough coins, the gate is unlocked, the popup closed, and the cost deducted, so
			// 50 coins and cost 30 leaves 20; otherwise the device vibrates and the popup stays
			// open.
			int coins = CoinBoard.getGameCoins();
			if (coins >= cost) {
				GateManager.unlockGate(itemId);
				GameScreen.gatePopup.begin(itemId, cost, false);
				coins = coins - cost;
				CoinBoard.setGameCoins(coins);
			} else {
				Haptics.vibrate(1);
			}
			break;

		}
	}

	public void draw() {
		if (state == 2) {
			state = 0;
		}

		// An inactive popup draws nothing and ignores the animation state.
		if (!active) {
			return;
		}

		if (state == 1) {
			state = 0;
		}

		AlertLayouts.viewport.setCenter(160, 240, 0.5f, 0.5f);

		SpriteRenderer.drawTexture(AlertLayouts.viewport.textureId, false, AlertLayouts.viewport.mapX(AlertLayouts.viewport.baseWidth * 0.5f),
				AlertLayouts.viewport.mapY(AlertLayouts.viewport.baseHeight * 0.5f), AlertLayouts.viewport.offsetX, AlertLayouts.viewport.offsetY, 0.5f, 0.5f);

		// The returned array is read as x, y, width, height, and places the title 55% of the way
		// down the badge at 1.2 times its size.
		float[] data = SpriteRenderer.drawTexture(R.drawable.play_badge, false, AlertLayouts.viewport.mapX(128), AlertLayouts.viewport.mapY(-5),
				AlertLayouts.viewport.mapWidth(180), AlertLayouts.viewport.mapHeight(81), 0.5f, 0.6f);

		FontStyles.wendyBlank.drawDoubleColumn(R.string.txt_UnlockGate, GameHolder.getContext().getString(R.string.txt_UnlockGate), 
				AlertLayouts.viewport.mapX(128), data[1] + data[3] * 0.55f, data[2] * 1.2f, data[3] * 1.2f, 
				AlertLayouts.viewport.mapScale(0.43f), -7f, 0xFFFFFFFF, 255, 0);

		// Draw window background
		SpriteRenderer.drawTexture(R.drawable.inapp_combo_bg, false, AlertLayouts.viewport.mapX(129), AlertLayouts.viewport.mapY(95), 
				AlertLayouts.viewport.mapWidth(220), AlertLayouts.viewport.mapHeight(112), 0.5f, 0.5f);

		SpriteRenderer.drawTexture(-1600638034, false, AlertLayouts.viewport.mapX(55), AlertLayouts.viewport.mapY(105), 
				AlertLayouts.viewport.mapWidth(30), AlertLayouts.viewport.mapHeight(30), 0, 0, 0.125f, 1, 0.5f, 0.5f);

		SpriteRenderer.drawTexture(-1600638034, false, AlertLayouts.viewport.mapX(194), AlertLayouts.viewport.mapY(64), 
				AlertLayouts.viewport.mapWidth(30), AlertLayouts.viewport.mapHeight(30), 0, 0, 0.125f, 1, 0.5f, 0.5f);

		// Rebuilt each frame from the cost stored by begin.
		String txt = "Spend " + cost + " coins to unlock gate";

		FontStyles.carterRedLabel.drawAndMeasure(40, txt, AlertLayouts.viewport.mapX(125), AlertLayouts.viewport.mapY(136), AlertLayouts.viewport.mapWidth(200), 
				AlertLayouts.viewport.mapHeight(100), AlertLayouts.viewport.mapScale(0.4f), -6.5f, Color.rgb(255, 255, 255), 255, 0);

		yesButton.placeAt(AlertLayouts.viewport.mapX(178), AlertLayouts.viewport.mapY(182), AlertLayouts.viewport.mapWidth(72), 
				AlertLayouts.viewport.mapHeight(30), 0.5f, 0.5f);
		yesButton.update();

		// The label is centred on the rectangle the button just drew.
		data = yesButton.drawData;
		float cx = data[0] + data[2] * 0.5f;
		float cy = data[1] + data[3] * 0.5f;
		FontStyles.ralewayLabel.drawAndMeasure(5, "YES", cx, cy, AlertLayouts.viewport.mapWidth(70), AlertLayouts.viewport.mapHeight(30), 
				AlertLayouts.viewport.mapScale(0.45f), -6.0f, Color.rgb(255, 255, 255), 255, 0);

		noButton.placeAt(AlertLayouts.viewport.mapX(78), AlertLayouts.viewport.mapY(182), AlertLayouts.viewport.mapWidth(72), 
				AlertLayouts.viewport.mapHeight(30), 0.5f, 0.5f);
		noButton.update();

		data = noButton.drawData;
		cx = data[0] + data[2] * 0.5f;
		cy = data[1] + data[3] * 0.5f;
		FontStyles.storeLabel.drawAndMeasure(5, "NO", cx, cy, AlertLayouts.viewport.mapWidth(70), AlertLayouts.viewport.mapHeight(30), 
				AlertLayouts.viewport.mapScale(0.45f), -6.0f, Color.rgb(255, 255, 255), 255, 0);

		// While the ping-pong animation reports unfinished, a forward pass is flipped to
		// reversing, and reversing frames run the subpoint sequence.
		if (stage == 0) {
			boolean finished = gateAnim.drawTextPingPong(17827667, "gate_anim.png", 
					AlertLayouts.viewport.mapX(117), AlertLayouts.viewport.mapY(82), AlertLayouts.viewport.mapWidth(100), 
					AlertLayouts.viewport.mapHeight(100), 0.5f, 0.5f, 5, 8);

			if (gateAnim.reversing) {
				if (!finished) {

					boolean reset = false;

					if (startTime == 0) {
						startTime = System.currentTimeMillis();
					}

					if (phase == 0) {
						// Subpoints appear one after another, 200 ms apart
						for (int i = 0; i < 6; i++) {
							// With 450 ms elapsed, subpoints 0, 1 and 2 are shown.
							if (System.currentTimeMillis() - startTime >= (i * 200)) {
								// The tween value is divided by 100 to give the draw scale.
								float s = subTweens[i].tweenByTypeRealtime(300, 1, 0, 100, 1, 28);
								SpriteRenderer.drawFrameRotated(17827667, "alert_subpoints.png", false, 
										AlertLayouts.viewport.mapX(subpointPositions[i][0]), AlertLayouts.viewport.mapY(subpointPositions[i][1]), 
										AlertLayouts.viewport.mapWidth(12), AlertLayouts.viewport.mapHeight(12), 0, 0, 1, 1, s / 100f, 0.5f, 0.5f);
							}
						}

						// The pulse starts only after the last subpoint's tween has finished.
						if (subTweens[5].isFinished()) {
							phase = 1;
						}
					}

					if (phase == 1) {
						float s = pulseTween.tweenByTypeRealtime(1000, 5, 100, 0, 5, 19);
						if (pulseTween.isFinished()) {
							reset = true;
							pulseTween.resetState();
						}

						for (int i = 0; i < 6; i++) {
							SpriteRenderer.drawFrameRotated(17827667, "alert_subpoints.png", false, 
									AlertLayouts.viewport.mapX(subpointPositions[i][0]), AlertLayouts.viewport.mapY(subpointPositions[i][1]), 
									AlertLayouts.viewport.mapWidth(12), AlertLayouts.viewport.mapHeight(12), s / 100f, 0.5f, 0.5f);

							// Subpoint tweens are reset inside the same loop, so the next
							// appearance phase grows them again.
							if (reset) {
								subTweens[i].resetState();
							}
						}

						// After one pulse, the phase, timer and reversing flag all return to their
						// starting values, so the cycle repeats.
						if (reset) {
							phase = 0;
							startTime = 0;
							gateAnim.reversing = false;
						}
					}
				}
			} else {
				if (!finished) {
					gateAnim.reversing = true;
				}
			}
		}

	}

	public void onTouch(float x, float y, int event) {
		noButton.onTouch(x, y, event);
		yesButton.onTouch(x, y, event);
	}

	/**
	 * resetFrame true opens the popup and false closes it; either way the animation restarts, and
	 * the cost and item id are stored for the YES handler.
	 */
	public void begin(int id, int coinCost, boolean resetFrame) {
		if (resetFrame) {
			this.active = true;
		} else {
			this.active = false;
		}
		
		stage = 0;
		startTime = 0;
		phase = 0;
		for (int i = 0; i < subTweens.length; i++) {
			subTweens[i].resetState();
		}
		pulseTween.resetState();
		gateAnim.reversing = false;
		cost = coinCost;
		itemId = id;

		if (resetFrame) {
			state = 1;
		} else {
			state = 2;
		}
	}
}
