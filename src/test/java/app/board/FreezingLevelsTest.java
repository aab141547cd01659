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

    /** Cells whose ice has grown to level or more. */
    static long ice(float level) {
        return java.util.Arrays.stream(Board.cells).flatMap(java.util.Arrays::stream).filter(c -> c.freezeLevel >= level).count();
    }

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
        assertEquals(1, ice(150));                            // one move: the drop is frozen, its neighbours only start to freeze
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) Board.cells[r][c].iceStage = 3;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);
        assertEquals(1, GameHost.field(TargetSequence.class, null, "resultTier"));    // about a third frozen: the second banner

        ModePlay.play(host, 10, 7);
        assertEquals(0, IGT_GameActivity.progress.getInt("scr", 0, false));
        host.frames(60);
        assertEquals(1, ice(1));                              // the new drop's ice only, none of the last play's
        Board.movesLeft = 1;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(0, Board.movesLeft);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
        ModePlay.keepsWin();
    }
}
