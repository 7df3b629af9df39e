/*
 * Drives the main menu with the cursor keys, the right soft key and pointer taps, reading the
 * selection from the canvas.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MenuTest {
    private static int item(Phone p) {
        // floorMod brings a selection that has run past either end back into 0 to 7, so -1 reads
        // as 7.
        return Math.floorMod((Integer) p.get(p.canvas(), "selection"), 8);
    }

    @Test
    void upAndDownWrapAndFireChoosesTheItem() {
        try (Phone p = Phone.startAtMenu()) {
            assertEquals(0, item(p));
            p.key(Phone.UP);
            assertEquals(7, item(p), "up from PLAY wraps to EXIT");
            // From 7 the first DOWN wraps to 0 and the second reaches 1.
            p.keys(Phone.DOWN, Phone.DOWN);
            assertEquals(1, item(p), "down from EXIT wraps to HISCORES");
            p.key(Phone.FIRE);
            p.waitFor(Phone.HISCORES);
        }
    }

    @Test
    void rightSoftKeyAndSecondTapChoose() {
        try (Phone p = Phone.startAtMenu()) {
            // Five steps down from 0 reach item 5, which the right soft key opens as HELP.
            p.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
            p.key(Phone.SELECT);
            p.waitFor(Phone.HELP);
            p.key(Phone.BACK);
            p.waitFor(Phone.MENU);
            p.frames(40);
            // Rows are two menu-font heights (20 px) apart around the centre of the panel.
            int bottom = (Integer) p.get(p.canvas(), "bottomPos");
            int top = (Integer) p.get(p.canvas(), "topPos");
            // With a top of 0 and a bottom of 208, y is 104 + 40 = 144, the row two below the
            // centre.
            int row = 20, y = (bottom - top) / 2 + top + 2 * row;
            p.tap(88, y);
            assertEquals(2, item(p), "a first tap selects SHARE, two rows down");
            p.frames(40);
            assertEquals(Phone.MENU, p.state());
            // After the first tap the chosen row sits at the centre, so this second tap picks
            // SHARE and its text screen 30 opens.
            p.tap(88, (bottom - top) / 2 + top);
            p.waitFor(30);
        }
    }
}
