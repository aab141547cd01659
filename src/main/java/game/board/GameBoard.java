/*
 * Picks and animates a rotation of the up to eight cells that ring a chosen board cell, and moves
 * two hand slots that carry cells along bezier curves. searchBestMove rotates the ring's types on
 * Board.scanCells one position per branch. It scores each branch by flood-filling the same-type
 * groups that touch the ring and keeps the lowest total. It then hands off to rearrangeCells,
 * which stages the rotated data in nextCells and sets up cell motion, while updateCells, called
 * each frame, moves the cells, commits nextCells into Board.liveCells once all have stopped, and
 * in the end respawns the selected hand and sets boardReady. Static state (stepPaths, pathLength,
 * bestStep, settleCount, phase, stage) links these calls, and createObjects must run before reset
 * or any other method touches hands or nextCells.
 */
package game.board;

import android.graphics.Point;
import android.graphics.PointF;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.FruitRegistry;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.R;
import com.ralrozo.swipedgeo.SwipeGameState;

import app.alerts.AnimatedSprite;
import app.alerts.AnimationPresets;
import app.board.BringMeDownLevels;
import app.board.WordManiaGame;
import app.coin.SoundPlayer;
import app.render.SpriteRenderer;

/**
 * All state is static, so every method works on one shared set of arrays and flags.
 */
public class GameBoard
{
	/**
	 * Selects the bubbleAnim preset that configureStage loads: 0, 1 and 2 each pick a preset and
	 * are then replaced by 4, so the preset is set up only once; searchBestMove sets 1 and
	 * stepTracking sets 2 and 0.
	 */
	public static int stage = 0;

	/**
	 * Set when a search branch becomes the best; it makes searchBestMove start the animation, and
	 * it is cleared only when updateCells finishes settling or by reset.
	 */
	private static boolean improved;


	/**
	 * Degrees advanced by drawGlow; spinAngle wraps to 0 at 360 and pulseAngle at 180.
	 */
	private static float spinAngle = 0f;
	private static float pulseAngle = 0f;

	/**
	 * Per search branch (first index, up to 8), the ring cells in order (second index, up to 8),
	 * with row, column and type in the first three slots; updateCells and rearrangeCells read
	 * branch 0 for positions.
	 */
	private static final int[][][] stepPaths = new int[8][8][4];
	/**
	 * Index 0 holds the running score of the branch being tested and index 1 the best score so
	 * far.
	 */
	private static final int[] scores = new int[3];
	/**
	 * Cells gathered by the current floodFill; 85 rows exceed the 81 board cells, and each cell
	 * enters at most once because it is marked visited when added.
	 */
	private static final int[][] fillList = new int[85][2];


	/**
	 * The rotation amount (branch index plus one) of the best branch, later raised by pathLength;
	 * updateCells runs that many further rearrangeCells passes.
	 */
	private static int bestStep = 0;
	/**
	 * Number of ring cells found by the last collectNeighbors call; -1 until a search runs.
	 */
	private static int pathLength=-1;


	/**
	 * Becomes true when a rotation has fully settled, and false after reset or after a hand
	 * finishes its move.
	 */
	public static boolean boardReady = false;


	/**
	 * The two hand slots; entries are null until createObjects runs.
	 */
	public static final Slot[] hands = new Slot[2];
	/**
	 * Count of hand spawns; at 0 the next spawn resets Slot.moveCount and gives the hand stage 3.
	 */
	public static int handCount;
	/**
	 * Staging buffer for rotated cell data: rearrangeCells fills it, and updateCells copies
	 * entries into Board.liveCells for cells flagged needsUpdate, then resets every entry.
	 */
	private static final SwipeGameState[][] nextCells = new SwipeGameState[9][9];


	public static final AnimatedSprite fxIdle = new AnimatedSprite(false);
	public static final AnimatedSprite fxFlash = new AnimatedSprite(false);
	public static final AnimatedSprite fxSpare = new AnimatedSprite(false);


	private static final AnimatedSprite fxTrail = new AnimatedSprite(false);
	private static final AnimatedSprite fxHit = new AnimatedSprite(false);

	private static final PointF[] startPoints = new PointF[4];
	private static final PointF[] endPoints = new PointF[4];


	/**
	 * How many rearrangeCells passes updateCells has run since the search started; compared
	 * against bestStep.
	 */
	private static int settleCount = 0;


	/**
	 * Step of the stepTracking effect sequence: 1, 2, 3, then back to 0.
	 */
	public static int phase = 0;
	private static int spareCount;
	private static int fillCount;

	/**
	 * True from the start of the rotation animation until updateCells finishes settling.
	 */
	public static boolean animating;


