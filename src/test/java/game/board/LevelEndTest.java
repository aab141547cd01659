/*
 * Drives a level to both its ends. swipeFour forces a four-fruit chain on the bottom row,
 * waitResults polls until the results screen reaches phase 6, and giveUp declines the continue
 * offer. The test wins point 2 with a goal field of 100. It then loses point 3 with one move,
 * takes the free swipes, loses again, collects the coin reward and retries.
 */
package game.board;

import static org.junit.Assert.*;

import app.achievements.LevelStats;
import app.coin.GameProgress;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Level end: a win gives stars, saves them and unlocks the next point; a loss offers a continue (a video gives moves back), free coins for a video, then retry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class LevelEndTest {

    static void swipeFour(GameHost host) {
        float[] xy = new float[8];
        for (int c = 0; c < 4; c++) {
            // Gives the first four cells of row 8 the type of its first cell, so the drag crosses
            // one matching chain whatever the board rolled.
            Board.cells[8][c].type = Board.cells[8][0].type;
            xy[2 * c] = Board.columnX(c);
            xy[2 * c + 1] = Board.rowToY(8);
        }
        host.drag(xy);
    }

    public static void waitResults(GameHost host) throws InterruptedException {
        // Runs up to 3000 frames with 2 ms sleeps; the 30 extra frames run whether phase 6 was
        // reached or the limit ran out.
        for (int i = 0; i < 3000 && LevelUpScreen.phase != 6; i++) { host.frames(1); Thread.sleep(2); }
        host.frames(30);
    }

    /** A loss opens the continue offer; "end game" declines it and the loss result opens. */
    public static void giveUp(GameHost host) {
        assertEquals(5, Board.getPopupState());
        host.frames(40);
        // A booster intro may cover the screen; the same tap at (160, 40) that dismisses help on
        // entry clears it first.
        if (GameMode.introActive) host.tap(160, 40);
        BoosterTest.tap(host, GameScreen.endGameButton);
        host.frames(40);
        assertTrue(LevelUpScreen.active);
    }

    @Test
    public void aWinIsScoredSavedAndUnlocksTheNextPointALossIsRetried() throws Exception {
        GameHost host = GameHost.boot();
        assertFalse(GameProgress.getEntry(3).unlocked);
        NegativePowerTest.start(host, 2, "0~0~1~0~3~5~7~9~11~13~100~5~2");
        swipeFour(host);
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);
        waitResults(host);
        LevelStats won = GameProgress.getEntry(2);
        assertTrue(won.completed);
        assertTrue(won.stars >= 1);
        assertTrue(GameProgress.getEntry(3).unlocked);
        BoosterTest.tap(host, GameScreen.nextLevelButton);
        for (int i = 0; i < 400 && GameRenderer.getScreenState() != 1; i++) { host.frames(1); Thread.sleep(5); }
        assertEquals(1, GameRenderer.getScreenState());

        NegativePowerTest.start(host, 3, "0~0~1~0~3~5~7~9~11~13~5000~1~3");
        swipeFour(host);
        assertEquals(5, Board.getPopupState());
        host.frames(40);
        BoosterTest.tap(host, GameScreen.freeSwipesButton);
        assertEquals(2, Board.getPopupState());
        // After the continue there are three moves; three more swipes spend them, and the level is
        // lost again.
        assertEquals(3, Board.movesLeft);
        for (int i = 0; i < 3; i++) swipeFour(host);
        assertEquals(2, Board.levelMode);
        giveUp(host);
        waitResults(host);
        BoosterTest.tap(host, GameScreen.freeCoinsButton);                  // the result's free coins video
        host.frames(10);
        assertTrue(GameScreen.rewardQueued);                                 // the reward tab counts them in on the map
        assertEquals(app.coin.GameFlags.rewardCoins, GameScreen.rewardAmount);
        BoosterTest.tap(host, GameScreen.retryButton);
        host.frames(10);
        assertEquals(2, GameRenderer.getScreenState());
        // Retry restarts with the level string's single move and mode 0, with the results screen
        // closed.
        assertEquals(1, Board.movesLeft);
        assertEquals(0, Board.levelMode);
        assertFalse(LevelUpScreen.active);
    }
}
