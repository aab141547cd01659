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
        hideWord();
        ModePlay.swipeRow(host, Board.gemColors[0]);          // the letters show and fly to the word
        host.frames(100);
        assertTrue(WordManiaGame.allWordsSolved());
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
        ModePlay.swipeRow(host, Board.gemColors[0]);
        assertFalse(WordManiaGame.allWordsSolved());
        assertEquals(2, Board.levelMode);
        Board.baseScale = 8;
        LevelSetup.applyModeScale();                          // 1 of 3 letters in 20 moves: 2 + 0.33 * (8 - 2)
        assertEquals(4, Board.currentScale);
        game.board.LevelEndTest.giveUp(host);
    }
}
