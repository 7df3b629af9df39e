/*
 * Pauses a game in progress and checks that CONTINUE resumes the same game and board, that HELP
 * returns to the pause menu, and that the third item leaves with no score kept.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class PauseTest {
    static final int PAUSE = 25;

    @Test
    void continueResumesHelpReturnsAndExitKeepsNoScore() {
        try (Phone p = Phone.startAtMenu()) {
            // A copy is taken because the live table array could change in place.
            int[] table = ((int[][]) p.get(p.canvas(), "scores"))[0].clone();
            Object game = p.play();
            p.tapCell(0, 0);
            p.tapCell(0, 0);
            int[][] board = p.board();
            // The right soft key pauses play.
            p.key(Phone.SELECT);
            p.waitFor(PAUSE);

            p.key(Phone.FIRE);
            p.waitFor(Phone.PLAY);
            assertSame(game, p.game(), "CONTINUE resumes the same game");
            assertSame(board, p.board());

            p.key(Phone.SELECT);
            p.waitFor(PAUSE);
            // Item 1 of the pause menu is HELP, and fire on HELP goes back to PAUSE.
            p.keys(Phone.DOWN, Phone.FIRE);
            p.waitFor(Phone.HELP);
            p.key(Phone.FIRE);
            p.waitFor(PAUSE);

            // Item 2 leaves the game, so the session is cleared.
            p.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
            p.waitFor(Phone.MENU);
            assertNull(p.game());
            assertArrayEquals(table, ((int[][]) p.get(p.canvas(), "scores"))[0], "no score kept");
        }
    }
}
