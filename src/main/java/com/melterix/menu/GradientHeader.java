/*
 * Paints a header as seven one-pixel horizontal lines, each in its own color, inside a clip 20
 * pixels high, then draws the label text through TextLabel, pushed two pixels down.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class GradientHeader extends TextLabel {

    public GradientHeader(String text) {
        // Passes height 2 and align 1 to TextLabel.
        super(text, 2, 1);
        // Moves the text two pixels below the position TextLabel would center it at.
        textOffset = 2;
    }

    public final void paint(Graphics g) {
        int ly = top + 4;
        g.setClip(4, top, width - 5, 20);

        g.setColor(0xFFCB6B);
        // The first line is inset to x 7, the next two to x 5 and the rest to x 4, so the ends of
        // the top rows are trimmed.
        g.drawLine(7, ly, width - 8, ly);
        g.setColor(0xFFD280);
        g.drawLine(5, ly + 1, width - 6, ly + 1);
        g.setColor(0xFFDA95);
        g.drawLine(5, ly + 2, width - 6, ly + 2);
        g.setColor(0xFFE1AA);
        g.drawLine(4, ly + 3, width - 5, ly + 3);
        g.setColor(0xFFE9BF);
        g.drawLine(4, ly + 4, width - 5, ly + 4);
        g.setColor(0xFFF0D5);
        g.drawLine(4, ly + 5, width - 5, ly + 5);
        g.setColor(0xFFF7EA);
        g.drawLine(4, ly + 6, width - 5, ly + 6);

        super.paint(g);
    }
}
