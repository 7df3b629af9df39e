/*
 * Checks that after three games PLAY asks for a logon, and that the local server rejects an
 * unknown id and a wrong pincode, then accepts the right pair.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gameserver.GameServer;

class LogonTest {
    @Test
    void afterThreeGamesPlayAsksForALogonThatTheServerChecks() throws Exception {
        GameServer server = new GameServer(0, null, null);
        Phone.proxy(server.port());
        String id = server.register("ANN", "1234");
        try (Phone p = Phone.startAtMenu()) {
            // Each game is left through the pause menu, so no score is kept.
            p.quitGames(3);
            p.choose(0);
            p.waitFor(13);
            p.key(Phone.FIRE);
            p.waitFor(14);
            // Row 0 of the LOGON form holds the id; 123456 is not registered, so screen 17
            // answers.
            p.enter(0, "123456");
            p.key(Phone.SELECT);
            p.waitFor(17);
            assertTrue(p.text().contains("VALID USERID"), p.text());
            p.key(Phone.FIRE);
            p.waitFor(14);

            // The id exists but the pincode is wrong, so the answer screen names both.
            p.logon(id, "9999");
            assertEquals("LOGON FAILED", p.get(p.canvas(), "screenTitle"));
            assertTrue(p.text().contains("PLAYER ID " + id + " AND THIS PINCODE DO NOT MATCH"), p.text());
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);

            // PLAY asks for a logon again, because the failed attempt did not log on.
            p.choose(0);
            p.waitFor(13);
            p.logon(id, "1234");
            assertTrue(p.text().contains("WELCOME BACK ANN"), p.text());
            p.key(Phone.FIRE);
            p.waitFor(Phone.PLAY);
        } finally {
            server.stop();
        }
    }
}
