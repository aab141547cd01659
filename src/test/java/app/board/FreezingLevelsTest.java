package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode 7, freezing: map point 10 plays level 1, 500 points in 20 moves while ice drops in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class FreezingLevelsTest {

    @Test
    public void reachingTheTargetWinsAndRunningOutOfMovesLoses() throws Exception {
        GameHost host = ModePlay.boot();
        ModePlay.play(host, 10, 7);
        assertEquals(500, Board.targetScore);
        assertEquals(20, Board.movesLeft);
        assertTrue(java.util.Arrays.stream(Board.cells).flatMap(java.util.Arrays::stream).anyMatch(c -> c.iced));   // an ice drop fell in
        ModePlay.swipeRow(host, Board.gemColors[0]);          // 5 fruits: 250 points
        assertEquals(250, IGT_GameActivity.progress.getInt("scr", 0, false));
        assertEquals(0, Board.levelMode);
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        ModePlay.play(host, 10, 7);
        assertEquals(0, IGT_GameActivity.progress.getInt("scr", 0, false));
        Board.movesLeft = 1;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(0, Board.movesLeft);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
        ModePlay.keepsWin();
    }
}
