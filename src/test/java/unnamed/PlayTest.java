/*
 * Plays a whole game, choosing each group from the live board, and checks that the score follows
 * the rule n * (n - 1) and lands in the hiscore table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PlayTest {
    /** A cell with a like neighbour, or null when no two like tiles touch. */
    static int[] findPair(int[][] b) {
        // i runs over the 10 columns and j over the 15 rows; only kinds 0 to 4 count, so an empty
        // cell (-1) never forms a pair.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 15; j++) {
                int k = b[i][j];
                // Only the right and lower neighbours are checked, which still finds every pair,
                // because each pair has one cell that lies left of or above the other.
                if (k >= 0 && k < 5 && ((i < 9 && b[i + 1][j] == k) || (j < 14 && b[i][j + 1] == k))) {
                    return new int[] {i, j};
                }
            }
        }
        return null;
    }

    @Test
    void aGamePlayedToGameOverPutsItsScoreInTheHiscores() {
        try (Phone p = Phone.startAtMenu()) {
            p.choose(0);
            p.waitFor(Phone.PLAY);
            Object game = p.settled();
            int expected = 0;
            // The first group is marked with the cursor keys, the rest by tapping.
            int[] cell = findPair(p.board());
            // The cursor starts at (0, 0), so RIGHT i times and DOWN j times reach the cell, and
            // fire marks its group.
            for (int i = 0; i < cell[0]; i++) p.key(Phone.RIGHT);
            for (int j = 0; j < cell[1]; j++) p.key(Phone.DOWN);
            p.key(Phone.FIRE);
            while (cell != null) {
                int[] c = cell;
                int[][] marked = (int[][]) p.get(game, "marked");
                // The first group is already marked by fire, so only the later ones need a tap.
                if (marked[c[0]][c[1]] == 0) p.tapCell(c[0], c[1]);
                p.until("a marked group", () -> marked[c[0]][c[1]] == 1);
                int n = (Integer) p.get(game, "groupSize");
                assertTrue(n >= 2);
                // A group of 3 adds 3 * 2 = 6; a pair adds 2.
                expected += n * (n - 1);
                int total = expected;
                // A second tap on a marked cell removes the group.
                p.tapCell(c[0], c[1]);
                p.until("the score", () -> (Integer) p.get(game, "score") == total);
                // still() returns 3 at GAME OVER, which ends the loop before the board is read
                // again.
                if (p.still() == 3) break;
                cell = findPair(p.board());
            }
            assertEquals(null, findPair(p.board()));
            p.until("GAME OVER", () -> (Integer) p.get(game, "state") == 3);
            p.frames(10);
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);
            int[] table = ((int[][]) p.get(p.canvas(), "scores"))[0];
            int total = expected;
            // The lowest default entry is 10 and a tie does not beat it, so a total of 10 or less
            // may not appear.
            if (total > 10) {
                assertTrue(Arrays.stream(table).anyMatch(s -> s == total), Arrays.toString(table));
            }
        }
    }
}
