package game.board;

import app.alerts.AnimatedSprite;
import app.alerts.SpriteAnimator;
import app.board.WordManiaGame;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;

import java.util.ArrayList;

/**
 * Animates the clearing of the full row and column of a cell. Four wave
 * sprites grow outward from the origin cell (two horizontal, two vertical),
 * and the filled cells of that row and column fly toward the origin cell
 * while they are scaled and rotated, and are removed once they arrive.
 *
 * Driven once per frame via `update()`.
 */
public class ChainEffect {
	
	/**
	 * True while a chain is playing; set by `startChain()` and cleared by
	 * `update()` once the chain has finished.
	 */
	public boolean active;
	/**
	 * Glow sprite drawn at the chain's origin cell.
	 */
	private AnimatedSprite glowEffect;
	/**
	 * Wave sprites: 0 and 1 grow horizontally, 2 and 3 vertically.
	 */
	private final AnimatedSprite[] waves = new AnimatedSprite[4];
	/**
	 * Length each wave grows to, set by `startChain()`.
	 */
	private final float[] waveOffsets = new float[4];
	/**
	 * Current length of each wave, advanced by `update()`.
	 */
	private final float[] waveProgress = new float[4];
	/**
	 * Multi-layer sprite animation built by `initialize()` and repositioned by
	 * `startChain()`.
	 */
	private SpriteAnimator sprites;
	/**
	 * True until `initialize()` runs, and again once a chain has finished.
	 */
	public boolean idle = true;
	
	/**
	 * Glow sprite drawn over cells whose power kind is 2.
	 */
	private AnimatedSprite hitEffect;
	/**
	 * Grid positions of the row and column taking part in the current chain,
	 * filled by `startChain()` and walked each frame by `update()`.
	 */
	private ArrayList<android.graphics.Point> cells;
	/**
	 * Current phase (0-3) of the ping-pong animation in `drawAnimation()`.
	 */
	private static int phase;
	/**
	 * Frame position of the `drawAnimation()` animation; every 8 units pick
	 * the next slice of the texture strip.
	 */
	private static float timer;
	/**
	 * Value of `timer` at which the current phase ends.
	 */
	private static float threshold;
	/**
	 * Delay before the waves start growing; also offsets the origin glow
	 * horizontally while it counts down.
	 */
	private float cooldown;
	/**
	 * Time accumulated once all waves are complete and no cell is flying;
	 * the chain ends when it reaches 1.
	 */
	private float elapsed;
	
	/**
	 * Screen X of the cell that started the chain; the cells fly toward it.
	 */
	private float originX;
	/**
	 * Screen Y of the cell that started the chain; the cells fly toward it.
	 */
	private float originY;
	
	/**
	 * Resets the static ping-pong animation to its first phase.
	 */
	public static void reset(){
		// This state is static, so every caller shares one animation.
		phase = 0;
		timer = 0.0f;
		threshold = 3.0f;
	}
	
