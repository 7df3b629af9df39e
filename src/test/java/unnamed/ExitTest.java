/*
 * Chooses EXIT from the main menu and waits until the MIDlet is destroyed and the emulator no
 * longer reports it as current.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class ExitTest {
    @Test
    void exitEndsTheMidlet() {
        try (Phone p = Phone.startAtMenu()) {
            // Index 7 is the last menu item, reached by moving down from the current selection.
            p.choose(7);
            p.until("the MIDlet destroyed", () -> p.screen() == null);
            p.until("the emulator's launcher", () -> MIDletBridge.getCurrentMIDlet() != p.midlet);
            assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
        }
    }
}
