/*
 * Drives the world map through a booted GameHost with taps, swipes and direct edits of the static
 * level state, checking the visible result after each step. The path runs from Play to the map,
 * through gift, gate and dock points and the level popup, into a tutorial win, back to the map,
 * and on to a newly loaded world. tapPoint is the common way in: it scrolls a point under the
 * middle of the view before tapping, so the later steps rely on the map keeping that mapping.
 */
package app.achievements;

import static org.junit.Assert.*;

import app.selnovia.SelnoViaScreen;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.*;
import map.view.Bounds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** World map: Play -> map, scroll, gate and dock points, level popup with its help, into the level; a win: the result's Region/World tabs, back to the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class WorldMapTest {
    /**
     * Index 1 of the returned array is read as the point's screen y, so comparing it before and
     * after a swipe shows whether the map moved.
     */
    static float[] at(LevelStats s) { return Bounds.compute(s.mapX, s.mapY, 1, 1, .5f, .5f); }

    /**
     * Centres the map on the point and taps the middle of the view at 160,240; the two frames
     * first let the new position take effect before the hit test.
     */
    static void tapPoint(GameHost host, LevelStats s) {
        GameRenderer.hudScene.setPosition(s.mapX, s.mapY);
        host.frames(2);
        host.tap(160, 240).frames(30);
    }

    @Test
    public void playMapPointsAndLevelPopup() throws Exception {
        System.setProperty("remoteconfig.firstopen_storyvideo", "false");
        System.setProperty("remoteconfig.firstopen_maptour", "false");
        GameHost host = GameHost.boot();
        // The tap at 160,230 is Play on the main menu; 120 frames let the map come up as screen
        // state 1.
        host.frames(60).tap(160, 230).frames(120);
        assertEquals(1, GameScreen.getScreenState());
        assertTrue("the resting map runs its clock: labels, dock ripples", GameScreen.clock.isVisible());
        LevelStats box = null;
        // Picks an unvisited gift point (type 101) and unlocks it by hand, so the next frames must
        // give it a nonzero box width.
        for (LevelStats e : MapLevels.levelStats.values()) if (e.pointType == 101 && !e.visited) box = e;
        box.unlocked = true;
        host.frames(2);
        assertTrue("an unlocked gift point shows its box", box.bounds.width > 0);
        LevelStats first = MapLevels.levelStats.get(1);
        assertTrue(first.visible);
        float y = at(first)[1];
        host.swipe(160, 300, 160, 200);
        assertEquals("the first-run hand hint holds the map still", y, at(first)[1], 0);
        // While levelsPlayed is 0 the hint keeps the map still; raising it to 1 and migrating the
        // flags lets the same 100-pixel upward drag move point 1 up by more than 50.
        IGT_GameActivity.progress.setInt("levelsPlayed", 1, true);
        IGT_GameActivity.migrateTutorialFlags();
        host.swipe(160, 300, 160, 200);
        assertTrue("a drag scrolls the map", at(first)[1] < y - 50);

        LevelStats gated = MapLevels.levelStats.get(15), dock = null;
        // A dock is a type 100 point with one child, other than level 1; its mapX must match the
        // dock at index mode - 1.
        for (LevelStats e : MapLevels.levelStats.values()) if (e.pointType == 100 && e.childCount == 1 && e.levelId != 1) dock = e;
        assertEquals(dock.mapX, MapManager.dockManager.docks[dock.mode - 1].position.x, 0);
        tapPoint(host, gated);
        assertTrue("a locked gate level offers the gate", GameScreen.gatePopup.active);
        host.back();
        assertFalse(GameScreen.gatePopup.active);
        dock.unlocked = true;
        tapPoint(host, dock);
        assertTrue("a dock opens its mode's endpoint panel", GameRenderer.hudPanel.portPending);
        host.tap(GameScreen.closeButtons[0]).frames(2);
        assertFalse("the panel's close X closes it", GameRenderer.hudPanel.portPending);

        gated.unlocked = gated.completed = true;                // level 15 won: paying for its gate opens level 16
        app.coin.CoinBoard.setGameCoins(540);
        tapPoint(host, MapLevels.levelStats.get(16));
        assertTrue(GameScreen.gatePopup.active);
        host.tap((game.sprite.Sprite) GameHost.field(app.alerts.GatePopup.class, null, "yesButton")).frames(30);
        // 540 coins before the yes tap and 40 after: the gate costs 500.
        assertEquals(40, app.coin.CoinBoard.getGameCoins());
        assertTrue("the paid gate unlocks the level behind it", MapLevels.levelStats.get(16).unlocked);
        gated.unlocked = gated.completed = false;

        tapPoint(host, first);
        assertTrue(MapLevels.levelPopupOpen);
        assertEquals(1, MapRenderer.getSelectedMode());
        // 104,300 is the popup's play button; entering gives screen state 2 with game mode 1 and
        // the level help.
        host.tap(104, 300).frames(60);
        assertEquals(2, GameRenderer.getScreenState());
        assertEquals(1, Board.gameMode);
        assertTrue("the level help shows", SelnoViaScreen.helpShown);
        assertEquals("Swipe over similar fruits", SelnoViaScreen.hintLine1);
        host.tap(160, 240).frames(120);
        assertFalse("a tap fades the help away", SelnoViaScreen.helpShown);

        Board.targetScore = 1;                                  // the tutorial's chain wins: the result's leaderboard tabs
        for (int i = 0; i < 400 && !GameMode.hintActive; i++) { host.frames(1); Thread.sleep(5); }
        int[][] p = GameMode.tutorialPath;
        float[] xy = new float[p.length * 2];
        // Each path step is a row, column pair: the column (index 1) gives x and the row (index 0)
        // gives y.
        for (int i = 0; i < p.length; i++) { xy[2 * i] = Board.columnX(p[i][1]); xy[2 * i + 1] = Board.rowToY(p[i][0]); }
        host.drag(xy);
        // Phase 6 is the result state whose Region and World tabs are tested next; up to 3000
        // frames with 2 ms pauses are allowed.
        for (int i = 0; i < 3000 && game.board.LevelUpScreen.phase != 6; i++) { host.frames(1); Thread.sleep(2); }
        LuckyWheelTest.tap(host, GameScreen.regionButton);
        assertEquals(1, app.hud.LeaderboardScreen.mode);
        LuckyWheelTest.tap(host, GameScreen.worldButton);
        assertEquals(2, app.hud.LeaderboardScreen.mode);
        LuckyWheelTest.tap(host, GameScreen.nextLevelButton);
        for (int i = 0; i < 600 && !MapLevels.levelPopupOpen; i++) host.frames(1);   // the map, next level's popup
        // Back closes the next level's popup; the tap at 290,20 must then leave screen id 15.
        host.frames(40).back().frames(40).tap(290, 20).frames(40);
        assertEquals("the World tab leaves the map HUD live", 15, SceneManager.getScreenId());
        for (int id = 20001; id <= 20020; id++) {               // 20 butterfly levels unlocked: the world gets 20 more
            app.coin.GameProgress.getEntry(id).unlocked = true;
            app.coin.GameProgress.storeEntry(id);
        }
        // Loading world 2 after storing those entries must save the new point 20041 with "2" in
        // slot 2 of its stored points.
        GameRenderer.hudPanel.loadWorld(2, 0);
        assertEquals("a new point is saved with its own world", "2", app.coin.GameProgress.getPointsArray(20041, false)[2]);
    }
}
