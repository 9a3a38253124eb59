/*
 * Base row for menus. It holds colours, selection state, position and height, and supplies drawing
 * helpers for subclasses; Menu sets top and visible before calling paint. The colour getters
 * return the selected or normal pair according to the selected flag. select and deselect change
 * that flag only for rows marked selectable.
 */
package com.melterix.menu;

import com.melterix.ClimateCanvas;
import com.melterix.BaseCanvas;
import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {
	public static final int FIRE_KEY = BaseCanvas.keyFire;
	/**
	 * Shared static x for text. alignText writes it and getTextX reads it, so the two must run
	 * back to back for one row, as in drawAlignedText.
	 */
	public static int textX = 0x10;
	public static final int charHeight = BaseCanvas.charHeight;
	public static final int charWidth = BaseCanvas.charWidth;
	public int align = 0;
	protected int height = 0;
	public int width = Menu.canvasWidth;
	public int normalTextColor = 0;
	public int normalBackgroundColor = 0xffffff;
	public int selectedTextColor = 0;
	public int selectedBackgroundColor = 0x9f9bfd;
	public boolean selectable = false;
	/**
	 * Screen y of the row, written by Menu.drawItems on every paint.
	 */
	protected int top = 0;
	protected boolean visible = false;
	protected boolean selected = false;
	public static ClimateCanvas canvas = null;

	public final int getHeight() {
		return height;
	}

	protected static int getDefaultWidth() {
		return BaseCanvas.popupWidth;
	}

	public final boolean isSelected() {
		return selected;
	}

	protected boolean handleKey(int key) {
		return false;
	}

	public void paint(Graphics g) {
	}

	public final void select() {
		if (selectable) {
			selected = true;
		}
	}

	public final void deselect() {
		if (selectable) {
			selected = false;
		}
	}

	public final int getTextColor() {
		return isSelected() ? selectedTextColor : normalTextColor;
	}

	public final int getBackgroundColor() {
		return isSelected() ? selectedBackgroundColor : normalBackgroundColor;
	}

	protected static int[] interpolateGradient(final int rStart, final int gStart, final int bStart, final int rEnd, final int gEnd, final int bEnd, final int position, final int start, final int end) {
		return BaseCanvas.interpolateColor(rStart, gStart, bStart, rEnd, gEnd, bEnd, position, start, end);
	}

	protected final void fillBackground(Graphics g) {
		// White is taken as the default background and is not painted.
		if (getBackgroundColor() != 0xffffff) {
			g.setColor(getBackgroundColor());
			g.fillRect(0, top, width, getHeight());
		}
	}

	/**
	 * Align 2 right-aligns with a 16-pixel margin. Align 1 centres: width 176 and text 40 pixels
	 * wide give x 69. Any other value keeps x 18.
	 */
	protected final void alignText(String text, int align) {
		textX = 0x12;
		if (align == 2) {
			textX = width - BaseCanvas.measureString(text) - 0x10;
		} else if (align == 1) {
			textX = width / 2 - getTextWidth(text) / 2 + 1;
		}
	}

	public static int getTextX() {
		return textX;
	}

	protected static int getTextWidth(final String text) {
		return BaseCanvas.measureString(text);
	}

	protected final void drawAlignedText(Graphics g, String text, int top, int align) {
		alignText(text, align);
		drawString(g, text, getTextX(), top);
	}

	protected static void drawChar(final Graphics g, final char ch, final int x, final int y) {
		BaseCanvas.drawString(g, String.valueOf(ch), x, y);
	}

	protected static void drawString(Graphics g, String text, int x, int y) {
		BaseCanvas.drawString(g, text, x, y);
	}	

	protected final void setTextColor(final Graphics g) {
		// For white text no colour is set, so the graphics keeps whatever colour was set before.
		if (getTextColor() != 0xffffff) {
			g.setColor(getTextColor());
		}
	}

	protected static void drawFrame(final Graphics g, int x, int y, int width, int height) {
		g.setColor(0, 0, 0);
		g.setColor(0xfbca6a);
		g.drawRect(x + 1, y + 2, 1, height - 3);
		g.drawRect(x + width - 2, y + 2, 1, height - 3);
		g.setColor(0xe59700);
		g.drawLine(x + 1, y + 1, x + width - 1, y + 1);
		g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(0xf8b330);
		g.drawLine(x + 1, y + 2, x + width - 1, y + 2);
		g.drawLine(x + 1, y + height - 2, x + width - 1, y + height - 2);
	}

	/**
	 * Mode 0 uses the row height as is. Mode 1 raises it to at least 13, mode 2 adds 4 pixels, and
	 * mode 3 fills the view below the header. Any other mode leaves the height unchanged.
	 */
	protected final void applyHeight(final int mode) {
		final int h = BaseCanvas.menuRowHeight;
		if (mode == 0) {
			height = h;
		} else if (mode == 1) {
			height = (h < 13) ? 13 : h;
		} else if (mode == 2) {
			height = h + 4;
		} else if (mode == 3) {
			height = BaseCanvas.viewHeight - BaseCanvas.headerHeight;
		}
	}
}
