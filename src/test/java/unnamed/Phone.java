package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator with no display, as the README starts it, and plays it through
 * the emulator's own key and pointer events. The game's classes come from the emulator's MIDlet
 * class loader, so the test reads them by reflection only.
 */
final class Phone implements AutoCloseable {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, SELECT = -7;
    static final int MENU = 3, PLAY = 4, HISCORES = 5, ABOUT = 6, HELP = 7, SETTINGS = 8, TITLE = 50;

    final Object midlet;

    private Phone(Object midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet; extra arguments go to MicroEmulator (Headless already adds --rms memory). */
    static Phone start(String... emulatorArgs) {
        String[] args = new String[emulatorArgs.length + 1];
        System.arraycopy(emulatorArgs, 0, args, 0, emulatorArgs.length);
        args[emulatorArgs.length] = "unnamed.GameMIDlet";
        Headless.main(args);
        Object m = MIDletBridge.getCurrentMIDlet();
        if (!m.getClass().getName().equals("unnamed.GameMIDlet")) throw new AssertionError("no MIDlet: " + m);
        Phone p = new Phone(m);
        p.until("the first frame", () -> p.canvas() != null);
        return p;
    }

    /** Starts the MIDlet and goes from the title screen to the main menu, as a player does. */
    static Phone startAtMenu(String... emulatorArgs) {
        Phone p = start(emulatorArgs);
        p.waitFor(TITLE);
        p.key(FIRE);
        p.waitFor(MENU);
        return p;
    }

    Class<?> load(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** GameMIDlet.screen: the GameScreen, null once the MIDlet is destroyed. */
    Object screen() {
        return get(midlet.getClass(), null, "screen");
    }

    /** The front end: GameScreen.state. */
    Object canvas() {
        Object s = screen();
        return s == null ? null : get(s, "state");
    }

    int state() {
        Object c = canvas();
        return c == null ? -1 : (Integer) get(c, "screenState");
    }

    Object game() {
        return get(canvas(), "session");
    }

    Object get(Object target, String field) {
        return get(target.getClass(), target, field);
    }

    static Object get(Class<?> c, Object target, String field) {
        try {
            Field f = find(c, field);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(Object target, String field, Object value) {
        try {
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            find(c, field).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    Object call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess((javax.microedition.midlet.MIDlet) midlet).getDisplayAccess();
    }

    /** One key press and release, handled, then two frames for the game to act on it. */
    void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        handled();
    }

    /** Waits until the emulator has handed the game every event sent so far, then two frames. */
    void handled() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        until("the events handled", () -> done.getCount() == 0);
        frames(2);
    }

    void keys(int... keyCodes) {
        for (int k : keyCodes) key(k);
    }

    void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        handled();
    }

    void drag(int x, int y, int toX, int toY) {
        display().pointerPressed(x, y);
        display().pointerDragged(toX, toY);
        display().pointerReleased(toX, toY);
        handled();
    }

    /** Waits until the game's own loop has painted n more frames. */
    void frames(int n) {
        Class<?> c = load("unnamed.GameCanvas");
        long start = (Long) get(c, null, "currentTime");
        int[] seen = {0};
        long[] last = {start};
        until(n + " frames", () -> {
            long now = (Long) get(c, null, "currentTime");
            if (now != last[0]) {
                seen[0]++;
                last[0] = now;
            }
            return seen[0] >= n || canvas() == null;
        });
    }

    void waitFor(int screenState) {
        until("screen " + screenState, () -> state() == screenState);
        frames(1);
    }

    void until(String what, Check check) {
        long end = System.currentTimeMillis() + 40000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    interface Check {
        boolean ok();
    }

    /** Picks a main menu item by moving down from PLAY and pressing fire. */
    void choose(int menuIndex) {
        int sel = (Integer) get(canvas(), "selection");
        int idx = ((sel % 8) + 8) % 8;
        while (idx != menuIndex) {
            key(DOWN);
            idx = (idx + 1) % 8;
        }
        key(FIRE);
    }

    /** From the main menu: PLAY, then waits until the tiles have fallen and play has begun. */
    Object play() {
        choose(0);
        waitFor(PLAY);
        return settled();
    }

    /** Waits until PuzzleGame is in play (state 2) with no tile moving; returns the game. */
    Object settled() {
        until("play", () -> still() == 2);
        return game();
    }

    /** Waits until no tile moves and the game has painted past it; PuzzleGame's state, 2 or 3. */
    int still() {
        until("a still board", () -> settledOrOver() != -1);
        frames(2);
        return settledOrOver();
    }

    /** PuzzleGame's state once no tile moves in play, or 3 at GAME OVER; -1 otherwise. */
    int settledOrOver() {
        Object g = canvas() == null ? null : game();
        int s = g == null ? -1 : (Integer) get(g, "state");
        if (s == 2) {
            // settled is rewritten during each frame, so the tiles themselves are read.
            for (Object t : (Object[]) get(g, "tiles")) if ((Integer) get(t, "active") != 0) return -1;
        }
        return s == 3 || s == 2 ? s : -1;
    }

    int[][] board() {
        return (int[][]) get(load("unnamed.PuzzleGame"), null, "board");
    }

    /** Taps board cell (column, row) on the 176x208 screen: 12-pixel cells from (28, 3). */
    void tapCell(int column, int row) {
        tap(28 + column * 12 + 6, 3 + row * 12 + 6);
    }

    /** Sends the game's HTTP requests, meant for its fixed server address, to 127.0.0.1:port. */
    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /** The text of the current text screen. */
    String text() {
        return (String) get(get(canvas(), "activePanel"), "markup");
    }

    /** Starts n games and leaves each through the pause menu. */
    void quitGames(int n) {
        for (int i = 0; i < n; i++) {
            choose(0);
            waitFor(PLAY);
            keys(SELECT, DOWN, DOWN, FIRE);
            waitFor(MENU);
        }
    }

    /** In a form: moves to the row, edits it, deletes what it holds, types the keys, confirms. */
    void enter(int row, String keys) {
        int sel = (Integer) get(canvas(), "selection");
        for (; sel < row; sel++) key(DOWN);
        for (; sel > row; sel--) key(UP);
        key(FIRE);
        int held = ((String[]) get(canvas(), "activeValues"))[row].length();
        for (int i = 0; i < held; i++) key(BACK);
        for (char c : keys.toCharArray()) key(c);
        key(SELECT);
    }

    /** From the main menu: SHARE (2) or RATE IT (3), whose text screen's fire asks to CONNECT. */
    void connect(int menuIndex) {
        choose(menuIndex);
        waitFor(menuIndex == 2 ? 30 : 35);
        key(FIRE);
        waitFor(13);
    }

    /** On CONNECT, EXISTING USER; then the id and the pincode typed on LOGON and sent. */
    void sendLogon(String id, String pincode) {
        if (state() == 13) key(FIRE);
        waitFor(14);
        enter(0, id);
        enter(1, pincode);
        key(SELECT);
    }

    /** As sendLogon, then waits for the answer's screen. */
    void logon(String id, String pincode) {
        sendLogon(id, pincode);
        waitFor(19);
    }

    /** In play: a column-top group of four on a board with no other pair; removed, it ends the game at 12. */
    void scoreTwelveAndGameOver(Object game) {
        int[][] b = PuzzleRulesTest.noPairs();
        for (int j = 0; j < 4; j++) b[0][j] = 4;
        set(load("unnamed.PuzzleGame"), "board", b);
        tapCell(0, 0);
        tapCell(0, 0);
        until("GAME OVER", () -> (Integer) get(game, "state") == 3);
    }

    /** Stops the game loop the way EXIT does, so the next test starts alone. */
    public void close() {
        Object s = screen();
        if (s != null) set(s, "gameThread", null);
        until("the MIDlet to end", () -> screen() == null);
    }
}
