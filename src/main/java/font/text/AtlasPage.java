/*
 * Treats one 1024-pixel square ARGB bitmap as a 32 by 32 grid of 32-pixel cells and hands out
 * rectangular blocks of cells first-fit. allocate records the chosen block in originX, originY and
 * the row and column fields, overwriting the previous result. Callers therefore read those fields
 * right after a successful call.
 */
package font.text;

import android.graphics.Bitmap;

public class AtlasPage {
    /**
     * 32 cells of 32 pixels span this width.
     */
    static final int PAGE_SIZE = 1024;
    final AtlasCell[][] cells;
    Bitmap bitmap;
    float originX;
    float originY;
    int index;
    int rowStart;
    int colStart;
    int rowEnd;
    int colEnd;
    int spare;
    int kind;

    public AtlasPage() {
        this.cells = new AtlasCell[32][32];
        this.initialize();
    }

    private void initialize() {
        this.bitmap = Bitmap.createBitmap(PAGE_SIZE, PAGE_SIZE, Bitmap.Config.ARGB_8888);
        for (int r = 0; r < 32; ++r) {
            for (int c = 0; c < 32; ++c) {
                this.cells[r][c] = new AtlasCell();
            }
        }
    }

    /**
     * Returns false if any cell in the block is used or lies outside the grid, so a block never
     * runs past an edge.
     */
    private boolean isRegionFree(final int row, final int col, final int rows, final int cols) {
        for (int r = row; r < row + rows; ++r) {
            for (int c = col; c < col + cols; ++c) {
                if (!this.inBounds(r, c) || this.cells[r][c].used) {
                    return false;
                }
            }
        }
        return true;
    }

    // Finds the first free block of 32-pixel cells large enough for the size and marks it used.
    public boolean allocate(final float width, final float height) {
        // For example, width 70 and height 20 give 3 columns and 1 row. A zero size gives an empty
        // block, which succeeds at 0,0 and marks nothing.
        final int rows = (int)Math.ceil(height / 32.0f);
        final int cols = (int)Math.ceil(width / 32.0f);
        int foundRow = -1;
        int foundCol = -1;
        // The scan is row-major, so the lowest free row wins, then the leftmost column in it.
        for (int r = 0; r < 32; ++r) {
            for (int c = 0; c < 32; ++c) {
                if (this.isRegionFree(r, c, rows, cols)) {
                    foundRow = r;
                    foundCol = c;
                    break;
                }
            }
            if (foundRow != -1) {
                break;
            }
        }
        if (foundCol == -1 || foundRow == -1) {
            return false;
        }
        for (int r2 = foundRow; r2 < foundRow + rows; ++r2) {
            for (int c2 = foundCol; c2 < foundCol + cols; ++c2) {
                this.cells[r2][c2].used = true;
            }
        }
        this.originX = foundCol * 32;
        this.originY = foundRow * 32;
        this.rowStart = foundRow;
        this.colStart = foundCol;
        // The end indices are exclusive, the form clearRegion takes.
        this.rowEnd = foundRow + rows;
        this.colEnd = foundCol + cols;
        return true;
    }

    private boolean inBounds(final int r, final int c) {
        return r < 32 && r >= 0 && c < 32 && c >= 0;
    }
}
