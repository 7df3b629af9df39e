package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TextScreensTest {
    private static String text(Phone p) {
        return (String) p.get(p.get(p.canvas(), "activePanel"), "markup");
    }

    @Test
    void helpShowsHelpTxtScrollsAndFireReturns() {
        try (Phone p = Phone.startAtMenu()) {
            p.choose(5);
            p.waitFor(Phone.HELP);
            assertTrue(text(p).startsWith("^^HOW TO PLAY"), text(p));
            p.frames(30);
            p.key(Phone.DOWN);
            assertEquals(10240, p.get(p.canvas(), "scrollTarget"));
            p.key(Phone.UP);
            assertEquals(0, p.get(p.canvas(), "scrollTarget"));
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
            assertTrue(text(p).contains("FREE GAMING"), text(p));
            p.key(Phone.BACK);
            p.waitFor(Phone.MENU);
        }
    }
}
