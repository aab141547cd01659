/*
 * Runs a board mode in which each tile holds a stack of 1 to 3 that taps wear down until the cell
 * clears. init fills 21 LevelData entries from an asset file and 30 layout strings; while a
 * settings flag is unset it also stores one "~"-joined record per level in GameProgress.
 * startLevel reads the chosen record back by field position, places tiles through loadLevel and
 * sets moves, power type and Slot state. During play, updateTileAnimation drops the tiles in,
 * tapTile and decrementNeighbors lower stacks, and updateGameState checks activeTileCount and
 * hasAvailableMove to set Board.levelMode or call Board.onLevelWon. All state is static and lives
 * on the shared Board.grid cells.
 */
package app.board;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import game.board.LevelPowerManager;
import game.board.Slot;
import game.board.SplPowerManager;
import game.board.SplashEffects;
import app.coin.GameProgress;
import app.render.SpriteRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import app.achievements.LevelGenerator;
import app.achievements.LevelStats;
import app.achievements.MapRenderer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

// Mining Gems Mode
public class MiningGame {

	/**
	 * Filled by init with 21 entries in the order the asset file lists them; serializeLevel reads
	 * entry levelNumber - 1, so level numbers run from 1 to 21.
	 */
	public static LevelData[] levels;

	/**
	 * Counts of tiles placed with stack 1, 2 and 3, at indices 0, 1 and 2. loadLevel resets and
	 * refills them for every level except 21, whose branch leaves them as they were.
	 */
	public static final int[] gemCounts = new int[3];
	/**
	 * Kept equal to gemCounts, since loadLevel resets and increments both arrays together.
	 */
	private static final int[] gemCountsCopy = new int[3];

	// Predefined board layouts, one per level
	private static final ArrayList<String> levelData = new ArrayList<>();

	/**
	 * startLevel passes it the selected mode and that mode's stored record before the board is
	 * built.
	 */
	private static final LevelSetup session = new LevelSetup();

	/**
	 * Running total shared by the recursive flood fills. Each cell gets counted once, when it is
	 * first marked visited, so callers must set it to 0 before a fill starts.
	 */
	public static int regionSize;
	/**
	 * Size of the last colour region hasAvailableMove measured. It stays at 0 whenever the
	 * empty-region pass already found a move.
	 */
	public static int matchCount;
	public static int moveCount;
	/**
	 * Set to 0 by startLevel, then raised by loadLevel once for each tile it places. Level 21 sets
	 * it to 3 directly.
	 */
	public static int placedCount;
	/**
	 * Number of cells with hasTile as of the last countActiveTiles call. The fall-in animation and
	 * the win and loss checks both compare against it.
	 */
	public static int activeTileCount;

	// Fall-in animation timing
	private static long animStartTime;
	private static long animTime;
	/**
	 * updateTileAnimation does nothing while this is false and clears it once every counted tile
	 * has landed.
	 */
	public static boolean animating;

