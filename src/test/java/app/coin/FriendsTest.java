/*
 * Drives the friends panel against the test game server. A second player is first registered by a
 * direct POST. The player then opens the panel, types that player's share code, submits it, waits
 * for the friend in FriendDatabase's active map and asks for a life. Each step is checked through
 * the request text the server received. The second test saves a friend through FriendDatabase and
 * reloads the list to see that a region score survives.
 */
package app.coin;

import static com.ralrozo.swipedgeo.GameHost.field;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;
import com.ralrozo.an.swipedgeo.GameScreen;
import app.hud.FriendDatabase;
import app.hud.FriendEntry;
import com.ralrozo.swipedgeo.*;
import game.sprite.Sprite;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The friends panel from the main menu, a friend added by share code, a life asked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class FriendsTest {
    /**
     * Requests leave off the test thread, so this polls the server's received log every 10 ms for
     * up to 300 tries, about three seconds. It then reports whether the text arrived in time.
     */
    static boolean sent(String text) throws Exception {
        for (int i = 0; i < 300 && !GameHost.server.received.toString().contains(text); i++) Thread.sleep(10);
        return GameHost.server.received.toString().contains(text);
    }

    @Test
    public void friendAddedByShareCodeAndAskedForALife() throws Exception {
        GameHost host = GameHost.boot().frames(40);
        // another player, Bob, registered on the friends server
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("game.server") + "/fb/android/invite_friends/req_func.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            // The form carries the id, the name and a JSON score with a global total, six region
            // totals and an empty per-level map.
            o.write("m=5&u_id=BOBBOBBOB1&name=Bob&score={\"glb\":50,\"reg\":{\"1\":50,\"2\":0,\"3\":0,\"4\":0,\"5\":0,\"6\":0},\"lvl\":{}}".getBytes());
        }
        assertEquals(200, c.getResponseCode());

        host.tap((Sprite) field(GameScreen.class, null, "connectFriendsButton"));
        host.frames(60);
        assertTrue(FriendsScreen.friendsPanelShown);
        host.tap(FriendsScreen.addFriendsButton);
        host.frames(60);
        for (String typed : new String[] {" bobbobbob1 ", "BOBBOBBOB1"}) {   // first with spaces around it
            host.tap((Sprite) field(FriendsScreen.class, null, "shareCodeBar"));
            Dialog d = ShadowDialog.getLatestDialog();
            ((TextView) d.findViewById(R.id.ld_text_input)).setText(typed);
            d.findViewById(R.id.ld_btn_confirm).performClick();
            // Both the padded lower-case entry and the plain one must normalise to the same
            // trimmed, upper-cased code before submit.
            assertEquals("BOBBOBBOB1", FriendsScreen.shareCodeInput);
        }
        host.tap(FriendsScreen.submitCodeButton);
        assertTrue(sent("f_id=BOBBOBBOB1"));
        // The friend list fills in only after the server answers, so it is polled the same way as
        // sent.
        for (int i = 0; i < 300 && !app.hud.FriendDatabase.getActiveFriends().containsKey("BOBBOBBOB1"); i++) Thread.sleep(10);
        assertTrue(app.hud.FriendDatabase.getActiveFriends().containsKey("BOBBOBBOB1"));
        host.tap(FriendsScreen.friendsTabButton);
        host.frames(60);
        host.tap(app.hud.FriendDatabase.getActiveFriends().get("BOBBOBBOB1").askButton);
        host.frames(30);
        host.tap((Sprite) field(FriendsScreen.class, null, "closeFriendsButton"));
        host.frames(60);
        assertFalse(FriendsScreen.friendsPanelShown);
        // The life request is looked for only after the panel has closed, as an a_req JSON entry
        // naming Bob's id.
        assertTrue(sent("\"a_req\":\"BOBBOBBOB1\""));
    }

    @Test
    public void aFriendAskedForALifeKeepsHisNorthAmericaScore() {
        FriendEntry carl = new FriendEntry();
        carl.key = "CARLCARL01";
        carl.label = "Carl";
        // Index 1 is the score the test name calls North America; it must come back as 400 after
        // the save and reload.
        carl.scores[1] = 400;
        Context c = RuntimeEnvironment.getApplication();
        FriendDatabase.loadFriends(c);   // as at the start
        FriendDatabase.saveFriendWithTime(c, carl, true, System.currentTimeMillis());   // as his ask button saves him
        // Emptying the in-memory map means only what was written to storage can fill it again on
        // the next load.
        FriendDatabase.getActiveFriends().clear();
        FriendDatabase.loadFriends(c);   // read back as at the next start
        assertEquals(400, FriendDatabase.getActiveFriends().get(carl.key).scores[1]);
    }
}
