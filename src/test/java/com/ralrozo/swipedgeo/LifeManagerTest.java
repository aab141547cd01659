package com.ralrozo.swipedgeo;

import static org.junit.Assert.*;

import app.achievements.MapManager;
import app.coin.Haptics;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Lives: a lost level past the first seven costs one, time refills it, none left opens the refill panel, unlimited lives skip it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class LifeManagerTest {

    @Test
    public void aLossCostsALifeTimeRefillsItAndZeroLivesOpenTheRefillPanelUnlessUnlimited() throws Exception {
        GameHost host = GameHost.boot();
        assertEquals(12, LifeManager.getLives());
        // Classic point 17 (level 5), one move for a goal it cannot reach.
        game.board.NegativePowerTest.start(host, 17, "0~0~1~0~3~5~7~9~11~13~5000~1~17");
        SwipeGameState[][] g = Board.cells;
        g[8][1].type = g[8][0].type;
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(1), Board.rowToY(8)).frames(30);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
        assertEquals(11, LifeManager.getLives());

        // Ten minutes later the life is back.
        LifeManager.setPrefLong("lifeAddTime", System.currentTimeMillis() - 600_500L);
        host.frames(2);
        assertEquals(12, LifeManager.getLives());

        LifeManager.saveLives(0);
        MapManager.selectLevel(2, false);
        assertTrue(Haptics.overlayOpen);

        Haptics.overlayOpen = false;
        Haptics.unlimitedMode = 1;
        Haptics.unlimitedActive = true;
        host.activity.updateUnlimitedLife(System.currentTimeMillis());
        assertTrue(LifeManager.isUnlimited(System.currentTimeMillis()));
        MapManager.selectLevel(2, false);
        assertFalse(Haptics.overlayOpen);
        LifeManager.saveLives(5);
        LifeManager.consumeLife();
        assertEquals(5, LifeManager.getLives());
    }
}
