/*
 * Plays spider map point 16 through a win and a loss. Entering puts the board in game mode 13. One
 * swipe along the bottom-row chain costs a move and scores 250 points. A second chain reaches the
 * target score and raises the level-up screen. A fresh entry is then played out to its last move
 * for the loss.
 */
package app.board;

import static org.junit.Assert.*;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class SpiderGameTest {

    /** Map point 16 is spider level 1; a chain of five like fruits lies on the bottom row. */
    static void enter(GameHost host) {
        ModePlay.enterPoint(host, 16);
        ModePlay.chain();
    }

    @Test
    public void scoreReachedWinsAndMovesRunningOutLose() throws Exception {
        GameHost host = GameHost.boot();
        host.tap(160, 300).frames(30);
        enter(host);
        assertEquals(13, Board.gameMode);
        int moves = Board.movesLeft;
        // Swipes from column 0 to column 4 of row 8, so all five fruits of the chain join.
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8));
        assertEquals(moves - 1, Board.movesLeft);
        assertEquals(250, IGT_GameActivity.progress.getInt("scr", 0, false));
        assertEquals(0, Board.levelMode);
        // A new chain is laid before the second swipe, because the first swipe's fruits have been
        // cleared.
        ModePlay.chain();
        ModePlay.swipeChain(host);
        assertTrue(IGT_GameActivity.progress.getInt("scr", 0, false) >= Board.targetScore);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        // Re-entering gives a fresh level, so the loss path does not start from the finished win.
        enter(host);
        ModePlay.lastMoveLoses(host);
    }
}
