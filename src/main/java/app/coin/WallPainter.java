/*
 * Rebuilds a grid cell's wall sprite list from which of its eight neighbours on a 9×9 board are
 * occupied. Each entry is a three-string array of x, y and image name. addWallSprites adds one
 * edge piece per empty side, then the corner pieces. An isolated cell gets all four outer corners.
 * Otherwise each corner gets a piece chosen from its two sides and its diagonal, shifted by
 * Board.cellWidth or cellHeight.
 */
package app.coin;

import android.graphics.Rect;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.SwipeGameState;

public class WallPainter {
	
	/**
	 * Rect.contains accepts 0..8 on each axis because right and bottom are exclusive, so the
	 * neighbour tests reject off-board positions.
	 */
	static Rect bounds = new Rect(0, 0, 9, 9);
	
	/**
	 * Set from the selected Cell by BoardLayout.applyCellSettings.
	 */
	public static float wallScaleX = 0.0f;
	public static float wallScaleY = 0.0f;
	public static float wallScale = 0.0f;
	public static float wallOffsetX = 0.0f;
	public static float wallOffsetY = 0.0f;
	
	public static void addWallSprites(int col, int row) {
		// x comes from row and y from col, while Board.cells is indexed [col][row].
		float x = Board.columnX(row);
		float y = Board.rowToY(col);
		

		SwipeGameState[][] cells = Board.cells;
		
		// Clearing first makes repeat calls replace the list rather than append to it.
		cells[col][row].wallSprites.clear();
		
		// Side sprites are rotated against the direction names: empty west gives top.png, south
		// right.png, east bot.png, north left.png.
		if(hasWestNeighbor(col, row) == false) {
			String[] addSprite = {x+"", y+"", "top.png"};
			cells[col][row].wallSprites.add(addSprite);
		}
		
		if(hasSouthNeighbor(col, row) == false) {
			String[] addSprite = {x+"", y+"", "right.png"};
			cells[col][row].wallSprites.add(addSprite);
		}

		if(hasEastNeighbor(col, row) == false) {
			String[] addSprite = {x+"", y+"", "bot.png"};
			cells[col][row].wallSprites.add(addSprite);
		}

		if(hasNorthNeighbor(col, row) == false) {
			String[] addSprite = {x+"", y+"", "left.png"};
			cells[col][row].wallSprites.add(addSprite);
		}
		
		
		
		// Example: with only the north neighbour occupied, the cell is not isolated. It gets top,
		// right and bot edges, then top.png and bot.png each shifted half a cell left, then rt and
		// rb: seven entries.
		if(hasWestNeighbor(col, row) == false && hasSouthNeighbor(col, row) == false && hasEastNeighbor(col, row) == false && hasNorthNeighbor(col, row) == false &&
			hasNorthWestNeighbor(col, row) == false && hasNorthEastNeighbor(col, row) == false && hasSouthWestNeighbor(col, row) == false && hasSouthEastNeighbor(col, row) == false) {
			String[] addSprite = {x+"", y+"", "lt.png"};
			cells[col][row].wallSprites.add(addSprite);
			addSprite = new String[] {x+"", y+"", "rt.png"};
			cells[col][row].wallSprites.add(addSprite);
			addSprite = new String[] {x+"", y+"", "lb.png"};
			cells[col][row].wallSprites.add(addSprite);
			addSprite = new String[] {x+"", y+"", "rb.png"};
			cells[col][row].wallSprites.add(addSprite);
		} else {
		
			// North-west corner: all three empty gives lt, and only the diagonal occupied gives
			// ilb one cell up. North occupied with the diagonal empty gives top.png half a cell
			// left, or irb one cell left and up when west is also occupied. West alone gives
			// left.png half a cell up. When the diagonal and a side are both occupied, nothing is
			// added.
			if(hasNorthWestNeighbor(col, row) == false && hasWestNeighbor(col, row) == false && hasNorthNeighbor(col, row) == false) {
				String[] addSprite = {x+"", y+"", "lt.png"};
				cells[col][row].wallSprites.add(addSprite);
			} else if((hasNorthWestNeighbor(col, row) == true) && hasWestNeighbor(col, row) == false && hasNorthNeighbor(col, row) == false) {
				// Offsets read Board.cellWidth and tileHeight, so applyCellSettings for the
				// current level must run first.
				String[] addSprite = {x+"", (y-Board.cellHeight)+"", "ilb.png"};
				cells[col][row].wallSprites.add(addSprite);
			} else {
				if(hasNorthNeighbor(col, row) == true && hasNorthWestNeighbor(col, row) == false) {
					if(hasWestNeighbor(col, row) == false) {
						String[] addSprite = {(x-Board.cellWidth*0.5f)+"", y+"", "top.png"};
						cells[col][row].wallSprites.add(addSprite);
					} else {
						String[] addSprite = {(x-Board.cellWidth)+"", (y-Board.cellHeight)+"", "irb.png"};
						cells[col][row].wallSprites.add(addSprite);
					}
				}
				
				if(hasWestNeighbor(col, row) == true && hasNorthWestNeighbor(col, row) == false && hasNorthNeighbor(col, row) == false) {
					String[] addSprite = {x+"", (y-Board.cellHeight*0.5f)+"", "left.png"};
					cells[col][row].wallSprites.add(addSprite);
				}
			}	
			
			// North-east corner follows the same pattern: lb, or ilt one cell down. North occupied
			// gives bot.png half a cell left, or irt one cell left and down. Only east occupied
			// gives left.png half a cell down.
			if(hasNorthEastNeighbor(col, row) == false && hasNorthNeighbor(col, row) == false && hasEastNeighbor(col, row) == false) {
				String[] addSprite = {x+"", y+"", "lb.png"};
				cells[col][row].wallSprites.add(addSprite);
			} else if((hasNorthEastNeighbor(col, row) == true) && hasNorthNeighbor(col, row) == false && hasEastNeighbor(col, row) == false) {
				String[] addSprite = {x+"", (y+Board.cellHeight)+"", "ilt.png"};
				cells[col][row].wallSprites.add(addSprite);
			} else if(hasNorthNeighbor(col, row) == true) {
				if(hasNorthEastNeighbor(col, row) == false) {
					if(hasEastNeighbor(col, row) == false) {
						String[] addSprite = {(x-Board.cellWidth*0.5f)+"", y+"", "bot.png"};
						cells[col][row].wallSprites.add(addSprite);
					} else {
						String[] addSprite = {(x-Board.cellWidth)+"", (y+Board.cellHeight)+"", "irt.png"};
						cells[col][row].wallSprites.add(addSprite);
					}
				}
			} else if(hasEastNeighbor(col, row) == true && hasNorthEastNeighbor(col, row) == false && hasNorthNeighbor(col, row) == false) {
				String[] addSprite = {x+"", (y+Board.cellHeight*0.5f)+"", "left.png"};
				cells[col][row].wallSprites.add(addSprite);
			}
			
			
			// South-west corner: rt, or irb one cell up. West occupied gives right.png half a cell
			// up, or ilb one cell right and up. Only south occupied gives top.png half a cell
			// right.
			if(hasSouthWestNeighbor(col, row) == false && hasWestNeighbor(col, row) == false && hasSouthNeighbor(col, row) == false) {
				String[] addSprite = {x+"", y+"", "rt.png"};
				cells[col][row].wallSprites.add(addSprite);
			} else if((hasSouthWestNeighbor(col, row) == true) && hasWestNeighbor(col, row) == false && hasSouthNeighbor(col, row) == false) {
				String[] addSprite = {x+"", (y-Board.cellHeight)+"", "irb.png"};
				cells[col][row].wallSprites.add(addSprite);
			} else if(hasWestNeighbor(col, row) == true) {
				if(hasSouthWestNeighbor(col, row) == false) {
					if(hasSouthNeighbor(col, row) == false) {
						String[] addSprite = {x+"", (y-Board.cellHeight*0.5f)+"", "right.png"};
						cells[col][row].wallSprites.add(addSprite);
					} else {
						String[] addSprite = {(x+Board.cellWidth)+"", (y-Board.cellHeight)+"", "ilb.png"};
						cells[col][row].wallSprites.add(addSprite);
					}
				}
			} else if(hasSouthNeighbor(col, row) == true && hasSouthWestNeighbor(col, row) == false && hasWestNeighbor(col, row) == false) {
				String[] addSprite = {(x+Board.cellWidth*0.5f)+"", y+"", "top.png"};
				cells[col][row].wallSprites.add(addSprite);
			}
			
			// South-east corner: rb, or irt one cell down. South occupied gives bot.png half a
			// cell right, or ilt one cell right and down. Only east occupied gives right.png half
			// a cell down.
			if(hasSouthEastNeighbor(col, row) == false && hasSouthNeighbor(col, row) == false && hasEastNeighbor(col, row) == false) {
				String[] addSprite = {x+"", y+"", "rb.png"};
				cells[col][row].wallSprites.add(addSprite);
			} else if((hasSouthEastNeighbor(col, row) == true) && hasSouthNeighbor(col, row) == false && hasEastNeighbor(col, row) == false) {
				String[] addSprite = {x+"", (y+Board.cellHeight)+"", "irt.png"};
				cells[col][row].wallSprites.add(addSprite);
			} else if(hasSouthNeighbor(col, row) == true) {
				if(hasSouthEastNeighbor(col, row) == false) {
					if(hasEastNeighbor(col, row) == false) {
						String[] addSprite = {(x+Board.cellWidth*0.5f)+"", y+"", "bot.png"};
						cells[col][row].wallSprites.add(addSprite);
					} else {
						String[] addSprite = {(x+Board.cellWidth)+"", (y+Board.cellHeight)+"", "ilt.png"};
						cells[col][row].wallSprites.add(addSprite);
					}
				}
			} else if(hasEastNeighbor(col, row) == true && hasSouthEastNeighbor(col, row) == false && hasSouthNeighbor(col, row) == false) {
				String[] addSprite = {x+"", (y+Board.cellHeight*0.5f)+"", "right.png"};
				cells[col][row].wallSprites.add(addSprite);
			}

		}
	}
	
