/*
 * Collects every cell reachable from a start cell through any of its eight neighbours, where each
 * cell has the target type and is active, unvisited and unlocked. Found cells are marked visited,
 * queued in pending as row~column strings and counted in fillCount. Both are static, so reset must
 * run before each new search. fillRegion checks the neighbours, then recurses into each cell it
 * queued.
 */
package com.ralrozo.swipedgeo;

import java.util.ArrayList;

/*
 * TileFiller.java
 * Class:
 * - This class is responsible for finding connected tiles of the same color
 */
public class TileFiller {
	static int fillCount = 0;
	static ArrayList<String> pending = new ArrayList<>();

	public static void enqueue(int r, int c) {
		String id = r + "~" + c;
		pending.add(id);
	}

	/**
	 * The start cell is not marked or queued here; unless the caller marks it visited, a
	 * neighbour's call can reach back and add it.
	 */
	public static void fillRegion(int r, int c, int targetColor) {
		// Entries from this index onward are the ones this call and its nested calls add.
		int process = TileFiller.fillCount;

		for(int dc = -1; dc <= 1; dc++) {
			int nr = r - 1;
			int nc = c + dc;
			if (Board.inBounds(nr, nc) &&
				Board.cells[nr][nc].type == targetColor &&
				Board.cells[nr][nc].active && !Board.cells[nr][nc].visited &&
				!Board.cells[nr][nc].locked) {
				// Whichever branch runs, the cell is marked, queued and counted, so any neighbour
				// that passes the outer test joins the region whatever the game mode.
				if (Board.gameMode == 13 &&
					Board.cells[nr][nc].kind != 2 &&
					!Board.cells[nr][nc].locked) {
					Board.cells[nr][nc].visited = true;
					enqueue(nr, nc);
					TileFiller.fillCount++;
				} else if (Board.gameMode == 7 &&
					Board.cells[nr][nc].iceStage < 3) {
					Board.cells[nr][nc].visited = true;
					enqueue(nr, nc);
					TileFiller.fillCount++;
				} else if (Board.gameMode == 5 &&
					Board.cells[nr][nc].stack < 3) {
					Board.cells[nr][nc].visited = true;
					enqueue(nr, nc);
					TileFiller.fillCount++;
				} else {
					Board.cells[nr][nc].visited = true;
					enqueue(nr, nc);
					TileFiller.fillCount++;
				}
			}
		}

		int rightC = c + 1;
		if (Board.inBounds(r, rightC) &&
			Board.cells[r][rightC].type == targetColor &&
			Board.cells[r][rightC].active && !Board.cells[r][rightC].visited &&
			!Board.cells[r][rightC].locked) {
			if (Board.gameMode == 13 &&
				Board.cells[r][rightC].kind != 2 &&
				!Board.cells[r][rightC].locked) {
				Board.cells[r][rightC].visited = true;
				enqueue(r, rightC);
				TileFiller.fillCount++;
			} else if (Board.gameMode == 7 &&
				Board.cells[r][rightC].iceStage < 3) {
				Board.cells[r][rightC].visited = true;
				enqueue(r, rightC);
				TileFiller.fillCount++;
			} else if (Board.gameMode == 5 &&
				Board.cells[r][rightC].stack < 3) {
				Board.cells[r][rightC].visited = true;
				enqueue(r, rightC);
				TileFiller.fillCount++;
			} else {
				Board.cells[r][rightC].visited = true;
				enqueue(r, rightC);
				TileFiller.fillCount++;
			}
		}

		// Row below: columns c-1 to c+1, matching the row above. Together with the right and left
		// cells, this covers all eight neighbours.
		for(int dr = -1; dr <= 1; dr++) {
			int nr = r + 1;
			int nc = c + dr;
			if (Board.inBounds(nr, nc) &&
				Board.cells[nr][nc].type == targetColor &&
				Board.cells[nr][nc].active && !Board.cells[nr][nc].visited &&
				!Board.cells[nr][nc].locked) {
				if (Board.gameMode == 13 &&
					Board.cells[nr][nc].kind != 2 &&
					!Board.cells[nr][nc].locked) {
					Board.cells[nr][nc].visited = true;
					enqueue(nr, nc);
					TileFiller.fillCount++;
				} else if (Board.gameMode == 7 &&
					Board.cells[nr][nc].iceStage < 3) {
					Board.cells[nr][nc].visited = true;
					enqueue(nr, nc);
					TileFiller.fillCount++;
				} else if (Board.gameMode == 5 &&
					Board.cells[nr][nc].stack < 3) {
					Board.cells[nr][nc].visited = true;
					enqueue(nr, nc);
					TileFiller.fillCount++;
				} else {
					Board.cells[nr][nc].visited = true;
					enqueue(nr, nc);
					TileFiller.fillCount++;
				}
			}
		}

		int leftC = c - 1;
		if (Board.inBounds(r, leftC) &&
			Board.cells[r][leftC].type == targetColor &&
			Board.cells[r][leftC].active && !Board.cells[r][leftC].visited &&
			!Board.cells[r][leftC].locked) {
			if (Board.gameMode == 13 &&
				Board.cells[r][leftC].kind != 2 &&
				!Board.cells[r][leftC].locked) {
				Board.cells[r][leftC].visited = true;
				enqueue(r, leftC);
				TileFiller.fillCount++;
			} else if (Board.gameMode == 7 &&
				Board.cells[r][leftC].iceStage < 3) {
				Board.cells[r][leftC].visited = true;
				enqueue(r, leftC);
				TileFiller.fillCount++;
			} else if (Board.gameMode == 5 &&
				Board.cells[r][leftC].stack < 3) {
				Board.cells[r][leftC].visited = true;
				enqueue(r, leftC);
				TileFiller.fillCount++;
			} else {
				Board.cells[r][leftC].visited = true;
				enqueue(r, leftC);
				TileFiller.fillCount++;
			}
		}

		// fillCount grows during nested calls, so this loop also reaches entries they added; those
		// cells are expanded again but find every neighbour already visited and add nothing.
		// Example: from (2,2) with matching cells (1,1) and (1,2), both are queued as entries 0
		// and 1 and fillCount becomes 2. Each then expands to nothing new, since the two see each
		// other as visited.
		while (process < TileFiller.fillCount) {
			String[] coords = getEntry(process);
			int nextR = Integer.parseInt(coords[0]);
			int nextC = Integer.parseInt(coords[1]);
			fillRegion(nextR, nextC, targetColor);
			process++;
		}
	}

	/**
	 * Splits a stored row~column entry back into its two number strings.
	 */
	public static String[] getEntry(int i) {
		return pending.get(i).split("~");
	}

	public static void reset() {
		TileFiller.fillCount = 0;
		pending.clear();
	}
}
