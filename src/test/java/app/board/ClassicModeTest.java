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

/** Mode 1, classic: map point 1 plays level 1, 500 points in 20 moves with chains of like fruits; its pause button pauses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class ClassicModeTest {

    @Test
    public void chainsReachTheTargetToWinAndRunningOutOfMovesLoses() throws Exception {
        GameHost host = ModePlay.boot();
        ModePlay.play(host, 1, 1);
        assertEquals(500, Board.targetScore);
        assertEquals(20, Board.movesLeft);
        ModePlay.swipeRow(host, Board.gemColors[0]);          // a chain of 5: 5 * 5 * 10 points
        assertEquals(250, IGT_GameActivity.progress.getInt("scr", 0, false));
        assertEquals(19, Board.movesLeft);
        assertEquals(0, Board.levelMode);
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);
        assertTrue(Board.starCount > 0);

        for (int i = 0; i < 3000 && LevelUpScreen.phase != 6; i++) host.frames(1);      // the result screen's buttons are up
        ModePlay.play(host, 1, 1);
        ModePlay.pauseResumeLeave(host);                     // after a level's end the next one pauses
        ModePlay.play(host, 1, 1);
        Board.movesLeft = 1;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
        assertEquals(0, Board.starCount);
        assertTrue(LevelUpScreen.active);
    }
}
