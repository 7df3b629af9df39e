/*
 * Checks the start sequence of a fresh Phone: screen 1, then the title screen with its image
 * loaded, then FIRE reaching the menu titled MENU.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void logoThenTitleThenFireReachesTheMainMenu() {
        try (Phone p = Phone.start()) {
            // Waiting for each screen in turn checks that they come in this order.
            p.waitFor(1);
            p.waitFor(Phone.TITLE);
            assertNotNull(p.get(p.canvas(), "titleImage"));
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);
            assertEquals("MENU", p.get(p.canvas(), "titleText"));
        }
    }
}
