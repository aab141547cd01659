package app.achievements;

import static org.junit.Assert.*;

import app.coin.CoinBoard;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A gift point reached on the map: the box flies in, opens, and the reward tab credits its prize once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class GiftTest {
    @Test
    public void aGiftPointPaysOnceThroughTheRewardTab() throws Exception {
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot();
        host.frames(30);
        LuckyWheelTest.toMap(host);
        LevelStats gift = null;
        for (Map.Entry<Integer, LevelStats> e : MapLevels.levelStats.entrySet())
            if (e.getValue().pointType == 101 && e.getValue().rewardType == 500) gift = e.getValue();
        int coins = CoinBoard.getGameCoins();
        MapManager.selectLevel(gift.levelId, false);
        assertTrue(GiftGame.active);
        boolean tab = false;
        for (int i = 0; i < 60; i++) {
            LuckyWheelTest.settle(host, 1);
            tab |= GameScreen.rewardQueued;
        }
        assertTrue(GiftGame.blastPlayed);
        assertTrue(tab);
        assertFalse(GameScreen.rewardQueued);
        assertFalse(LuckyWheel.active);
        assertEquals(coins + gift.rewardAmount, CoinBoard.getGameCoins());
        assertEquals(1, ScreenTransform.getGiftCount());
        // The map's gift boxes (drawn through MapRenderer once its fade runs): a collected point shows none.
        GiftGame.clock.active = true;
        new GiftGame().update();
        assertEquals(0f, gift.bounds.width, 0f);
        MapLevels.completeLevel(gift.levelId, true);              // a win on the gift point's own level
        assertTrue(gift.completed);
    }
}