	/**
	 * Checks all nine cells of the 3x3 block around (row, col), the cell itself included, so the
	 * first call adds the starting cell if it is unvisited. A cell joins when it has the same type
	 * as (row, col), is active, is unvisited and has no hand slot. The caller must zero fillCount
	 * first. Since cells stay visited, a start cell already counted earlier in the same branch
	 * yields 0, so each group counts once. Each level writes the size so far to the gathered cells
	 * and the outermost call writes last, so three same-type cells in a row each end with 3.
	 */
	private static int floodFill(int row, int col)
	{
		int r;
		int c;

		// Recursive flood-fill to group connected cells of same type.
		// Updates global "fillCount" and writes positions to fillList[][].


		r = row - 1;
		if(r >= 0 && r < 9)
		{
			for(c = -1; c <= 1; c++)
			{
				int cc = col + c;
				if(cc >= 0 && cc < 9)
				{
					if(Board.scanCells[r][cc].type == Board.scanCells[row][col].type && Board.scanCells[r][cc].active && !Board.scanCells[r][cc].visited && !Board.scanCells[r][cc].hasSlot)
					{
						fillList[fillCount][0] = r;
						fillList[fillCount][1] = cc;
						Board.scanCells[r][cc].visited = true;
						fillCount++;
						floodFill(r, cc);
					}
				}
			}
		}

		r = row;
		if(r >= 0 && r < 9)
		{
			for(c = -1; c <= 1; c++)
			{
				int cc = col + c;
				if(cc >= 0 && cc < 9)
				{
					if(Board.scanCells[r][cc].type == Board.scanCells[row][col].type && Board.scanCells[r][cc].active && !Board.scanCells[r][cc].visited && !Board.scanCells[r][cc].hasSlot)
					{
						fillList[fillCount][0] = r;
						fillList[fillCount][1] = cc;
						Board.scanCells[r][cc].visited = true;
						fillCount++;
						floodFill(r, cc);
					}
				}
			}
		}

		r = row + 1;
		if(r >= 0 && r < 9)
		{
			for(c = -1; c <= 1; c++)
			{
				int cc = col + c;
				if(cc >= 0 && cc < 9)
				{
					if(Board.scanCells[r][cc].type == Board.scanCells[row][col].type && Board.scanCells[r][cc].active && !Board.scanCells[r][cc].visited && !Board.scanCells[r][cc].hasSlot)
					{
						fillList[fillCount][0] = r;
						fillList[fillCount][1] = cc;
						Board.scanCells[r][cc].visited = true;
						fillCount++;
						floodFill(r, cc);
					}
				}
			}
		}

		for(c = 0; c < fillCount; c++)
		{
			int rr = fillList[c][0];
			int cc = fillList[c][1];
			Board.scanCells[rr][cc].groupSize = fillCount;
		}

		return fillCount;
	}


	/**
	 * Scores rotations of the ring around (row, col) by one up to pathLength positions and, if a
	 * branch was chosen, starts animating it. Each branch calls fillStepColors, which re-reads the
	 * already rotated Board.scanCells and rotates them one more step, so branch k tests a rotation
	 * of k + 1. Example: branch scores 12, 9 and 15 keep 9 from branch 1, so bestStep is 2, and
	 * with pathLength 5 it then becomes 7.
	 */
	public static void searchBestMove(int row, int col)
	{
		scores[1] = 0;
		scores[2] = 0;

		// try each possible start index
		for(int start = 0; start < 8; start++)
		{
			// reset all visited flags
			for(int i = 0; i < 9; i++)
			{
				for(int j = 0; j < 9; j++)
				{
					// Flags are cleared for each branch; otherwise groups counted in an earlier
					// branch would be skipped.
					Board.scanCells[i][j].visited = false;
					Board.scanCells[i][j].groupSize = 0;
				}
			}

			fillStepColors(row, col, start);
			// pathLength is only known after collectNeighbors runs inside fillStepColors, so the
			// check follows that call; at most pathLength branches are scored.
			if(start >= pathLength) break;

			// starting score for this branch
			scores[0] = 0;

			for(int i = 0; i < pathLength; i++)
			{
				int r = stepPaths[start][i][0];
				int c = stepPaths[start][i][1];
			}

			// evaluate score
			for(int i = 0; i < pathLength; i++)
			{
				int r = stepPaths[start][i][0];
				int c = stepPaths[start][i][1];

				// floodFill adds to fillCount, so it is zeroed before each ring cell; the branch
				// score is the sum of all groups touching the ring.
				fillCount = 0;
				int count = floodFill(r, c);
				scores[0] += count;
			}

			// compare to best
			if(scores[1] == 0)
			{
				// A best of 0 means none kept yet, so the first scored branch is taken; later ones
				// win only with a strictly lower total, so ties keep the earlier, smaller
				// rotation.
				improved = true;
				scores[1] = scores[0];
				bestStep = start + 1;
			}
			else if(scores[1] > scores[0])
			{
				improved = true;
				scores[1] = scores[0];
				bestStep = start + 1;
			}
		}

		// animate the best combo
		if(improved)
		{
			// The first rotation pass runs here; updateCells runs the further bestStep passes,
			// each after the previous motion stops.
			rearrangeCells();
			animating = true;
			settleCount = 0;
			bestStep += pathLength;

			phase = 1;
			stage = 1;

			if(GameScreen.isSoundEnabled())
			{
				SoundPlayer.play(R.raw.goblin_activate_sud, true);
			}
		}
	}


