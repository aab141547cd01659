/*
 * Runs the snow-fall game mode on the shared 9x9 Board. Level settings are read from an asset text
 * file into a static table and, on first launch, written as stored level records; startLevel then
 * rebuilds a level from the selected mode's stored points array. During play, propagateMelt
 * spreads melting and raises ice levels, dropSnowRows clears melting cubes, and hasAvailableMove
 * and updateModeState decide when the level ends. updateAndDrawSnow animates 200 flake particles
 * under a periodically rerolled wind. init must run before startLevel and the per-frame methods,
 * because it creates the flakes and the level table they index.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;
import app.alerts.Particle;
import app.alerts.ParticlePool;
import app.alerts.Tween;
import app.coin.GameProgress;
import app.coin.SoundPlayer;
import app.easing.LinearMap;
import app.render.SpriteRenderer;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import game.board.LevelPowerManager;
import game.board.Slot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SnowFallLevel
{
	/**
	 * Holds 21 entries, created by init and filled by loadLevelFile; serializeLevel indexes it
	 * with levelIndex - 1.
	 */
	public static LevelData[] levelData;
	/**
	 * startLevel resets this to -1, and dropSnowRows and hasReadyCubeInActiveRow index Board.cells
	 * with it, so it must hold a row from 0 to 8 before either runs.
	 */
	public static int activeRow = -1;
	/**
	 * propagateMelt scans upward from this row and forces this row's filled cubes into melting.
	 */
	public static int currentRow;

	/**
	 * Chosen by startLevel from the parity of the selected mode; it fixes the sign of windSpeed
	 * and the edge at which drifting flakes wrap.
	 */
	private static boolean windBlowsLeft;

	private final static LevelSetup levelLoader = new LevelSetup();

	/**
	 * fillCount and clusterSize keep the results of hasAvailableMove's two passes; clusterCounter
	 * is the running total shared by the recursive fills, so each fill must start with it at 0.
	 */
	public static int fillCount;
	public static int clusterSize;
	public static int clusterCounter;

	/**
	 * Walks rows from currentRow up to row 0. A filled cell below ice level 3 that is already
	 * melting gains one level; on reaching 3 while holding a power, LevelPowerManager marks it
	 * falling.
	 */
	public static void propagateMelt()
	{
		for (int row = currentRow; row >= 0; row--)
		{
			for (int col = 0; col < 9; col++)
			{
				if (Board.cells[row][col].filled && Board.cells[row][col].iceLevel < 3)
				{
					if (Board.cells[row][col].melting && Board.cells[row][col].iceLevel < 3)
					{
						Board.cells[row][col].iceLevel++;

						if (Board.cells[row][col].iceLevel == 3 && Board.cells[row][col].powerId != -1)
						{
							LevelPowerManager.markFalling(row, col);
						}
						continue;
					}

					// A cube resting on a cell whose ice is at level 3 or higher starts melting.
					if (Board.inBounds(row + 1, col) && Board.cells[row + 1][col].iceLevel >= 3)
					{
						Board.cells[row][col].melting = true;
					}

					// On the last row, on a filled cell or while melting, the cube in this column
					// of currentRow starts melting at ice level 1 unless Board.keepIce is set;
					// over an empty cell, the cube catches melting from a melting side neighbour
					// or from a down-right cell at level 3.
					if (!Board.inBounds(row + 1, col) || Board.cells[row + 1][col].filled ||
							Board.cells[row][col].melting || !Board.cells[row][col].filled)
					{
						if (!Board.cells[currentRow][col].melting && Board.cells[currentRow][col].filled)
						{
							Board.cells[currentRow][col].melting = true;
							if (!Board.keepIce)
							{
								Board.cells[currentRow][col].iceLevel = 1;
							}
						}
					}
					else if (Board.inBounds(row, col - 1) && Board.cells[row][col - 1].melting)
					{
						Board.cells[row][col].melting = true;
					}
					else if (Board.inBounds(row, col + 1) && Board.cells[row][col + 1].melting)
					{
						Board.cells[row][col].melting = true;
					}
					else if (Board.inBounds(row + 1, col + 1) && Board.cells[row + 1][col + 1].iceLevel >= 3)
					{
						Board.cells[row][col].melting = true;
					}
				}
			}

			// A right-to-left pass repeats the neighbour checks for cubes above empty cells. The
			// first pass reads col - 1 after updating it, so melting spreads rightward; this pass
			// lets it spread leftward within the same call.
			for (int col = 8; col >= 0; col--)
			{
				if (Board.cells[row][col].iceLevel < 3 && Board.inBounds(row + 1, col) &&
						!Board.cells[row + 1][col].filled)
				{
					if (!Board.cells[row][col].melting && Board.cells[row][col].filled)
					{
						if (Board.inBounds(row, col - 1) && Board.cells[row][col - 1].melting)
						{
							Board.cells[row][col].melting = true;
						}
						else if (Board.inBounds(row, col + 1) && Board.cells[row][col + 1].melting)
						{
							Board.cells[row][col].melting = true;
						}
						else if (Board.inBounds(row + 1, col + 1) && Board.cells[row + 1][col + 1].iceLevel >= 3)
						{
							Board.cells[row][col].melting = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when some same-type group of ice-free cells has at least 2 members, or failing
	 * that, some group of cells below ice level 3 has at least 3. Groups are joined through all 8
	 * neighbours.
	 */
	public static boolean hasAvailableMove()
	{
		fillCount = 0;
		clusterSize = 0;

		// The fills skip visited cells, so flags left by an earlier call must be cleared first.
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				Board.cells[i][j].visited = false;
			}
		}

		outer:
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				if (Board.cells[i][j].type >= 0 && Board.cells[i][j].filled && !Board.cells[i][j].visited &&
						Board.cells[i][j].iceLevel == 0)
				{
					clusterCounter = 0;
					clusterSize = countEmptyCluster(i, j);
				}

				// clusterSize keeps the last fill's result, so the scan stops as soon as any group
				// reaches 2.
				if (clusterSize >= 2)
				{
					break;
				}
			}

			if (clusterSize >= 2)
			{
				break outer;
			}
		}

		if (clusterSize >= 2)
		{
			return true;
		}

		// The first pass left its cells marked. The second pass also admits partly iced cells, so
		// it needs fresh flags.
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				Board.cells[i][j].visited = false;
			}
		}

		outer:
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				if (Board.cells[i][j].type >= 0 && Board.cells[i][j].filled && !Board.cells[i][j].visited &&
						Board.cells[i][j].iceLevel < 3)
				{
					clusterCounter = 0;
					fillCount = countCluster(i, j);
				}

				if (fillCount >= 3)
				{
					break;
				}
			}

			if (fillCount >= 3)
			{
				break outer;
			}
		}

		if (fillCount >= 3)
		{
			return true;
		}

		return false;
	}

	/**
	 * Starting at activeRow and moving down, melts every filled cell until count rows holding at
	 * least one filled cell have been processed. Empty rows do not count, so at least count such
	 * rows must lie at or below activeRow.
	 */
	public static void dropSnowRows(int count)
	{
		int size = 0;
		int row = activeRow;

		// only rows that contained at least one filled cell count towards the total
		while (size < count)
		{
			boolean moved = false;

			for (int col = 0; col < 9; col++)
			{
				if (Board.cells[row][col].filled)
				{
					moved = true;
					meltCube(row, col);
				}
			}

			if (moved)
			{
				size++;
			}

			row++;
		}

		// Restarts every flake from the top, with flake i appearing i * 300 ms from now; the last
		// of 200 waits 59.7 s.
		int i = 0;
		while (true)
		{
			if (i < flakes.length)
			{
				flakes[i].creationTime = System.currentTimeMillis() + i * 300;
				flakes[i].posY = 0.0f;
			}
			else
			{
				break;
			}

			i++;
		}

		// The ice-break sound plays only in mode 6 with ice on the board and sound enabled.
		if (Board.hasIce && Board.gameMode == 6 && GameScreen.isSoundEnabled())
		{
			SoundPlayer.stop(R.raw.ice_break_sud);
			SoundPlayer.play(R.raw.ice_break_sud, true);
		}
	}

	public static void drawAllCubes()
	{
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				drawCube(i, j);
			}
		}
	}

	/**
	 * Only filled, melting cubes are drawn. The texture range snowFrac - 0.25 to snowFrac picks a
	 * quarter-width slice by ice level: at level 2 it spans 0.25 to 0.5.
	 */
	public static void drawCube(int row, int col)
	{
		if (Board.cells[row][col].melting && Board.cells[row][col].filled)
		{
			float x = Board.columnX(col);
			float y = Board.rowToY(row);

			float snowFrac = Board.cells[row][col].iceLevel * 0.25f;

			SpriteRenderer.drawFrameRotated(-1770283475, "icecube_8f_withsnow.png", false,
					x - (Board.cellWidth / 2.0f), y - (Board.cellHeight / 2.0f),
					Board.cellWidth, Board.cellHeight, snowFrac - 0.25f, 0, snowFrac, 1.0f, 0, 0);
		}
	}

	/**
	 * Passes fields 23, 24, 16, 13 and 14 of the level record, parsed as integers, to the mode-6
	 * target panel.
	 */
	public static void initLevelState(LevelStats stats, String[] levelData)
	{
		int pos = Integer.parseInt(levelData[23]);
		int clear = Integer.parseInt(levelData[24]);
		int limit = Integer.parseInt(levelData[16]);
		int bonusA = Integer.parseInt(levelData[13]);
		int bonusB = Integer.parseInt(levelData[14]);

		GameScreen.drawTargetPanel(6, pos,
				clear, limit, bonusA, bonusB, null);
	}

	/**
	 * Does nothing off the board, on an empty cell or outside mode 6, and only acts when the cell
	 * or its shadow copy is melting.
	 */
	public static void meltCube(int row, int col)
	{
		if (!Board.inBounds(row, col))
		{
			return;
		}

		if (!Board.cells[row][col].filled)
		{
			return;
		}

		if (Board.gameMode != 6)
		{
			return;
		}

		if (Board.cells[row][col].melting || Board.shadowCells[row][col].melting)
		{
			Board.cells[row][col].melting = false;
			Board.shadowCells[row][col].melting = false;

			// The destroy effect is spawned only for cubes that carried ice.
			if (Board.cells[row][col].iceLevel > 0)
			{
				Board.spawnEffect(
						-1770283475,
						"ice_destroy_hd.png",
						Board.columnX(col),
						Board.rowToY(row),
						0,
						1.0f);
			}

			// Both the cell and its shadow lose their ice; the cell is flagged destroyed and
			// pendingMelt, with its animation time restarted from 0.
			Board.cells[row][col].destroyed = true;
			Board.cells[row][col].iceLevel = 0;
			Board.shadowCells[row][col].iceLevel = 0;
			Board.cells[row][col].pendingMelt = true;
			Board.cells[row][col].animTime = 0.0f;
		}
	}

	/**
	 * Recursive flood fill over same-type, filled, unvisited cells below ice level 3. The 3x3 scan
	 * includes the start cell, so a lone cube counts 1. Each cell is marked visited before
	 * recursing, so it is counted once. Recursion can reach 81 levels.
	 */
	public static int countCluster(int row, int col)
	{
		for (int dr = -1; dr <= 1; dr++)
		{
			for (int dc = -1; dc <= 1; dc++)
			{
				int rr = row + dr;
				int rc = col + dc;

				if (rr < 0 || rr >= 9 || rc < 0 || rc >= 9)
				{
					continue;
				}

				if (Board.cells[rr][rc].type == Board.cells[row][col].type && Board.cells[rr][rc].filled &&
						!Board.cells[rr][rc].visited && Board.cells[rr][rc].iceLevel < 3)
				{
					Board.cells[rr][rc].visited = true;
					clusterCounter++;
					countCluster(rr, rc);
				}
			}
		}

		return clusterCounter;
	}

	/**
	 * Same fill as countCluster, but only cells with ice level exactly 0 join.
	 */
	public static int countEmptyCluster(int row, int col)
	{
		for (int dr = -1; dr <= 1; dr++)
		{
			for (int dc = -1; dc <= 1; dc++)
			{
				int rr = row + dr;
				int rc = col + dc;

				if (rr < 0 || rr >= 9 || rc < 0 || rc >= 9)
				{
					continue;
				}

				if (Board.cells[rr][rc].type == Board.cells[row][col].type && Board.cells[rr][rc].filled &&
						!Board.cells[rr][rc].visited && Board.cells[rr][rc].iceLevel == 0)
				{
					Board.cells[rr][rc].visited = true;
					clusterCounter++;
					countEmptyCluster(rr, rc);
				}
			}
		}

		return clusterCounter;
	}

	/**
	 * Fraction of filled, typed cells that are melting: 3 melting out of 12 gives 0.25. With no
	 * such cells it returns 0 rather than dividing by zero.
	 */
	public static float getIceRatio()
	{
		int total = 0;
		int iced = 0;

		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				if (Board.cells[i][j].filled && Board.cells[i][j].type >= 0)
				{
					total++;
					if (Board.cells[i][j].melting)
					{
						iced++;
					}
				}
			}
		}

		return total == 0 ? 0 : (float) iced / total;
	}

	/**
	 * A fixed pool created by initFlakes and reused for the whole session; startLevel and
	 * dropSnowRows reset it.
	 */
	public static final Particle[] flakes = new Particle[200];

	/**
	 * Target speed of the wind tweens. It is rerolled into one of four bands by a random selector,
	 * negative when windBlowsLeft is set.
	 */
	private static float windSpeed = 0.0f;

	/**
	 * Each flake starts at a random x across the 320-wide field, with creation times staggered 300
	 * ms apart.
	 */
	private static void initFlakes()
	{
		int i = 0;
		while (true)
		{
			if (i < flakes.length)
			{
				float px = Board.randomInt(320);
				int speed = Board.randomInt(6) + 4;
				float factor = Board.randomInt(20) * 10 + 100;
				long creation = System.currentTimeMillis() + i * 300;

				flakes[i] = new Particle(px, 0, speed, 1, 10, factor, creation);
			}
			else
			{
				break;
			}

			i++;
		}
	}

	/**
	 * True when any cube in activeRow has reached ice level 3; updateModeState treats this as a
	 * losing condition.
	 */
	public static boolean hasReadyCubeInActiveRow()
	{
		for (int col = 0; col < 9; col++)
		{
			if (Board.cells[activeRow][col].iceLevel >= 3)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The fast tween ramps the wind from 0 up to windSpeed; the slow tween ramps it back to 0.
	 */
	private static final Tween windTweenFast = new Tween();
	private static final Tween windTweenSlow = new Tween();

	/**
	 * Wind follows a cycle timed from ParticlePool.lastSpawnTime: calm before 3 s, ramping up from
	 * 3 s, ramping down from 20 s, rerolled at 28 s. That time is set 8 s ahead, so elapsed stays
	 * negative and the wind calm during those 8 s.
	 */
	public static void updateAndDrawSnow()
	{
		float velocity;
		float delta = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;

		long elapsed = System.currentTimeMillis() - ParticlePool.lastSpawnTime;

		if (elapsed >= 3000)
		{
			velocity = windTweenFast.tweenByTypeRealtime(5000, 1, 0, windSpeed, 1, 15);

			elapsed = System.currentTimeMillis() - ParticlePool.lastSpawnTime;
			if (elapsed >= 20000)
			{
				// Once 20 s have passed, the slow tween's value replaces the fast one.
				velocity = windTweenSlow.tweenByTypeRealtime(5000, 1, windSpeed, 0, 1, 16);
			}
		}
		else
		{
			velocity = 0;
		}

		SpriteRenderer.setBatchTexture(2000, flakes.length, true);

		for (int i = 0; i < flakes.length; i++)
		{
			long now = System.currentTimeMillis();

			// A flake is neither moved nor drawn until its creation time arrives.
			if (now >= flakes[i].creationTime)
			{
				// speedY acts as the landing height. A landed flake rests for 2 s and then
				// respawns at a random height and x, with size, scale factor and a new landing
				// height of 240 plus a random offset.
				if (flakes[i].posY >= flakes[i].speedY)
				{
					flakes[i].posY = flakes[i].speedY;

					if (!flakes[i].active)
					{
						flakes[i].active = true;
						flakes[i].spawnTime = System.currentTimeMillis() + 2000;
					}
					else if (System.currentTimeMillis() >= flakes[i].spawnTime)
					{
						flakes[i].active = false;
						flakes[i].posY = Board.randomInt(75);
						flakes[i].posX = Board.randomInt(320);

						float sizeFactor = LinearMap.interpolate(0, 75, 10, 4, flakes[i].posY);
						float scaleFactor = LinearMap.interpolate(10, 4, 20, 2, sizeFactor);

						int speedOffset = Board.randomInt(240);
						flakes[i].speedY = speedOffset + 240;
						flakes[i].size = sizeFactor;
						flakes[i].scaleFactor = (scaleFactor * 10) + 100;
						flakes[i].creationTime = System.currentTimeMillis();
					}
				}
				else
				{
					// Moves the flake by its drift over scaleFactor times frame delta, so a larger
					// scaleFactor gives a slower flake; only horizontal movement is scaled by wind
					// velocity.
					float dx = flakes[i].driftX;
					flakes[i].posX += (dx / flakes[i].scaleFactor) * velocity * delta;
					flakes[i].posY += (flakes[i].driftY / flakes[i].scaleFactor) * delta;

					elapsed = System.currentTimeMillis() - ParticlePool.lastSpawnTime;
					// Flakes wrap only while the wind is running, and only at the edge the wind
					// pushes them toward.
					if (elapsed >= 3000)
					{
						if (windBlowsLeft)
						{
							if (flakes[i].posX <= 0)
							{
								flakes[i].posX = 320;
							}
						}
						else if (flakes[i].posX >= 320)
						{
							flakes[i].posX = 0;
						}
					}
				}

				SpriteRenderer.drawSpriteRotated(2000, true,
						flakes[i].posX, flakes[i].posY,//X,Y
						flakes[i].size, flakes[i].size,//W,H
						0, 0,//U,V
						1, 1,//Region
						.5f, .5f, 0);
			}
		}

		SpriteRenderer.setBatchFlipX(2000, true);
		SpriteRenderer.setBatchAlpha(2000, -1905502527, 1);

		elapsed = System.currentTimeMillis() - ParticlePool.lastSpawnTime;
		// At 28 s the cycle restarts: tweens are reset and the next calm begins 8 s ahead, with a
		// new wind speed in the current direction.
		if (elapsed >= 28000)
		{
			windTweenFast.resetState();
			windTweenSlow.resetState();
			ParticlePool.lastSpawnTime = System.currentTimeMillis() + 8000;

			if (windBlowsLeft)
			{
				int selector = Board.randomInt(4);

				if (selector == 0)
				{
					windSpeed = -2 - Board.randomInt(5);
				}
				else if (selector == 1)
				{
					windSpeed = -5 - Board.randomInt(5);
				}
				else if (selector == 2)
				{
					windSpeed = -10 - Board.randomInt(5);
				}
				else
				{
					windSpeed = -20 - Board.randomInt(5);
				}
			}
			else
			{
				int selector = Board.randomInt(4);

				if (selector == 0)
				{
					windSpeed = Board.randomInt(5) + 2;
				}
				else if (selector == 1)
				{
					windSpeed = Board.randomInt(5) + 5;
				}
				else if (selector == 2)
				{
					windSpeed = Board.randomInt(5) + 10;
				}
				else
				{
					windSpeed = Board.randomInt(5) + 20;
				}
			}
		}
	}

	/**
	 * With hints left, levelMode is 1 when the stored score has reached the target and the board
	 * is idle, and 0 otherwise.
	 */
	public void updateModeState()
	{
		boolean hasTarget = hasReadyCubeInActiveRow();

		if (Board.hintCount > 0)
		{
			int score = IGT_GameActivity.progress.getInt("scr", 0, false);

			if (score >= Board.targetScore && Board.isIdle())
			{
				Board.levelMode = 1;
			}
			else
			{
				Board.levelMode = 0;
			}
		}

		// Below target with an idle board, the level fails (levelMode 2, hints cleared) when moves
		// are used up, an active-row cube reaches ice level 3, or no move remains. Because of
		// short-circuit evaluation, hasAvailableMove runs only when the first two checks are
		// false.
		if ((Board.movesLeft <= 0 || hasTarget || !hasAvailableMove()) &&
				IGT_GameActivity.progress.getInt("scr", 0, false) < Board.targetScore && Board.isIdle())
		{
			Board.hintCount = 0;
			Board.levelMode = 2;
		}

	}

	/**
	 * Rebuilds a level record with a scaled target. Example: difficulty 0, field 23 = 500, cap
	 * 2000, field 24 = 30 gives inflated 1500, deviation 1500, factor 3 and total 90. A field 23
	 * of 0 makes the float factor infinite or NaN before rounding.
	 */
	public String encodeLevelRecord(int startLevel, LevelStats stats)
	{
		String levelText = "";
		String[] levelData = GameProgress.getDefaultLevelPoints(6, startLevel);

		boolean special = Integer.parseInt(levelData[13]) >= 1;
		int count = Integer.parseInt(levelData[14]);

		stats.hasSpecial = special;
		stats.specialValue = count;

		int base = Integer.parseInt(levelData[24]);
		int bonus = Integer.parseInt(levelData[23]);
		int cap = Integer.parseInt(levelData[26]);

		int inflated = ((LevelGenerator.difficulty + 1) * 1000) + bonus;

		int deviation = Math.min(inflated, cap);

		float deviated = deviation;
		float factor = deviated / bonus;
		float total = factor * base;

		int rawTotal = Math.round(total);

		stats.scoreEstimate = rawTotal;
		stats.scoreTarget = deviation;
		stats.clearedCount = 0;
		stats.attempts = 0;
		stats.stars = 0;

		StringBuilder builder = new StringBuilder();

		// Output starts at field 13, so the 13 prefix fields are dropped; fields 23 and 24 are
		// replaced, and the last field has no trailing "~".
		for (int i = 13; i < levelData.length; i++)
		{
			if (i < levelData.length - 1)
			{
				if (i == 24)
				{
					builder.append(rawTotal).append("~");
				}
				else if (i == 23)
				{
					builder.append(deviation).append("~");
				}
				else
				{
					builder.append(levelData[i]).append("~");
				}
			}
			else
			{
				builder.append(levelData[i]);
			}
		}

		levelText = builder.toString();

		return levelText;
	}

	/**
	 * levelIndex is 1-based. Produces 17 "~"-separated fields, slotEnabled first. With levelOffset 0,
	 * no stats are written.
	 */
	public String serializeLevel(int levelOffset, int levelIndex)
	{
		String levelText;

		// data and levelData refer to the same static table.
		LevelData[] data = SnowFallLevel.levelData;

		levelText = data[levelIndex - 1].slotEnabled + "~" + levelData[levelIndex - 1].slotMode + "~" +
				levelData[levelIndex - 1].rows + "~" + levelData[levelIndex - 1].powerType + "~" +
				levelData[levelIndex - 1].thresholds[0] + "~" + levelData[levelIndex - 1].thresholds[1] + "~" +
				levelData[levelIndex - 1].thresholds[2] + "~" + levelData[levelIndex - 1].thresholds[3] + "~" +
				levelData[levelIndex - 1].thresholds[4] + "~" + levelData[levelIndex - 1].thresholds[5] + "~" +
				levelData[levelIndex - 1].scoreTarget + "~" + levelData[levelIndex - 1].moves + "~" +
				levelData[levelIndex - 1].bonusB + "~" + levelData[levelIndex - 1].bonusC + "~" +
				levelData[levelIndex - 1].levelNumber + "~" + levelData[levelIndex - 1].extraA + "~" +
				levelData[levelIndex - 1].extraB;

		if (levelOffset != 0)
		{
			// Resets this entry's progress, taking its estimate from moves and its target from
			// scoreTarget, and stores it back.
			LevelStats stats = GameProgress.getEntry(levelOffset);

			LevelData[] metaData = SnowFallLevel.levelData;
			stats.scoreEstimate = metaData[levelIndex - 1].moves;
			stats.scoreTarget = metaData[levelIndex - 1].scoreTarget;
			stats.clearedCount = 0;
			stats.attempts = 0;
			stats.stars = 0;

			GameProgress.putLevel(levelOffset, stats);
		}

		return levelText;
	}

	public void init(Context context)
	{
		// loadLevelFile writes into existing entries, so all 21 are created first.
		SnowFallLevel.levelData = new LevelData[21];
		for (int i = 0; i < SnowFallLevel.levelData.length; i++)
		{
			SnowFallLevel.levelData[i] = new LevelData();
		}

		initFlakes();
		loadLevelFile(context);
	}

	public void loadParticleTexture(Context context)
	{
		// Registers the particle texture under the id that updateAndDrawSnow passes to
		// setBatchAlpha.
		SpriteRenderer.loadTextureFromAsset(context, -1905502527, "Game/GameTextures/particle.png", false);
	}

	/**
	 * Any read or parse error is printed and swallowed, leaving later entries as constructed; the
	 * first-launch seeding below still runs.
	 */
	public void loadLevelFile(Context context)
	{
		String line;
		AssetManager am = context.getAssets();

		try
		{
			InputStream is = am.open("Game/Mode_LevelFiles/SnowFall.txt");
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(ir);

			int idx = 0;

			while ((line = br.readLine()) != null)
			{
				// Lines starting with "//" and blank lines are skipped. Each data line needs 14
				// tokens, or 15 when slotEnabled is 1. At most 21 data lines fit.
				if (line.startsWith("//"))
				{
					continue;
				}

				if (line.trim().length() == 0)
				{
					continue;
				}

				String[] tokens = line.split("~");

				// File token order: levelId, rows, powerType, six thresholds, scoreTarget, moves,
				// bonusB, bonusC, slotEnabled and, when enabled, slotMode. levelNumber copies
				// levelId.
				SnowFallLevel.levelData[idx].levelId = Integer.parseInt(tokens[0]);
				SnowFallLevel.levelData[idx].rows = Integer.parseInt(tokens[1]);
				SnowFallLevel.levelData[idx].powerType = Integer.parseInt(tokens[2]);
				SnowFallLevel.levelData[idx].thresholds[0] = Integer.parseInt(tokens[3]);
				SnowFallLevel.levelData[idx].thresholds[1] = Integer.parseInt(tokens[4]);
				SnowFallLevel.levelData[idx].thresholds[2] = Integer.parseInt(tokens[5]);
				SnowFallLevel.levelData[idx].thresholds[3] = Integer.parseInt(tokens[6]);
				SnowFallLevel.levelData[idx].thresholds[4] = Integer.parseInt(tokens[7]);
				SnowFallLevel.levelData[idx].thresholds[5] = Integer.parseInt(tokens[8]);
				SnowFallLevel.levelData[idx].scoreTarget = Integer.parseInt(tokens[9]);
				SnowFallLevel.levelData[idx].moves = Integer.parseInt(tokens[10]);
				SnowFallLevel.levelData[idx].bonusB = Integer.parseInt(tokens[11]);
				SnowFallLevel.levelData[idx].bonusC = Integer.parseInt(tokens[12]);
				SnowFallLevel.levelData[idx].slotEnabled = Integer.parseInt(tokens[13]);

				if (SnowFallLevel.levelData[idx].slotEnabled == 1)
				{
					SnowFallLevel.levelData[idx].slotMode = Integer.parseInt(tokens[14]);
				}

				SnowFallLevel.levelData[idx].levelNumber = SnowFallLevel.levelData[idx].levelId;
				idx++;
			}

			is.close();
			ir.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println(e.toString());
		}

		// Seeding runs once, guarded by the stored DefModes6 flag, which is set only after all 21
		// records are written.
		boolean booted = IGT_GameActivity.progress.getBoolean("DefModes6", false, false);
		if (!booted)
		{
			for (int i = 0; i < 21; i++)
			{
				// 13 prefix fields come first. In the combined record, field 13 is slotEnabled, 14
				// slotMode, 15 rows, 16 powerType, 23 scoreTarget and 24 moves.
				String data = "0~" + "0~" + "6~" + (i + 1) + "~" + "false~" +
						"false~" + "false~" + "0~" + "0~" + "false~" + "-1~" + "-1~" + "0~";

				// Appends the 17 serialized fields, making 30 in all. An offset of 0 leaves stored
				// stats untouched.
				data += serializeLevel(0, (i + 1));
				GameProgress.setPreGenPoints(6, (i + 1), data, false);
				GameProgress.setDefaultLevelPoints(6, (i + 1), data, false);
			}

			IGT_GameActivity.progress.setBoolean("DefModes6", true, true);

			GameProgress.commitPointsAlt();
		}
	}

	/**
	 * Clears melting, ice and filled flags on every cell before the level loader refills the
	 * board.
	 */
	public void startLevel()
	{
		int selectedMode;
		String[] levelValues;

		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 9; j++)
			{
				Board.cells[i][j].melting = false;
				Board.cells[i][j].iceLevel = 0;
				Board.cells[i][j].filled = false;
			}
		}

		selectedMode = MapRenderer.getSelectedMode();
		levelValues = GameProgress.getPointsArray(selectedMode, true);
		GameMode.modeIndex = -1;
		GameMode.reset();

		if (GameMode.enabled)
		{
			GameMode.modeIndex = 0;
			GameMode.setMode(GameMode.modeIndex);
		}

		levelLoader.loadLevel(selectedMode, levelValues);
		activeRow = -1;
		windTweenFast.resetState();
		windTweenSlow.resetState();

		// Even mode indices blow the wind left with negative speed; odd ones blow it right.
		if (selectedMode % 2 == 0)
		{
			windBlowsLeft = true;

			int selector = Board.randomInt(4);
			if (selector == 0)
			{
				windSpeed = -2 - Board.randomInt(5);
			}
			else if (selector == 1)
			{
				windSpeed = -5 - Board.randomInt(5);
			}
			else if (selector == 2)
			{
				windSpeed = -10 - Board.randomInt(5);
			}
			else
			{
				windSpeed = -20 - Board.randomInt(5);
			}

		}
		else
		{
			int selector = Board.randomInt(4);
			if (selector == 0)
			{
				windSpeed = Board.randomInt(5) + 2;
			}
			else if (selector == 1)
			{
				windSpeed = Board.randomInt(5) + 5;
			}
			else if (selector == 2)
			{
				windSpeed = Board.randomInt(5) + 10;
			}
			else
			{
				windSpeed = Board.randomInt(5) + 20;
			}
			windBlowsLeft = false;
		}

		// Record fields: 15 layout, 23 target score, 16 power type, 24 move count.
		Board.layoutIndex = Integer.parseInt(levelValues[15]);
		Board.targetValue = LevelTable.getTarget(Board.currentScale);
		Board.targetScore = Integer.parseInt(levelValues[23]);
		LevelPowerManager.powerType = Integer.parseInt(levelValues[16]);
		Board.totalMoves = Integer.parseInt(levelValues[24]);
		Board.startTargetScore = Board.targetScore;
		Board.movesLeft = Board.totalMoves;
		// Puts the first wind cycle 8 s ahead, so the wind stays calm for the first 11 s of the
		// level.
		ParticlePool.lastSpawnTime = System.currentTimeMillis() + 8000;
		for (int j = 0; j < flakes.length; j++)
		{
			flakes[j].creationTime = System.currentTimeMillis() + j * 300;
			flakes[j].posY = 0.0f;
		}

		Slot.mode = -1;
		Slot.running = false;

		// The slot feature runs only when field 13 is 1, using field 14 as its mode.
		if (Integer.parseInt(levelValues[13]) == 1)
		{
			Slot.running = true;
			Slot.mode = Integer.parseInt(levelValues[14]);
			Slot.setLevel(Integer.parseInt(levelValues[13]), Integer.parseInt(levelValues[14]));
		}
	}
}
