/*
 * Draws a vertical track four pixels wide in four colour bands, then a thumb over it placed by
 * percentages the caller passes in.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class Scrollbar {
	private int trackHeight;

	public final void draw(final Graphics g, final int x, final int y, final int height, final int thumbStart, final int thumbEnd) {
		trackHeight = height;
		g.setColor(0x84a4c4);
		g.drawLine(x, y, x, y + height);
		g.setColor(0x9fbcd8);
		g.drawLine(x + 1, y, x + 1, y + height);
		g.setColor(0xc4dbf2);
		g.drawLine(x + 2, y, x + 2, y + height);
		g.setColor(0xe7f7ff);
		g.drawLine(x + 3, y, x + 3, y + height);
		drawThumb(g, x, y, thumbStart, thumbEnd);
	}

	private void drawThumb(final Graphics g, final int x, final int y, final int start, final int end) {
		final int bodySize = trackHeight;
		// start and end are percentages of the track height. With height 100, start 25 and end 25,
		// the thumb begins 25 pixels down and is 25 pixels long. A zero length becomes 2, and the
		// length is capped at the track height.
		final int yStart = y + Math.max(1, start * bodySize / 100);
		int yEnd = end * bodySize / 100;
		if (yEnd == 0) {
			yEnd = 2;
		} else if (yEnd > bodySize) {
			yEnd = bodySize;
		}
		g.setColor(0xc4c4ff);
		g.drawLine(x, yStart - 1, x, yStart - 1 + yEnd + 1);
		g.setColor(0x7072ff);
		g.drawLine(x + 1, yStart - 1, x + 1, yStart - 1 + yEnd + 1);
		g.setColor(0x3e3ef6);
		g.drawLine(x + 2, yStart - 1, x + 2, yStart - 1 + yEnd + 1);
		g.setColor(0x1111d9);
		g.drawLine(x + 3, yStart - 1, x + 3, yStart - 1 + yEnd + 1);
	}
}
