/*
 * Checks the per-level friends strip. A friend's level-1 score is posted straight to the test
 * server, and the friend is put in FriendDatabase's active map. Opening level 1's popup from the
 * map must request that level's scores and show the friend first with 300 points. The score must
 * also be saved so loadPoints reads it back, with the player listed second. Back must close the
 * popup.
 */
package app.hud;

import static org.junit.Assert.*;

import app.achievements.MapLevels;
import app.coin.GameProgress;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Per level: a friend's score posted for level 1 shows in the level popup's friends strip; back closes the popup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class LevelLeaderboardTest {
    @Test
    public void aFriendsLevelScoreShowsInTheLevelPopup() throws Exception {
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot();
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("game.server") + "/fb/android/invite_friends/req_func.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {   // Bob posts 300 points on level 1
            o.write("m=5&u_id=BOBBOBBOB1&name=Bob&score={\"glb\":300,\"reg\":{\"1\":300,\"2\":0,\"3\":0,\"4\":0,\"5\":0,\"6\":0},\"lvl\":{\"1\":{\"score\":300,\"star\":2}}}".getBytes());
        }
        assertEquals(200, c.getResponseCode());
        FriendEntry bob = new FriendEntry();           // Bob is already the player's friend
        bob.key = "BOBBOBBOB1";
        bob.label = "Bob";
        // Bob goes straight into the active map, so the strip can list him without the add-friend
        // flow.
        FriendDatabase.activeFriends.put(bob.key, bob);

        host.frames(60).tap(160, 230).frames(120);     // Play: the map, centred on level 1
        host.tap(160, 240).frames(30);                 // level 1's popup
        assertTrue(GameScreen.won);
        // The level scores come back from the server, so frames run until the level leaderboard is
        // visible and lists Bob.
        for (int i = 0; i < 300 && !(LeaderboardScreen.levelVisible && HudScreen.leaderboardEntries.contains(bob)); i++) { host.frames(1); Thread.sleep(10); }
        assertTrue(GameHost.server.received.toString().contains("cur_lvl=1"));
        assertSame("Bob's 300 leads the strip", bob, HudScreen.leaderboardEntries.get(0));
        assertEquals(300, bob.pendingByIndex.get(1).score);
        // Emptying Bob's map first means only a stored score can refill index 1.
        bob.pendingByIndex.clear(); FriendDatabase.loadPoints(GameHolder.getContext());   // read back as at the next start
        assertNotNull("Bob's level score is saved under his id", bob.pendingByIndex.get(1));
        // The player's own row follows Bob's at index 1.
        assertEquals(GameProgress.getUserId(), HudScreen.leaderboardEntries.get(1).key);

        host.back().frames(40);
        assertFalse("back closes the popup", MapLevels.levelPopupOpen || GameScreen.won);
        assertEquals(1, GameScreen.getScreenState());
    }
}
