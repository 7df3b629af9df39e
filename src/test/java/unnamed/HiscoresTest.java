/*
 * Reads the hiscore tables: the text shown on the HISCORES screen and paging between difficulties,
 * then the rules insertScore follows for placing a new score.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HiscoresTest {
    @Test
    void theTableOfTenShowsAndFireOrBackReturns() {
        try (Phone p = Phone.startAtMenu()) {
            p.choose(1);
            p.waitFor(Phone.HISCORES);
            String text = p.text();
            // The default table runs from 100 down to 10 in steps of 10; each entry ends with the
            // "^^" separator.
            assertTrue(text.contains("1) - 100 ^^2) - 90 ^^"), text);
            assertTrue(text.endsWith("10) - 10 ^^"), text);
            // 500 goes into the table for difficulty 1, which RIGHT then shows.
            p.call(p.canvas(), "insertScore", 500, 1);
            p.key(Phone.RIGHT);
            assertTrue(p.text().contains("1) - 500 ^^"), "right shows the next difficulty's table: " + p.text());
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);
            p.choose(1);
            p.waitFor(Phone.HISCORES);
            p.key(Phone.BACK);
            p.waitFor(Phone.MENU);
        }
    }

    @Test
    void aScoreIsInsertedInOrderOnlyWhenItBeatsTheTable() {
        try (Phone p = Phone.startAtMenu()) {
            Object c = p.canvas();
            // 35 fits between 40 and 30, so everything below it shifts down one place and the old
            // last entry, 10, falls off.
            assertEquals(true, p.call(c, "insertScore", 35, 0));
            assertArrayEquals(new int[] {100, 90, 80, 70, 60, 50, 40, 35, 30, 20}, ((int[][]) p.get(c, "scores"))[0]);
            assertEquals(true, p.call(c, "insertScore", 500, 7), "an unknown difficulty uses the first table");
            assertEquals(500, ((int[][]) p.get(c, "scores"))[0][0]);
            // 30 equals the last entry, so insertScore returns false and the table stays as it
            // was.
            assertEquals(false, p.call(c, "insertScore", 30, 0), "a tie with the last does not beat it");
            assertArrayEquals(new int[] {500, 100, 90, 80, 70, 60, 50, 40, 35, 30}, ((int[][]) p.get(c, "scores"))[0]);
        }
    }
}
