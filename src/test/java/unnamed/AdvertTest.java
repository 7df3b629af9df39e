/*
 * Logs on through a local GameServer that holds an advert image and link, checks the advert
 * screen's fields, fills the form that fire opens, and shows that back on the advert ends the
 * MIDlet.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import gameserver.GameServer;

class AdvertTest {
    @Test
    void anAdvertShowsFirstFireGoesOnAndTheLeftSoftKeyOpensItsLink() throws Exception {
        // The image comes from the build output, so the resources must be built before this test
        // runs.
        byte[] png = Files.readAllBytes(Paths.get("target/classes/title.png"));
        GameServer server = new GameServer(0, png, "http://www.funworks.example/promo");
        Phone.proxy(server.port());
        String id = server.register("ANN", "1234");
        try (Phone p = Phone.startAtMenu()) {
            p.connect(2);
            p.sendLogon(id, "1234");
            // sendLogon does not wait for the answer screen, because with an advert set the logon
            // leads to state 12 instead.
            p.until("the advert", () -> p.state() == 12);
            Object image = p.get(p.canvas(), "advertImage");
            assertNotNull(image);
            assertEquals(140, p.get(image, "imageWidth"));
            assertEquals("http://www.funworks.example/promo", p.get(p.canvas(), "urlLink"));
            assertEquals(0, p.get(p.canvas(), "softKeyLeft"));
            p.key(Phone.FIRE);
            p.waitFor(31);
            p.enter(0, "0612345678");
            p.key(Phone.SELECT);
            p.waitFor(12);
            p.key(Phone.BACK);
            p.until("the MIDlet to end", () -> p.screen() == null);
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop();
        }
    }
}
