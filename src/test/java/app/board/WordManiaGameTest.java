package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrozo.swipedgeo.Board;
import com.ralrozo.swipedgeo.GameHost;
import com.ralrozo.swipedgeo.InlineGLSurfaceViewShadow;
import game.board.LevelUpScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Mode 4, word mania: map point 7 plays level 1, a three-letter word collected in 20 moves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InlineGLSurfaceViewShadow.class)
public class WordManiaGameTest {

    /** Hides the word's letters under row 8, columns 0..2, with no other letter on the board. */
    static void hideWord() {
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) {
                Board.cells[r][c].occupied = false;
                Board.cells[r][c].stepB.set(' ', 0, false);
                Board.cells[r][c].stepA.set(' ', 0, false);
            }
        for (int c = 0; c < 3; c++) {
            Board.cells[8][c].occupied = true;
            Board.cells[8][c].stepB.set(WordManiaGame.currentWord.charAt(c), 4, false);
        }
    }

    @Test
    public void collectingTheWordWinsAndRunningOutOfMovesLoses() throws Exception {
        GameHost host = ModePlay.boot();
        ModePlay.play(host, 7, 4);
        assertEquals(20, Board.movesLeft);
        assertEquals(3, WordManiaGame.currentWord.length());
        hideWord();                                           // the last letter lies under row 7 instead
        Board.cells[8][2].occupied = false;
        Board.cells[7][2].occupied = true;
        Board.cells[7][2].stepB.set(WordManiaGame.currentWord.charAt(2), 4, false);
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++) Board.cells[r][c].type = Board.gemColors[3 + (r + c) % 2];
        for (int[] p : new int[][] {{8, 0}, {8, 1}, {8, 2}, {7, 2}}) Board.cells[p[0]][p[1]].type = Board.gemColors[0];
        host.drag(Board.columnX(0), Board.rowToY(8), Board.columnX(1), Board.rowToY(8),
                Board.columnX(2), Board.rowToY(8), Board.columnX(2), Board.rowToY(7));
        host.frames(100);
        assertTrue(WordManiaGame.allWordsSolved());          // the letters show, row 7's falls with its cell, all fly to the word
        assertEquals(1, Board.levelMode);
        assertTrue(LevelUpScreen.active);

        ModePlay.play(host, 7, 4);
        int corner = 0;                                       // new letters land on any of the layout's 81 cells
        for (int i = 0; i < 40; i++) {
            hideWord();
            for (int c = 0; c < 3; c++) Board.cells[8][c].occupied = false;
            WordManiaGame.fillBoard();
            if (Board.cells[0][0].occupied) corner++;
        }
        assertTrue(corner < 10);
        Board.movesLeft = 1;
        hideWord();
        for (int c = 1; c < 5; c++) Board.cells[8][c].occupied = false;
        ModePlay.chain();
        ModePlay.touchChain();                                // the last move
        ModePlay.chain();
        ModePlay.touchChain();                                // before the loss shows: no move is left, no swipe is taken
        assertEquals(0, Board.movesLeft);
        host.frames(100);
        assertFalse(WordManiaGame.allWordsSolved());
        assertEquals(2, Board.levelMode);
        Board.baseScale = 8;
        LevelSetup.applyModeScale();                          // 1 of 3 letters in 20 moves: 2 + 0.33 * (8 - 2)
        assertEquals(4, Board.currentScale);
        app.achievements.LevelStats first = new app.achievements.LevelStats(), second = new app.achievements.LevelStats();
        first.levelId = 10001;                                // two map-port points that both play file level 1
        second.levelId = 10022;
        Board.wordMania.encodeLevel(1, first);
        Board.wordMania.encodeLevel(1, second);
        assertTrue(first.wordIndex != second.wordIndex);      // each point's id picks its word
        game.board.LevelEndTest.giveUp(host);
        ModePlay.keepsWin();
    }
}
