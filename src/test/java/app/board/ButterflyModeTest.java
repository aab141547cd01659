package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode 2, bee: map point 5 plays level 1, 500 points before the bees climb up and bite. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class ButterflyModeTest {

    @Test
    public void reachingTheTargetWinsAndLosingTheLivesToBeesLoses() throws Exception {
        GameHost host = ModePlay.boot();
        ModePlay.play(host, 5, 2);
        assertEquals(500, Board.targetScore);
        assertEquals(3, ButterflyMode.lives);
        // A climber above the swiped cells keeps its row that move; one in another column climbs.
        Board.grid[3][0].filled = Board.grid[3][6].filled = true;
        Board.grid[3][0].value = Board.grid[3][6].value = 1;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertTrue(Board.grid[3][0].filled);
        assertTrue(Board.grid[2][6].filled && !Board.grid[3][6].filled);
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        ModePlay.play(host, 5, 2);
        // Three climbers on the top row: the next move takes them off the board, a bee each.
        for (int c = 6; c < 9; c++) {
            Board.grid[0][c].filled = true;
            Board.grid[0][c].value = 1;
        }
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(0, ButterflyMode.lives);
        host.frames(400);                                     // the three bees fly in and bite
        assertTrue(ButterflyMode.gameOver);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
        ModePlay.keepsWin();

        // The level's scale sets the climbers' chance: at the top scale most columns start with one.
        Board.handleLevelEnd();
        host.frames(30);
        app.coin.GameProgress.setLevelX(5, 40);               // the scale a played level keeps
        ModePlay.play(host, 5, 2);
        int climbers = 0;
        for (int c = 0; c < 9; c++) if (Board.grid[Board.columnBottom[c]][c].filled) climbers++;
        assertTrue(climbers >= 3);
        // Each climber's number sits at its lower right, as the hammer's splash draws it; none is left unseen from the last level.
        java.util.List<Float> xs = new java.util.ArrayList<>();
        font.text.TextRenderer font = app.coin.FontStyles.grayLabel;
        app.coin.FontStyles.grayLabel = new font.text.TextRenderer() {
            @Override public float drawAndMeasure(int b, String text, float x, float y, float w, float h, float size, float spacing, int rgb, float alpha, int align) { xs.add(x); return 0; }
        };
        host.frames(1);
        app.coin.FontStyles.grayLabel = font;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (Board.grid[r][c].filled)
                    assertTrue(xs.contains(ButterflyMode.cells[r][c].posX + Board.cellWidth * 0.156f));
    }
}
