/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a plain MIDP
 * Canvas switched to full-screen mode. Written for this project; not Nokia's code.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        super();
        setFullScreenMode(true);
    }
}
