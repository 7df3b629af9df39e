package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResponseRulesTest {
    @Test
    void parseResponseReadsKeyValuePairsAndAnAdvert() throws Exception {
        try (Phone p = Phone.startAtMenu()) {
            Object c = p.canvas();
            assertEquals(true, p.call(c, "parseResponse", "errorcode=3#Url=a=b".getBytes()));
            Map<?, ?> fields = (Map<?, ?>) p.get(c, "responseFields");
            assertEquals("3", fields.get("ERRORCODE"), "keys are upper-cased");
            assertEquals("a=b", fields.get("URL"), "the last pair needs no '#'");
            assertEquals(false, p.call(c, "parseResponse", "ERRORCODE=0#JUNK".getBytes()), "a key with no value");
            byte[] png = Files.readAllBytes(Paths.get("target/classes/title.png"));
            byte[] answer = concat("URL=u#ADVERT=".getBytes(), png);
            assertEquals(true, p.call(c, "parseResponse", answer));
            assertEquals(140, p.get(p.get(c, "advertImage"), "imageWidth"));
            assertEquals("u", ((Map<?, ?>) p.get(c, "responseFields")).get("URL"));
        }
    }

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
            p.set(c, "requestScreen", -1);
            p.set(c, "requestType", 1);
            p.call(c, "onData", "ERRORCODE=2#ERRORTITLE=No#ERRORMSG=Wrong pincode#URL=x#".getBytes());
            assertEquals(false, p.get(c, "requestFailed"));
            assertEquals(true, p.get(c, "loginFailed"), "a non-zero code refuses the logon");
            assertEquals("WRONG PINCODE", p.get(c, "errorMessage"));
            assertEquals("x", p.get(c, "urlLink"));
            p.call(c, "onData", "ERRORCODE=0#ERRORTITLE=No#".getBytes());
            assertEquals(true, p.get(c, "requestFailed"), "no ERRORMSG");
            p.set(c, "requestType", 4);
            p.call(c, "onData", "ERRORCODE=0#ERRORTITLE=T#ERRORMSG=M#".getBytes());
            assertEquals(true, p.get(c, "requestFailed"), "score.php with no LEVEL");
            p.call(c, "onData", "ERRORCODE=0#ERRORTITLE=T#ERRORMSG=M#LEVEL=4#".getBytes());
            assertEquals(false, p.get(c, "requestFailed"));
            assertEquals("4", p.get(c, "levelCode"));
        }
    }
}
