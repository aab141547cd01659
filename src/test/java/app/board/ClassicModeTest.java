package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.coin.FontStyles;
import app.coin.StateHolder;
import app.selnovia.SelnoViaScreen;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import com.ralrozo.swipedgeo.LifeManager;
import font.text.TextRenderer;
import game.board.LevelUpScreen;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode 1, classic: map point 1 plays level 1, 500 points in 20 moves with chains of like fruits; its help shows the target and taps and back closes it, with no hint left from the first play's tutorial, its pause button pauses it, past 7 levels its Home asks first and costs a life, back over the continue offer stays and back from a loss's result leads to the map; past point 3 a win's moves left become blade cuts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class ClassicModeTest {

    /** The values the level help writes in its boxes over one frame. */
    static List<String> helpValues(GameHost host) {
        List<String> values = new ArrayList<>();
        TextRenderer font = FontStyles.wendyBlank;
        FontStyles.wendyBlank = new TextRenderer() {
            @Override public void drawDoubleRow(int b, String text, float x, float y, float w, float h, float size, float spacing, int rgb, float alpha, int align) { values.add(text); }
            @Override public void drawDoubleColumn(int b, String text, float x, float y, float w, float h, float size, float spacing, int rgb, float alpha, int align) { }
            @Override public float drawAndMeasure(int b, String text, float x, float y, float w, float h, float size, float spacing, int rgb, float alpha, int align) { return 0; }
        };
        host.frames(1);
        FontStyles.wendyBlank = font;
        return values;
    }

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

        game.board.LevelEndTest.waitResults(host);            // the result screen's buttons are up
        ModePlay.play(host, 1, 1);
        List<String> help = helpValues(host);
        assertTrue(help.contains("20"));                      // the level help shows the level's 20 taps
        assertTrue(help.contains("500"));                     // and its target of 500 points
        host.back();                                          // back closes the help, the level stays
        assertTrue(SelnoViaScreen.isActive);
        assertEquals(2, GameRenderer.getScreenState());
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(5)) host.frames(1);
        assertFalse(GameMode.hintActive);                     // the first play's tutorial popup, held by the clock, left no hint here
        ModePlay.pauseResumeLeave(host);                     // after a level's end the next one pauses

        // Past 7 classic levels, pause's Home asks first; its Yes spends a life and leads to the map.
        for (int id = 101; id <= 103; id++) IGT_GameActivity.progress.setBoolean("challengeDone" + id, true, true);
        ModePlay.play(host, 1, 1);
        IGT_GameActivity.progress.setInt("modeLevelsPlayed1", 8, true);
        int lives = LifeManager.getLives();
        host.tap(160, 240).frames(60);
        ModePlay.chain();                                     // a tap right after a chain's release, before the next frame
        float y = Board.rowToY(8);
        host.swipe(Board.columnX(0), y, Board.columnX(4), y, 0);   // released, its UP still queued
        long t = SystemClock.uptimeMillis();
        host.touch(t, MotionEvent.ACTION_DOWN, Board.columnX(0), y);
        host.touch(t + 10, MotionEvent.ACTION_UP, Board.columnX(0), y);
        host.frames(100);
        assertEquals(250, IGT_GameActivity.progress.getInt("scr", 0, false));    // the chain still scores
        assertEquals(19, Board.movesLeft);
        ModePlay.pause(host);
        ModePlay.tapHome(host);
        for (int i = 0; i < 300 && !StateHolder.pauseAlert.isFinished(); i++) host.frames(1);
        assertEquals(2, GameRenderer.getScreenState());        // the prompt shows over the level
        host.tap(GameScreen.quitYesButton);
        for (int i = 0; i < 300 && GameRenderer.getScreenState() == 2; i++) host.frames(1);
        assertEquals(1, GameRenderer.getScreenState());
        assertEquals(lives - 1, LifeManager.getLives());
        ModePlay.play(host, 1, 1);
        Board.movesLeft = 1;
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertEquals(2, Board.levelMode);
        host.back().frames(60);                               // back over the continue offer stays in the level
        assertEquals(2, GameRenderer.getScreenState());
        game.board.LevelEndTest.giveUp(host);
        assertEquals(0, Board.starCount);
        assertTrue(LevelUpScreen.active);
        game.board.LevelEndTest.waitResults(host);
        host.back().frames(120);                              // back from a loss's result leads to the map, no next level's popup
        assertEquals(1, GameRenderer.getScreenState());
        assertFalse(app.achievements.MapLevels.levelPopupOpen);

        // A win past point 3 with moves left: the blade cuts a fruit for each move left, 1000 points a cut.
        Board.handleLevelEnd();
        host.frames(30);
        game.board.NegativePowerTest.start(host, 4, "0~0~1~0~3~5~7~9~11~13~100~5~2");
        ModePlay.swipeRow(host, Board.gemColors[0]);          // 250 points with 4 moves left
        assertEquals(1, Board.levelMode);
        for (int i = 0; i < 3000 && LevelUpScreen.phase < 4; i++) { host.frames(1); Thread.sleep(2); }
        assertEquals(0, Board.extraLives);                    // each of the 4 moves was spent on a cut
        assertTrue(IGT_GameActivity.progress.getInt("scr", 0, false) >= 250 + 4 * 1000);
    }
}
