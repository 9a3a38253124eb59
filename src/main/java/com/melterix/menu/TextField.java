/*
 * Single-line edit box that passes digit and '#' keys through the superclass's getChar into a
 * TextBuffer. It paints the buffer in a framed rectangle with a cursor. handleKey uses the
 * inherited committed flag to decide whether a press overwrites the character at the cursor or
 * inserts a new one. paint reads the cursor position that getDisplayChars computes.
 */
package com.melterix.menu;

import com.melterix.BaseCanvas;
import javax.microedition.lcdui.Graphics;

public final class TextField extends MultiTapInput {
	protected TextBuffer buffer;
	/**
	 * When non-zero, every character is shown as this one, and the cursor x is measured in its
	 * width.
	 */
	public char maskChar = 0;
	public int leftOffset = 0;
	protected int cursorIndex;
	protected int cursorX;
	protected int textLength;

	public TextField(int size, int profile) {
		super(profile);
		selectedTextColor = 0;
		normalTextColor = 0;
		createBuffer(size);
		applyHeight(1);
		setText((String) null);
	}

	private void createBuffer(int size) {
		if (size > 0) {
			buffer = new TextBuffer(size);
		}
	}

	public final String getText() {
		return buffer.getText();
	}

	public final void setText(String text) {
		buffer.setText(text);
	}

	protected final TextBuffer getBuffer() {
		return buffer;
	}

	private char[] getDisplayChars(final boolean showCursor) {
		textLength = buffer.getLength();
		char[] chars = null;
		if (maskChar != 0) {
			chars = new char[textLength];
			for (int i = 0; i < textLength; ++i) {
				chars[i] = maskChar;
			}
		} else {
			chars = buffer.getText().toCharArray();
		}
		if (showCursor) {
			cursorIndex = buffer.getCursor();
			// Cursor x is 2 - leftOffset plus the width of the text before the cursor. For
			// example, a 6-pixel mask char and cursor 3 give 20 - leftOffset.
			cursorX = computeCursorX(chars, cursorIndex);
		}
		return chars;
	}

	public final void paint(Graphics g) {
		final int height = getHeight();
		final int boxWidth = width - 10;
		int textY = top + getHeight() / 2 - charHeight / 2;
		if (isSelected()) {
			drawFrame(g, 5, top, boxWidth - 1, height - 1);
		}
		g.setColor(0);
		g.drawRect(5, top, boxWidth - 1, height - 1);
		setTextColor(g);
		final char[] chars = getDisplayChars(isSelected());
		int cursorX = this.cursorX + 5;
		int cursorIndex = this.cursorIndex;
		if (chars.length != 0) {
			g.setClip(2, top, boxWidth - 2, height);
			drawChars(g, chars, 7, textY);
		}
		g.setClip(6, top + 1, boxWidth - 1, height - 3);
		if (isSelected()) {
			// While not committed, state 1 highlights the character under the cursor; otherwise a
			// one-pixel bar is drawn.
			drawCursor(g, chars, cursorIndex, cursorX, textY, committed ? (byte) 2 : (byte) 1);
		}
	}

	private int computeCursorX(char[] chars, int cursorIndex) {
		int x = 2 - leftOffset;
		return (maskChar == 0) ? (x + substringWidth(chars, 0, cursorIndex)) : (x + charWidth(maskChar) * cursorIndex);
	}

	private int charWidth(char c) {
		return getTextWidth(String.valueOf(c));
	}

	private int substringWidth(char[] chars, final int start, final int length) {
		return getTextWidth(String.valueOf(chars, start, length));
	}

	private void drawChars(final Graphics g, final char[] chars, int x, final int y) {
		final int length = chars.length;
		int w = 0;
		for (int i = 0; i < length; ++i) {
			drawChar(g, chars[i], x + w, y);
			w += charWidth(chars[i]);
		}
	}

	private void drawCursor(final Graphics g, final char[] chars, final int cursorIndex, final int cursorX, final int y, final byte state) {
		final int height = getHeight();
		g.setColor(0x3333ff);
		if (state == 1) {
			final char ch = chars[cursorIndex];
			g.fillRect(cursorX, y - 1, charWidth(ch), height + 1);
			drawChar(g, ch, cursorX, y);
		} else {
			g.fillRect(cursorX, y - 1, 1, height + 1);
		}
	}

	public final synchronized boolean handleKey(int key) {
		boolean handled = false;
		cancelCommit();
		// When keyChanged reports a different key while a character is uncommitted, the cursor
		// first steps past that character, so the new key edits the next slot.
		if (!committed && keyChanged(key)) {
			buffer.moveRight();
		}
		// Read before the key is handled: uncommitted presses overwrite the character at the
		// cursor, and committed ones insert.
		final boolean insertNew = committed;
		if (key == BaseCanvas.keyLeft) {
			handled = buffer.moveLeft();
		}
		if (key == BaseCanvas.keyRight) {
			handled = buffer.moveRight();
		}
		if (enabled) {
			if (key == BaseCanvas.keyDelete) {
				handled = buffer.backspace();
			}
			if (key == '#' || (key >= '0' && key <= '9')) {
				final char ch = getChar(key);
				if (ch == '\0') {
					return false;
				}
				handled = buffer.insert(ch, insertNew);
				if (committed) {
					buffer.moveRight();
				}
			}
		}
		if (handled) {
			canvas.repaint();
		}
		// cancelCommit at the start and scheduleCommit at the end bracket every press; lastKey
		// feeds the next keyChanged comparison.
		scheduleCommit();
		lastKey = key;
		return handled;
	}
}
