/*
 * Selectable text row at popup width; its background is filled before the text is drawn.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public class TextItem extends TextLabel {
	public TextItem(String text) {
		super(text);
		selectable = true;
		width = getDefaultWidth();
	}

	public void paint(Graphics g) {
		fillBackground(g);
		super.paint(g);
	}
}