	/**
	 * Draws one frame of the ping-pong texture animation and advances it.
	 * @param centerX draw position X.
	 * @param centerY draw position Y.
	 * @param cellSize draw width.
	 * @param halfSpan draw height.
	 * @param red first value passed through to the texture draw after the texture coordinates.
	 * @param screenMidX second value passed through to the texture draw after the texture coordinates.
	 * @param screenMidY third value passed through to the texture draw after the texture coordinates.
	 * @param travelSpeed speed multiplier for the animation.
	 */
	public static void drawAnimation(float centerX, float centerY, float cellSize, float halfSpan, float red, float screenMidX, float screenMidY, int travelSpeed) {
		float sphereFrame;
		// Frame times are in milliseconds, so travelSpeed is in timer units per second. A 16 ms
		// frame at 30 advances the timer by 0.48.
		float speedAdjusted = (GameRenderer.currentFrameTime - GameRenderer.previousFrameTime) / 1000.0f * travelSpeed;
		
		// Phases 0 and 1 play slices 0-7 forward from the .5-1 band of the texture. Phase 2 plays
		// them backwards and phase 3 forward from the 0-.5 band.
		switch (phase) {
			case 0:
				// Each timer unit is one eighth of the strip. A timer of 2.7 rounds to 2 and draws
				// u from 0.25 to 0.375.
				sphereFrame = Math.round(timer - 0.5f) / 8.0f;
				SpriteRenderer.drawTexture(369394730, true, centerX, centerY, cellSize, halfSpan, sphereFrame, .5f, sphereFrame + .125f, 1, red, screenMidX, screenMidY);
				timer += speedAdjusted;
				if (timer >= threshold) {
					phase = 1;
					threshold = 7.0f;
					timer = 3.0f;
				}
				break;
				
			case 1:
				sphereFrame = Math.round(timer - 0.5f) / 8.0f;
				SpriteRenderer.drawTexture(369394730, true, centerX, centerY, cellSize, halfSpan, sphereFrame, .5f, sphereFrame + .125f, 1, red, screenMidX, screenMidY);
				timer += speedAdjusted;
				if (timer >= threshold) {
					phase = 2;
					threshold = 0.0f;
					timer = 7.0f;
				}
				break;
				
			case 2: // runs the frames backwards
				sphereFrame = Math.round(timer - 0.5f) / 8.0f;
				SpriteRenderer.drawTexture(369394730, true, centerX, centerY, cellSize, halfSpan, sphereFrame, 0, sphereFrame + .125f, .5f, red, screenMidX, screenMidY);
				timer -= speedAdjusted;
				if (timer <= threshold) {
					phase = 3;
					threshold = 7.0f;
					timer = 0.0f;
				}
				break;
			case 3:
				sphereFrame = Math.round(timer - 0.5f) / 8.0f;
				SpriteRenderer.drawTexture(369394730, true, centerX, centerY, cellSize, halfSpan, sphereFrame, 0, sphereFrame + .125f, .5f, red, screenMidX, screenMidY);
				timer += speedAdjusted;
				if (timer >= threshold) {
					phase = 0;
					threshold = 3.0f;
					timer = 0.0f;
				}
				break;
		}
	}
	
	/**
	 * Draws the hit glow over a cell. Selected or locked cells are skipped,
	 * except a selected cell while input is enabled and the hold time is
	 * below 13. Cells with a negative kind are skipped too.
	 * @param row board row index.
	 * @param col board column index.
	 */
	public void drawCellGlow(int row, int col) {
		if (!InputState.dragging || !Board.cells[row][col].selected || !(InputState.dragDistance < 13)) {
			if (Board.cells[row][col].selected || Board.cells[row][col].locked)
				return;
		}
		
		if (Board.cells[row][col].type<0)
			return;
		
		hitEffect.drawAdvancing(369394730, true, Board.cells[row][col].screenX + (Board.cellWidth * 0.375f), Board.cells[row][col].screenY + Board.cellHeight / 2.0f, 40.0f, 40.0f, 1, .5f, 1, 8f);
	}
	
