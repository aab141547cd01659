/*
 * Collects the connected group of same-type cells around a start cell chosen by SwipeSolver. Each
 * flood entry resets SwipeSolver and the visited, marked and inPath flags of Board.cells. It then
 * copies type, active and flag into a private 9 by 9 snapshot, asks the solver for a start, and
 * clears region before filling. Each cell joined to the group goes into region and has inPath set
 * on the board.
 */
package app.board;

import android.graphics.Point;

import com.ralrozo.swipedgeo.Board;

import java.util.ArrayList;

public class RegionFiller {
    public static ArrayList<Point> region = new ArrayList<Point>();
    public static Point scratch = new Point();
    private static final Cell[][] cells = new Cell[9][9];

    /**
     * Recurses depth-first over the cell itself and its eight neighbours, so the start joins
     * region only if it is active and unflagged. A neighbour joins when it has the same color and
     * is active, unvisited and unflagged. Flagged cells are skipped but never marked visited. Row
     * and col must be 0 to 8.
     */
    private static void fillNeighbors(int row, int col) {
        // same row first, then the row above, then the row below
        int[] rowOrder = {row, row - 1, row + 1};
        for (int k : rowOrder) {
            if (k >= 0 && k < 9) {
                for (int kk = col - 1; kk <= col + 1; kk++) {
                    if (kk >= 0 && kk < 9) {
                        if (cells[k][kk].color == cells[row][col].color && cells[k][kk].active) {
                            if (!cells[k][kk].visited) {
                                if (!cells[k][kk].flag) {
                                    addToRegion(k, kk);
                                    cells[k][kk].visited = true;
                                    fillNeighbors(k, kk);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void floodFromStart() {
        SwipeSolver.reset();
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                Board.cells[i][j].visited = false;
                Board.cells[i][j].marked = false;
                Board.cells[i][j].inPath = false;
                cells[i][j] = new Cell();
                cells[i][j].color = Board.cells[i][j].type;
                cells[i][j].active = Board.cells[i][j].active;
                cells[i][j].flag = Board.cells[i][j].flag;
                cells[i][j].visited = false;
            }
        }
        Point moveFound = SwipeSolver.findBestMove();
        region.clear();
        fillNeighbors(moveFound.x, moveFound.y);
    }

    public static void floodFromEnd() {
        SwipeSolver.reset();
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                Board.cells[i][j].visited = false;
                Board.cells[i][j].marked = false;
                Board.cells[i][j].inPath = false;
                cells[i][j] = new Cell();
                cells[i][j].color = Board.cells[i][j].type;
                cells[i][j].active = Board.cells[i][j].active;
                cells[i][j].flag = Board.cells[i][j].flag;
                cells[i][j].visited = false;
            }
        }
        Point moveFound = SwipeSolver.findSpecialMove();
        region.clear();
        // The fill is skipped only when both coordinates are -1, which leaves region empty.
        if (moveFound.x != -1 || moveFound.y != -1) {
            fillNeighbors(moveFound.x, moveFound.y);
        }
    }

    public static void addToRegion(int row, int col) {
        region.add(new Point(row, col));
        Board.cells[row][col].inPath = true;
    }
}
