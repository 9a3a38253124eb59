/*
 * Draws one string vertically centered in its item height, with the given alignment and a
 * textOffset that subclasses can set to move it down.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends MenuItem {

    protected String text;
    protected int textOffset = 0;

    /**
     * Defaults to height 0 and align 1.
     */
    public TextLabel(String text) {
        this(text, 0, 1);
    }

    public TextLabel(String text, int height, int align) {
        applyHeight(height);
        this.text = text;
        this.align = align;
    }

    public void paint(Graphics g) {
        // Example: with height 20 and charHeight 12, ty is top + 4.
        int ty = top + getHeight() / 2 - charHeight / 2;
        drawAlignedText(g, text, ty + textOffset, align);

        super.paint(g);
    }
}
