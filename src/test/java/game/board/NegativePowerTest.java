package game.board;

import static org.junit.Assert.*;

import app.achievements.MapManager;
import app.coin.GameProgress;
import com.ralrozo.swipedgeo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Negative powers on classic points: kind 1 (balls that jump along a curve), kind 2 (the alien's light), kind 3 (the dragon) and kind 4 (goblin hands). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class NegativePowerTest {

    /** Stores the classic point's level string with the given fields from [13] on and plays it from the map. */
    public static void start(GameHost host, int point, String fields) {
        GameProgress.setPointsString(point, "1~" + point + "~1~" + point + "~false~false~false~0~0~false~-1~-1~0~" + fields, 0, true);
        enter(host, point);
    }

    /** Enters map point `point` as its popup's Play does and taps its help (and a booster's intro) away. */
    public static void enter(GameHost host, int point) {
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

    /** The cells the balls sit on. */
    static String ballCells() {
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) if (Board.cells[r][c].hasSlot) s.append(r).append(',').append(c).append(' ');
        return s.toString();
    }

    @Test
    public void ballsJumpAlongTheirCurveTheAlienOffersItsLightAndGoblinHandsGrow() throws Exception {
        GameHost host = GameHost.boot();
        start(host, 2, "1~1~1~0~3~5~7~9~11~13~5000~30~2");
        assertTrue(Slot.running);
        assertEquals(1, Slot.mode);
        assertTrue(GameController.launchCount > 0);
        // Its entry: the star flies in and throws both balls onto their cells, then the board is free.
        for (int i = 0; i < 300 && Slot.isBusy(); i++) host.frames(1);
        assertFalse(Slot.isBusy());
        // A ball resting on its cell is drawn by its own sprite, which plays on.
        float frame = GameController.trails[0].getFrame();
        host.frames(5);
        assertNotEquals(frame, GameController.trails[0].getFrame(), 0);
        int moves = Board.movesLeft;
        String balls = ballCells();
        for (int i = 0; i < 3; i++) move(host);
        assertEquals(moves - 3, Board.movesLeft);
        // Its turn comes every third move: a ball jumps to a fruit it chose on the board (mostly the
        // one that splits the largest region), not to the corner it takes when it finds none.
        host.frames(80);
        assertNotEquals(balls, ballCells());
        assertTrue(GameController.bestMove[2] >= 1);
        // The jump's first tangent point lies 200 units from its start at 140 degrees.
        assertEquals(200 * Math.cos(Math.toRadians(140)), Slot.curveA[0].x - Slot.curveA[1].x, 0.01);
        assertEquals(200 * Math.sin(Math.toRadians(140)), Slot.curveA[0].y - Slot.curveA[1].y, 0.01);
        assertEquals(200 * Math.sin(Math.toRadians(70)), Slot.curveB[3].y - Slot.curveB[2].y, 0.01);

        // Kind 2, the alien: its light is offered over the rows that hold fruit, from the fourth move on.
        start(host, 2, "1~2~1~0~3~5~7~9~11~13~5000~30~2");
        moves = Board.movesLeft;
        for (int i = 0; i < 5; i++) move(host);
        assertEquals(moves - 5, Board.movesLeft);
        assertTrue(SwipeBoard.active);    // its turn has begun
        // Its light falls on a fruit it chose and sweeps (first enlarges) the fruits below it; then its turn is over.
        boolean swept = false;
        for (int f = 0; f < 200; f++) {
            host.frames(1);
            for (int r = 0; r < 9; r++)
                for (int c = 0; c < 9; c++) swept |= Board.cells[r][c].tilt > 0;
        }
        assertTrue(swept);
        assertFalse(Slot.isBusy());
        host.back().frames(150);
        assertEquals(1, GameRenderer.getScreenState());    // back leaves the level for the map

        // Kind 3, the dragon: on the fifth move it re-rolls the largest region's fruits, and its turn ends.
        start(host, 2, "1~3~1~0~3~5~7~9~11~13~5000~30~2");
        for (int i = 0; i < 5; i++) move(host);
        assertTrue(IceFloodAnimator.paused);
        for (int i = 0; i < 300 && Slot.isBusy(); i++) { host.frames(1); sleep(); }
        assertFalse(Slot.isBusy());

        start(host, 2, "1~4~1~0~3~5~7~9~11~13~5000~30~2");
        assertEquals(4, Slot.mode);
        assertTrue(GameBoard.handCount > 0);
        for (int i = 0; i < 3; i++) move(host);
        assertEquals(0, Slot.selectedIndex);    // the first hand's turn comes on the third move
        for (int i = 0; i < 3; i++) move(host);    // the second hand is due on the sixth, while the first still turns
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
        // The second hand's turn waits until the first hand is back on the board.
        for (int i = 0; i < 12 && Slot.selectedIndex != 1; i++) move(host);
        assertEquals(1, Slot.selectedIndex);
        assertTrue(GameBoard.hands[0].active);
        // The level takes swipes to its last move, then ends (short of its target: the continue offer).
        for (int i = 0; i < 40 && Board.movesLeft > 0; i++) move(host);
        assertEquals(0, Board.movesLeft);
        for (int i = 0; i < 300 && Board.hintCount != 5; i++) host.frames(1);
        assertEquals(5, Board.hintCount);
    }
}
