/*
 * Enters level 1 from the map, taps the help away and waits for the tutorial to start and then
 * show its hint. It then drags over the hinted chain and checks that the tutorial has moved to its
 * next mode with at least 40 points scored.
 */
package com.ralrozo.swipedgeo;

import static org.junit.Assert.*;

import app.achievements.MapManager;
import app.board.TargetSequence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The in-level tutorial of level 1: "Let's try", then the hand over the longest chain; the swipe moves it on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class TutorialTest {

    @Test
    public void levelOneShowsTheLongestChainAndItsSwipeMovesTheTutorialOn() throws Exception {
        GameHost host = GameHost.boot();
        MapManager.selectLevel(1, false);
        GameHolder.getRenderer().showInterstitialOrEnter(false, true);
        host.tap(160, 40);
        // Polls up to 400 frames, with a 5 ms sleep between them, until the game reports started;
        // the asserts after the loop catch a timeout.
        for (int i = 0; i < 400 && !GameMode.started; i++) { host.frames(1); Thread.sleep(5); }
        assertTrue(GameMode.enabled);
        assertEquals(0, GameMode.modeIndex);
        assertEquals(TargetSequence.TARGET_LETS_TRY, TargetSequence.activeTarget);
        for (int i = 0; i < 400 && !GameMode.hintActive; i++) { host.frames(1); Thread.sleep(5); }
        assertTrue(GameMode.hintActive);
        assertEquals("Swipe over longest chain of fruits", GameMode.tutorialText);
        int[][] chain = GameMode.tutorialPath;
        assertTrue(chain.length >= 2);
        float[] xy = new float[chain.length * 2];
        // Each path entry holds the row and then the column, so entry 1 gives x and entry 0 gives
        // y.
        for (int i = 0; i < chain.length; i++) {
            xy[2 * i] = Board.columnX(chain[i][1]);
            xy[2 * i + 1] = Board.rowToY(chain[i][0]);
        }
        host.drag(xy);
        assertFalse(GameMode.hintActive);
        assertEquals(1, GameMode.modeIndex);
        assertTrue(GameMode.monkeyHints);
        assertTrue(IGT_GameActivity.progress.getInt("scr", 0, false) >= 40);
    }
}
