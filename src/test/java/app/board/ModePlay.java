package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import app.achievements.MapManager;
import app.achievements.MapRenderer;
import app.achievements.MapLevels;
import com.ralrozo.an.swipedgeo.GameScreen;
import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.GameMode;
import com.ralrozo.swipedgeo.GameRenderer;
import com.ralrozo.swipedgeo.IGT_GameActivity;
import game.sprite.GameMenu;
import game.sprite.Sprite;

/** Plays a map point's level as a player does: point, level popup, Play, swipes on the board. */
final class ModePlay {
    private ModePlay() { }

    /** Boots the game and opens the map. */
    static GameHost boot() throws Exception {
        GameHost host = GameHost.boot();
        host.tap(160, 300).frames(60);
        return host;
    }

    /** Taps map point `point` (its level popup opens), then the popup's Play button. */
    static void play(GameHost host, int point, int mode) {
        if (GameRenderer.getScreenState() == 2) {            // back from a level's result to the map
            Board.handleLevelEnd();
            host.frames(30);
        }
        MapManager.selectLevel(point, true);
        host.frames(30);
        assertTrue(MapLevels.levelPopupOpen);
        assertEquals(mode, GameScreen.targetPanel[0]);           // its level help names the mode
        IGT_GameActivity.gameState.onSpriteTapped(GameScreen.mapPlayButton);
        host.frames(90);
        assertEquals(2, GameRenderer.getScreenState());
        assertEquals(mode, Board.gameMode);
    }

    /** Every cell unlike its neighbours but row 8, columns 0..4, of kind `type`; swiped left to right. */
    static void swipeRow(GameHost host, int type) {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) Board.cells[r][c].type = Board.gemColors[3 + (r + c) % 2];
        for (int c = 0; c < 5; c++) Board.cells[8][c].type = type;
        host.swipe(Board.columnX(0), Board.rowToY(8), Board.columnX(4), Board.rowToY(8));
        host.frames(100);
    }

    /** Enters map point `point` the way the level popup's Play does. */
    static void enterPoint(GameHost host, int point) {
        MapRenderer.selectedMode = point;
        host.renderer.showInterstitialOrEnter(false, true);
        host.frames(20);
    }

    /** Every cell unlike its neighbours but row 8, columns 0..4, which hold one kind. */
    static void chain() {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) Board.cells[r][c].type = Board.gemColors[(r + c) % 2];
        for (int c = 0; c < 5; c++) Board.cells[8][c].type = Board.gemColors[2];
    }

    /** The chain swiped through the board's touch entry, then frame by frame to a result. */
    static void swipeChain(GameHost host) {
        touchChain();
        for (int i = 0; i < 300 && Board.levelMode == 0; i++) host.frames(1);
    }

    /** Row 8, columns 0..4, swiped through the board's touch entry at once, with no frame drawn. */
    static void touchChain() {
        touchChain(8);
    }

    /** The same swipe along row `row`. */
    static void touchChain(int row) {
        GameRenderer.gameState.onBoardTouch(Board.columnX(0), Board.rowToY(row), MotionEvent.ACTION_DOWN);
        for (int c = 1; c < 5; c++) GameRenderer.gameState.onBoardTouch(Board.columnX(c), Board.rowToY(row), MotionEvent.ACTION_MOVE);
        GameRenderer.gameState.onBoardTouch(Board.columnX(4), Board.rowToY(row), MotionEvent.ACTION_UP);
    }

    /** The last move is spent on the chain: the loss opens the continue offer, declined, then the result. */
    static void lastMoveLoses(GameHost host) {
        Board.movesLeft = 1;
        swipeChain(host);
        assertEquals(0, Board.movesLeft);
        assertEquals(2, Board.levelMode);
        game.board.LevelEndTest.giveUp(host);
        keepsWin();
    }

    /** The point's saved record keeps the stars and score of its earlier win, through a new start and a loss. */
    static void keepsWin() {
        String[] saved = app.coin.GameProgress.getPointsArray(MapRenderer.getSelectedMode(), false);
        assertTrue(Integer.parseInt(saved[7]) > 0 && Integer.parseInt(saved[8]) >= 1);
    }

    /** The level's help is tapped away (and a booster's intro); the corner button (20, 460) pauses and resumes, then Home leads to the map. */
    static void pauseResumeLeave(GameHost host) throws Exception {
        host.tap(160, 240);
        for (int i = 0; i < 300 && !GameMode.started; i++) host.frames(1);
        if (GameMode.introActive) host.tap(160, 40);
        pause(host);
        assertTrue(GameMenu.menuOpen);
        assertFalse(Board.canPlay());
        host.tap(20, 460);
        for (int i = 0; i < 300 && GameMenu.menuOpen; i++) host.frames(1);
        assertTrue(Board.canPlay());
        pause(host);
        tapHome(host);
        host.frames(60);
        assertEquals(1, GameRenderer.getScreenState());
    }

    /** The corner button (20, 460) opens the pause menu, until it has slid in. */
    static void pause(GameHost host) {
        host.tap(20, 460);
        for (int i = 0; i < 300 && !app.coin.StateHolder.bufferH.isFinished(); i++) host.frames(1);
    }

    /** The pause menu's Home. */
    static void tapHome(GameHost host) throws Exception {
        host.tap((Sprite) GameHost.field(GameMenu.class, GameHost.field(GameScreen.class, null, "menu"), "homeButton"));
    }
}