	/**
	 * Advances and draws one frame of the chain animation: the waves, the
	 * flying cells and the origin glow. Once all four waves are complete and
	 * no cell is flying any more, the chain ends after a short delay and its
	 * state is reset.
	 */
	public void update() {
		
		float spread = Board.centerX;
		float targX;
		float targY;
		float glowGrow = 0;
		int activeWaves = 0;
		float rotation, wavePct;
		boolean reachedTarget = true;
		int col, row;

		float difference = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
		// The waves only grow once the cooldown has run out.
		if (cooldown <= 0) {
			for (int i = 0; i < waveOffsets.length; i++) {
				// Every wave reaches its full length in 700 ms, whatever that length is. For a 280
				// px wave, a 16 ms frame adds 6.4 px.
				waveProgress[i] += waveOffsets[i] / 700.0f * difference;
				targX = waveProgress[i] / 256.0f;
				
				// Only the value from the last wave survives the loop. It caps at 24 once that
				// wave is 128 px long.
				glowGrow = targX * 24 * 2;
				if (glowGrow >= 24) {
					glowGrow = 24;
				}
				
				if (i % 2 == 0) {
					if (waveProgress[i] >= waveOffsets[i]) {
						activeWaves++;
						waveProgress[i] = waveOffsets[i];
					}
				}
				
				if (i % 2 != 0) {
					if (waveProgress[i] >= waveOffsets[i]) {
						activeWaves++;
						waveProgress[i] = waveOffsets[i];
					}
				}
				
				if (i < 2) // horizontal waves
				{
					if (i == 0) {
						waves[i].drawGridSheet(62744002, false, originX, originY, waveProgress[i], 32.0f, 0, .5f, 8, 4, 4, targX, true);
					} else {
						waves[i].drawGridSheet(62744002, false, originX, originY, waveProgress[i], 32.0f, 1.0f, .5f, 8, 4, 4, targX, true);
					}
					
				} else // vertical waves
				{
					if (i == 2) {
						waves[i].drawGridSheet(1827114576, false, originX, originY, 32.0f, waveProgress[i], .5f, 0, 8, 4, 1, targX, false);
					} else {
						waves[i].drawGridSheet(1827114576, false, originX, originY, 32.0f, waveProgress[i], .5f, 1.0f, 8, 4, 1, targX, false);
					}
					
				}
				
			}
		}
		
		wavePct = 0;
		for (int i = 0; i < cells.size(); i++) {
			
			// x holds the first Board.cells index, so col and row are used as
			// Board.cells[col][row] in that order.
			col = cells.get(i).x;
			row = cells.get(i).y;
			
			// Cells only fly once all four waves are complete.
			if (activeWaves == 4) {
				if (Board.cells[col][row].selected && Board.cells[col][row].type >= 0 && Board.cells[col][row].type < 8) {
					
					spread = (Board.cells[col][row].flyInDistance * .05f) + (Board.cells[col][row].totalMoveTime * .02f);
					// orbAngle reaches 90 after launchSpeed milliseconds, for example after 500 ms
					// for a launchSpeed of 500.
					Board.cells[col][row].orbAngle += 90.0f / Board.cells[col][row].launchSpeed * difference;
					// wavePct is twice the angle. Up to 45 degrees the cell is drawn at growing
					// scale; after that it shrinks to nothing as wavePct nears 180.
					wavePct = Board.cells[col][row].orbAngle * 2;
					
					// cos runs from 1 to 0, so the cell moves from its own center to the origin.
					// With flyToCenterX at 240 and orbAngle at 60, it sits 120 px from the origin.
					targX = Board.cells[col][row].flyToCenterX * (float) Math.cos(Math.toRadians(Board.cells[col][row].orbAngle));
					targY = (Board.cells[col][row].flyToCenterY * (float) Math.cos(Math.toRadians(Board.cells[col][row].orbAngle)));
					
					Board.cells[col][row].x = Board.cells[col][row].originX + targX;
					Board.cells[col][row].y = Board.cells[col][row].originY + targY;
					
					// The power-2 effect fires only once per cell, on its first flying frame.
					if (!Board.cells[col][row].hitTriggered) {
						if (Board.cells[col][row].pendingPower == 2)
						{
							LevelPowerManager.triggerPower(Board.cells[col][row].pendingPower, col, row);
						}
						
						Board.cells[col][row].hitTriggered = true;
					}
					
					// The cell has reached the origin: remove it.
					if (Board.cells[col][row].orbAngle >= 90) {
						// Counts each cell that reaches the origin.
						LevelPowerManager.pendingScore++;
						
						// In variant 4, cells of kind 13 keep their kind.
						if (Board.gameMode == 4) {
							if (Board.cells[col][row].type != 13) {
								Board.cells[col][row].type = -1;
							}
						} else {
							Board.cells[col][row].type = -1;
						}
						
						if (Board.gameMode == 3 && Board.cells[col][row].frozen) {
							Board.cells[col][row].frozen = false;
						}
						
						Board.cells[col][row].selected = false;
						
						Board.cells[col][row].launchSpeed = 0;
						Board.cells[col][row].orbitScaleX = 0;
						Board.cells[col][row].orbitScaleY = 0;
						Board.cells[col][row].flyInDistance = 0;
						Board.cells[col][row].orbAngle = 0;
						Board.cells[col][row].flyToCenterX = 0;
						Board.cells[col][row].flyToCenterY = 0;
					}
					
					// This is also set on the frame a cell arrives, so the chain can only end on a
					// later frame with no flying cell.
					reachedTarget = false;
				}
			}
			
			if (wavePct <= 90) {
				targX = Board.centerX + (float) Math.sin(Math.toRadians(wavePct)) * spread;
				
				float[] scale = SpriteRenderer.scaleToPixels(targX, targX);
				
				Board.cells[col][row].orbitScaleX = scale[0];
				Board.cells[col][row].orbitScaleY = scale[1];
				
				// At 0.72 degrees per ms the value wraps every 500 ms, which gives a rock of up to
				// 30 degrees either way.
				Board.cells[col][row].bounceTime += 0.72f * difference;
				if (Board.cells[col][row].bounceTime >= 360) {
					Board.cells[col][row].bounceTime = 0;
				}
				
				rotation = (float) Math.sin(Math.toRadians(Board.cells[col][row].bounceTime)) * 30;
				
				if (Board.cells[col][row].selected && Board.cells[col][row].type >= 0 && Board.cells[col][row].type < 8 && Board.cells[col][row].stepA.symbol == ' ') {
					if ((Board.gameMode == 3 && !Board.cells[col][row].frozen) || Board.gameMode != 3)
						FruitRegistry.drawFruitScaled(Board.cells[col][row].type, rotation, Board.cells[col][row].x, Board.cells[col][row].y, Board.cells[col][row].orbitScaleX, Board.cells[col][row].orbitScaleY, 1);
				}
				
				if (Board.cells[col][row].pendingPower == 2)
				{
					hitEffect.drawAdvancing(369394730, true, Board.cells[col][row].screenX + (Board.cellWidth * 0.375f), Board.cells[col][row].screenY + Board.cellHeight / 2.0f, 40.0f, 40.0f, 1, .5f, 1, 8f);
				}
				
				if (Board.gameMode == 4 && Board.cells[col][row].type == 13) {
					WordManiaGame.drawCell(col, row, Board.cells[col][row].stepA.symbol, Board.cells[col][row].stepA.count);
				}
			} else {
				// sin falls from 1 to 0 as wavePct goes from 90 to 180. For example, 120 gives
				// 0.87 of the stored scale.
				targX = Board.cells[col][row].orbitScaleX * (float) (Math.sin(Math.toRadians(wavePct)));
				targY = Board.cells[col][row].orbitScaleY * (float) (Math.sin(Math.toRadians(wavePct)));
				
				if (Board.cells[col][row].selected && Board.cells[col][row].type >= 0 && Board.cells[col][row].type < 8 && Board.cells[col][row].stepA.symbol == ' ') {
					if ((Board.gameMode == 3 && !Board.cells[col][row].frozen) || Board.gameMode != 3)
						FruitRegistry.buildFruitVertices(Board.cells[col][row].type, Board.cells[col][row].x, Board.cells[col][row].y, targX, targY);
				} else {
					if (Board.cells[col][row].type >= 8 && Board.cells[col][row].type <= 12) {
						FruitRegistry.buildFruitVertices(Board.cells[col][row].type, Board.cells[col][row].x, Board.cells[col][row].screenY, Board.cellWidth, Board.cellHeight);
					}
				}
				
				if (Board.gameMode == 4 && Board.cells[col][row].type == 13) {
					WordManiaGame.drawCell(col, row, Board.cells[col][row].stepA.symbol, Board.cells[col][row].stepA.count);
				}
			}
		}
		
		// With a cellWidth of 80 this removes 0.15 per ms, so the 12 units set by startChain() run
		// out in 80 ms. The origin glow slides in by the remaining units meanwhile.
		cooldown -= ((Board.cellWidth * .375f) / 200) * difference;
		if (cooldown <= 0) {
			cooldown = 0;
		}
		
		glowEffect.drawAdvancing(1026312679, true, originX + cooldown, originY + Board.cellHeight / 2.0f, 40.0f + glowGrow, 40.0f + glowGrow, 1, .5f, 1, 8f);
		
		if (reachedTarget && activeWaves == 4) {
			// 0.0033333334 is 1/300, so the chain ends 300 ms after the last cell arrived.
			elapsed += difference * 0.0033333334f;
			
			if (elapsed >= 1) {
				active = false;
				cells.clear();
				idle = true;
				elapsed = 0;
				
				// Fresh wave sprites and zero lengths let the next startChain() compute the
				// lengths again.
				for (int i2 = 0; i2 < waves.length; i2++) {
					waves[i2] = new AnimatedSprite(false);
					waveOffsets[i2] = 0;
					waveProgress[i2] = 0;
				}
			}
		}
	}
	
