/*
 * Full-screen canvas that runs the game loop and turns raw key and pointer events into bit flags
 * for the current GameCanvas state. A background thread calls repaint and serviceRepaints in a
 * loop, so each paint is one frame. In each frame paint creates the first state, swaps in a new
 * state when the previous update asked for one, works out which keys went down or up since the
 * last frame, and calls update with the frame time. When update returns -1 the thread stops and
 * the application exits.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends FullCanvas implements Runnable {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * keysDown holds the flags of keys now held; keysPressed and keysReleased hold the flags that
     * changed in the latest frame.
     */
    public static int keysDown = 0;
    public static int keysPressed = 0;
    public static int keysPrevious = 0;
    public static int keysReleased = 0;
    public static char typedChar = 0;
    private volatile Thread gameThread = null;
    public GameCanvas state;
    private long lastTime = 0;
    private int pendingState = 0;
    /**
     * The last 16 frame durations in milliseconds, oldest first, kept for a moving average.
     */
    private int[] frameTimes = new int[16];

    protected final void hideNotify() {
        GameMIDlet.paused = true;
    }

    protected final void paint(Graphics g) {
        long tStart;
        int i;
        int avgTime;
        int elapsed;
        int sum;

        // The first paint fixes the screen size at 176 by 208, creates state 0 and starts the loop
        // thread.
        if (screenWidth == 0 || screenHeight == 0) {
            screenWidth = 176;
            screenHeight = 208;
            if (screenWidth <= 0 || screenHeight <= 0) {
                screenWidth = getWidth();
                screenHeight = getHeight();
            }
            state = new GameCanvas(0);
            lastTime = System.currentTimeMillis();
            gameThread = new Thread(this);
            gameThread.start();
        }
        if (state == null) return;

        tStart = System.currentTimeMillis();
        // A positive value from the last update names the next state. The old state is released
        // and collected before the new one allocates, and the clock is reset so the first frame
        // after a swap counts as 1 ms.
        if (pendingState > 0) {
            state = null;
            System.gc();
            state = new GameCanvas(pendingState);
            tStart = System.currentTimeMillis();
            lastTime = tStart - 1;
        }

        // Edge detection: with keysPrevious 0x01 and keysDown 0x03, keysPressed is 0x02 and
        // keysReleased is 0.
        keysPressed = keysDown & (keysDown ^ keysPrevious);
        keysReleased = keysPrevious & (keysPrevious ^ keysDown);
        keysPrevious = keysDown;

        elapsed = (int)(tStart - lastTime);
        // Update runs only once at least 1 ms has passed. Early averages still include the array's
        // initial zeros, so a single 40 ms frame averages to 2.
        if (elapsed > 0) {
            for (i = 0; i < 15; ++i) {
                frameTimes[i] = frameTimes[i + 1];
            }
            frameTimes[15] = elapsed;

            sum = 0;
            for (i = 0; i < 16; ++i) {
                sum += frameTimes[i];
            }
            avgTime = sum / 16;

            pendingState = state.update(g, avgTime, elapsed);
            lastTime = tStart;
        }

        // Returning -1 ends the loop: run sees that gameThread no longer names its own thread, and
        // the app exits.
        if (pendingState == -1) {
            state = null;
            gameThread = null;
        }
    }

    public final void run() {
        Thread thisThread = Thread.currentThread();
        try {
            // The loop lasts while gameThread still names this thread, so clearing the field stops
            // it after the current frame. An exception also ends it, and either way the app exits.
            while (thisThread == gameThread) {
                repaint();
                serviceRepaints();
                Thread.yield();
                Thread.sleep(1);
            }
        } catch (Exception e) {
        }
        GameMIDlet.exitApp();
    }

    /**
     * Soft keys -6, -7 and -8 return only their own bit. Star, pound and the number keys take bits
     * 7 to 18, and the game action then adds a bit from 0x01 to 0x10, so one key can carry two
     * bits, such as a number key the device also reports as UP.
     */
    private int keyToFlags(int keyCode) {
        int flags = 0;
        switch (keyCode) {
            // device-specific key codes map to their own flag only
            case -8: return flags | (1<<19);
            case -7: return flags | (1<<6);
            case -6: return flags | (1<<5);
            case Canvas.KEY_STAR: flags |= (1<<7); break;
            case Canvas.KEY_POUND: flags |= (1<<8); break;
            case Canvas.KEY_NUM0: flags |= (1<<9); break;
            case Canvas.KEY_NUM1: flags |= (1<<10); break;
            case Canvas.KEY_NUM2: flags |= (1<<11); break;
            case Canvas.KEY_NUM3: flags |= (1<<12); break;
            case Canvas.KEY_NUM4: flags |= (1<<13); break;
            case Canvas.KEY_NUM5: flags |= (1<<14); break;
            case Canvas.KEY_NUM6: flags |= (1<<15); break;
            case Canvas.KEY_NUM7: flags |= (1<<16); break;
            case Canvas.KEY_NUM8: flags |= (1<<17); break;
            case Canvas.KEY_NUM9: flags |= (1<<18); break;
        }
        try {
            int ga = getGameAction(keyCode);
            switch (ga) {
                case Canvas.UP:    flags |= 0x08; break;
                case Canvas.DOWN:  flags |= 0x10; break;
                case Canvas.LEFT:  flags |= 0x02; break;
                case Canvas.RIGHT: flags |= 0x04; break;
                case Canvas.FIRE:  flags |= 0x01; break;
            }
        } catch (Exception e) {
        }
        // A character that none of the keys above maps, as typed on a keyboard, is handed on in
        // typedChar with flag 0x100000.
        if (flags == 0 && keyCode > 0) {
            typedChar = (char) keyCode;
            flags = 0x100000;
        }
        return flags;
    }

    protected final void keyPressed(int keyCode) {
        int f = keyToFlags(keyCode);
        keysDown = keysDown | f;
        // The same flags go into keysDown, for polling in paint, and straight to the state.
        if (state != null) state.onKeyPressed(f);
    }

    protected final void keyReleased(int keyCode) {
        int f = keyToFlags(keyCode);
        // Releasing clears the bits that the same key code set when pressed.
        keysDown = keysDown & (~f);
        if (state != null) state.forwardKey(f);
    }

    protected final void pointerPressed(int x, int y) {
        if (state != null) state.onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        if (state != null) state.onPointerReleased(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        if (state != null) state.onPointerDragged(x, y);
    }

    /**
     * Reads a whole resource by absolute path, resolved through the String class; returns null
     * when the resource is missing or reading fails.
     */
    public static final byte[] loadResource(String filename) {
        InputStream in;
        byte[] buf;

        try {
            in = filename.getClass().getResourceAsStream(filename);
            if (in == null) {
                System.out.println("File not found! (" + filename + ")");
                return null;
            }
            buf = readAll(in);
            in.close();
            return buf;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks, copying into a new array for each chunk;
     * an empty stream gives an empty array and a read error gives null.
     */
    public static final byte[] readAll(InputStream in) {
        int nread;
        byte[] data = new byte[0];
        byte[] chunk = new byte[1024];
        try {
            while ((nread = in.read(chunk)) != -1) {
                byte[] tmp = new byte[data.length + nread];
                System.arraycopy(data, 0, tmp, 0, data.length);
                System.arraycopy(chunk, 0, tmp, data.length, nread);
                data = tmp;
            }
        } catch (Exception e) {
            return null;
        }
        return data;
    }
}