	/**
	 * Called once per frame while a rotation plays: moves each falling ring cell and draws the
	 * active ones. Once none is falling, it commits nextCells and either starts the next rotation
	 * pass or, after bestStep passes, ends the animation and respawns the selected hand.
	 */
	public static void updateCells()
	{
		float speed;
		float velX;
		float velY;
		float totalDist;
		boolean allFinished;

		// Elapsed time since the previous frame, so motion speed does not depend on frame rate.
		float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;
		allFinished = true;

		// move the rotating cells toward their targets
		for(int i = 0; i < pathLength; i++)
		{
			int r = stepPaths[0][i][0];
			int c = stepPaths[0][i][1];

			if(Board.liveCells[r][c].falling)
			{
				totalDist = (float)Math.sqrt(
					(Board.liveCells[r][c].centerX - Board.liveCells[r][c].fromX) * (Board.liveCells[r][c].centerX - Board.liveCells[r][c].fromX) +
					(Board.liveCells[r][c].centerY - Board.liveCells[r][c].fromY) * (Board.liveCells[r][c].centerY - Board.liveCells[r][c].fromY)
				);
				if(totalDist <= 0f) totalDist = 1f;

				// (bestStep * 50) / bestStep reduces to 50, so a cell covers its full distance in
				// about 50 time units; e.g. a distance of 100 and dt of 16 give a step of 32 this
				// frame.
				speed = totalDist / ((bestStep * 50f) / bestStep);
				speed *= dt;

				// The cell moves along the direction from centerX/centerY toward fromX/fromY.
				velX = Board.liveCells[r][c].fromX - Board.liveCells[r][c].centerX;
				velY = Board.liveCells[r][c].fromY - Board.liveCells[r][c].centerY;

				Board.liveCells[r][c].posX += (velX / totalDist) * speed;
				Board.liveCells[r][c].posY += (velY / totalDist) * speed;

				// The dot product of (pos - from) and (center - from) drops to 0 or below once the
				// cell reaches or passes from, so it is snapped onto from and marked needsUpdate
				// for the commit below.
				if((Board.liveCells[r][c].posX - Board.liveCells[r][c].fromX) * (Board.liveCells[r][c].centerX - Board.liveCells[r][c].fromX) +
					(Board.liveCells[r][c].posY - Board.liveCells[r][c].fromY) * (Board.liveCells[r][c].centerY - Board.liveCells[r][c].fromY) <= 0f)
				{
					Board.liveCells[r][c].drawX = Board.iconWidth;
					Board.liveCells[r][c].drawY = Board.iconHeight;
					Board.liveCells[r][c].falling = false;
					Board.liveCells[r][c].needsUpdate = true;
					Board.liveCells[r][c].posX = Board.liveCells[r][c].fromX;
					Board.liveCells[r][c].posY = Board.liveCells[r][c].fromY;
				}

				// Any cell still falling this frame holds back the commit.
				allFinished = false;
			}

			if(Board.liveCells[r][c].active)
			{
				// Only types 0 to 12, plus type 13 in game mode 4, are drawn here; other types get
				// no draw call on this pass.
				switch(Board.gameMode)
				{
					case 4:
						if(Board.liveCells[r][c].type == 13)
						{
							WordManiaGame.drawCell(r, c, Board.liveCells[r][c].stepA.symbol, Board.liveCells[r][c].stepA.count);
						}
						else if(Board.liveCells[r][c].type >= 0 && Board.liveCells[r][c].type <= 7)
						{
							FruitRegistry.buildFruitVertices(Board.liveCells[r][c].type, Board.liveCells[r][c].posX, Board.liveCells[r][c].posY, Board.iconWidth, Board.iconHeight);
						}
						else if(Board.liveCells[r][c].type >= 8 && Board.liveCells[r][c].type <= 12)
						{
							FruitRegistry.buildFruitVertices(Board.liveCells[r][c].type, Board.liveCells[r][c].posX, Board.liveCells[r][c].posY, Board.iconWidth, Board.iconHeight);
						}
						break;

					default:
						if(Board.liveCells[r][c].type >= 0 && Board.liveCells[r][c].type <= 7)
						{
							FruitRegistry.buildFruitVertices(Board.liveCells[r][c].type, Board.liveCells[r][c].posX, Board.liveCells[r][c].posY, Board.iconWidth, Board.iconHeight);
						}
						else if(Board.liveCells[r][c].type >= 8 && Board.liveCells[r][c].type <= 12)
						{
							FruitRegistry.buildFruitVertices(Board.liveCells[r][c].type, Board.liveCells[r][c].posX, Board.liveCells[r][c].posY, Board.iconWidth, Board.iconHeight);
						}
						break;
				}
			}
		}

		// all cells stopped -> copy next state to live cells
		if(allFinished)
		{
			// Only cells whose motion ended take nextCells data, while the flag and buffer are
			// cleared for every cell so the next rearrangeCells pass starts from an empty buffer.
			for(int i = 0; i < 9; i++)
			{
				for(int j = 0; j < 9; j++)
				{
					if(Board.liveCells[i][j].needsUpdate)
					{
						Board.liveCells[i][j].type = nextCells[i][j].type;
						Board.liveCells[i][j].colorA = nextCells[i][j].colorA;
						Board.liveCells[i][j].colorB = nextCells[i][j].colorB;
						Board.liveCells[i][j].fadeA = nextCells[i][j].fadeA;
						Board.liveCells[i][j].fadeB = nextCells[i][j].fadeB;
						Board.liveCells[i][j].hasSlot = nextCells[i][j].hasSlot;
						Board.liveCells[i][j].slotIndex = nextCells[i][j].slotIndex;
						Board.liveCells[i][j].groupSize = nextCells[i][j].groupSize;
						Board.liveCells[i][j].shakeX = nextCells[i][j].shakeX;
						Board.liveCells[i][j].shakeY = nextCells[i][j].shakeY;

						// Mode-specific fields are copied only in the mode that uses them,
						// matching what rearrangeCells staged.
						if(Board.gameMode == 3)
						{
							Board.liveCells[i][j].counter = nextCells[i][j].counter;
						}
						if(Board.gameMode == 4)
						{
							Board.liveCells[i][j].stepA.set(nextCells[i][j].stepA.symbol, nextCells[i][j].stepA.count, nextCells[i][j].stepA.flagged);
						}
						if(Board.gameMode == 9)
						{
							Board.liveCells[i][j].level = nextCells[i][j].level;
						}
					}

					Board.liveCells[i][j].needsUpdate = false;
					nextCells[i][j].reset();
				}
			}

			// When this pass brings settleCount up to bestStep, the block below runs in the same
			// frame and clears falling and moving on the ring cells at once.
			if(settleCount < bestStep)
			{
				rearrangeCells();
				settleCount++;
			}

			if(settleCount >= bestStep)
			{
				for(int i = 0; i < pathLength; i++)
				{
					int r = stepPaths[0][i][0];
					int c = stepPaths[0][i][1];
					Board.liveCells[r][c].falling = false;
					Board.liveCells[r][c].moving = false;
				}

				// This block indexes hands with Slot.selectedIndex, so it must be 0 or 1 here; an
				// inactive selected hand is sent toward a new cell and marked busy.
				if(!hands[Slot.selectedIndex].active)
				{
					// column-release for BringMeDown
					if(Board.gameMode == 8)
					{
						int slaveCol = hands[Slot.selectedIndex].cellCol;
						int slaveRow = hands[Slot.selectedIndex].cellRow;

						// Checks the hand's column and one column on each side. Board.inBounds
						// guards the true branch and the range test guards the false branch, so an
						// off-board column never indexes usedColumns.
						for(int i = -1; i <= 1; i++)
						{
							int c = slaveCol + i;
							boolean hasSlave = false;

							for(int r = 0; r < 9; r++)
							{
								if(Board.inBounds(r, c) && Board.liveCells[r][c].active && Board.liveCells[r][c].type >= 8 && Board.liveCells[r][c].type <= 12)
								{
									hasSlave = true;
								}
							}

							if(hasSlave)
							{
								BringMeDownLevels.columnUsed[c] = true;
							}
							else if(c >= 0 && c < 9 && BringMeDownLevels.columnUsed[c])
							{
								BringMeDownLevels.columnUsed[c] = false;
							}
						}
					}

					// Slot.pickSpawnCell returns the row in x and the column in y.
					Point spawn = Slot.pickSpawnCell();
					hands[Slot.selectedIndex].cellRow = spawn.x;
					hands[Slot.selectedIndex].cellCol = spawn.y;
					hands[Slot.selectedIndex].posX = Board.columnX(hands[Slot.selectedIndex].cellCol);
					hands[Slot.selectedIndex].posY = Board.rowToY(hands[Slot.selectedIndex].cellRow);
					hands[Slot.selectedIndex].busy = true;

					// Curve A runs from the hand's start to the new cell and curve B back again;
					// updateHands follows both.
					Slot.setCurveA(
						hands[Slot.selectedIndex].startX,
						hands[Slot.selectedIndex].startY,
						hands[Slot.selectedIndex].posX,
						hands[Slot.selectedIndex].posY);

					Slot.setCurveB(
						hands[Slot.selectedIndex].posX,
						hands[Slot.selectedIndex].posY,
						hands[Slot.selectedIndex].startX,
						hands[Slot.selectedIndex].startY);
				}

				// Settling is done, so the board is marked ready and both flags are cleared,
				// letting the next searchBestMove set improved afresh.
				boardReady = true;

				animating = false;
				improved = false;
				Board.refreshCells();

				// In mode 4 the word timers and board refill run only while some word is still
				// unsolved.
				if(Board.gameMode == 4 && !WordManiaGame.allWordsSolved())
				{
					WordManiaGame.tickTimers();
					WordManiaGame.fillBoard();
				}
			}
		}
	}





