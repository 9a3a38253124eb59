package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

/**
 * Text row that also carries a value and a state; drawing is left to TextItem.
 */
public final class LabelItem extends TextItem {
	protected String value = null;
	protected int state = 0;

	public LabelItem(final String name, final String value, final int state) {
		super(name);
		this.value = value;
		this.state = state;
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final String getLabel() {
		return text;
	}

	public final String getValue() {
		return value;
	}

	public final void setState(int n) {
		state = n;
	}

	public final int getState() {
		return state;
	}
}
