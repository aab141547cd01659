/*
 * Tests Board's swipe rules on a classic level without booting the game: setUp rebuilds the static
 * board from a level string, then each test paints the cell kinds by hand and feeds touches
 * straight to onBoardTouch at cell positions. A chain of like fruits is cleared, scored into the
 * progress preference "scr", costs one move and lets the fruit above fall; unlike fruits leave
 * score, moves and cells as they were. Board's state is static, so it must be rebuilt before every
 * test.
 */
package com.ralrozo.swipedgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.talrolin.slib.IGT_Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alerts.FruitParticles;
import app.board.LevelTable;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /** Mode 1, level 1: layout 9, target 500 points, 20 moves. */
    private static final String LEVEL =
            "0~0~1~1~false~false~false~0~0~false~-1~-1~0~0~0~9~0~10~10~10~10~10~10~500~20";

    @Before
    public void setUp() {
        // A fresh progress preference with scr set to 0 keeps score from other tests out of the
        // assertions.
        IGT_GameActivity.progress = new IGT_Preference(RuntimeEnvironment.getApplication(), "levelData");
        IGT_GameActivity.progress.setInt("scr", 0, true);
        LevelTable.initLevels();
        FruitParticles.init();
        Board.currentScale = 10;
        Board.gameMode = 1;
        // startClassic reads the '~'-separated fields; the last two give the 500-point target and
        // the 20 moves checked below.
        Board.startClassic(LEVEL.split("~"));
        Board.setPlaying(true);
        Board.hintCount = 2;
    }

    @Test
    public void classicLevelStartsFromItsLevelString() {
        assertEquals(500, Board.targetScore);
        assertEquals(20, Board.movesLeft);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                assertTrue(Board.cells[r][c].active);
                assertTrue(Board.cells[r][c].type >= 0);
            }
        // A fully active 9x9 board of valid kinds must hold at least one group of two like fruits.
        assertTrue(Board.hasGroupOfSize(2));
    }

    @Test
    public void swipeOverAChainOfLikeFruitsClearsItScoresAndUsesAMove() {
        // Row 8, columns 0..2 hold kind 7; every other cell holds another kind.
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                Board.cells[r][c].type = Board.gemColors[(r * 3 + c) % 2];
        // Row 7 gets a kind other than 7, so the chain is exactly three cells long and the fruit
        // that falls into row 8 is known.
        for (int c = 0; c < 3; c++) {
            Board.cells[8][c].type = 7;
            Board.cells[7][c].type = Board.gemColors[c % 2] == 7 ? Board.gemColors[2] : Board.gemColors[c % 2];
        }
        // The kinds above the chain are saved before the swipe to check what falls into the
        // cleared cells.
        int[] above = {Board.cells[7][0].type, Board.cells[7][1].type, Board.cells[7][2].type};

        Board board = new Board();
        // columnX and rowToY give a cell's touch point, so the swipe goes down on row 8, column 0
        // and moves through columns 1 and 2.
        board.onBoardTouch(Board.columnX(0), Board.rowToY(8), MotionEvent.ACTION_DOWN);
        board.onBoardTouch(Board.columnX(1), Board.rowToY(8), MotionEvent.ACTION_MOVE);
        board.onBoardTouch(Board.columnX(2), Board.rowToY(8), MotionEvent.ACTION_MOVE);
        // pathCount counts the selected cells while the finger is still down; clearing happens on
        // ACTION_UP.
        assertEquals(3, Board.pathCount);
        board.onBoardTouch(Board.columnX(2), Board.rowToY(8), MotionEvent.ACTION_UP);

        assertEquals(19, Board.movesLeft);
        // The three cleared fruits add 90 points to scr in progress.
        assertEquals(90, IGT_GameActivity.progress.getInt("scr", 0, false));
        for (int c = 0; c < 3; c++) {
            // The fruit above fell into the cleared cell; nothing stays selected.
            assertEquals(above[c], Board.cells[8][c].type);
            assertFalse(Board.cells[8][c].selected);
        }
    }

    @Test
    public void swipeOverUnlikeFruitsClearsNothing() {
        // (r + c) % 2 gives side-by-side cells alternating kinds, so the two-cell swipe below
        // crosses unlike fruits.
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                Board.cells[r][c].type = Board.gemColors[(r + c) % 2];
        int before = Board.cells[4][5].type;

        Board board = new Board();
        board.onBoardTouch(Board.columnX(4), Board.rowToY(4), MotionEvent.ACTION_DOWN);
        board.onBoardTouch(Board.columnX(5), Board.rowToY(4), MotionEvent.ACTION_MOVE);
        board.onBoardTouch(Board.columnX(5), Board.rowToY(4), MotionEvent.ACTION_UP);

        // No move is spent, nothing is scored and the touched cell keeps its kind.
        assertEquals(20, Board.movesLeft);
        assertEquals(0, IGT_GameActivity.progress.getInt("scr", 0, false));
        assertEquals(before, Board.cells[4][5].type);
    }
}
