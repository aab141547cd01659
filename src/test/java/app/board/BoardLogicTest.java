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
    public void chainMergesIntoAStackThatWinsAndMovesRunningOutLose() throws Exception {
        GameHost host = GameHost.boot();
        host.tap(160, 300).frames(30);
        enter(host);
        assertEquals(9, Board.gameMode);
        // Row 7's chain of five makes the best stack yet, which flies to the orbit panel; row 6's ties it and
        // stays, its swirl showing: a chain swiped meanwhile is not taken, and the swirl ends.
        for (int r = 7; r > 5; r--) {
            for (int c = 0; c < 5; c++) Board.cells[r][c].type = Board.gemColors[r - 3];
            ModePlay.touchChain(r);
            for (int i = 0; i < 300 && (BoardLogic.selecting || BoardLogic.animating || BoardLogic.highlightActive && r == 7); i++) host.frames(1);
        }
        assertTrue(BoardLogic.highlightActive);
        int moves = Board.movesLeft;
        ModePlay.touchChain();
        assertEquals(moves, Board.movesLeft);
        host.frames(60);
        // A stack from earlier swipes heads the chain: merged into the last cell it reaches the target.
        Board.cells[8][0].level = BoardLogic.targetScore - 4;
        ModePlay.swipeChain(host);
        assertEquals(moves - 1, Board.movesLeft);
        assertEquals(BoardLogic.targetScore, BoardLogic.selectedValue);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        enter(host);
        assertFalse(BoardLogic.targetReached);
        // The Knife cuts the only fruit of its kind (no flyer): on release the booster's turn ends.
        game.board.SplPowerManager.setSelectedPower(103);
        Board.cells[0][4].type = 5;
        BoardLogic.refreshHints();
        for (int a = 0; a < 2; a++) { com.ralrozo.swipedgeo.GameRenderer.gameState.onBoardTouch(Board.columnX(4), Board.rowToY(0), a); host.frames(5); }
        assertEquals(100, game.board.SplPowerManager.getSelectedPower());
        ModePlay.lastMoveLoses(host);
    }
}
