package app.board;

import static org.junit.Assert.*;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import com.ralrozo.an.swipedgeo.GameScreen;
import game.board.SplPowerManager;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class RevealItModeTest {

    /** Map point 13 is reveal it level 1; a chain of five like fruits lies on the bottom row. */
    static void enter(GameHost host) {
        ModePlay.enterPoint(host, 13);
        ModePlay.chain();
    }

    /** Swipes once through every picture cell, row by row in a snake, all set to one kind. */
    static void swipePicture(GameHost host) {
        ModePlay.chain();
        java.util.ArrayList<Float> xy = new java.util.ArrayList<>();
        for (int r = 0; r < 9; r++)
            for (int k = 0; k < 9; k++) {
                int c = r % 2 == 0 ? k : 8 - k;
                if (Board.cells[r][c].revealTexture == -1) continue;
                Board.cells[r][c].type = Board.gemColors[3];
                xy.add(Board.columnX(c));
                xy.add(Board.rowToY(r));
            }
        float[] a = new float[xy.size()];
        for (int i = 0; i < a.length; i++) a[i] = xy.get(i);
        host.drag(a);
    }

    @Test
    public void pictureUncoveredWinsAndMovesRunningOutLose() throws Exception {
        GameHost host = GameHost.boot();
        host.tap(160, 300).frames(30);
        enter(host);
        assertEquals(10, Board.gameMode);
        int moves = Board.movesLeft;
        swipePicture(host);
        assertEquals(moves - 1, Board.movesLeft);
        host.frames(150);
        assertTrue(RevealItMode.percent > 0);
        assertEquals(0, Board.levelMode);
        // A hammer's splashed cells take new fruit once its effect is over.
        IGT_GameActivity.settings.setInt("SplPowerCount102", 1, true);
        IGT_GameActivity.gameState.onSpriteTapped(GameScreen.powerButtons[1]);
        assertEquals(102, SplPowerManager.getSelectedPower());
        host.tap(Board.columnX(4), Board.rowToY(4));
        for (int i = 0; i < 600 && (SplPowerManager.powerActive || i < 30); i++) { host.frames(1); Thread.sleep(5); }
        host.frames(30);
        assertEquals(0, SplPowerManager.getPowerCount(102));
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) assertTrue(!Board.cells[r][c].playable || Board.cells[r][c].type >= 0);
        swipePicture(host);
        for (int i = 0; i < 600 && Board.levelMode == 0; i++) host.frames(1);
        assertTrue(RevealItMode.solved);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        // The picture is laid where it fits on the board's layout, at a new place each start.
        java.util.HashSet<String> places = new java.util.HashSet<>();
        for (int i = 0; i < 6; i++) {
            enter(host);
            StringBuilder cells = new StringBuilder();
            for (int r = 0; r < 9; r++)
                for (int c = 0; c < 9; c++)
                    if (Board.cells[r][c].revealTexture != -1) cells.append(r).append(c).append(' ');
            places.add(cells.toString());
        }
        assertTrue(places.size() > 1);
        assertTrue(com.ralrozo.an.swipedgeo.GameScreen.powerButtons[0].isEnabled());    // the boosters the completed picture turned off are on again
        ModePlay.lastMoveLoses(host);
    }
}
