/*
 * Runs the share and rate flows against an in-process GameServer reached through the proxy. Each
 * flow logs on with a player registered directly on the server, sends its form, and checks the
 * server's reply, which the game shows upper-cased. GameServer echoes the friend's number, or the
 * four ratings each raised by one, into its message.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gameserver.GameServer;

class ShareAndRateTest {
    @Test
    void shareLogsOnFirstThenSendsTheFriendsNumber() throws Exception {
        // Port 0 binds a free port, and with no advert the replies carry their message text.
        GameServer server = new GameServer(0, null, null);
        Phone.proxy(server.port());
        // The first player registered on a new server gets id 4700001, with the passcode the logon
        // will send.
        String id = server.register("ANN", "1234");
        try (Phone p = Phone.startAtMenu()) {
            p.choose(2);
            // Without a logon, share first shows a screen asking for one.
            p.waitFor(30);
            assertTrue(p.text().contains("FIRST NEED TO BE LOGGED ON"), p.text());
            p.key(Phone.FIRE);
            p.waitFor(13);
            p.logon(id, "1234");
            p.key(Phone.FIRE);
            p.waitFor(31);
            p.enter(0, "061234");
            // A six-digit number is refused and the form stays open, asking for a valid phone
            // number.
            RegisterTest.refused(p, 31, "VALID PHONENR");
            p.enter(0, "0612345678");
            p.key(Phone.SELECT);
            p.waitFor(32);
            assertTrue(p.text().contains("AN INVITATION FROM ANN IS SENT TO 0612345678"), p.text());
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);
        } finally {
            server.stop();
        }
    }

    @Test
    void rateItLogsOnFirstThenSendsFourRatings() throws Exception {
        GameServer server = new GameServer(0, null, null);
        Phone.proxy(server.port());
        String id = server.register("ANN", "1234");
        try (Phone p = Phone.startAtMenu()) {
            p.connect(3);
            p.logon(id, "1234");
            p.key(Phone.FIRE);
            p.waitFor(36);
            // These keys set the four ratings, and the last three FIREs on the fourth row cycle it
            // round to one star; the server adds one to each index, so R1=3 reads "4 of 5".
            p.keys(Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE);
            assertEquals("*", ((String[]) p.get(p.canvas(), "rateValues"))[3], "fire cycles round to one star");
            p.key(Phone.SELECT);
            p.waitFor(37);
            assertTrue(p.text().contains("OVERALL 4 OF 5, GRAPHICS 2 OF 5, PLAYABILITY 3 OF 5, LASTABILITY 1 OF 5"), p.text());
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
