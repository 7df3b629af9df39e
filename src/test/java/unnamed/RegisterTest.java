/*
 * Registers a new user against a local server, stepping through each refusal on the two forms,
 * then checks that the new id and passcode are saved and accepted at logon.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gameserver.GameServer;

class RegisterTest {
    /** Submits the form and checks that the ERROR screen says so, then returns to the form. */
    static void refused(Phone p, int form, String says) {
        // Screen 17 is the ERROR screen; fire on it returns to the form being filled.
        p.key(Phone.SELECT);
        p.waitFor(17);
        assertTrue(p.text().contains(says), p.text());
        p.key(Phone.FIRE);
        p.waitFor(form);
    }

    @Test
    void aNewUserRegistersIsSavedAndLogsOn() throws Exception {
        GameServer server = new GameServer(0, null, null);
        Phone.proxy(server.port());
        try (Phone p = Phone.startAtMenu()) {
            p.connect(2);
            // On CONNECT, the second item opens the form at screen 15.
            p.keys(Phone.DOWN, Phone.FIRE);
            p.waitFor(15);
            p.enter(2, "555123");
            // Row 2 holds the phone number; six digits are refused, and seven pass but still need
            // a country code.
            refused(p, 15, "PHONE NR YOU SPECIFIED IS NOT CORRECT");
            p.enter(2, "5551234");
            refused(p, 15, "VALID COUNTRYCODE");
            // Row 0 is a choice; moving it right fills row 1 with its code.
            p.keys(Phone.UP, Phone.UP, Phone.RIGHT);
            assertEquals("1", ((String[]) p.get(p.canvas(), "registerValues"))[1], "U.S. fills COUNTRYCODE");
            p.key(Phone.SELECT);
            p.waitFor(16);

            p.enter(0, "ab");
            // Row 0 holds the name, row 1 the passcode and row 2 the age.
            refused(p, 16, "AT LEAST 3 CHARACTERS");
            p.enter(0, "bob");
            refused(p, 16, "TOO YOUNG");
            p.enter(2, "30");
            refused(p, 16, "A PASSCODE IS NECESSARY");
            p.enter(1, "4321");
            p.key(Phone.SELECT);
            p.waitFor(18);
            String id = (String) p.get(p.canvas(), "playerId");
            assertTrue(p.text().contains("WELCOME BOB. YOUR PLAYER ID IS " + id), p.text());
            // The server's id must be seven or more digits.
            assertTrue(id.matches("[0-9]{7,}"), id);
            p.set(p.canvas(), "playerId", "");
            // Clearing playerId and calling loadSettings proves that the id and passcode are read
            // back from storage, not kept in the field.
            p.call(p.canvas(), "loadSettings");
            assertEquals(id, p.get(p.canvas(), "playerId"), "the new id is saved");
            assertEquals(4321, p.get(p.canvas(), "passcode"));

            p.key(Phone.FIRE);
            p.waitFor(14);
            // The logon form is already filled, so select alone sends it.
            p.key(Phone.SELECT);
            p.waitFor(19);
            assertTrue(p.text().contains("WELCOME BACK BOB"), p.text());
        } finally {
            server.stop();
        }
    }
}