	/**
	 * Reads only Board.liveCells and writes the rotated data into nextCells, so each slot still
	 * sees its predecessor's values from before the pass; writing straight into liveCells would
	 * overwrite a slot before the following slot copies it. Example: ring cells A, B, C with types
	 * 1, 2, 3 stage 3, 1, 2, the same direction fillStepColors uses when scoring.
	 */
	private static void rearrangeCells()
	{

		// Rotate the cells along the neighbor path by one slot: each slot takes
		// the data of the previous slot (the first takes the last one) and
		// animates from its neighbor's position to its own cell.


		// Step 1: reset every live cell before rebuilding state.
		for(int i = 0; i < 9; i++)
		{
			for(int j = 0; j < 9; j++)
			{
				Board.resetCell(i, j, Board.liveCells);
			}
		}


		// Step 2: walk the path and fill the next buffer from the previous slot.
		for(int step = 0; step < pathLength; step++)
		{
			int r = stepPaths[0][step][0];
			int c = stepPaths[0][step][1];


			if(step - 1 >= 0)
			{
				// Copy attributes from the previous slot into our next buffer.
				nextCells[r][c].type = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].type;
				nextCells[r][c].colorA = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].colorA;
				nextCells[r][c].colorB = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].colorB;
				nextCells[r][c].fadeA = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].fadeA;
				nextCells[r][c].fadeB = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].fadeB;
				nextCells[r][c].hasSlot = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].hasSlot;
				nextCells[r][c].slotIndex = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].slotIndex;
				nextCells[r][c].groupSize = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].groupSize;
				nextCells[r][c].shakeX = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].shakeX;
				nextCells[r][c].shakeY = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].shakeY;

				switch(Board.gameMode)
				{
					case 3:
						nextCells[r][c].counter = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].counter;
						break;
					case 4:
						nextCells[r][c].stepA.set(Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].stepA.symbol, Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].stepA.count, Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].stepA.flagged);
						break;
				}

				if(Board.gameMode == 9) nextCells[r][c].level = Board.liveCells[stepPaths[0][step - 1][0]][stepPaths[0][step - 1][1]].level;
			}
			else
			{
				// First slot takes its data from the last slot of the path.
				nextCells[r][c].type = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].type;
				// With step 0, pathLength - 1 - step is the last index, which closes the cycle.
				nextCells[r][c].colorA = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].colorA;
				nextCells[r][c].colorB = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].colorB;
				nextCells[r][c].fadeA = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].fadeA;
				nextCells[r][c].fadeB = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].fadeB;
				nextCells[r][c].hasSlot = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].hasSlot;
				nextCells[r][c].slotIndex = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].slotIndex;
				nextCells[r][c].groupSize = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].groupSize;
				nextCells[r][c].shakeX = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].shakeX;
				nextCells[r][c].shakeY = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].shakeY;

				switch(Board.gameMode)
				{
					case 3:
						nextCells[r][c].counter = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].counter;
						break;
					case 4:
						nextCells[r][c].stepA.set(Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].stepA.symbol, Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].stepA.count, Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].stepA.flagged);
						break;
				}
				if(Board.gameMode == 9) nextCells[r][c].level = Board.liveCells[stepPaths[0][pathLength - 1 - step][0]][stepPaths[0][pathLength - 1 - step][1]].level;
			}

			// Step 3: animation targets. Each slot animates from its neighbor in the path.
			if(step + 1 < pathLength)
			{
				// Animate from the next slot of the path into (r,c).
				int nr = stepPaths[0][step + 1][0];
				int nc = stepPaths[0][step + 1][1];
				Board.liveCells[r][c].moving = true;
				Board.liveCells[r][c].falling = true;

				Board.resetCell(r, c, Board.liveCells);

				Board.liveCells[r][c].fromX = Board.liveCells[nr][nc].centerX;
				Board.liveCells[r][c].fromY = Board.liveCells[nr][nc].centerY;

				// Position at the center of this cell.
				Board.liveCells[r][c].posX = (float)c * Board.cellWidth + Board.boardX + Board.cellWidth / 2f;
				Board.liveCells[r][c].posY = (float)r * Board.cellHeight + Board.boardY + Board.cellHeight / 2f;

				// Compute travel distance so the tween is time-based.
				Board.liveCells[r][c].travelDist = (float)Math.sqrt(
					(Board.liveCells[r][c].posX - Board.liveCells[r][c].fromX) * (Board.liveCells[r][c].posX - Board.liveCells[r][c].fromX) +
					(Board.liveCells[r][c].posY - Board.liveCells[r][c].fromY) * (Board.liveCells[r][c].posY - Board.liveCells[r][c].fromY)
				);
			}
			else
			{
				// Last slot animates from the first slot of the path.
				Board.liveCells[r][c].moving = true;
				// The last slot's from point is the first slot's centre, so the ring of targets
				// closes.
				Board.liveCells[r][c].falling = true;

				Board.resetCell(r, c, Board.liveCells);

				Board.liveCells[r][c].fromX = Board.liveCells[stepPaths[0][0][0]][stepPaths[0][0][1]].centerX;
				Board.liveCells[r][c].fromY = Board.liveCells[stepPaths[0][0][0]][stepPaths[0][0][1]].centerY;

				Board.liveCells[r][c].posX = (float)c * Board.cellWidth + Board.boardX + Board.cellWidth / 2f;
				Board.liveCells[r][c].posY = (float)r * Board.cellHeight + Board.boardY + Board.cellHeight / 2f;

				Board.liveCells[r][c].travelDist = (float)Math.sqrt(
					(Board.liveCells[r][c].posX - Board.liveCells[r][c].fromX) * (Board.liveCells[r][c].posX - Board.liveCells[r][c].fromX) +
					(Board.liveCells[r][c].posY - Board.liveCells[r][c].fromY) * (Board.liveCells[r][c].posY - Board.liveCells[r][c].fromY)
				);
			}
		}
	}




	/**
	 * Draws glow sprites at (cx, cy): type 5 and above draw a spinning, pulsing glow, type 4 a
	 * still one, and lower types nothing. The angles are shared statics, so every call with type 5
	 * or above in a frame advances them again.
	 */
	public static void drawGlow(int effectType, float cx, float cy)
	{
		float dt = GameRenderer.currentFrameTime - GameRenderer.previousFrameTime;


		if(effectType >= 5)
		{
			float angleStep = 0.18f;


			// Angles grow with frame time; wrapping resets to 0 instead of subtracting, so any
			// overshoot is dropped.
			spinAngle += angleStep * dt;
			pulseAngle += dt * 0.09f;


			if(spinAngle >= 360f)
			{
				spinAngle = 0f;
			}


			if(pulseAngle >= 180f)
			{
				pulseAngle = 0f;
			}


			// The sine of a 0 to 180 degree angle runs 0 to 1, so the outer size swings from 40 up
			// to 50 and back; at 90 degrees it is 50.
			float outerSize = (float)(Math.sin(Math.toRadians(pulseAngle)) * 10.0) + 40f;
			SpriteRenderer.drawSpriteNoFlip(-812665611, cx, cy, outerSize, outerSize, 0.5f, 0.5f);


			// With LevelUpScreen active at phase 3 or later, the glow uses the rotated-frame draw
			// instead of the spin angle.
			if(LevelUpScreen.active && LevelUpScreen.phase >= 3)
			{
				SpriteRenderer.drawFrameRotated(-1770283475, "fruit_glow1.png", true, cx, cy, 40f, 40f, 0.5f, 0.5f);
			}
			else
			{
				SpriteRenderer.drawFrame(-1770283475, "fruit_glow1.png", spinAngle, false, cx, cy, 40f, 40f, 0f, 0f, 1f, 1f, 1f, 0.5f, 0.5f);
			}
		}
		else if(effectType == 4)
		{
			SpriteRenderer.drawSpriteNoFlip(-812665611, cx, cy, 40f, 40f, 0.7f, 0.5f, 0.5f);
			SpriteRenderer.drawFrameRotated(-1770283475, "fruit_glow1.png", false, cx, cy, 40f, 40f, 0.7f, 0.5f, 0.5f);
		}
	}




	/**
	 * Loads the bubbleAnim preset for stage 0, 1 or 2 once, then sets stage to 4 so later calls
	 * only advance the animation; bubbleAnim.update runs on every call whatever the stage.
	 */
	public static void configureStage()
	{
		switch(stage)
		{
			case 0:
				AnimationPresets.bubbleAnim.setState(0, 3, 240, 240);
				AnimationPresets.bubbleAnim.startFrame(2014384233);
				AnimationPresets.bubbleAnim.setFrameTarget(2014384233, 1, 8, true, -1, 8f, false, false);

				stage = 4;
				break;

			case 1:
				AnimationPresets.bubbleAnim.setState(13, 3, 240, 240);
				AnimationPresets.bubbleAnim.startFrame(-558699274);
				AnimationPresets.bubbleAnim.setFrameTarget(-558699274, 1, 8, true, -1, 8f, false, false);

				stage = 4;
				break;

			case 2:
				AnimationPresets.bubbleAnim.setState(11, 3, 240, 240);
				AnimationPresets.bubbleAnim.startFrame(1202179530);
				AnimationPresets.bubbleAnim.setFrameTarget(1202179530, 1, 8, true, -1, 8f, false, false);

				stage = 4;
				break;
		}

		AnimationPresets.bubbleAnim.update(false);	
	}


	/**
	 * In Slot mode 4, plays a three-step effect at the selected hand's start point, moving phase
	 * from 1 to 2 to 3 to 0 each time the current sprite draw returns false. With no hand selected
	 * done stays false, so each call moves one phase on. Phase 1 to 2 sets stage 2 and phase 3 to
	 * 0 sets stage 0, which configureStage picks up.
	 */
	public static void stepTracking()
	{
		if(Slot.mode == 4)
		{
			if(phase == 1)
			{
				boolean done = false;

				if(Slot.selectedIndex != -1)
				{
					drawGlow(6, hands[Slot.selectedIndex].startX, hands[Slot.selectedIndex].startY);
					done = fxTrail.drawFixed(-558699274, hands[Slot.selectedIndex].startX, hands[Slot.selectedIndex].startY, 40f, 40f, 700f);
				}

				if(!done)
				{
					phase = 2;
					stage = 2;
				}
			}
			else if(phase == 2)
			{
				boolean done = false;

				if(Slot.selectedIndex != -1)
				{
					drawGlow(6, hands[Slot.selectedIndex].startX, hands[Slot.selectedIndex].startY);
					done = fxHit.drawFixed(1202179530, hands[Slot.selectedIndex].startX, hands[Slot.selectedIndex].startY, 40f, 40f, 1200f);
				}

				if(!done)
				{
					phase = 3;
				}
			}
			else if(phase == 3)
			{
				boolean done = false;

				if(Slot.selectedIndex != -1)
				{
					drawGlow(6, hands[Slot.selectedIndex].startX, hands[Slot.selectedIndex].startY);
					done = fxHit.drawWithOffset(-959711008, hands[Slot.selectedIndex].startX, hands[Slot.selectedIndex].startY, 40f, 40f, 0.5f, 0.5f, 1000f);
				}

				if(!done)
				{
					phase = 0;
					stage = 0;
				}
			}
		}
	}





	/**
	 * For each busy hand, moves the carried cell along curve B and the hand's glow along curve A,
	 * both driven by tweens. When both tweens finish, the type (plus level in mode 9 or counter in
	 * mode 3) passes to the hand's grid cell, those source fields reset to 1, the hand is rebound,
	 * and the selection and boardReady are cleared. The finish branch indexes liveCells with
	 * gridRow/gridCol, so a busy hand needs them on the board.
	 */
	public static void updateHands()
	{
		PointF pt = new PointF();

		float u;

		for(int i = 0; i < 2; i++)
		{
			if(hands[i].busy)
			{
				int r = hands[i].cellRow;
				int c = hands[i].cellCol;

				// Animate the matched cell riding a bezier toward the hand location.
				u = Board.liveCells[r][c].steps[0].tweenWithDuration(4f, 0f, 100f, 4f, 28);
				pt = Slot.bezierPoint(Slot.curveB, u);
				if(Board.liveCells[r][c].type >= 0) FruitRegistry.buildFruitVertices(Board.liveCells[r][c].type, pt.x, pt.y, Board.iconWidth, Board.iconHeight);

				// Hand tracks its own path with glow FX.
				u = hands[i].fxA[0].tweenWithDuration(4f, 0f, 100f, 4f, 28);
				pt = Slot.bezierPoint(Slot.curveA, u);
				drawGlow(6, pt.x, pt.y);
				// spriteFx is indexed by the hand's own index i.
				hands[i].spriteFx[i].drawUntilEnd(-959711008, true, pt.x, pt.y, 40f, 40f, 1f, 0.5f, 0.5f, 16f);
				Board.liveCells[r][c].moving = true;

				if(hands[i].fxA[0].isFinished() && Board.liveCells[r][c].steps[0].isFinished())
				{
					Board.liveCells[hands[i].gridRow][hands[i].gridCol].type = Board.liveCells[r][c].type;
					Board.liveCells[r][c].moving = false;

					if(Board.gameMode == 9)
					{
						Board.liveCells[hands[i].gridRow][hands[i].gridCol].level = Board.liveCells[r][c].level;
						Board.liveCells[r][c].level = 1;
					}
					if(Board.gameMode == 3)
					{
						Board.liveCells[hands[i].gridRow][hands[i].gridCol].counter = Board.liveCells[r][c].counter;
						Board.liveCells[r][c].counter = 1;
					}

					// assignHand marks the same cell again, releases the grid cell, restarts both
					// tweens and sets busy to false.
					assignHand(i, hands[i].cellRow, hands[i].cellCol, hands[i].gridRow, hands[i].gridCol);
					hands[i].spriteFx[i].reset();
					boardReady = false;
					Slot.selectedIndex = -1;

					if(Board.gameMode == 8) BringMeDownLevels.tryRelease();
				}
			}
		}
	}






	/**
	 * Spawns each inactive hand on a cell from Slot.pickSpawnCell, with no previous cell to
	 * release. The first spawn while handCount is 0 gets stage 3, and a later one gets the other
	 * hand's stage minus 3; e.g. with hand 1 at stage 3, hand 0 gets 0. This stage is the Slot's
	 * field, not the static stage.
	 */
	public static void spawnAllHands()
	{
		int pick = Board.randomInt(20000) % 2;

		if(handCount == 0)
		{
			Slot.moveCount = 0;
		}

		for(int i = 0; i < 2; i++)
		{
			if(!hands[i].active)
			{
				Point spawn = Slot.pickSpawnCell();
				assignHand(i, spawn.x, spawn.y, -1, -1);
				// Only this path sets the timer to -1; spawnHand leaves it alone.
				hands[i].timer = -1;

				if(handCount <= 0)
				{
					hands[i].stage = 3;
				}
				else
				{
					if(i == 0)
					{
						hands[i].stage = hands[1].stage - 3;
					}
					else
					{
						hands[i].stage = hands[0].stage - 3;
					}
				}

				handCount++;
			}
		}
	}




	/**
	 * Applies the same stage rule as spawnAllHands to one hand but leaves its timer unchanged.
	 */
	public static void spawnHand(int id)
	{
		// Spawn the given hand on a cell from Slot.pickSpawnCell() if it is not active,
		// and update handCount.
		if(handCount == 0)
		{
			Slot.moveCount = 0;
		}

		if(!hands[id].active)
		{
			Point spawn = Slot.pickSpawnCell();
			assignHand(id, spawn.x, spawn.y, -1, -1);

			if(handCount <= 0)
			{
				hands[id].stage = 3;
			}
			else
			{
				if(id == 0)
				{
					hands[id].stage = hands[1].stage - 3;
				}
				else
				{
					hands[id].stage = hands[0].stage - 3;
				}
			}

			handCount++;
		}
	}




	/**
	 * Must run before reset or any other method, since hands and nextCells start with null entries
	 * and reset calls reset on every nextCells entry.
	 */
	public static void createObjects()
	{
		// Create the hands, the next-cell buffer and the point buffers.
		for(int i = 0; i < 2; i++)
		{
			hands[i] = new Slot();
		}

		for(int r = 0; r < 9; r++)
		{
			for(int c = 0; c < 9; c++)
			{
				nextCells[r][c] = new SwipeGameState();
			}
		}

		for(int i = 0; i < 4; i++)
		{
			startPoints[i] = new PointF();
			endPoints[i] = new PointF();
		}
	}




	/**
	 * Leaves phase, stage, settleCount, animating and the hands unchanged.
	 */
	static void reset()
	{
		// Reset the search state and clear the next-cell buffer.
		boardReady = false;
		improved = false;
		handCount = 0;

		bestStep = 0;
		pathLength = -1;
		fillCount = 0;
		spareCount = 0;

		for(int r = 0; r < 9; r  ++)
		{
			for(int c = 0; c < 9; c++)
			{
				nextCells[r][c].reset();
			}
		}
	}




	/**
	 * Lists the active cells with type 0 or above among the eight around (row, col), clockwise:
	 * top row left to right, right, bottom row right to left, then left. The centre is never
	 * included, and off-board or skipped cells just close up the list. Example: at (0, 0) only (0,
	 * 1), (1, 1) and (1, 0) qualify, giving pathLength 3. The type is stored as a snapshot for
	 * fillStepColors.
	 */
	private static void collectNeighbors(int row, int col, int step)
	{
		int count;

		count = 0;

		int r1 = row - 1;
		if(r1 >= 0 && r1 < 9)
		{
			for(int c1 = -1; c1 <= 1; c1++)
			{
				int cc1 = col + c1;
				if(cc1 >= 0 && cc1 < 9)
				{
					if(Board.scanCells[r1][cc1].active && Board.scanCells[r1][cc1].type >= 0)
					{
						stepPaths[step][count][0] = r1;
						stepPaths[step][count][1] = cc1;
						stepPaths[step][count][2] = Board.scanCells[r1][cc1].type;
						count++;
					}
				}
			}
		}

		int r2 = row;
		if(r2 >= 0 && r2 < 9)
		{
			int cc2 = col + 1;
			if(cc2 >= 0 && cc2 < 9)
			{
				if(Board.scanCells[r2][cc2].active && Board.scanCells[r2][cc2].type >= 0)
				{
					stepPaths[step][count][0] = r2;
					stepPaths[step][count][1] = cc2;
					stepPaths[step][count][2] = Board.scanCells[r2][cc2].type;
					count++;
				}
			}
		}

		int r3 = row + 1;
		if(r3 >= 0 && r3 < 9)
		{
			// Counting down keeps the bottom row in clockwise order.
			for(int c3 = 1; c3 >= -1; c3--)
			{
				int cc3 = col + c3;
				if(cc3 >= 0 && cc3 < 9 && Board.scanCells[r3][cc3].active && Board.scanCells[r3][cc3].type >= 0)
				{
					stepPaths[step][count][0] = r3;
					stepPaths[step][count][1] = cc3;
					stepPaths[step][count][2] = Board.scanCells[r3][cc3].type;
					count++;
				}
			}
		}

		int r4 = row;
		if(r4 >= 0 && r4 < 9)
		{
			int cc4 = col - 1;
			if(cc4 >= 0 && cc4 < 9)
			{
				if(Board.scanCells[r4][cc4].active && Board.scanCells[r4][cc4].type >= 0)
				{
					stepPaths[step][count][0] = r4;
					stepPaths[step][count][1] = cc4;
					stepPaths[step][count][2] = Board.scanCells[r4][cc4].type;
					count++;
				}
			}
		}

		// pathLength is shared, so each call replaces the value the previous branch set.
		pathLength = count;
	}


	
	/**
	 * cellRow and cellCol must be on the board; a gridRow or gridCol of -1 means there is no
	 * earlier cell to release. In mode 9 the newly bound cell's level resets to 1.
	 */
	private static void assignHand(int handIndex, int cellRow, int cellCol, int gridRow, int gridCol)
	{
		// Bind a hand to a live cell, release the previous cell and restart the animations.
		hands[handIndex].busy = false;
		hands[handIndex].active = true;
		hands[handIndex].cellRow = cellRow;
		hands[handIndex].cellCol = cellCol;
		hands[handIndex].gridRow = gridRow;
		hands[handIndex].gridCol = gridCol;

		Board.liveCells[cellRow][cellCol].hasSlot = true;
		Board.liveCells[cellRow][cellCol].slotIndex = handIndex;

		if(Board.gameMode == 9)
		{
			Board.liveCells[cellRow][cellCol].level = 1;
		}

		if(gridRow != -1 && gridCol != -1)
		{
			Board.liveCells[gridRow][gridCol].hasSlot = false;
			Board.liveCells[gridRow][gridCol].slotIndex = -1;
		}

		Board.liveCells[cellRow][cellCol].steps[0].restart(false);
		Board.liveCells[cellRow][cellCol].steps[1].restart(false);

		hands[handIndex].fxA[0].restart(false);
		hands[handIndex].fxA[1].restart(false);
		hands[handIndex].spriteFx[0].reset();
		hands[handIndex].spriteFx[1].reset();

		Board.refreshCells();
	}




	/**
	 * Types are read from the stepPaths snapshot, so writes into scanCells do not cascade along
	 * the ring: cell c's type goes to cell c + 1, wrapping to 0, so types 1, 2, 3 on A, B, C
	 * become 3, 1, 2. collectNeighbors re-reads scanCells on each call, so repeated calls add up
	 * the rotation.
	 */
	private static void fillStepColors(int row, int col, int step)
	{
		// Collect the neighbors of (row, col), then shift their types one slot
		// along the path on the scan cells.
		collectNeighbors(row, col, step);

		int count = 0;
		for(int c = 0; c < pathLength; c++)
		{
			count++;
			if(count >= pathLength) count = 0;

			int cr1 = stepPaths[step][count][0];
			int cc1 = stepPaths[step][count][1];
			Board.scanCells[cr1][cc1].type = stepPaths[step][c][2];
		}
	}
}
