package app.board;

import static org.junit.Assert.*;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.GameRenderer;
import android.view.MotionEvent;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class BringMeDownLevelsTest {

    /** Map point 11 is bring it down level 1: one kind of item, two to bring down, 20 moves. */
    static void enter(GameHost host) {
        ModePlay.enterPoint(host, 11);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) Board.cells[r][c].type = Board.gemColors[(r + c) % 2];
        for (int c = 0; c < 5; c++) Board.cells[8][c].type = Board.gemColors[2];
    }

    @Test
    public void itemsBroughtDownWinAndMovesRunningOutLose() throws Exception {
        GameHost host = GameHost.boot();
        host.tap(160, 300).frames(30);
        ModePlay.enterPoint(host, 11);
        // The new board takes the level's item, in one of the level's columns (2 to 6).
        int placed = 0;
        for (int r = 0; r < 9; r++)
            for (int c = 2; c < 7; c++) if (Board.cells[r][c].type == BringMeDownLevels.randomSlots[0]) placed++;
        assertTrue(placed >= 1);
        enter(host);
        assertEquals(8, Board.gameMode);
        assertEquals(20, Board.movesLeft);
        assertEquals(1, BringMeDownLevels.slotCount);
        int item = BringMeDownLevels.randomSlots[0];
        assertTrue(item >= 8 && item <= 12);
        // Two items over a chain on the bottom row: the chain goes, they land there and fly off.
        Board.cells[7][0].type = Board.cells[7][1].type = item;
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8));
        assertEquals(19, Board.movesLeft);
        for (int i = 0; i < 200 && Board.levelMode == 0; i++) host.frames(1);
        assertTrue(BringMeDownLevels.allPlaced);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        enter(host);
        Board.movesLeft = 1;
        // The last move straight through the board's touch entry, then frame by frame to the result.
        GameRenderer.gameState.onBoardTouch(Board.columnX(0), Board.rowToY(8), MotionEvent.ACTION_DOWN);
        for (int c = 1; c < 5; c++) GameRenderer.gameState.onBoardTouch(Board.columnX(c), Board.rowToY(8), MotionEvent.ACTION_MOVE);
        GameRenderer.gameState.onBoardTouch(Board.columnX(4), Board.rowToY(8), MotionEvent.ACTION_UP);
        for (int i = 0; i < 50 && Board.levelMode == 0; i++) host.frames(1);
        assertFalse(BringMeDownLevels.allPlaced);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
        ModePlay.keepsWin();
    }

    /** An item's target goes to the nearest live cell of its column, never past the board's edge. */
    @Test
    public void itemTargetSearchStaysOnTheBoard() {
        for (int r = 0; r < 9; r++) Board.grid[r][4].active = false;
        Board.grid[5][4].active = true;
        Board.grid[5][4].type = 8;
        BringMeDownLevels.setCellTarget(5, 4, 3, 7);
        assertEquals(3, Board.grid[5][4].targetX, 0);
        Board.grid[8][4].active = true;
        Board.grid[8][4].type = 9;
        Board.grid[5][4].active = false;
        BringMeDownLevels.setCellTarget(8, 4, 2, 6);
        assertEquals(6, Board.grid[0][4].targetY, 0);
    }
}
