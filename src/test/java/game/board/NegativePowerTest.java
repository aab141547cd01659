package game.board;

import static org.junit.Assert.*;

import app.achievements.MapManager;
import app.coin.GameProgress;
import com.ralrozo.swipedgeo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Negative powers on classic points: kind 1 (balls that jump along a curve) and kind 4 (goblin hands). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class NegativePowerTest {

    /** Stores the classic point's level string with the given fields from [13] on and plays it from the map. */
    public static void start(GameHost host, int point, String fields) {
        GameProgress.setPointsString(point, "1~" + point + "~1~" + point + "~false~false~false~0~0~false~-1~-1~0~" + fields, 0, true);
        MapManager.selectLevel(point, false);
        GameHolder.getRenderer().showInterstitialOrEnter(false, true);
        host.tap(160, 40);
        for (int i = 0; i < 400 && !GameMode.started; i++) { host.frames(1); sleep(); }
        if (GameMode.introActive) host.tap(160, 40);
    }

    static void sleep() {
        try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Makes two touching fruits free of enemies alike, lowest first, and swipes them. */
    static void move(GameHost host) {
        SwipeGameState[][] g = Board.cells;
        for (int r = 8; r >= 0; r--)
            for (int c = 0; c < 8; c++)
                if (g[r][c].type >= 0 && g[r][c + 1].type >= 0 && !g[r][c].hasSlot && !g[r][c + 1].hasSlot) {
                    g[r][c + 1].type = g[r][c].type;
                    host.swipe(Board.columnX(c), Board.rowToY(r), Board.columnX(c + 1), Board.rowToY(r)).frames(20);
                    return;
                }
    }

    @Test
    public void ballsJumpAlongTheirCurveAndGoblinHandsGrow() throws Exception {
        GameHost host = GameHost.boot();
        start(host, 2, "1~1~1~0~3~5~7~9~11~13~5000~30~2");
        assertTrue(Slot.running);
        assertEquals(1, Slot.mode);
        assertTrue(GameController.launchCount > 0);
        int moves = Board.movesLeft;
        for (int i = 0; i < 3; i++) move(host);
        assertEquals(moves - 3, Board.movesLeft);
        // The jump's first tangent point lies 200 units from its start at 140 degrees.
        assertEquals(200 * Math.cos(Math.toRadians(140)), Slot.curveA[0].x - Slot.curveA[1].x, 0.01);
        assertEquals(200 * Math.sin(Math.toRadians(140)), Slot.curveA[0].y - Slot.curveA[1].y, 0.01);
        assertEquals(200 * Math.sin(Math.toRadians(70)), Slot.curveB[3].y - Slot.curveB[2].y, 0.01);

        start(host, 2, "1~4~1~0~3~5~7~9~11~13~5000~30~2");
        assertEquals(4, Slot.mode);
        assertTrue(GameBoard.handCount > 0);
        for (int i = 0; i < 7; i++) move(host);
        assertNotEquals(-1, Slot.selectedIndex);
        // A hand turns its chain of fruits: each slides between cell centres, never off the board.
        float minX = Float.MAX_VALUE;
        for (int i = 0; i < 12 && minX == Float.MAX_VALUE; i++) {
            for (int f = 0; f < 60; f++) {
                host.frames(1);
                for (int r = 0; r < 9; r++)
                    for (int c = 0; c < 9; c++)
                        if (GameBoard.animating && Board.cells[r][c].moving) minX = Math.min(minX, Board.cells[r][c].posX);
            }
            if (minX == Float.MAX_VALUE) move(host);
        }
        assertTrue(minX < Float.MAX_VALUE);
        assertTrue(minX >= Board.boardX);
    }
}
