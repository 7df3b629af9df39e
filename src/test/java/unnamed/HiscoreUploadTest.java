/*
 * Logs on, plays to GAME OVER at 12 points, and checks that the score is uploaded to the local
 * server, then that the hiscore table sends a second entry.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import gameserver.GameServer;

class HiscoreUploadTest {
    @Test
    void aNewHiscoreWhileLoggedOnIsUploaded() throws Exception {
        // No advert image or link, so logon leads to the answer screen that Phone.logon waits for.
        GameServer server = new GameServer(0, null, null);
        Phone.proxy(server.port());
        String id = server.register("ANN", "1234");
        try (Phone p = Phone.startAtMenu()) {
            p.connect(2);
            p.logon(id, "1234");
            p.key(Phone.FIRE);
            p.waitFor(31);
            p.key(Phone.BACK);
            p.waitFor(Phone.MENU);

            Object game = p.play();
            // The rigged board gives one group of four, which is worth 12, and leaves no pair
            // behind.
            p.scoreTwelveAndGameOver(game);
            p.key(Phone.FIRE);
            p.waitFor(21);
            p.key(Phone.FIRE);
            p.waitFor(20);
            assertTrue(p.text().contains("YOUR SCORE OF 12 IS UPLOADED, ANN"), p.text());
            // The server keeps each upload as "id score", in order.
            assertEquals(Arrays.asList(id + " 12"), server.scores);
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);

            p.choose(1);
            p.waitFor(Phone.HISCORES);
            // Select on the table sends one more entry, a score of 0 for the same id.
            p.key(Phone.SELECT);
            p.waitFor(20);
            assertEquals(Arrays.asList(id + " 12", id + " 0"), server.scores);
        } finally {
            server.stop();
        }
    }
}
