/*
 * Checks the text screens. Help shows its text, scrolls by keys and by dragging, and returns on
 * FIRE, with scrollTarget kept in 8-bit fixed point. About returns on BACK. A TextBlock places
 * each line at a multiple of the font height, and an empty TextElement draws without failing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class TextScreensTest {
    @Test
    void helpShowsHelpTxtScrollsAndFireReturns() {
        try (Phone p = Phone.startAtMenu()) {
            p.choose(5);
            p.waitFor(Phone.HELP);
            assertTrue(p.text().startsWith("^^HOW TO PLAY"), p.text());
            // Thirty frames let the help screen settle before the scroll keys are pressed.
            p.frames(30);
            p.key(Phone.DOWN);
            // 10240 is 40 << 8, so one DOWN moves the target 40 pixels in fixed point with 8
            // fraction bits.
            assertEquals(10240, p.get(p.canvas(), "scrollTarget"));
            p.key(Phone.UP);
            assertEquals(0, p.get(p.canvas(), "scrollTarget"));
            // Dragging from y 150 to y 110 moves 40 pixels up, giving the same 40 << 8 as one
            // DOWN.
            p.drag(80, 150, 80, 110);
            assertEquals(40 << 8, p.get(p.canvas(), "scrollTarget"), "a drag up by 40 px scrolls 40 px");
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);
        }
    }

    @Test
    void aboutShowsItsTextAndBackReturns() {
        try (Phone p = Phone.startAtMenu()) {
            p.choose(6);
            p.waitFor(Phone.ABOUT);
            assertTrue(p.text().contains("FREE GAMING"), p.text());
            p.key(Phone.BACK);
            p.waitFor(Phone.MENU);
        }
    }

    @Test
    void aWordRightBeforeALineBreakEndsItsLineAndAnEmptyElementDrawsNothing() throws Exception {
        try (Phone p = Phone.startAtMenu()) {
            Object font = p.get(p.canvas(), "menuFontLarge");
            int h = (Integer) p.get(font, "height");
            // ONE lands at 2 * h after two leading breaks, and the '^' puts TWO one line lower, at
            // 3 * h.
            Object block = p.load("unnamed.TextBlock").getConstructors()[0].newInstance(font, "ONE^TWO", 0, 0);
            p.call(block, "setPosition", 140, 208);
            Object[] lines = (Object[]) p.get(block, "lines");
            assertEquals("ONE", p.get(lines[0], "text"));
            assertEquals(2 * h, p.get(lines[0], "y"), "after the two leading breaks");
            assertEquals("TWO", p.get(lines[1], "text"));
            assertEquals(3 * h, p.get(lines[1], "y"));

            Class<?> element = p.load("unnamed.TextElement");
            // A null text builds an element that the draw call below must handle without throwing.
            Object empty = element.getConstructors()[0].newInstance(null, 0, 0, font);
            p.call(empty, "draw", Image.createImage(10, 10).getGraphics(), 0, 0);
        }
    }
}
