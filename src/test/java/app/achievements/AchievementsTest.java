package app.achievements;

import static org.junit.Assert.*;

import app.coin.CoinBoard;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import game.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Five classic wins unlock "Classic Beginner": the main menu's popup shows it, Play Games gets the unlock; closed by its X it stays closed at the next level's end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class AchievementsTest {
    @Test
    public void fiveClassicWinsUnlockClassicBeginner() throws Exception {
        GameHost host = GameHost.boot();
        host.frames(30);
        String key = host.activity.getString(R.string.swpgeo_ach_cl_beginner);
        assertFalse(Achievements.isUnlocked(key));
        // The counter MapLevels.completeLevel keeps for first wins of mode 1.
        IGT_GameActivity.progress.setInt("modeLevelsCompleted1", 5, true);
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField("achievementsButton");
        f.setAccessible(true);
        int coins = CoinBoard.getGameCoins();
        LuckyWheelTest.tap(host, (Sprite) f.get(null));
        LuckyWheelTest.settle(host, 60);
        assertEquals(16, SceneManager.getScreenId());
        assertTrue(Achievements.isUnlocked(key));
        assertTrue(com.google.android.gms.games.AchievementsClient.unlocked.contains(key));
        // Its 20 coins wait for a level's end (LevelUpScreen sets pendingUnlock): queued, not paid here.
        assertEquals(1, Achievements.pendingAchievements.size());
        assertEquals(coins, CoinBoard.getGameCoins());
        LuckyWheelTest.tap(host, GameScreen.closeButtons[0]);
        LuckyWheelTest.settle(host, 20);
        assertEquals(0, SceneManager.getScreenId());
        // Closed by its X, the list is not opened again over the next level's result.
        game.board.NegativePowerTest.start(host, 2, "0~0~1~0~3~5~7~9~11~13~100~5~2");
        for (int c = 0; c < 5; c++) Board.cells[8][c].type = Board.cells[8][0].type;
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8));
        for (int i = 0; i < 3000 && game.board.LevelUpScreen.phase != 6 && SceneManager.getScreenId() == 0; i++) { host.frames(1); Thread.sleep(2); }
        assertEquals(0, SceneManager.getScreenId());
        assertEquals(6, game.board.LevelUpScreen.phase);
    }
}
