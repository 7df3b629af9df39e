/*
 * Checks three response rules of the game: how parseResponse splits a raw answer into upper-cased
 * KEY=value fields with an optional trailing advert image, how onData turns those fields into
 * logon, error and level state depending on requestType, and that RequestThread holds a second
 * request until the first has been answered. The first two tests work on the canvas of a Phone
 * started at the menu, setting and reading its members by name. The third runs the request thread
 * against a loopback ServerSocket that the test answers by hand.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class ResponseRulesTest {
    @Test
    void parseResponseReadsKeyValuePairsAndAnAdvert() throws Exception {
        try (Phone p = Phone.startAtMenu()) {
            Object c = p.canvas();
            // Each pair is split at its first '=' only, so "Url=a=b" keeps "a=b" as its value.
            assertEquals(true, p.call(c, "parseResponse", "errorcode=3#Url=a=b".getBytes()));
            Map<?, ?> fields = (Map<?, ?>) p.get(c, "responseFields");
            assertEquals("3", fields.get("ERRORCODE"), "keys are upper-cased");
            assertEquals("a=b", fields.get("URL"), "the last pair needs no '#'");
            // One pair with no '=' is enough to make the whole parse return false.
            assertEquals(false, p.call(c, "parseResponse", "ERRORCODE=0#JUNK".getBytes()), "a key with no value");
            // The advert is the built title image, which the width check below expects to be 140
            // pixels wide.
            byte[] png = Files.readAllBytes(Paths.get("target/classes/title.png"));
            // ADVERT= comes last, so the raw image bytes run from it to the end of the answer.
            byte[] answer = concat("URL=u#ADVERT=".getBytes(), png);
            assertEquals(true, p.call(c, "parseResponse", answer));
            assertEquals(140, p.get(p.get(c, "advertImage"), "imageWidth"));
            assertEquals("u", ((Map<?, ?>) p.get(c, "responseFields")).get("URL"));
            // The result of this parse is not checked; the point is that the earlier image is
            // cleared.
            p.call(c, "parseResponse", "ERRORCODE=0#".getBytes());
            assertEquals(null, p.get(c, "advertImage"), "an answer with no advert drops the last one");
        }
    }

    /**
     * Returns a new array of length a.length + b.length with a first; for example, the 13 bytes of
     * "URL=u#ADVERT=" and a 500-byte image give 513 bytes.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    void onDataNeedsTheErrorFieldsAndScoreNeedsALevel() {
        try (Phone p = Phone.startAtMenu()) {
            Object c = p.canvas();
            // These two fields are the state onData reads; with type 1, a non-zero ERRORCODE sets
            // loginFailed.
            p.set(c, "requestScreen", -1);
            p.set(c, "requestType", 1);
            // ERRORMSG is stored upper-cased in errorMessage, while URL is kept as sent in
            // urlLink.
            p.call(c, "onData", "ERRORCODE=2#ERRORTITLE=No#ERRORMSG=Wrong pincode#URL=x#".getBytes());
            assertEquals(false, p.get(c, "requestFailed"));
            assertEquals(true, p.get(c, "loginFailed"), "a non-zero code refuses the logon");
            assertEquals("WRONG PINCODE", p.get(c, "errorMessage"));
            assertEquals("x", p.get(c, "urlLink"));
            // requestFailed is set when ERRORMSG is missing, even though the code is zero.
            p.call(c, "onData", "ERRORCODE=0#ERRORTITLE=No#".getBytes());
            assertEquals(true, p.get(c, "requestFailed"), "no ERRORMSG");
            // Type 4 also requires a LEVEL field, and when it is present levelCode holds the level
            // as a string.
            p.set(c, "requestType", 4);
            p.call(c, "onData", "ERRORCODE=0#ERRORTITLE=T#ERRORMSG=M#".getBytes());
            assertEquals(true, p.get(c, "requestFailed"), "score.php with no LEVEL");
            p.call(c, "onData", "ERRORCODE=0#ERRORTITLE=T#ERRORMSG=M#LEVEL=4#".getBytes());
            assertEquals(false, p.get(c, "requestFailed"));
            assertEquals("4", p.get(c, "levelCode"));
        }
    }

    /** Reads one request's head from the socket, then answers it with the body and closes it. */
    static void answer(Socket s, String body) throws Exception {
        BufferedReader head = new BufferedReader(new InputStreamReader(s.getInputStream()));
        while (!head.readLine().isEmpty()) {
            // the request line and headers
        }
        // Content-Length uses the string's char count, which equals its byte count for the ASCII
        // bodies used here.
        s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
        s.close();
    }

    @Test
    void aRequestMadeWhileAnotherRunsIsKeptAndSentAfterIt() throws Exception {
        // Port 0 picks a free port, and the backlog of 2 leaves room for both requests on the
        // loopback address.
        try (Phone p = Phone.startAtMenu(); ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // accept gives up after 20 seconds rather than leaving the test hanging.
            server.setSoTimeout(20000);
            Class<?> listenerType = p.load("unnamed.DataListener");
            List<String> answers = new CopyOnWriteArrayList<>();
            // The proxy records each onData payload as a string and any other listener call as
            // "error", so the list shows both the order and the outcome.
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType},
                    (proxy, method, args) -> answers.add(method.getName().equals("onData") ? new String((byte[]) args[0]) : "error"));
            Thread requests = (Thread) p.load("unnamed.RequestThread").getConstructor(listenerType).newInstance(listener);
            requests.setDaemon(true);
            requests.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/a.php";
            // The first request is only made once the thread is parked waiting for work.
            p.until("the thread waiting", () -> requests.getState() == Thread.State.WAITING);
            p.call(requests, "request", url, "N=1", false);
            Socket first = server.accept();
            // The second request runs on its own thread because the call blocks while the first is
            // still unanswered.
            Thread second = new Thread(() -> p.call(requests, "request", url, "N=2", false));
            second.start();
            // BLOCKED shows the second caller is held on a lock while the first connection is open
            // and unanswered.
            p.until("the second request waiting for the first", () -> second.getState() == Thread.State.BLOCKED);
            answer(first, "A");
            // The second connection arrives only after the first answer, so the answers come in
            // the order A, then B.
            answer(server.accept(), "B");
            p.until("both answers", () -> answers.size() == 2);
            assertEquals(List.of("A", "B"), answers);
        }
    }
}
