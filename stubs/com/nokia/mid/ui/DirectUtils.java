/*
 * Stand-in for the Nokia UI API class of the same name, which no package registry serves. It
 * only wraps a MIDP Graphics in a DirectGraphics, the one call the game makes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
