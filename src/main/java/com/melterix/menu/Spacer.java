/*
 * Blank menu item, 4 pixels high, painting only MenuItem's default.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class Spacer extends MenuItem {

    public Spacer() {
        height = 4;
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }
}