	/**
	 * Builds the sprites for a new chain centered on the given cell.
	 *
	 * @param row row of the cell.
	 * @param col column of the cell.
	 */
	public void initialize(int row, int col) {
		
		// startChain() uses the sprites, glowEffect and cells created here, so this must run
		// first.
		idle = false;
		
		if (sprites != null) {
			sprites = null;
		}
		
		sprites = new SpriteAnimator();
		sprites.allocateLayers(0, 2);
		
		sprites.setFrameCount(0, 3, 1);
		sprites.addFrame(0, 369394730, 140, 108, 30, 30, .5f, .5f, 1, 2, 8f, 16, 369394730);
		sprites.setFrameCount(2, 0, 1);
		sprites.addFrame(0, 1026312679, 140, 108, 50, 50, .5f, .5f, 1, 2, 8f, 16, 1026312679);
		
		float x = Board.columnX(col);
		float y = Board.rowToY(row);
		sprites.setState(0, 3, (int) x, (int) y);
		
		sprites.setFrameTarget(369394730, 1, 16, true, -1, 16.0f, false, false);
		
		sprites.setPosition(x, y);
		
		hitEffect = new AnimatedSprite(false);
		hitEffect.reset();
		
		glowEffect = new AnimatedSprite(false);
		glowEffect.reset();
		
		cells = new ArrayList<>();
		
		for (int i = 0; i < waves.length; i++) {
			waves[i] = new AnimatedSprite(false);
			waveOffsets[i] = 0;
			waveProgress[i] = 0;
		}
	}
	
