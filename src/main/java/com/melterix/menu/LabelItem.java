package com.melterix.menu;

import javax.microedition.lcdui.Graphics;

/**
 * Text row that also carries a value and a column count; drawing is left to TextItem.
 */
public final class LabelItem extends TextItem {
	protected String value = null;
	protected int columns = 0;

	public LabelItem(final String name, final String value2, final int columns2) {
		super(name);
		value = value2;
		columns = columns2;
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

	public final void setColumns(int n) {
		columns = n;
	}

	public final int getColumns() {
		return columns;
	}
}
