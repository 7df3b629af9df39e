/*
 * Sets boards by hand in a live game to check marking, scoring, falling tiles, closing columns,
 * GAME OVER and the cursor keys; board arrays are indexed [column][row].
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PuzzleRulesTest {
    /** A board where no two like tiles touch: neighbours differ by 1 across and 2 down. */
    static int[][] noPairs() {
        // (i + 2j) % 5 gives 0 at (0, 0), 1 at (1, 0) and 2 at (0, 1).
        int[][] b = new int[10][15];
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 15; j++) b[i][j] = (i + 2 * j) % 5;
        }
        return b;
    }

    static int marks(int[][] m) {
        int n = 0;
        // Marked cells hold 1, so the sum counts them.
        for (int[] col : m) for (int v : col) n += v;
        return n;
    }

    @Test
    void groupsAreMarkedThenRemovedTilesFallAndEmptyColumnsClose() {
        try (Phone p = Phone.startAtMenu()) {
            Object game = p.play();
            int[][] b = noPairs();
            // Neighbours of this pair in column 3, rows 10 and 11, hold 1, 2, 2, 4, 4 and 1, so
            // the group is exactly two.
            b[3][10] = 3;
            b[3][11] = 3;
            // Column 1 is emptied except for a pair of 4s at the bottom, so removing that pair
            // empties the column.
            for (int j = 0; j < 13; j++) b[1][j] = -1;
            b[1][13] = 4;
            b[1][14] = 4;
            int[][] start = new int[10][];
            // Each column is copied, because the array set below becomes the live board and
            // changes in place.
            for (int i = 0; i < 10; i++) start[i] = b[i].clone();
            p.set(p.load("unnamed.PuzzleGame"), "board", b);
            int[][] marked = (int[][]) p.get(game, "marked");

            p.tapCell(3, 10);
            p.until("the pair marked", () -> marks(marked) == 2);
            // Tapping a lone tile clears the marks and marks nothing.
            p.tapCell(5, 5);
            p.until("a lone tile clears the marks and is not marked", () -> marks(marked) == 0);
            p.tapCell(3, 10);
            p.until("the pair marked", () -> marks(marked) == 2);
            assertEquals(1, marked[3][11]);
            assertEquals(2, p.get(game, "groupSize"));

            // Tapping a cell of the marked group removes it, scoring 2 * 1 = 2.
            p.tapCell(3, 11);
            p.until("the score", () -> (Integer) p.get(game, "score") == 2);
            assertEquals(0, marks(marked));
            p.settled();
            int[] col = p.board()[3];
            assertEquals(-1, col[0]);
            assertEquals(-1, col[1]);
            // Rows 0 to 9 of column 3 each drop by the two removed tiles, to rows 2 to 11.
            for (int j = 2; j < 12; j++) assertEquals(start[3][j - 2], col[j], "row " + j + " fell by two");
            // Rows below the removed pair do not move.
            for (int j = 12; j < 15; j++) assertEquals(start[3][j], col[j]);
            p.frames(1);
            // The first popup shows the +2 just scored.
            Object[] popups = (Object[]) p.get(game, "popups");
            assertEquals(2, p.get(popups[0], "value"), "+2 rises");

            int[][] before = p.board();
            int[][] moved = new int[10][];
            for (int i = 0; i < 10; i++) moved[i] = before[i].clone();
            // The first tap marks the pair of 4s and the second removes it, so the score goes from
            // 2 to 4.
            p.tapCell(1, 14);
            p.tapCell(1, 14);
            p.until("the score", () -> (Integer) p.get(game, "score") == 4);
            p.settled();
            int[][] after = p.board();
            // Column 1 is now empty, so each column from 2 to 9 moves one place left and column 9
            // is left empty.
            for (int i = 1; i < 9; i++) assertArrayEquals(moved[i + 1], after[i], "column " + (i + 1) + " closed left");
            for (int j = 0; j < 15; j++) assertEquals(-1, after[9][j]);
        }
    }

    @Test
    void noTouchingPairIsGameOverAndFireLeaves() {
        try (Phone p = Phone.startAtMenu()) {
            Object game = p.play();
            // This board has no touching pair, so play turns to GAME OVER at once.
            p.set(p.load("unnamed.PuzzleGame"), "board", noPairs());
            p.until("GAME OVER", () -> (Integer) p.get(game, "state") == 3);
            // A tap at GAME OVER sets done and gameOver and returns to the menu without a session.
            p.tapCell(4, 4);
            assertEquals(true, p.get(game, "done"));
            assertEquals(true, p.get(game, "gameOver"));
            p.waitFor(Phone.MENU);
            assertEquals(null, p.get(p.canvas(), "session"));
        }
    }

    @Test
    void cursorWrapsAtTheEdgesWithArrowsAndNumberKeys() {
        try (Phone p = Phone.startAtMenu()) {
            Object game = p.play();
            // From column 0, LEFT wraps to 9, and from row 0, UP wraps to 14.
            p.key(Phone.LEFT);
            assertEquals(9, p.get(game, "cursorX"));
            p.key(Phone.UP);
            assertEquals(14, p.get(game, "cursorY"));
            // '6' moves right from 9 to 0, and '8' moves down from 14 to 0.
            p.key('6');
            assertEquals(0, p.get(game, "cursorX"));
            p.key('8');
            assertEquals(0, p.get(game, "cursorY"));
            // '6' gives x 1, '2' wraps y up to 14, and '4' returns x to 0.
            p.keys('6', '2', '4');
            assertEquals(0, p.get(game, "cursorX"));
            assertEquals(14, p.get(game, "cursorY"));
            p.set(p.load("unnamed.PuzzleGame"), "board", withPairAtTopLeft());
            // '8' wraps y from 14 to 0, so '5' marks the pair at (0, 0) and (1, 0).
            p.keys('8', '5');
            assertEquals(1, ((int[][]) p.get(game, "marked"))[0][0], "5 marks the group under the cursor");
        }
    }

    static int[][] withPairAtTopLeft() {
        int[][] b = noPairs();
        // Copying column 0's top tile into column 1 makes one touching pair across the top.
        b[1][0] = b[0][0];
        return b;
    }
}