	/**
	 * Starts the chain at the given cell: sets up the waves and the cells of
	 * its row and column that will fly toward it.
	 * @param kind not used.
	 * @param row row of the cell that starts the chain.
	 * @param col column of the cell that starts the chain.
	 */
	public void startChain(int kind, int row, int col) {
		
		originX = Board.columnX(col);
		originY = Board.rowToY(row);
		// This holds the waves back until update() has drained it.
		cooldown = 12;
		elapsed = 0;
		
		sprites.setState(2, 0, (int) Board.cells[row][col].screenX, (int) Board.cells[row][col].screenY);
		sprites.setFrameTarget(1026312679, 1, 16, true, 1, 8.0f, false, false);
		sprites.setPosition((int) Board.cells[row][col].screenX, (int) Board.cells[row][col].screenY);
		
		float offset = 400;
		
		// Each wave grows to the first filled cell counted from the far edge of the board.
		for (int i = col + 1; i < 9; i++) {
			Board.cells[row][i].launchSpeed = offset;
			Board.cells[row][i].bounceTime = Board.randomInt(360);
			// Each step outward takes 20% longer to arrive: 400, 480, 576 ms and so on.
			offset += (offset * .2f);
			
			if (Board.cells[row][9 - (i - col)].active) {
				if (waveOffsets[0] == 0) {
					waveOffsets[0] = Board.columnX(9 - (i - col)) + (Board.cellWidth / 2.0f) - Board.columnX(col);
					waveProgress[0] = 0;
				}
			}
		}
		
		offset = 500;
		
		// Column col - i - 1 runs from 0 up to col - 1, so here too the farthest filled cell sets
		// the length. A direction with no filled cell leaves its length at 0, and update() counts
		// such a wave as complete at once.
		for (int i = col - 1; i >= 0; i--) {
			Board.cells[row][i].launchSpeed = offset;
			Board.cells[row][i].bounceTime = Board.randomInt(360);
			offset += (offset * .2f);
			
			if (Board.cells[row][col - i - 1].active) {
				if (waveOffsets[1] == 0) {
					waveOffsets[1] = Board.columnX(col) - (Board.columnX(col - i - 1) - Board.cellWidth / 2.f);
					waveProgress[1] = 0;
				}
			}
		}
		
		offset = 500;
		
		for (int i = row + 1; i < 9; i++) {
			Board.cells[i][col].launchSpeed = offset;
			Board.cells[i][col].bounceTime = Board.randomInt(360);
			offset += (offset * .2f);
			
			if (Board.cells[9 - (i - row)][col].active) {
				if (waveOffsets[2] == 0) {
					waveOffsets[2] = Board.rowToY(9 - (i - row)) + (Board.cellHeight / 2.0f) - Board.rowToY(row);
					waveProgress[2] = 0;
				}
			}
		}
		
		offset = 500;
		
		for (int i = row - 1; i >= 0; i--) {
			Board.cells[i][col].launchSpeed = offset;
			Board.cells[i][col].bounceTime = Board.randomInt(360);
			offset += (offset * .2f);
			
			if (Board.cells[row - i - 1][col].active) {
				if (waveOffsets[3] == 0) {
					waveOffsets[3] = Board.rowToY(row) - (Board.rowToY(row - i - 1) - (Board.cellHeight / 2.0f));
					waveProgress[3] = 0;
				}
			}
		}
		
		// Collect the whole row and column; filled cells are set up to fly toward the origin.
		for (int i = 0; i < 18; i++) {
			int x = 0;
			int y = 0;
			
			if (i < 9) {
				x = row;
				y = i;
			} else {
				x = i - 9;
				y = col;
				if (x == row) continue;
			}
			
			android.graphics.Point cellXY = new android.graphics.Point();
			cellXY.x = x;
			cellXY.y = y;
			cells.add(cellXY);
			
			if (Board.cells[x][y].active) {
				Board.cells[x][y].originX = originX;
				Board.cells[x][y].originY = originY;
				
				Board.cells[x][y].startKind = Board.cells[x][y].type;
				
				Board.cells[x][y].chainHit = false;
				Board.cells[x][y].merged = false;
				Board.cells[x][y].selected = true;
				
				Board.cells[x][y].orbAngle = 0;
				
				Board.resetCell(x, y, Board.cells);
				
				Board.cells[x][y].x = Board.boardX + (y * Board.cellWidth) + (Board.cellWidth / 2.0f);
				Board.cells[x][y].y = Board.boardY + (x * Board.cellHeight) + (Board.cellHeight / 2.0f);
				
				float startX = Board.cells[x][y].originX;
				float startY = Board.cells[x][y].originY;
				float endX = Board.cells[x][y].x;
				float endY = Board.cells[x][y].y;
				
				// This is the cell's own position minus the origin, so at cos 0 in update() the
				// cell sits at its own center.
				Board.cells[x][y].flyToCenterX = (endX - startX);
				Board.cells[x][y].flyToCenterY = (endY - startY);
				
				// distance between the cell and the origin
				float distance = (float) Math.sqrt(Board.cells[x][y].flyToCenterX * Board.cells[x][y].flyToCenterX + (Board.cells[x][y].flyToCenterY * Board.cells[x][y].flyToCenterY));
				Board.cells[x][y].flyInDistance = distance;
				Board.cells[x][y].totalMoveTime = Board.dragSpeed;
				Board.cells[x][y].moveAcceleration = Board.dragAccel;
				
				// In variant 6, each filled cell with ice layers plays the break sound when sound
				// is enabled.
				if (Board.gameMode == 6 && Board.cells[x][y].iceLevel > 0) {
					if (GameScreen.isSoundEnabled()) {
						SoundPlayer.load(R.raw.ice_break_sud);
						SoundPlayer.play(R.raw.ice_break_sud, true);
					}
				}
				LevelPowerManager.activateCell(x, y);
			}
		}
		
		glowEffect.reset();
		
		// This is set last, once every wave and cell is ready.
		active = true;
		
	}
	
}