	// Check if any valid move exists on the board
	public static boolean hasAvailableMove()
	{
		// Check empty region connect moves
		matchCount = 0;
		moveCount = 0;
		// Visited flags left over from earlier fills would block cells, so every cell is cleared
		// before the first pass.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				Board.grid[i][j].visited = false;
			}
		}
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				// The first pass grows a region only from active cells of non-negative type whose
				// stack is 0. countEmptyRegion then counts the cells that share the starting
				// cell's type, for example two touching empty cells of the same type give 2 and
				// count as a move.
				if (Board.grid[row][col].type >= 0 && Board.grid[row][col].active == true &&
						!Board.grid[row][col].visited &&
						Board.grid[row][col].stack == 0) {
					regionSize = 0;
					moveCount = countEmptyRegion(row, col);
				}
				// Each new region overwrites moveCount, so the search stops at the first region of
				// 2 or more. The matching check after the inner loop is needed to leave the outer
				// loop too.
				if (moveCount >= 2) {
					break;
				}
			}
			if (moveCount >= 2) {
				break;
			}
		}

		if (moveCount >= 2) {
			return true;
		}
		else {
			// Check match-3 region
			for (int i = 0; i < 9; i++) {
				for (int j = 0; j < 9; j++) {
					Board.grid[i][j].visited = false;
				}
			}
			for (int row = 0; row < 9; row++) {
				for (int col = 0; col < 9; col++) {
					if (Board.grid[row][col].type >= 0 && Board.grid[row][col].active == true &&
							!Board.grid[row][col].visited &&
							Board.grid[row][col].stack < 3) {
						regionSize = 0;
						matchCount = countMatchRegion(row, col);
					}
					if (matchCount >= 3) {
						break;
					}
				}
				if (matchCount >= 3) {
					break;
				}
			}
			if (matchCount >= 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws nothing unless the cell has a tile with a stack of 1, 2 or 3. It uses targetY, the
	 * resting position, rather than the falling currentY. Each stack value maps to a fixed set of
	 * the four float arguments, and drawGemAnimations and updateTileAnimation use the same
	 * mapping, so any change has to be made in all three places.
	 */
	public static void drawMiningTile(int row, int col) {
		// Draw a regular mining tile at (row, col)
		if (Board.grid[row][col].hasTile) {
			if (Board.grid[row][col].stack == 1) {
				SpriteRenderer.drawFrameRotated(
						-1770283475, "tile_mining.png", false,
						Board.grid[row][col].x, Board.grid[row][col].targetY,
						Board.cellWidth, Board.cellHeight, 0.5f, 0.0f,
						3.0f / 4.0f, 1.0f, 0.5f, 0.5f);
			}
			else if (Board.grid[row][col].stack == 2) {
				SpriteRenderer.drawFrameRotated(
						-1770283475, "tile_mining.png", false,
						Board.grid[row][col].x, Board.grid[row][col].targetY,
						Board.cellWidth, Board.cellHeight, 0.25f, 0.0f,
						2.0f / 4.0f, 1.0f, 0.5f, 0.5f);
			}
			else if (Board.grid[row][col].stack == 3) {
				SpriteRenderer.drawFrameRotated(
						-1770283475, "tile_mining.png", false,
						Board.grid[row][col].x, Board.grid[row][col].targetY,
						Board.cellWidth, Board.cellHeight, 0.0f, 0.0f,
						1.0f / 4.0f, 1.0f, 0.5f, 0.5f);
			}
		}
	}

	// =========================================================
	// RENDERING AND VISUAL EFFECTS
	// =========================================================

	// Draw the target panel for this mode from the level's data fields
	public static void applyLevelStats(LevelStats stats, String[] dataParts) {
		// Ignores stats and reads four positions of the combined record: 23 (moves), 16
		// (powerType), 13 (slotEnabled) and 14 (slotMode). If any of them is not numeric, parseInt
		// throws a NumberFormatException.
		GameScreen.drawTargetPanel(5, 0, Integer.parseInt(dataParts[23]), Integer.parseInt(dataParts[16]), Integer.parseInt(dataParts[13]), Integer.parseInt(dataParts[14]), null);
	}

	// Render falling gem tile animations on the board
	public static void drawGemAnimations()
	{
		// Visits every active cell. Each index of fallingTiles that is flagged has its own pair of
		// tweens, [0] for x and [1] for y.
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (Board.grid[row][col].active == false)
					continue;

				// Process active gem animation tweens
				for (int tileSeq = 0; tileSeq < Board.grid[row][col].fallingTiles.length; tileSeq++) {
					if (Board.grid[row][col].fallingTiles[tileSeq] == false)
						continue;

					// The y tween is given this row's resting Y and 480, and the x tween startX
					// and startX + 50. Both share the index's value from fallOffsets.
					float finalY = Board.rowToY(row);
					float animX = Board.grid[row][col].fallTweens[tileSeq][0].tweenWithDuration(
							Board.grid[row][col].fallOffsets[tileSeq],
							Board.grid[row][col].startX, Board.grid[row][col].startX + 50, 2.0f,
							11);
					float animY = Board.grid[row][col].fallTweens[tileSeq][1].tweenWithDuration(
							Board.grid[row][col].fallOffsets[tileSeq],
							finalY, 480.0f, 2.0f,
							30);

					// Render each sub gem type at interpolated position
					if (tileSeq == 2) {
						SpriteRenderer.drawFrameRotated(
								-1770283475, "tile_mining.png", false,
								animX, animY,
								Board.cellWidth, Board.cellHeight, 0.0f, 0.0f,
								1.0f / 4.0f, 1.0f, 0.5f, 0.5f);
					}
					else if (tileSeq == 1) {
						SpriteRenderer.drawFrameRotated(
								-1770283475, "tile_mining.png", false,
								animX, animY,
								Board.cellWidth, Board.cellHeight, 0.25f, 0.0f,
								2.0f / 4.0f, 1.0f, 0.5f, 0.5f);
					}
					if (tileSeq == 0) {
						SpriteRenderer.drawFrameRotated(
								-1770283475, "tile_mining.png", false,
								animX, animY,
								Board.cellWidth, Board.cellHeight, 0.5f, 0.0f,
								3.0f / 4.0f, 1.0f, 0.5f, 0.5f);
					}

					// Disable animation once both tweens have finished
					if (Board.grid[row][col].fallTweens[tileSeq][0].isFinished() &&
							Board.grid[row][col].fallTweens[tileSeq][1].isFinished()) {
						// The flag is cleared only when both tweens report finished, so the index
						// keeps drawing until the slower of the two ends. The restarts come before
						// the flag is cleared, so the tweens are ready when the index is flagged
						// again.
						Board.grid[row][col].fallTweens[tileSeq][0].restart(false);
						Board.grid[row][col].fallTweens[tileSeq][1].restart(false);
						Board.grid[row][col].fallingTiles[tileSeq] = false;
					}
				}
			}
		}
	}

	// Render the mining tiles of all active, plain gem cells
	public static void drawIdleTiles()
	{
		// Skips inactive cells and cells that are frozen, flipped or locked, or whose type falls
		// outside 0 to 7. Tiles are drawn only while Board.gameMode is 5 and no splash effect is
		// running, and drawMiningTile then skips cells without a tile.
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (!Board.grid[row][col].active)
					continue;
				if (Board.grid[row][col].type < 0 || Board.grid[row][col].type > 7 ||
						Board.grid[row][col].frozen || Board.grid[row][col].flipped ||
						Board.grid[row][col].type == 13 ||
						Board.grid[row][col].locked) {
					continue;
				}

				if (Board.gameMode == 5 && !SplashEffects.active) {
					drawMiningTile(row, col);
				}
			}
		}
	}

	// =========================================================
	// INPUT HANDLING
	// =========================================================

	// Decrement neighbouring tiles that still have a stack of 3 or more
	public static void decrementNeighbors(int row, int col)
	{
		// Check below
		if (row + 1 < 9) {
			// Only the four side neighbours are checked, and only stacks of 3 or more are lowered.
			// A stack-3 neighbour therefore drops to 2 and is never emptied here, which is why
			// hasTile is left alone. For example, after a power-3 tap at (4,4), a stack-3 tile at
			// (3,4) becomes 2 while a stack-2 tile at (4,5) is untouched.
			if (Board.grid[row + 1][col].active == true &&
					Board.grid[row + 1][col].stack >= 3) {
				Board.onTileHit(row + 1, col);
				Board.grid[row + 1][col].stack--;
				Board.grid[row + 1][col].dirty = true;

			}
		}
		// Check above
		if (row - 1 >= 0) {
			if (Board.grid[row - 1][col].active == true &&
					Board.grid[row - 1][col].stack >= 3) {
				Board.onTileHit(row - 1, col);
				Board.grid[row - 1][col].stack--;
				Board.grid[row - 1][col].dirty = true;
			}
		}
		// Check right
		if (col + 1 < 9) {
			if (Board.grid[row][col + 1].active == true &&
					Board.grid[row][col + 1].stack >= 3) {
				Board.onTileHit(row, col + 1);
				Board.grid[row][col + 1].stack--;
				Board.grid[row][col + 1].dirty = true;
			}
		}
		// Check left
		if (col - 1 >= 0) {
			if (Board.grid[row][col - 1].active == true &&
					Board.grid[row][col - 1].stack >= 3) {
				Board.onTileHit(row, col - 1);
				Board.grid[row][col - 1].stack--;
				Board.grid[row][col - 1].dirty = true;
			}
		}
	}

	// Handle tap/swipe on gem tile
	public static void tapTile(int row, int col, int power)
	{

		// Taps on cells without a tile change nothing. activeTileCount is not updated here; it
		// changes only when countActiveTiles runs again.
		if (Board.grid[row][col].hasTile) {
			// While a special power is active or level powers are pending, one hit clears the tile
			// whatever its stack.
			if (SplPowerManager.powerActive || LevelPowerManager.powersPending) {
				Board.onTileHit(row, col);
				Board.grid[row][col].stack = 0;
				Board.grid[row][col].hasTile = false;
			}
			else {
				Board.onTileHit(row, col);
				// A normal tap removes one layer, and hasTile drops once the stack reaches 0. For
				// example, stack 2 goes to 1 and the tile stays, then a second tap takes it to 0
				// and the cell clears.
				Board.grid[row][col].stack--;
				if (Board.grid[row][col].stack <= 0) {
					Board.grid[row][col].hasTile = false;
				}
				// Only taps with a power above 2 also wear down the neighbours.
				if (power > 2) {
					decrementNeighbors(row, col);
				}
			}

			// Marked dirty in both branches. resetTileFlags is what clears the mark later.
			Board.grid[row][col].dirty = true;

		}

	}

	// =========================================================
	// FLOOD FILL MATCHING
	// =========================================================

	// Recursive flood fill for color-matched region for valid move detection
	public static int countMatchRegion(int row, int col)
	{
		// check tile on the top
		if ((row - 1) >= 0 && (row - 1) < 9) {
			// Checks the three cells in the row above (left, centre, right), so the fill spreads
			// over all eight surrounding cells. Each cell it enters has the starting type, so
			// comparing with the current cell keeps the whole region to one type.
			for (int i = -1; i <= 1; i++) {
				int testCol = col + i;
				if (testCol >= 0 && testCol < 9 &&
						Board.grid[row - 1][testCol].type == Board.grid[row][col].type &&
						Board.grid[row - 1][testCol].active == true &&
						!Board.grid[row - 1][testCol].visited &&
						Board.grid[row - 1][testCol].stack < 3) {
					Board.grid[row - 1][testCol].visited = true;
					regionSize++;
					countMatchRegion(row - 1, testCol);
				}
			}
		}

		// check left and right
		if (row >= 0 && row < 9) {
			// With i at 0 the cell itself is tested. This is how the unvisited starting cell gets
			// marked and counted, and the recursive call on itself finds its neighbours already
			// visited.
			for (int i = -1; i <= 1; i++) {
				int testCol = col + i;
				if (testCol >= 0 && testCol < 9 &&
						Board.grid[row][testCol].type == Board.grid[row][col].type &&
						Board.grid[row][testCol].active == true &&
						!Board.grid[row][testCol].visited &&
						Board.grid[row][testCol].stack < 3) {
					Board.grid[row][testCol].visited = true;
					regionSize++;
					countMatchRegion(row, testCol);
				}
			}
		}
		// check on the bottom
		if ((row + 1) >= 0 && (row + 1) < 9) {
			for (int i = -1; i <= 1; i++) {
				int testCol = col + i;
				if (testCol >= 0 && testCol < 9 &&
						Board.grid[row + 1][testCol].type == Board.grid[row][col].type &&
						Board.grid[row + 1][testCol].active == true &&
						!Board.grid[row + 1][testCol].visited &&
						Board.grid[row + 1][testCol].stack < 3) {
					Board.grid[row + 1][testCol].visited = true;
					regionSize++;
					countMatchRegion(row + 1, testCol);
				}
			}
		}
		// Returns the shared counter rather than summing child results, which is why the recursive
		// return values are ignored. The recursion can go at most 81 levels deep.
		return regionSize;
	}

	// Recursive flood fill for empty-tile connected region for valid move detection
	public static int countEmptyRegion(int row, int col)
	{
		// check top
		if ((row - 1) >= 0 && (row - 1) < 9) {
			for (int i = -1; i <= 1; i++) {
				int testCol = col + i;
				// Uses the same eight-cell traversal as countMatchRegion, except that only cells
				// with a stack of exactly 0 are joined.
				if (testCol >= 0 && testCol < 9 &&
						Board.grid[row - 1][testCol].type == Board.grid[row][col].type &&
						Board.grid[row - 1][testCol].active == true &&
						!Board.grid[row - 1][testCol].visited &&
						Board.grid[row - 1][testCol].stack == 0) {
					Board.grid[row - 1][testCol].visited = true;
					regionSize++;
					countEmptyRegion(row - 1, testCol);
				}
			}
		}
		// check left and right
		if (row >= 0 && row < 9) {
			for (int i = -1; i <= 1; i++) {
				int testCol = col + i;
				if (testCol >= 0 && testCol < 9 &&
						Board.grid[row][testCol].type == Board.grid[row][col].type &&
						Board.grid[row][testCol].active == true &&
						!Board.grid[row][testCol].visited &&
						Board.grid[row][testCol].stack == 0) {
					Board.grid[row][testCol].visited = true;
					regionSize++;
					countEmptyRegion(row, testCol);
				}
			}
		}
		// check on the bottom
		if ((row + 1) >= 0 && (row + 1) < 9) {
			for (int i = -1; i <= 1; i++) {
				int testCol = col + i;
				if (testCol >= 0 && testCol < 9 &&
						Board.grid[row + 1][testCol].type == Board.grid[row][col].type &&
						Board.grid[row + 1][testCol].active == true &&
						!Board.grid[row + 1][testCol].visited &&
						Board.grid[row + 1][testCol].stack == 0) {
					Board.grid[row + 1][testCol].visited = true;
					regionSize++;
					countEmptyRegion(row + 1, testCol);
				}
			}
		}
		return regionSize;
	}

	public static void countActiveTiles()
	{
		// updateTileAnimation and updateGameState read this count, so it has to be refreshed after
		// loadLevel and after taps for them to see the current board.
		activeTileCount = 0;
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (Board.grid[row][col].hasTile) {
					activeTileCount++;
				}
			}
		}
	}

	public static void resetTileFlags()
	{
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				// Clears dirty on both the live grid and prevGrid so no cell still looks changed
				// afterwards.
				Board.grid[i][j].dirty = false;
				Board.prevGrid[i][j].dirty = false;
			}
		}
	}

	// =========================================================
	// LEVEL DATA
	// =========================================================

	private static void loadLevelData()
	{
		// Pre-defined level layouts: "row-col-stack" triplets (0 = empty)
		levelData.add(0, "3-3-1-3-4-1-3-5-1-4-3-1-4-4-1-4-5-1-5-3-1-5-4-1-5-5-1");
		// Entries are added at consecutive indices from 0, which ArrayList.add(index, …) requires.
		// loadLevel reads entry levelId - 1, so entry 0 is level 1. Because level 21 has its own
		// branch, loadLevel never reads entry 20. In entry 0, the first triplet "3-3-1" puts a
		// stack 1 tile at row 3, column 3.
		levelData.add(1, "3-2-1-3-3-1-3-4-1-3-5-1-3-6-1-4-3-1-4-4-1-4-5-1-5-2-1-5-3-1-5-4-1-5-5-1-5-6-1");
		levelData.add(2, "2-4-1-2-5-1-2-6-1-3-6-1-4-2-1-4-6-1-5-2-1-6-2-1-6-3-1-6-4-1");
		levelData.add(3, "4-1-1-4-7-1-5-1-1-5-2-1-5-3-1-5-4-1-5-5-1-5-6-1-5-7-1-6-3-1-6-4-1-6-5-1-7-3-1-7-4-1-7-5-1");
		levelData.add(4, "1-1-2-1-7-2-2-2-2-2-6-2-3-3-2-3-4-2-3-5-2-4-3-2-4-4-2-4-5-2-5-3-2-5-4-2-5-5-2-6-2-2-6-6-2-7-1-2-7-7-2");
		levelData.add(5, "2-3-2-2-4-2-2-5-2-3-3-2-3-5-2-4-3-2-4-4-2-4-5-2-8-0-1-8-1-1-8-2-1-8-3-1-8-5-1-8-6-1-8-7-1-8-8-1");
		levelData.add(6, "2-2-2-2-3-2-2-4-2-2-5-2-2-6-2-4-3-2-4-4-2-4-5-2-6-2-2-6-3-2-6-4-2-6-5-2-6-6-2");
		levelData.add(7, "1-1-2-1-2-2-1-6-2-1-7-2-2-1-2-2-3-2-2-5-2-2-7-2-3-2-2-3-3-2-3-5-2-3-6-2-5-2-2-5-3-2-5-5-2-5-6-2-6-1-2-6-3-2-6-5-2-6-7-2-7-1-2-7-2-2-7-6-2-7-7-2");
		levelData.add(8, "3-0-2-3-8-2-4-0-2-4-2-2-4-6-2-4-8-2-5-0-2-5-2-2-5-4-2-5-6-2-5-8-2-6-0-2-6-2-2-6-4-2-6-6-2-6-8-2-7-2-2-7-4-2-7-6-2-8-2-2-8-4-2-8-6-2");
		levelData.add(9, "3-3-3-3-5-3-4-3-3-4-4-3-4-5-3-6-0-3-6-1-3-6-2-3-6-6-3-6-7-3-6-8-3-7-2-3-7-6-3-8-2-3-8-6-3");
		levelData.add(10, "2-1-3-2-2-3-2-3-3-2-4-3-2-5-3-2-6-3-2-7-3-3-1-3-3-7-3-5-1-3-5-7-3-6-1-3-6-2-3-6-3-3-6-4-3-6-5-3-6-6-3-6-7-3");
		levelData.add(11, "3-0-3-3-1-3-3-2-3-3-3-3-3-4-3-3-5-3-3-6-3-3-7-3-3-8-3-4-0-3-4-8-3-5-1-3-5-7-3-6-2-3-6-6-3-7-3-3-7-5-3-8-3-3-8-4-3-8-5-3");
		levelData.add(12, "0-2-3-0-6-3-1-2-3-1-6-3-2-0-3-2-1-3-2-2-3-2-3-3-2-4-3-2-5-3-2-6-3-2-7-3-2-8-3-3-2-3-3-6-3-4-2-3-4-6-3-5-2-3-5-6-3-6-0-3-6-1-3-6-2-3-6-3-3-6-4-3-6-5-3-6-6-3-6-7-3-6-8-3-7-2-3-7-6-3-8-2-3-8-6-3");
		levelData.add(13, "1-2-3-1-3-3-1-4-3-1-5-3-1-6-3-2-2-3-2-6-3-3-2-3-3-6-3-4-2-3-4-3-3-4-4-3-4-5-3-4-6-3-5-3-3-5-4-3-5-5-3-6-3-3-6-4-3-6-5-3-7-1-3-7-2-3-7-3-3-7-4-3-7-5-3-7-6-3-7-7-3");
		levelData.add(14, "0-4-3-1-4-3-2-3-3-2-4-3-2-5-3-3-2-3-3-3-1-3-4-1-3-5-1-3-6-3-4-0-3-4-1-3-4-2-3-4-3-1-4-4-1-4-5-1-4-6-3-4-7-3-4-8-3-5-2-3-5-3-1-5-4-1-5-5-1-5-6-3-6-3-3-6-4-3-6-5-3-7-4-3-8-4-3");
		levelData.add(15, "0-4-3-0-5-3-0-6-3-0-7-3-0-8-3-1-3-3-2-2-3-3-1-3-4-0-3-4-8-3-5-7-3-6-6-3-7-5-3-8-4-3-8-3-3-8-2-3-8-1-3-8-0-3");
		levelData.add(16, "3-4-3-4-3-3-4-4-3-4-5-3-5-2-3-5-3-3-5-4-3-5-5-3-5-6-3-6-1-3-6-2-3-6-3-3-6-4-3-6-5-3-6-6-3-6-7-3-7-0-3-7-1-3-7-2-3-7-3-3-7-4-3-7-5-3-7-6-3-7-7-3-7-8-3");
		levelData.add(17, "0-0-3-0-1-3-0-2-3-0-3-3-0-4-3-0-5-3-0-6-3-0-7-3-0-8-3-1-0-3-1-8-3-2-0-3-2-8-3-3-0-3-3-8-3-4-0-3-4-8-3-5-0-3-5-8-3-6-0-3-6-8-3-7-0-3-7-8-3-8-0-3-8-1-3-8-2-3-8-3-3-8-4-3-8-5-3-8-6-3-8-7-3-8-8-3");
		levelData.add(18, "1-2-3-1-3-3-1-4-3-1-5-3-1-6-3-3-2-3-3-3-3-3-4-3-3-5-3-3-6-3-5-2-3-5-3-3-5-4-3-5-5-3-5-6-3-7-2-3-7-3-3-7-4-3-7-5-3-7-6-3");
		levelData.add(19, "1-3-3-1-4-3-1-5-3-2-2-3-2-3-3-2-4-3-2-5-3-2-6-3-3-1-3-3-2-3-3-6-3-3-7-3-4-1-3-4-2-3-4-6-3-4-7-3-5-1-3-5-2-3-5-6-3-5-7-3-6-2-3-6-3-3-6-4-3-6-5-3-6-6-3-7-3-3-7-4-3-7-5-3");
		levelData.add(20, "3-3-1-3-4-1-3-5-1-4-3-1-4-4-1-4-5-1-5-3-1-5-4-1-5-5-1");
		levelData.add(21, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
		levelData.add(22, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
		levelData.add(23, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
		levelData.add(24, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
		levelData.add(25, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
		levelData.add(26, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
		levelData.add(27, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
		levelData.add(28, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
		levelData.add(29, "1-4-3-1-5-3-3-2-2-3-7-2-4-0-3-4-2-2-4-3-2-4-6-2-4-7-2-5-2-2-5-3-2-5-6-2-5-7-2-7-4-2-7-5-3");
	}

	// Load a specific level's gem configuration by level number
	private static void loadLevel(int levelId)
	{
		// Level 21 places three bottom-row tiles at columns 3, 4 and 5 with stacks 3, 2 and 1. It
		// sets placedCount to 3 directly and does not touch gemCounts.
		if (levelId == 21) {
			Board.grid[8][3].hasTile = true;
			Board.grid[8][3].stack = 3;
			Board.grid[8][3].x = Board.columnX(3);
			Board.grid[8][3].targetY = Board.rowToY(8);
			Board.grid[8][3].currentY = -50;
			Board.grid[8][3].speed = 1.0f;
			// (int)(Math.random() * 10000) falls in 0..9999, and % 500 maps it to a start delay
			// from 0 to 499. For example, 7234 gives 234. Each tile starts at currentY -50 with
			// speed 1.
			Board.grid[8][3].delay = 0 + (int) (Math.random() * 10000) % 500;

			Board.grid[8][4].hasTile = true;
			Board.grid[8][4].stack = 2;
			Board.grid[8][4].x = Board.columnX(4);
			Board.grid[8][4].targetY = Board.rowToY(8);
			Board.grid[8][4].currentY = -50;
			Board.grid[8][4].speed = 1.0f;
			Board.grid[8][4].delay = 0 + (int) (Math.random() * 10000) % 500;

			Board.grid[8][5].hasTile = true;
			Board.grid[8][5].stack = 1;
			Board.grid[8][5].x = Board.columnX(5);
			Board.grid[8][5].targetY = Board.rowToY(8);
			Board.grid[8][5].currentY = -50;
			Board.grid[8][5].speed = 1.0f;
			Board.grid[8][5].delay = 0 + (int) (Math.random() * 10000) % 500;

			placedCount = 3;
		}
		else {
			for (int g = 0; g < 3; g++) {
				gemCounts[g] = 0;
				gemCountsCopy[g] = 0;
			}

			// Only levelId 1 to 30 fit the list; any other value throws IndexOutOfBoundsException.
			// The split has to give a multiple of three parts, or reading k + 1 or k + 2 runs past
			// the end of the array.
			String[] tiles = levelData.get(levelId - 1).split("-");

			for (int k = 0; k < tiles.length; k += 3) {
				int startRow = Integer.parseInt(tiles[k]);
				int startCol = Integer.parseInt(tiles[k + 1]);
				int typeVal = Integer.parseInt(tiles[k + 2]);

				// Stack value v is counted in gemCounts[v - 1]. Values other than 1 to 3 are not
				// counted.
				if (typeVal == 1) {
					gemCounts[0]++;
					gemCountsCopy[0]++;
				}
				else if (typeVal == 2) {
					gemCounts[1]++;
					gemCountsCopy[1]++;
				}
				else if (typeVal == 3) {
					gemCounts[2]++;
					gemCountsCopy[2]++;
				}

				// A stack value of 0 empties the named cell. Cells not listed in the string are
				// left as they were.
				if (typeVal > 0) {
					placedCount++;
					Board.grid[startRow][startCol].hasTile = true;
					Board.grid[startRow][startCol].stack = typeVal;
					Board.grid[startRow][startCol].x = Board.columnX(startCol);
					Board.grid[startRow][startCol].targetY = Board.rowToY(startRow);
					Board.grid[startRow][startCol].currentY = -50;
					Board.grid[startRow][startCol].speed = 1.0f;
					Board.grid[startRow][startCol].delay =
							0 + (int) (Math.random() * 10000) % 500;
				}
				else {
					Board.grid[startRow][startCol].hasTile = false;
					Board.grid[startRow][startCol].stack = 0;
				}
			}
		}
	}

	// =========================================================
	// GAME FLOW
	// =========================================================

	// Sequential fall-in animation for game start
	public static void updateTileAnimation()
	{

		if (!animating)
			return;

		// Within each row, columns are visited in this fixed order and rows run from the bottom
		// up. The order only changes which tiles are drawn first in a frame.
		int[] animOrder = {5, 1, 4, 7, 6, 2, 0, 3, 8};
		// The first frame after animating is set records the start time. startLevel sets it back
		// to 0 so the next level records a new one.
		if (animStartTime == 0) {
			animStartTime = GameRenderer.currentFrameTime;
		}
		int finished = 0;
		for (int row = 8; row >= 0; row--) {
			for (int i = 0; i < 9; i++) {
				// A tile is skipped, neither drawn nor counted, until its delay has passed. This
				// staggers the drop across 0 to 499 time units.
				if (!Board.grid[row][animOrder[i]].hasTile ||
						GameRenderer.currentFrameTime <
								Board.grid[row][animOrder[i]].delay + animStartTime) {
					continue;
				}
				if (Board.grid[row][animOrder[i]].hasTile) {
					if (Board.grid[row][animOrder[i]].stack == 1) {
						SpriteRenderer.drawFrameRotated(
								-1770283475, "tile_mining.png", false,
								Board.grid[row][animOrder[i]].x, Board.grid[row][animOrder[i]].currentY,
								Board.cellWidth, Board.cellHeight, 0.5f, 0.0f,
								3.0f / 4.0f, 1.0f, 0.5f, 0.5f);
					}
					else if (Board.grid[row][animOrder[i]].stack == 2) {
						SpriteRenderer.drawFrameRotated(
								-1770283475, "tile_mining.png", false,
								Board.grid[row][animOrder[i]].x, Board.grid[row][animOrder[i]].currentY,
								Board.cellWidth, Board.cellHeight, 0.25f, 0.0f,
								2.0f / 4.0f, 1.0f, 0.5f, 0.5f);
					}
					else if (Board.grid[row][animOrder[i]].stack == 3) {
						SpriteRenderer.drawFrameRotated(
								-1770283475, "tile_mining.png", false,
								Board.grid[row][animOrder[i]].x, Board.grid[row][animOrder[i]].currentY,
								Board.cellWidth, Board.cellHeight, 0.0f, 0.0f,
								1.0f / 4.0f, 1.0f, 0.5f, 0.5f);
					}
				}

				// Tiles that have landed are counted again on every frame, so the count reflects
				// all tiles that are down.
				if (Board.grid[row][animOrder[i]].currentY >=
						Board.grid[row][animOrder[i]].targetY) {
					finished++;
				}
				else {
					// Speed grows with the frame delta before the move is applied, so tiles speed
					// up as they fall. For example, with a delta of 16 and speed 1, speed becomes
					// 2.6 and currentY moves by 16 * 2.6 * 0.05 = 2.08.
					float frameDelta = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
					Board.grid[row][animOrder[i]].speed +=
							frameDelta * 0.1f;
					Board.grid[row][animOrder[i]].currentY +=
							frameDelta * Board.grid[row][animOrder[i]].speed * 0.05f;

					if (Board.grid[row][animOrder[i]].currentY >=
							Board.grid[row][animOrder[i]].targetY) {
						// Clamped so a large step cannot leave the tile below its resting row.
						Board.grid[row][animOrder[i]].currentY =
								Board.grid[row][animOrder[i]].targetY;
					}
				}
			}

		}
		// The animation ends only when the landed count equals activeTileCount exactly. That means
		// countActiveTiles must have run after loadLevel.
		if (finished == activeTileCount) {
			animating = false;
		}
	}

	// Check win/loss conditions
	public void updateGameState() {
		// When hintCount is above 0, levelMode becomes 1 once the board is empty with moves to
		// spare and the board is idle, and 0 otherwise.
		if (Board.hintCount > 0) {
			if (activeTileCount == 0 && Board.movesLeft >= 0 &&
					Board.isIdle()) {
				Board.levelMode = 1;
			}
			else {
				Board.levelMode = 0;
			}
		}
		// No move left on the board
		if (!hasAvailableMove() && Board.isIdle() && !Board.finishing) {
			Board.onLevelWon();
		}
		// This check runs last, so it overrides the levelMode set above. For example, with 0 moves
		// and 3 tiles left on an idle board, levelMode ends at 2 and hintCount drops to 0.
		if (Board.movesLeft <= 0 && activeTileCount > 0 && Board.isIdle()) {
			Board.hintCount = 0;
			Board.levelMode = 2;
		}
	}

	// =========================================================
	// SERIALIZATION
	// =========================================================

	public String buildLevelRecord(int levelId, LevelStats stats)
	{
		// The mode 5 default record has the layout built in loadLevelsFromAssets. Position 13
		// (slotEnabled) being 1 or more sets timed, and position 14 (slotMode) becomes stars.
		String[] defaultPoints = GameProgress.getDefaultLevelPoints(5, levelId);
		StringBuilder recordBuilder = new StringBuilder();
		boolean isSpecialLevel = Integer.parseInt(defaultPoints[13]) >= 1;

		int bonusPoints = Integer.parseInt(defaultPoints[14]);

		stats.timed = isSpecialLevel;
		stats.stars = bonusPoints;

		int baseMoves = Integer.parseInt(defaultPoints[23]);
		int minMoves = Integer.parseInt(defaultPoints[24]);
		Integer.parseInt(defaultPoints[22]);

		// The target is the stored moves at position 23 minus difficulty + 1, with the floor taken
		// from position 24. For example, 20 moves at difficulty 2 give 17, while 16 moves with a
		// floor of 15 give 15 instead of 13.
		int adjustedTarget = baseMoves - (LevelGenerator.difficulty + 1) * 1;
		if (adjustedTarget < minMoves) {
			adjustedTarget = minMoves;
		}

		stats.targetMoves = adjustedTarget;
		stats.gems = 0;
		stats.cleared = 0;
		stats.chains = 0;
		stats.bonus = 0;

		// Copies positions 13 to the end of the record, joined by "~" with no trailing separator.
		// Position 23 is swapped for the adjusted target, which lands at index 10 of the returned
		// string.
		for (int k = 13; k < defaultPoints.length; k++) {

			if (k < defaultPoints.length - 1) {
				if (k == 23) {
					recordBuilder.append("");
					recordBuilder.append(adjustedTarget);
					recordBuilder.append("~");
				}
				else {
					recordBuilder.append("");
					recordBuilder.append(defaultPoints[k]);
					recordBuilder.append("~");
				}
			}
			else {
				recordBuilder.append("");
				recordBuilder.append(defaultPoints[k]);
			}
		}

		return recordBuilder.toString();
	}

	// Serialize level data to a storage string
	public String serializeLevel(int saveSlot, int levelNumber)
	{
		// Fifteen fields are joined with "~" and nothing follows the last one. The caller puts
		// them after a thirteen-field header, so slotEnabled lands at position 13 of the stored
		// record.
		String levelData = levels[levelNumber - 1].slotEnabled + "~" +
				levels[levelNumber - 1].slotMode + "~" +
				levels[levelNumber - 1].rows + "~" +
				levels[levelNumber - 1].powerType + "~" +
				levels[levelNumber - 1].ruleCounts[0] + "~" +
				levels[levelNumber - 1].ruleCounts[1] + "~" +
				levels[levelNumber - 1].ruleCounts[2] + "~" +
				levels[levelNumber - 1].ruleCounts[3] + "~" +
				levels[levelNumber - 1].ruleCounts[4] + "~" +
				levels[levelNumber - 1].ruleCounts[5] + "~" +
				levels[levelNumber - 1].moves + "~" +
				levels[levelNumber - 1].stageLimit + "~" +
				levels[levelNumber - 1].levelNumber + "~" +
				levels[levelNumber - 1].extraA + "~" +
				levels[levelNumber - 1].extraB;

		// A slot of 0 skips the progress update; loadLevelsFromAssets always passes 0. Any other
		// slot resets that entry's counters and sets its targetMoves to the level's stored moves.
		if (saveSlot != 0) {
			LevelStats stats = GameProgress.getEntry(saveSlot);
			stats.targetMoves = levels[levelNumber - 1].moves;
			stats.gems = 0;
			stats.cleared = 0;
			stats.chains = 0;
			stats.bonus = 0;
			GameProgress.putLevel(saveSlot, stats);
		}

		return levelData;
	}

	// =========================================================
	// LIFECYCLE AND INITIALIZATION
	// =========================================================

	public void onCreate(Context context) {
	}

	private static boolean firstFrame = true;
	private static boolean firstRun = true;

	// Parse level data and build level definitions
	public void init(Context context)
	{
		// Replaces any earlier parse with 21 empty entries. They must exist before
		// loadLevelsFromAssets writes into them and before serializeLevel reads them.
		levels = new LevelData[21];
		for (int k = 0; k < levels.length; k++) {
			levels[k] = new LevelData();
		}
		loadLevelsFromAssets(context);
		loadLevelData();
	}

	// Load level definitions from asset text file
	public void loadLevelsFromAssets(Context context)
	{
		AssetManager assetManager = context.getAssets();
		InputStream inputStream;
		String[] fields = null;
		try {
			// Each line that is neither blank nor a "//" comment fills the next entry in file
			// order. levelNumber is copied from the first field.
			inputStream = assetManager.open("Game/Mode_LevelFiles/MiningGems.txt");
			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String textLine = "";
			int levelCounter = 0;
			do {
				textLine = bufferedReader.readLine();
				if (textLine != null) {
					if (textLine.startsWith("//")) {
						// skip comment lines
					}
					else if (textLine.trim().length() == 0) {
						// skip blank lines
					}
					else {
						// Field order in the file is: levelId, rows, powerType, six rule counts,
						// moves, stageLimit, slotEnabled and an optional slotMode.
						fields = textLine.split("~");
						levels[levelCounter].levelId = Integer.parseInt(fields[0]);
						levels[levelCounter].rows = Integer.parseInt(fields[1]);
						levels[levelCounter].powerType = Integer.parseInt(fields[2]);
						levels[levelCounter].ruleCounts[0] = Integer.parseInt(fields[3]);
						levels[levelCounter].ruleCounts[1] = Integer.parseInt(fields[4]);
						levels[levelCounter].ruleCounts[2] = Integer.parseInt(fields[5]);
						levels[levelCounter].ruleCounts[3] = Integer.parseInt(fields[6]);
						levels[levelCounter].ruleCounts[4] = Integer.parseInt(fields[7]);
						levels[levelCounter].ruleCounts[5] = Integer.parseInt(fields[8]);
						levels[levelCounter].moves = Integer.parseInt(fields[9]);
						levels[levelCounter].stageLimit = Integer.parseInt(fields[10]);
						levels[levelCounter].slotEnabled = Integer.parseInt(fields[11]);
						// Field 12 is read only when slotEnabled is 1, so other lines may have just
						// twelve fields.
						if (levels[levelCounter].slotEnabled == 1)
							levels[levelCounter].slotMode = Integer.parseInt(fields[12]);
						levels[levelCounter].levelNumber = levels[levelCounter].levelId;
						levelCounter++;
					}
				}
			} while (textLine != null);
			inputStream.close();
			reader.close();
		}
		catch (Exception ex) {
			// Any failure, such as a missing asset, a non-numeric field or a 22nd data line, stops
			// parsing at that point. Entries not yet filled keep their defaults and are still
			// written out below.
			ex.printStackTrace();
			System.err.println(ex.toString());
		}

		// The records are written only while the "DefModes5" setting is false. After that the flag
		// is set and committed, so later changes to the asset file never reach records that are
		// already stored.
		if (IGT_GameActivity.settings.getBoolean("DefModes5", false, false) == false) {
			String mining = null;
			int k = 0;
			// k is raised before use, so records for levels 1 through 21 are written.
			while (k < 21) {
				k++;
				// Positions in the combined record: 3 holds k, 13 slotEnabled, 14 slotMode, 16 powerType,
				// 23 moves and 24 stageLimit. startLevel, applyLevelStats and buildLevelRecord
				// read the record by these positions, so the thirteen-field header and the field
				// order in serializeLevel must stay in step.
				mining = "0~0~5~" + k + "~false~false~false~0~0~false~-1~-1~0~";
				mining += serializeLevel(0, k);
				// The same record is stored as both the pre-generated and the default points for
				// the level. buildLevelRecord later reads it back through getDefaultLevelPoints.
				GameProgress.setPreGenPoints(5, k, mining, false);
				GameProgress.setDefaultLevelPoints(5, k, mining, false);
			}

			IGT_GameActivity.settings.setBoolean("DefModes5", true, true);
			GameProgress.commitPointsAlt();
		}
	}

	// Set up the board and state for the selected level
	public void startLevel()
	{
		int selectedMode = MapRenderer.getSelectedMode();

		// The mode number picked on the map is the key for the stored record. Every board setting
		// below comes from positions in that record.
		String[] levelSave = GameProgress.getPointsArray(selectedMode, true);

		session.loadLevel(selectedMode, levelSave);

		// placedCount has to be 0 before loadLevel adds to it. Animation timing is reset so the
		// next fall-in records a fresh start time.
		placedCount = 0;
		animStartTime = 0;
		firstFrame = true;
		firstRun = true;
		animating = false;
		animTime = 0;
		GameMode.modeIndex = -1;
		// The mode state is reset first, and index 0 is applied only when GameMode is enabled;
		// otherwise the index stays -1.
		GameMode.reset();
		if (GameMode.enabled) {
			GameMode.modeIndex =
					0;
			GameMode.setMode(
					0);
		}

		// Position 3 holds the level number written into the header, which picks the tile layout.
		loadLevel(Integer.parseInt(levelSave[3]));
		// Position 23 sets both the remaining and the total moves, and position 15 (rows) sets
		// layoutIndex.
		Board.movesLeft = Board.totalMoves = Integer.parseInt(levelSave[23]);
		Board.layoutIndex = Integer.parseInt(levelSave[15]);
		Board.targetValue =
				LevelTable.getTarget(Board.currentScale);

		LevelPowerManager.powerType = Integer.parseInt(levelSave[16]);
		Slot.mode = -1;
		Slot.running = false;
		// The slot feature starts only when position 13 is exactly 1. It then takes its mode from
		// position 14, and otherwise stays stopped with mode -1.
		if (Integer.parseInt(levelSave[13]) == 1) {
			Slot.running = true;
			Slot.mode = Integer.parseInt(levelSave[14]);
			Slot.setLevel(Integer.parseInt(levelSave[13]),
						  Integer.parseInt(levelSave[14]));
		}
	}
}
