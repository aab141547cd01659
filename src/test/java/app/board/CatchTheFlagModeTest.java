package app.board;

import static org.junit.Assert.*;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class CatchTheFlagModeTest {

    /** Map point 15 is catch the flag level 1; a chain of five like fruits lies on the bottom row,
     *  two pairs on the right, and no other like fruits touch. */
    static void enter(GameHost host) {
        ModePlay.enterPoint(host, 15);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) Board.cells[r][c].type = Board.gemColors[r % 2 * 2 + c % 2];
        for (int c = 0; c < 5; c++) Board.cells[8][c].type = Board.gemColors[4];
        Board.cells[1][7].type = Board.cells[1][8].type = Board.gemColors[5];
        Board.cells[7][7].type = Board.cells[7][8].type = Board.gemColors[6];
    }

    /** Side 1 (blue) or 2 (red) owns n cells from row 2 down. */
    static void own(int side, int n) {
        for (int i = 0; i < n; i++) Board.cells[i / 9 + 2][i % 9].owner = side;
    }

    @Test
    public void blueAndTheSolverTakeTurnsToAWinAndALoss() throws Exception {
        GameHost host = GameHost.boot();
        host.tap(160, 300).frames(30);
        app.achievements.MapManager.selectLevel(15, true);     // the map tap marks the point visited
        enter(host);
        // The first play of mode 12 gets tier 0 and its solver weights.
        assertArrayEquals(new int[] {1, 17, 23, 28, 31}, CatchTheFlagMode.lastMoveCells);
        assertEquals(12, Board.gameMode);
        assertEquals(1, CatchTheFlagMode.turn);
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8), 0);
        // Blue's swipe hands the turn to red, whose solver swipes a chain, once blue's hop has ended, and hands it back.
        Object hop = GameHost.field(CatchTheFlagMode.class, null, "blueTween");
        for (int i = 0; i < 300 && CatchTheFlagMode.turnCounts[2] == 0; i++) {
            host.frames(1);
            assertFalse((Boolean) GameHost.field(hop.getClass(), hop, "moving") && CatchTheFlagMode.turnCounts[2] > 0);
        }
        assertTrue(CatchTheFlagMode.turnCounts[1] > 0);
        assertTrue(CatchTheFlagMode.turnCounts[2] > 0);
        for (int i = 0; i < 300 && CatchTheFlagMode.turn != 1; i++) host.frames(1);
        assertEquals(1, CatchTheFlagMode.turn);
        assertEquals(0, Board.levelMode);
        // Red searches the board afresh each turn: its one chain, row 7 from column 6, runs on from the pair it saw on its first turn.
        ModePlay.chain();
        ModePlay.touchChain();
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) Board.cells[r][c].type = Board.gemColors[r % 2 * 2 + c % 2];
        for (int c = 6; c < 9; c++) Board.cells[7][c].type = Board.gemColors[6];
        for (int i = 0; i < 300 && CatchTheFlagMode.turn != 2; i++) host.frames(1);
        for (int i = 0; i < 300 && CatchTheFlagMode.turn != 1; i++) host.frames(1);
        assertEquals(2, Board.cells[7][6].owner);

        ModePlay.enterPoint(host, 1);    // a classic level left with its moves
        enter(host);
        own(1, CatchTheFlagMode.winThreshold - 2);
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8));
        for (int i = 0; i < 100 && Board.levelMode == 0; i++) host.frames(1);
        assertTrue(CatchTheFlagMode.turnCounts[1] >= CatchTheFlagMode.winThreshold);
        assertEquals(1, Board.levelMode);
        assertEquals(0, Board.extraLives);    // catch the flag counts no moves: its win has no blade cuts
        assertTrue(LevelUpScreen.active);

        enter(host);
        own(2, CatchTheFlagMode.winThreshold - 1);
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8));
        for (int i = 0; i < 300 && Board.levelMode == 0; i++) host.frames(1);
        assertTrue(CatchTheFlagMode.turnCounts[2] >= CatchTheFlagMode.winThreshold);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
    }

    /** The solver's pick is the shortest of all paths, also when there is only one. */
    @Test
    @SuppressWarnings("unchecked")
    public void solverPicksTheShortestPath() {
        java.util.ArrayList<android.graphics.Point> a = new java.util.ArrayList<>(), b = new java.util.ArrayList<>(), c = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) { a.add(new android.graphics.Point(0, i)); b.add(new android.graphics.Point(1, i)); c.add(new android.graphics.Point(2, i)); }
        a.remove(2);
        assertSame(a, SwipeSolver.pickShortestList(new java.util.ArrayList[] {a, b, c}));
        assertSame(b, SwipeSolver.pickShortestList(new java.util.ArrayList[] {b}));
    }

    /** Red's look-ahead on a board where no like fruits touch finds no move for blue, and scores it. */
    @Test
    public void lookAheadWithNoGroupScores() {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) { Board.tiles[r][c].type = r % 2 * 2 + c % 2; Board.tiles[r][c].active = true; }
        GameBoard sim = new GameBoard();
        sim.initGrid();
        assertEquals(0, sim.scoreMove());
    }
}
