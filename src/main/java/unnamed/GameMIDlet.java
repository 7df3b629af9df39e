/*
 * MIDlet entry point: the first startApp builds the single GameScreen and shows it, and later
 * calls only raise the shared paused flag, as pauseApp does. exitApp routes to destroyApp, which
 * drops the screen and tells the platform to end.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    public static GameScreen screen;
    public static boolean paused = false;
    private boolean firstStart = true;

    public GameMIDlet() {
        super();
        instance = this;
    }

    protected final void startApp() {
        if (firstStart) {
            firstStart = false;
            screen = new GameScreen();
            Display.getDisplay(instance).setCurrent(screen);
        } else {
            paused = true;
        }
    }

    protected final void pauseApp() {
        paused = true;
    }

    protected final void destroyApp(boolean unconditional) {
        screen = null;
        notifyDestroyed();
    }

    public static final void exitApp() {
        instance.destroyApp(false);
    }
}
