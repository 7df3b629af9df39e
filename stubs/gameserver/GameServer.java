/*
 * Stand-in for the game's online server, which can't be had: a small HTTP server on 127.0.0.1,
 * written for this project from what GameCanvas sends and reads. It answers reg.php, login.php,
 * score.php, send2friend.php and rateit.php with KEY=value pairs ended by '#', keeps registered
 * players and uploaded scores in memory only, and words each message from the request.
 *
 *   java -cp target/classes gameserver.GameServer PORT [IMAGE LINK]
 *
 * The game keeps its fixed server address; MicroEmulator started with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT sends those requests here. Given an image file and a link, every answer
 * ends with URL=link#ADVERT= and the image's bytes, and a granted request carries no message, so
 * the game shows the advert in its place.
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameServer {
    private final HttpServer http;
    private final byte[] advert;
    private final String link;
    private final Map<String, String> passcodes = new HashMap<String, String>();
    private final Map<String, String> names = new HashMap<String, String>();
    /** Uploaded scores, one "PLAYERID SCORE" line each. */
    public final List<String> scores = new ArrayList<String>();
    private int nextId = 4700001;

    public GameServer(int port, byte[] advert, String link) throws IOException {
        this.advert = advert;
        this.link = link;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a player as reg.php does; returns the new player id. */
    public synchronized String register(String name, String passcode) {
        String id = "" + nextId++;
        passcodes.put(id, passcode);
        names.put(id, name);
        return id;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = answer(path.substring(path.lastIndexOf('/') + 1), q);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
        }
        return q;
    }

    synchronized byte[] answer(String page, Map<String, String> q) throws IOException {
        String id = value(q, "PI");
        boolean known = passcodes.containsKey(id) && passcodes.get(id).equals(value(q, "PC"));
        StringBuilder extra = new StringBuilder();
        String title;
        String message;
        if (page.equals("reg.php")) {
            id = register(value(q, "NA"), value(q, "PC"));
            known = true;
            title = "Registered";
            message = "Welcome " + value(q, "NA") + ". Your player id is " + id + ", keep it with your pincode";
            extra.append("PLAYERID=").append(id).append("#PASSCODE=").append(value(q, "PC")).append('#');
        } else if (!page.equals("login.php") && !page.equals("score.php") && !page.equals("send2friend.php")
                && !page.equals("rateit.php")) {
            return null;
        } else if (!known) {
            title = "Logon failed";
            message = "Player id " + id + " and this pincode do not match";
        } else if (page.equals("login.php")) {
            title = "Logged on";
            message = "Welcome back " + names.get(id);
        } else if (page.equals("score.php")) {
            scores.add(id + " " + value(q, "TS"));
            boolean over = value(q, "GO").equals("1");
            title = "Score";
            message = "Your score of " + value(q, "TS") + " is uploaded" + (over ? ", " + names.get(id) : " for level " + value(q, "LN"));
            extra.append("LEVEL=").append(over ? "0" : value(q, "LN")).append('#');
        } else if (page.equals("send2friend.php")) {
            title = "Sent";
            message = "An invitation from " + names.get(id) + " is sent to " + value(q, "PN");
        } else {
            title = "Thank you";
            message = "Your ratings: overall " + stars(q, "R1") + ", graphics " + stars(q, "R2") + ", playability "
                    + stars(q, "R3") + ", lastability " + stars(q, "R4");
        }
        String fields = "ERRORCODE=" + (known ? 0 : 1) + "#ERRORTITLE=" + title + "#ERRORMSG="
                + (known && advert != null ? "" : message) + "#" + extra;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(fields.getBytes("ISO-8859-1"));
        if (advert != null) {
            out.write(("URL=" + link + "#ADVERT=").getBytes("ISO-8859-1"));
            out.write(advert);
        }
        return out.toByteArray();
    }

    /** A value echoed into an answer, without the '#' that would end its field. */
    private static String value(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.replace('#', ' ');
    }

    /** A rating is sent as the index 0-4 of one to five stars. */
    private static String stars(Map<String, String> q, String key) {
        try {
            return (Integer.parseInt(value(q, key)) + 1) + " of 5";
        } catch (NumberFormatException e) {
            return "none";
        }
    }

    public static void main(String[] args) throws IOException {
        byte[] advert = args.length > 2 ? Files.readAllBytes(Paths.get(args[1])) : null;
        GameServer server = new GameServer(Integer.parseInt(args[0]), advert, args.length > 2 ? args[2] : null);
        System.out.println("Game server stand-in on 127.0.0.1:" + server.port());
    }
}
