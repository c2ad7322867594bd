package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's own FullCanvas, which no registry serves: a Canvas that puts itself
 * into full-screen mode, and nothing more.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
