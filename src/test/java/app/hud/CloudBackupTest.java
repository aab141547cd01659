/*
 * Checks the cloud backup round trip. A classic level 2 is won with a four-fruit drag, which must
 * log an analytics event, upload the level's score and write two snapshot files. The test then
 * leaves the level, lowers the coins to 5 and rewrites the level's progress string. It also clears
 * the store's private saving flag and known-snapshot map by reflection and signs in again, so the
 * restore screen (state 4) opens. Tapping restore reloads the game and must bring back the 777
 * coins, the completed level and unrecycled font bitmaps.
 */
package app.hud;

import static org.junit.Assert.*;

import app.coin.CoinBoard;
import app.coin.GameProgress;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import game.board.NegativePowerTest;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A won level backs the progress up to the saved games; on a later sign-in the restore screen brings it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class CloudBackupTest {
    @Test
    public void progressIsBackedUpAndRestored() throws Exception {
        GameHost host = GameHost.boot();
        assertFalse(CloudBackup.isRestoreAvailable());
        CoinBoard.setGameCoins(777);
        NegativePowerTest.start(host, 2, "0~0~1~0~3~5~7~9~11~13~100~5~2");
        float[] xy = new float[8];
        // Gives row 8, columns 0 to 3, the type of its first cell and records each cell's x,y
        // centre, so the drag covers a four-long chain.
        for (int c = 0; c < 4; c++) {
            Board.cells[8][c].type = Board.cells[8][0].type;
            xy[2 * c] = Board.columnX(c);
            xy[2 * c + 1] = Board.rowToY(8);
        }
        host.drag(xy);
        assertTrue(GameProgress.getEntry(2).completed);
        assertTrue("the level event names mode, level and difficulty", com.google.firebase.analytics.FirebaseAnalytics.events.toString()
                .contains("Lev_=classic_2_" + GameProgress.getLevelY(2) + "}"));
        String upload = "\"lvl\":{\"2\":{\"score\":" + GameProgress.getEntry(2).score + ",";
        for (int i = 0; i < 300 && !GameHost.server.received.toString().contains(upload); i++) Thread.sleep(10);
        assertTrue("the friends upload carries the level's score", GameHost.server.received.toString().contains(upload));
        File dir = new File(host.activity.getFilesDir(), "snapshots");
        // Advances a frame per try until the snapshots directory holds at least two files and
        // neither of the first two is empty.
        for (int i = 0; i < 300 && (dir.list() == null || dir.list().length < 2 || Math.min(dir.listFiles()[0].length(), dir.listFiles()[1].length()) == 0); i++) { host.frames(1); Thread.sleep(10); }
        assertEquals(2, dir.list().length);
        // Runs frames until the level-up screen reaches phase 6 so the next-level button can be
        // tapped, then until the renderer is back in screen state 1.
        for (int i = 0; i < 3000 && game.board.LevelUpScreen.phase != 6; i++) { host.frames(1); Thread.sleep(2); }
        app.achievements.LuckyWheelTest.tap(host, GameScreen.nextLevelButton);
        for (int i = 0; i < 400 && GameRenderer.getScreenState() != 1; i++) { host.frames(1); Thread.sleep(5); }

        // Progress lost here; signing in again finds the saved games and opens the restore screen.
        CoinBoard.setGameCoins(5);
        GameProgress.setPointsString(2, "1~2~1~2~false~false~false~0~0~false~-1~-1~0~0~0~1~0~3~5~7~9~11~13~100~5~2", 0, true);
        // As after a new start: the store has no save waiting and knows no saved games yet.
        Object store = app.zenvadex.ZenvaDexHelper.getInstance();
        java.lang.reflect.Field f = store.getClass().getDeclaredField("saving");
        f.setAccessible(true);
        f.setBoolean(store, false);
        f = store.getClass().getDeclaredField("snapshotExists");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(store)).clear();
        // Signing in makes the sync look for saved games; finding one, it must set restore as
        // available and switch the renderer to screen state 4.
        host.activity.getCloudSync().signIn();
        host.frames(60);
        assertTrue(CloudBackup.isRestoreAvailable());
        assertEquals(4, GameRenderer.getScreenState());
        float[] r = GameScreen.restoreButton.drawData;
        // Taps the centre of the restore button, using drawData as x, y, width and height.
        host.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
        // The reload must both finish loading and return to state 1 before coins and progress are
        // read.
        for (int i = 0; i < 3000 && !(GameRenderer.getScreenState() == 1 && LoadingScreen.loadingFinished); i++) { host.frames(1); Thread.sleep(2); }
        assertEquals(1, GameRenderer.getScreenState());
        assertEquals(777, CoinBoard.getGameCoins());
        assertTrue(GameProgress.getEntry(2).completed);
        assertFalse("the reload uploaded live font bitmaps", ((android.graphics.Bitmap) GameHost.field(font.text.TextRenderer.class,
                app.coin.FontStyles.wendyGreenLabel, "bitmap")).isRecycled());
        // After a restore the offer is gone, while backup stays enabled.
        assertFalse(CloudBackup.isRestoreAvailable());
        assertTrue(CloudBackup.isCloudBackupEnabled());
    }
}
