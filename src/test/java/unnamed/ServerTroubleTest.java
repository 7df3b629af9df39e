/*
 * Checks the two network failure paths of the logon. A proxy port with nothing listening gives the
 * error screen, and FIRE there returns to the menu. A server that accepts the connection but never
 * answers gives the timeout screen after at least 29 seconds, and FIRE there ends the MIDlet.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class ServerTroubleTest {
    @Test
    void noServerGivesTheErrorScreen() throws Exception {
        // Binding and then closing a socket yields a loopback port with nothing listening, so the
        // logon connection is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        Phone.proxy(closed);
        try (Phone p = Phone.startAtMenu()) {
            p.connect(2);
            p.sendLogon("4700001", "1234");
            p.waitFor(19);
            assertEquals("ERROR", p.get(p.canvas(), "screenTitle"));
            assertTrue(p.text().contains("THE SERVER COULD NOT BE CONTACTED"), p.text());
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);
        }
    }

    @Test
    void noAnswerIn30SecondsGivesTimeoutWhoseFireEndsTheMidlet() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Phone.proxy(silent.getLocalPort());
            // The accepted socket is held open with no reply, so the game waits until its own
            // timeout; an array element lets the lambda store it.
            Socket[] held = new Socket[1];
            Thread accept = new Thread(() -> {
                try {
                    held[0] = silent.accept();
                } catch (Exception e) {
                    // closed at the end of the test
                }
            });
            accept.start();
            try (Phone p = Phone.startAtMenu()) {
                p.connect(2);
                p.sendLogon("4700001", "1234");
                p.waitFor(11);
                // Timing starts once screen 11 is shown after the logon is sent, so the gap
                // measures the wait for an answer.
                long sent = System.currentTimeMillis();
                p.waitFor(23);
                // 29000 ms leaves a second of slack under the 30-second limit for frame and
                // polling delays.
                assertTrue(System.currentTimeMillis() - sent >= 29000, "TIMEOUT after 30 s");
                assertTrue(p.text().contains("THE CONNECTION HAS TIMED OUT"), p.text());
                p.key(Phone.FIRE);
                // A null screen means the MIDlet has ended.
                p.until("the MIDlet to end", () -> p.screen() == null);
            }
            if (held[0] != null) held[0].close();
        }
    }
}
