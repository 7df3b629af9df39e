/*
 * Checks text entry on the two registration forms: digits typed directly, deletion by a typed
 * backspace or BACK, and confirmation by a typed newline. It also checks multi-tap letters, where
 * repeated presses of a key cycle through its letters, a one-second pause starts a new letter, and
 * a typed letter is upper-cased.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextEntryTest {
    @Test
    void digitsLettersByMultiTapOrTypedDeleteAndEnter() throws Exception {
        try (Phone p = Phone.startAtMenu()) {
            p.connect(2);
            p.keys(Phone.DOWN, Phone.FIRE);
            p.waitFor(15);
            String[] values = (String[]) p.get(p.canvas(), "registerValues");
            // These keys move to the third field and open it for editing before the digits are
            // typed.
            p.keys(Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE, '5', '5');
            assertEquals("55", values[2]);
            p.key('\b');
            assertEquals("5", values[2], "a typed backspace deletes");
            p.key(Phone.BACK);
            assertEquals("", values[2], "back deletes");
            p.keys('5', '5', '5', '1', '2', '3', '4', '\n');
            assertEquals(false, p.get(p.canvas(), "editing"), "a typed enter confirms");
            assertEquals("5551234", values[2]);
            // SELECT submits the completed form and moves on to screen 16.
            p.key(Phone.SELECT);
            p.waitFor(16);

            // The three BACKs clear the opened name field before letters are typed.
            p.keys(Phone.FIRE, Phone.BACK, Phone.BACK, Phone.BACK, '2', '2', '2');
            String[] name = (String[]) p.get(p.canvas(), "register2Values");
            assertEquals("C", name[0], "2 pressed three times is C");
            // The one-second pause ends the C, so the next 2 starts a new letter, A.
            Thread.sleep(1000);
            p.keys('2', 'x');
            assertEquals("CAX", name[0], "a pause starts the next letter; a typed letter is upper-cased");
            p.key(Phone.SELECT);
            assertEquals(false, p.get(p.canvas(), "nameEditing"));
            assertEquals("CAX", name[0]);
        }
    }
}
