/*
 * Draws a row with a 12-pixel box at x 5 beside the scrolling label text. The fire key changes the
 * two public flags that decide whether a green tick or a red cross is painted in the box.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

/**
 * Check box row; a deletable box has three states instead of two.
 */
public final class CheckBoxItem extends ScrollingLabel {
	public boolean checked;
	public boolean crossed;
	private boolean deletable;

	public CheckBoxItem(String text, boolean checked, boolean deletable) {
		super(text, 1, 0);
		this.checked = checked;
		this.deletable = deletable;
		crossed = false;
		selectable = true;
	}

	public final void paint(Graphics g) {
		super.paint(g);
		int y = top;
		// The clip is replaced with the box area so the box, frame and mark stay within its 12x12
		// pixels.
		g.setClip(5, y, 12, 12);
		drawBox(g, 5, y);
		if (isSelected())
			drawFrame(g, 5, y, 11, 11);
		// drawMark tests checked first, so a box with both flags set shows only the tick.
		if (checked || crossed) {
			drawMark(g, 5, y);
		}
	}

	private static void drawBox(final Graphics g, final int x, final int y) {
		g.setColor(0x3c3c3c);
		g.drawRect(x, y, 11, 11);
		g.setColor(255, 255, 255);
		g.fillRect(x + 1, y + 1, 10, 10);
	}

	private void drawMark(final Graphics g, final int x, final int y) {
		if (checked) {
			g.setColor(0x21a121);
			g.drawLine(2 + x, 5 + y, 4 + x, 7 + y);
			g.drawLine(2 + x, 6 + y, 4 + x, 8 + y);
			g.drawLine(2 + x, 7 + y, 4 + x, 9 + y);
			g.drawLine(5 + x, 6 + y, 9 + x, 2 + y);
			g.drawLine(5 + x, 7 + y, 9 + x, 3 + y);
			g.drawLine(5 + x, 8 + y, 9 + x, 4 + y);
		} else {
			g.setColor(0xff0000);
			g.drawLine(3 + x, 2 + y, 9 + x, 8 + y);
			g.drawLine(2 + x, 2 + y, 9 + x, 9 + y);
			g.drawLine(2 + x, 3 + y, 8 + x, 9 + y);
			g.drawLine(2 + x, 8 + y, 8 + x, 2 + y);
			g.drawLine(2 + x, 9 + y, 9 + x, 2 + y);
			g.drawLine(3 + x, 9 + y, 9 + x, 3 + y);
		}
	}

	public final boolean handleKey(int key) {
		// without the flag the box toggles; with it the box cycles checked, crossed, empty
		if (key == FIRE_KEY && !deletable) {
			checked = !checked;
			return true;
		} else if (key == FIRE_KEY && checked) {
			checked = false;
			crossed = true;
			return true;
		} else if (key == FIRE_KEY && crossed) {
			checked = false;
			crossed = false;
			return true;
		} else if (key == FIRE_KEY && !checked && !crossed) {
			checked = true;
			crossed = false;
			return true;
		}
		// Only non-fire keys reach the label's own handling.
		return super.handleKey(key);
	}
}