	/**
	 * Each test checks bounds before indexing, and && short-circuits, so off-board neighbours
	 * count as empty and border cells get walls without an index error. East is col+1, west col-1,
	 * north row-1, south row+1, and the diagonals combine these.
	 */
	public static boolean hasEastNeighbor(int col, int row) {
		return bounds.contains(col+1, row) && Board.cells[col+1][row].occupied;
	}
	
	public static boolean hasNorthNeighbor(int col, int row) {
		return bounds.contains(col, row-1) && Board.cells[col][row-1].occupied;
	}
	
	public static boolean hasNorthEastNeighbor(int col, int row) {
		return bounds.contains(col+1, row-1) && Board.cells[col+1][row-1].occupied;
	}
	
	public static boolean hasNorthWestNeighbor(int col, int row) {
		return bounds.contains(col-1, row-1) && Board.cells[col-1][row-1].occupied;
	}
	
	public static boolean hasSouthNeighbor(int col, int row) {
		return bounds.contains(col, row+1) && Board.cells[col][row+1].occupied;
	}
	
	public static boolean hasSouthEastNeighbor(int col, int row) {
		return bounds.contains(col+1, row+1) && Board.cells[col+1][row+1].occupied;
	}
	
	public static boolean hasSouthWestNeighbor(int col, int row) {
		return bounds.contains(col-1, row+1) && Board.cells[col-1][row+1].occupied;
	}
	
	public static boolean hasWestNeighbor(int col, int row) {
		return bounds.contains(col-1, row) && Board.cells[col-1][row].occupied;
	}
	
}
