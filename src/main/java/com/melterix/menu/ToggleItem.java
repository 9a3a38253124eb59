/*
 * Selectable labelled row that flips its pressed flag on the fire key and paints a gradient groove
 * behind the label.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

public final class ToggleItem extends TextLabel {
	public ToggleItem(String label) {
		super(label, 1, 1);
		textOffset = 1;
		selectable = true;
	}

	protected boolean pressed;

	public final void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public final boolean isPressed() {
		return pressed;
	}

	public final void paint(Graphics g) {
		final int height = getHeight();
		final int w = width / 2;
		// The groove is half the row width and starts a quarter of the way in, so it is centred.
		final int grooveX = width / 4;
		g.setClip(grooveX, top, width, height);
		drawGroove(g, grooveX, top + 1, height - 2, w);
		super.paint(g);
	}

	private void drawGroove(final Graphics g, int x, int y, int height, int width) {
		int right = x + width;
		int bottom = y + height;
		g.setColor(148, 149, 162);
		g.drawLine(x, bottom - 1, x, y + 1);
		g.drawLine(x + 1, y, right - 1, y);
		g.setColor(90, 91, 100);
		g.drawLine(right, y + 1, right, bottom - 1);
		g.drawLine(right - 1, bottom, x + 1, bottom);
		for (int i = y + 1; i <= bottom - 1; ++i) {
			// Each line's colour is interpolated from white on the first inner line to (188, 212,
			// 246) on the last.
			final int[] grad = interpolateGradient(255, 255, 255, 188, 212, 246, i, y + 1, bottom - 1);
			g.setColor(grad[0], grad[1], grad[2]);
			g.drawLine(x + 1, i, right - 1, i);
		}
		if (isSelected()) {
			drawFrame(g, x, y, width, height);
		}
	}

	/**
	 * Fire toggles the flag and is consumed; other keys go to the label.
	 */
	public final boolean handleKey(int key) {
		if (key == FIRE_KEY) {
			setPressed(!pressed);
			return true;
		}
		return super.handleKey(key);
	}
}
