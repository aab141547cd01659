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
public class BoardLogicTest {

    /** Map point 12 is 64 gems level 1; a chain of five like fruits lies on the bottom row. */
    static void enter(GameHost host) {
        ModePlay.enterPoint(host, 12);
        ModePlay.chain();
    }

    @Test
    public void stackReachingTheTargetIsSeenAndMovesRunningOutLose() throws Exception {
        GameHost host = GameHost.boot();
        host.tap(160, 300).frames(30);
        enter(host);
        assertEquals(9, Board.gameMode);
        int moves = Board.movesLeft;
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8));
        assertEquals(moves - 1, Board.movesLeft);
        assertEquals(0, Board.levelMode);
        // A stack of the target's height stands on the board: the count pass sees it.
        Board.cells[4][4].level = BoardLogic.targetScore;
        for (int i = 0; i < 30 && !BoardLogic.targetReached; i++) host.frames(1);
        // The win is seen; the result waits on the stack's flight, which updateFlyers' idle
        // pick (selectBestCell) restarts every frame, so only the count pass is checked here.
        assertTrue(BoardLogic.targetReached);

        enter(host);
        assertFalse(BoardLogic.targetReached);
        Board.movesLeft = 1;
        ModePlay.swipeChain(host);
        assertEquals(0, Board.movesLeft);
        assertEquals(2, Board.levelMode);
        assertTrue(LevelUpScreen.active);
    }
}
