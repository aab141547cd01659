package app.board;

import android.graphics.Point;

import com.ralrozo.swipedgeo.Board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scratch copy of Board.tiles for trying moves ahead; nothing in this class writes back to
 * Board.tiles.
 */
class GameBoard {

	/**
	 * simGrid is scratch space for applyGravity; savedGrid keeps only colours for scoreMove to
	 * roll back to.
	 */
	private final Cell[][] grid = new Cell[9][9];
	private final Cell[][] simGrid = new Cell[9][9];
	private final Cell[][] savedGrid = new Cell[9][9];

	private final int[] counts = new int[3];

	private int turn = 0;
	private int ones = 0;
	private int twos = 0;
	private int zeros = 0;
	
	private int groupSize = 0;
	
	private int filledCount = 0;
	
	private boolean hasSpecial;
	
	public static int seed = 100;
	public static int level = 0;
	
	/**
	 * Static, so every GameBoard shares them; each holds the cells claimed by that side's last
	 * tracked flood.
	 */
	private static final List<Point> playerOnePoints = new ArrayList<Point>();
	private static final List<Point> playerTwoPoints = new ArrayList<Point>();


	// Creates the cells and copies colour, special and active state from Board.tiles
	public void initGrid() {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				grid[y][x] = new Cell();
				simGrid[y][x] = new Cell();
				savedGrid[y][x] = new Cell();
				grid[y][x].color   = Board.tiles[y][x].type;
				grid[y][x].special = Board.tiles[y][x].bonus;
				grid[y][x].active  = Board.tiles[y][x].active;
			}
		}
	}

	// Plays a move for side 2 at (x,y).
	// Returns true if side 2 reaches the win threshold, otherwise refills the board and returns false.
	public boolean tryMove(int x, int y, boolean reset) {
		turn = 2;
		CatchTheFlagMode.turnSwapPending = true;
		// Cleared first so the list holds only this move's cells, which simulate then removes.
		playerTwoPoints.clear();

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				grid[r][c].color   = Board.tiles[r][c].type;
				grid[r][c].active  = Board.tiles[r][c].active;
				grid[r][c].owner   = Board.tiles[r][c].owner;
				grid[r][c].special = Board.tiles[r][c].bonus;
				grid[r][c].visited = false;
			}
		}

		floodFill(x, y, true);
		countCells();

		// Tested before the refill, so a winning move leaves the claimed colours in place.
		if (counts[2] >= CatchTheFlagMode.winThreshold) return true;

		simulate(seed);
		return false;
	}

	// Tries every group as a move for side 1 and returns the smallest collected score
	// (-100 when a move wins outright, otherwise the best reply score of side 2)
	public int scoreMove() {
		resetVisited();
		List<Chain> chains = findGroups();
		List<Integer> scores = new ArrayList<Integer>();

		// Snapshot colours before trying each move
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				savedGrid[r][c].color = grid[r][c].color;
			}
		}

		// Each trial changes owners, visited flags and colours, so both restores run first to give
		// every trial the same start.
		for (int i = 0; i < chains.size(); i++) {
			restoreFromGame();  // reload from Board.tiles
			restoreSnapshot();  // undo any previous move
			turn = 1;

			Point p = chains.get(i).getRc();
			floodFill(p.x, p.y, true);
			countCells();

			if (counts[1] >= CatchTheFlagMode.winThreshold) {
				scores.add(-100);
				// Groups after a winning one are not tried.
				break;
			}
			scores.add(bestReplyScore());
		}

		// The smallest score is returned: for 5, -2, -100 the result is -100. With no group of two or
		// more cells, side 1 has no move and the lead after side 2's move stands.
		Collections.sort(scores);
		return scores.isEmpty() ? counts[2] - counts[1] : scores.get(0);
	}

	// Tries every reply for side 2 and returns its largest lead over side 1
	private int bestReplyScore() {
		// turn is still 1 here, so side 1's tracked cells are removed, using a seed one above
		// tryMove's.
		simulate(seed + 1);
		groupSize = 0;

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				grid[r][c].marked = false;
			}
		}

		List<Chain> moves = findGroups();
		List<Integer> deficits = new ArrayList<Integer>();

		for (int i = 0; i < moves.size(); i++) {
			applyPlayerMoves();
			turn = 2;
			CatchTheFlagMode.turnSwapPending = true;

			Point p = moves.get(i).getRc();
			floodFill(p.x, p.y, false);
			countCells();

			if (counts[2] >= CatchTheFlagMode.winThreshold) {
				System.out.println("===Log Future System Can Win");
			}

			deficits.add(counts[2] - counts[1]);
		}

		// Descending, so the largest lead comes first; with no reply the lead after side 1's move stands.
		Collections.sort(deficits);
		Collections.reverse(deficits);
		return deficits.isEmpty() ? counts[2] - counts[1] : deficits.get(0);
	}

	// Returns the first point of side 2's last move whose flood for side 1 covers at least
	// three cells, or the last point tried
	public Point findHintMove() {
		// Runs a tracked flood for side 1, which sets owner 1 on grid and appends to
		// playerOnePoints. With no side 2 points it returns (0,0).
		turn = 1;
		Point p = new Point();

		for (int i = 0; i < playerTwoPoints.size(); i++) {
			// Clears marked and visited, so earlier floods do not stop floodFill.
			resetVisited();
			for (int r = 0; r < 9; r++) {
				for (int c = 0; c < 9; c++) {
					grid[r][c].visited = false;
				}
			}
			p = playerTwoPoints.get(i);
			filledCount = 0;
			floodFill(p.x, p.y, true);
			if (filledCount >= 3) break;
		}

		return p;
	}

	private void countCells() {
		counts[0] = 0;
		counts[1] = 0;
		counts[2] = 0;
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (grid[r][c].owner == 1 && grid[r][c].active) counts[1]++;
				else if (grid[r][c].owner == 2 && grid[r][c].active) counts[2]++;
				else if (grid[r][c].owner == 0 && grid[r][c].active) counts[0]++;
			}
		}
	}

	// Recursive flood-fill claiming connected same-colour cells for the current turn
	private void floodFill(int x, int y, boolean trackPoints) {
		int rMin = -1;
		int rMax = 1;
		int cMin = -1;
		int cMax = 1;

		if (x - 1 >= 0 && x - 1 < 9) {
			for (int r = rMin; r <= rMax; r++) {
				if (y + r >= 0 && y + r < 9) {
					if (grid[x - 1][y + r].color == grid[x][y].color) {
						if (grid[x - 1][y + r].active) {
							if (!grid[x - 1][y + r].visited) {
								setOwner(x - 1, y + r);
								grid[x - 1][y + r].visited = true;
								if (turn == 1 && trackPoints) {
									Point p = new Point(x - 1, y + r);
									playerOnePoints.add(p);
								}
								if (turn == 2 && trackPoints) {
									Point p = new Point(x - 1, y + r);
									playerTwoPoints.add(p);
								}
								filledCount++;
								floodFill(x - 1, y + r, trackPoints);
							}
						}
					}
				}
			}
		}

		if (x + 1 >= 0 && x + 1 < 9) {
			for (int r = rMin; r <= rMax; r++) {
				if (y + r >= 0 && y + r < 9) {
					if (grid[x + 1][y + r].color == grid[x][y].color) {
						if (grid[x + 1][y + r].active) {
							if (!grid[x + 1][y + r].visited) {
								setOwner(x + 1, y + r);
								grid[x + 1][y + r].visited = true;
								if (turn == 1 && trackPoints) {
									Point p = new Point(x + 1, y + r);
									playerOnePoints.add(p);
								}
								if (turn == 2 && trackPoints) {
									Point p = new Point(x + 1, y + r);
									playerTwoPoints.add(p);
								}
								filledCount++;
								floodFill(x + 1, y + r, trackPoints);
							}
						}
					}
				}
			}
		}

		if (x >= 0 && x < 9) {
			for (int c = cMin; c <= cMax; c++) {
				if (y + c >= 0 && y + c < 9) {
					if (grid[x][y + c].color == grid[x][y].color) {
						if (grid[x][y + c].active) {
							if (!grid[x][y + c].visited) {
								setOwner(x, y + c);
								grid[x][y + c].visited = true;
								if (turn == 1 && trackPoints) {
									Point p = new Point(x, y + c);
									playerOnePoints.add(p);
								}
								if (turn == 2 && trackPoints) {
									Point p = new Point(x, y + c);
									playerTwoPoints.add(p);
								}
								filledCount++;
								floodFill(x, y + c, trackPoints);
							}
						}
					}
				}
			}
		}
	}

	// Recursively collects a connected same-colour group and its statistics
	private void collectGroup(int x, int y) {
		// Same 3x3 block as floodFill, tracked by marked. The start cell counts once through its
		// own r = 0 step, so a lone cell gives groupSize 1.
		int rMin = -1;
		int rMax = 1;
		int cMin = -1;
		int cMax = 1;

		if (x - 1 >= 0 && x - 1 < 9) {
			for (int r = rMin; r <= rMax; r++) {
				if (y + r >= 0 && y + r < 9) {
					if (grid[x - 1][y + r].color == grid[x][y].color) {
						if (grid[x - 1][y + r].active) {
							if (!grid[x - 1][y + r].marked) {
								if (grid[x - 1][y + r].special >= 1) {
									if (grid[x - 1][y + r].special <= 5) hasSpecial = true;
								}
								// Owner tallies are gathered only in game mode 12; otherwise they
								// stay 0.
								if (Board.gameMode == 12) {
									if (grid[x - 1][y + r].owner == 2) twos++;
									if (grid[x - 1][y + r].owner == 1) ones++;
									if (grid[x - 1][y + r].owner == 0) zeros++;
								}
								grid[x - 1][y + r].marked = true;
								groupSize++;
								collectGroup(x - 1, y + r);
							}
						}
					}
				}
			}
		}

		if (x >= 0 && x < 9) {
			for (int r = rMin; r <= rMax; r++) {
				if (y + r >= 0 && y + r < 9) {
					if (grid[x][y + r].color == grid[x][y].color) {
						if (grid[x][y + r].active) {
							if (!grid[x][y + r].marked) {
								if (grid[x][y + r].special >= 1) {
									if (grid[x][y + r].special <= 5) hasSpecial = true;
								}
								if (Board.gameMode == 12) {
									if (grid[x][y + r].owner == 2) twos++;
									if (grid[x][y + r].owner == 1) ones++;
									if (grid[x][y + r].owner == 0) zeros++;
								}
								grid[x][y + r].marked = true;
								groupSize++;
								collectGroup(x, y + r);
							}
						}
					}
				}
			}
		}

		if (x + 1 >= 0 && x + 1 < 9) {
			for (int c = cMin; c <= cMax; c++) {
				if (y + c >= 0 && y + c < 9) {
					if (grid[x + 1][y + c].color == grid[x][y].color) {
						if (grid[x + 1][y + c].active) {
							if (!grid[x + 1][y + c].marked) {
								if (grid[x + 1][y + c].special >= 1) {
									if (grid[x + 1][y + c].special <= 5) hasSpecial = true;
								}
								if (Board.gameMode == 12) {
									if (grid[x + 1][y + c].owner == 2) twos++;
									if (grid[x + 1][y + c].owner == 1) ones++;
									if (grid[x + 1][y + c].owner == 0) zeros++;
								}
								grid[x + 1][y + c].marked = true;
								groupSize++;
								collectGroup(x + 1, y + c);
							}
						}
					}
				}
			}
		}
	}

	// Scan grid and return the groups of two or more cells
	private List<Chain> findGroups() {
		List<Chain> chains = new ArrayList<Chain>();
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (grid[x][y].color >= 0) {
					if (grid[x][y].active) {
						if (!grid[x][y].marked) {
							groupSize = 0;
							ones = 0;
							twos = 0;
							zeros = 0;
							hasSpecial = false;
							collectGroup(x, y);
							if (groupSize >= 2) {
								Chain chain = new Chain(groupSize, ones, twos, zeros, hasSpecial, x, y, null);
								chains.add(chain);
							}
						}
					}
				}
			}
		}
		return chains;
	}

	/**
	 * visited is reset only by the reload loops, not here.
	 */
	private void resetVisited() {
		groupSize = 0;
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				grid[y][x].marked = false;
			}
		}
	}

	private void restoreSnapshot() {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				grid[r][c].color = savedGrid[r][c].color;
			}
		}
	}

	private void restoreFromGame() {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				grid[y][x].active = Board.tiles[y][x].active;
				grid[y][x].owner  = Board.tiles[y][x].owner;
				grid[y][x].visited = false;
			}
		}
		for (int i = 0; i < playerTwoPoints.size(); i++) {
			Point p = playerTwoPoints.get(i);
			grid[p.x][p.y].owner = 2;
		}
		// player one points are NOT restored here
		playerOnePoints.clear();
	}

	private void applyPlayerMoves() {
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				grid[y][x].active  = Board.tiles[y][x].active;
				grid[y][x].owner   = Board.tiles[y][x].owner;
				grid[y][x].visited = false;
			}
		}
		for (int i = 0; i < playerTwoPoints.size(); i++) {
			Point p = playerTwoPoints.get(i);
			grid[p.x][p.y].owner = 2;
		}
		// Side 1 goes last, so a cell in both lists ends with owner 1.
		for (int i = 0; i < playerOnePoints.size(); i++) {
			Point p = playerOnePoints.get(i);
			grid[p.x][p.y].owner = 1;
		}
	}

	private void setOwner(int x, int y) {
		if (turn == 1) grid[x][y].owner = 1;
		if (turn == 2) grid[x][y].owner = 2;
	}

	// Clears the removable cells of the last move, then drops and refills them using the given seed
	private void simulate(int gameSeed) {
		// Reseeding means the refill's draws from Board.random start at the same point for the
		// same seed.
		Board.random.setSeed(gameSeed);

		// Only this turn's tracked cells are cleared, and only where Board.isRemovable allows.
		if (turn == 2) {
			for (int i = 0; i < playerTwoPoints.size(); i++) {
				Point pt = playerTwoPoints.get(i);
				if (Board.isRemovable(pt.x, pt.y)) {
					grid[pt.x][pt.y].color   = -1;
					grid[pt.x][pt.y].special = -1;
				}
			}
		}
		if (turn == 1) {
			for (int i = 0; i < playerOnePoints.size(); i++) {
				Point pt = playerOnePoints.get(i);
				if (Board.isRemovable(pt.x, pt.y)) {
					grid[pt.x][pt.y].color   = -1;
					grid[pt.x][pt.y].special = -1;
				}
			}
		}

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				simGrid[r][c].color  = grid[r][c].color;
				simGrid[r][c].special = grid[r][c].special;
				simGrid[r][c].active  = grid[r][c].active;
			}
		}

		applyGravity();

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				grid[r][c].color   = simGrid[r][c].color;
				grid[r][c].special = simGrid[r][c].special;
			}
		}
	}

	// Apply gravity to simGrid and fill empty cells with random colours
	private void applyGravity() {
		for (int col = 0; col < 9; col++) {
			// Each empty active cell swaps with the nearest filled active cell above it, so tiles
			// fall past inactive cells, which never move or fill.
			for (int row = 9 - 1; row >= 0; row--) {
				if (simGrid[row][col].color < 0 && simGrid[row][col].active) {
					for (int r = row; r >= 0; r--) {
						if (simGrid[r][col].color >= 0 && simGrid[r][col].active) {
							int tmpColor   = simGrid[row][col].color;
							int tmpSpecial = simGrid[row][col].special;
							simGrid[row][col].color   = simGrid[r][col].color;
							simGrid[row][col].special = simGrid[r][col].special;
							simGrid[r][col].color   = tmpColor;
							simGrid[r][col].special = tmpSpecial;
							break;
						}
					}
				}
			}
		}

		int t0 = computeThreshold();
		int lastColor;
		for (int col = 0; col < 9; col++) {
			lastColor = -1;
			for (int row = 9 - 1; row >= 0; row--) {
				if (simGrid[row][col].color < 0 && simGrid[row][col].active) {
					// weighted pick, never the same index twice in a row within a column
					while (true) {
						int rand = Board.nextRandom() % 100;
						int idx = 0;
						int cumulative = 0;
						while (true) {
							// Weights add up until they pass rand: with weights 30, 30, 40 and
							// rand 45, index 1 is picked.
							cumulative += LevelTable.getValue(t0, idx);
							if (cumulative > rand) break;
							idx++;
							// idx can reach 8, so Board.gemColors needs at least nine entries.
							if (idx >= 8) break;
						}
						// Re-draws until the index differs from the last refill in this column;
						// row t0 must allow at least two indices or this never ends.
						if (idx != lastColor) {
							simGrid[row][col].color = Board.gemColors[idx];
							lastColor = idx;
							break;
						}
					}
				}
			}
		}
	}

	// Picks the colour table row from Board.difficulty, lowered as the level rises
	private int computeThreshold() {
		// Level 45 passes the steps at 10, 20, 30 and 40, giving difficulty - 6. The result is not
		// clamped.
		int base = Board.difficulty;
		if (level > 10.0f) base--;
		if (level > 20.0f) base--;
		// level is an int, so the float bounds here and at 60 take effect from 31 and 61.
		if (level >= 30.000002f) base -= 2;
		if (level >= 40.0f) base -= 2;
		if (level >= 50.0f) base -= 2;
		if (level >= 60.000004f) base--;
		if (level >= 80.0f) base--;
		return base;
	}
}
