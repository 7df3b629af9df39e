/*
 * Runs HTTP requests one at a time on its own thread and reports each result through a
 * DataListener. A caller starts the thread, then calls request, which stores the URL and body and
 * wakes run. run calls execute, which sends a POST with the body as form data, or a GET with the
 * body as the query. It then reads the response and passes the bytes to onData, or the exception
 * to onError. status tracks the stage for polling: 0 idle, 1 connecting, 2 reading, 3 done.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class RequestThread extends Thread {
    private DataListener listener;
    private String url;
    private String body;
    private HttpConnection connection;
    private boolean running;
    private boolean aborted;
    public int status;
    private boolean post;
    private boolean pending;

    public RequestThread(DataListener listener) {
        super();
        this.listener = listener;
        this.running = true;
        this.aborted = false;
    }

    /**
     * Holds the monitor except while waiting, so request blocks until a running request finishes
     * or pauses; pending keeps a request that arrives while the thread is not waiting in run.
     */
    public final synchronized void run() {
        while (running) {
            try {
                status = 0; // idle
                while (!pending) wait();
                pending = false;
            } catch (InterruptedException e) {
            }
            if (!running) return;
            execute();
        }
    }

    /**
     * Replaces any request that run has not yet taken; the last call before run wakes is the one
     * executed.
     */
    public final synchronized void request(String reqUrl, String reqBody, boolean isPost) {
        url = reqUrl;
        body = reqBody;
        aborted = false;
        post = isPost;
        pending = true;
        notify();
    }

    private void execute() {
        InputStream in = null;
        DataOutputStream dos = null;
        byte[] buf;
        int pos;
        int nread;

        status = 1; // connecting

        try {
            String contentType;

            if (post) {
                contentType = "application/x-www-form-urlencoded";
                connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                String data = body;
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setRequestProperty("Content-Length", "" + data.length());
                System.out.println("length = " + data.length());
                dos = connection.openDataOutputStream();
                dos.write(data.getBytes());
                dos.close();
            } else {
                connection = (HttpConnection) Connector.open(url + "?" + body, Connector.READ, true);
            }

            if (connection == null) throw new IOException();

            in = connection.openInputStream();
            if (in == null) throw new IOException();

            // Waits about 10 ms. run already holds this monitor, and waiting releases it so that
            // request can get in meanwhile.
            synchronized (this) {
                try { this.wait(10); } catch (Exception e) {}
            }

            status = 2; // reading

            long declared = connection.getLength();
            // An unknown or oversized length caps the read at 0x4000 (16384) bytes; a declared
            // length is read up to exactly that size.
            int max = (declared < 0 || declared > Integer.MAX_VALUE) ? 0x4000 : (int) declared;

            // The buffer starts at no more than 16384 bytes and doubles toward max, so a declared
            // 50000 grows 16384, 32768, then 50000.
            buf = new byte[Math.min(max, 0x4000)];
            pos = 0;
            while (pos < max) {
                if (pos == buf.length) {
                    byte[] grown = new byte[(int) Math.min((long) max, (long) buf.length * 2)];
                    System.arraycopy(buf, 0, grown, 0, pos);
                    buf = grown;
                }
                nread = in.read(buf, pos, buf.length - pos);
                if (nread == -1) break;
                pos += nread;
            }

            status = 3; // done

            in.close();
            connection.close();

            // Trims to the bytes actually read, so 300 bytes of unknown length become a 300-byte
            // array.
            if (pos < buf.length && (pos > 0 || max != 0x4000)) {
                byte[] tmp = new byte[pos];
                System.arraycopy(buf, 0, tmp, 0, pos);
                buf = tmp;
            }

            // onData runs on this thread while it holds the monitor, so a request call made from
            // the listener does not block, and run takes it next.
            listener.onData(buf);

        } catch (Exception e) {
            // On failure the streams are closed and onError is called, unless the request was
            // flagged aborted; the flag is reset either way.
            if (!aborted) {
                try {
                    if (in != null) in.close();
                    if (dos != null) dos.close();
                    if (connection != null) connection.close();
                } catch (IOException ioe) {}
                listener.onError(e);
            }
            aborted = false;
        }
        connection = null;
    }
}
