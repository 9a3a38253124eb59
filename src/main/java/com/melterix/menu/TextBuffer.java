/*
 * Fixed-capacity char array with a logical length and a cursor, used to edit one line of text;
 * slots past length hold '\0'.
 */
package com.melterix.menu;

public final class TextBuffer {
	protected int cursor = 0;
	protected char[] chars;
	protected int length = 0;

	public TextBuffer(int size) {
		if (size >= 0) {
			chars = new char[size];
		}
	}

	public final boolean moveLeft() {
		if (cursor > 0) {
			--cursor;
			return true;
		}
		return false;
	}

	public final boolean moveRight() {
		// The cursor may sit at length, one past the last character, which is where insert
		// appends.
		if (cursor < length && cursor < chars.length) {
			++cursor;
			return true;
		}
		return false;
	}

	public final boolean backspace() {
		if (!moveLeft()) {
			return false;
		}
		return deleteAtCursor();
	}

	private boolean deleteAtCursor() {
		if (cursor < 0) {
			return false;
		}
		if (cursor >= length) {
			return false;
		}
		--length;
		if (cursor != length) {
			// Shifts the tail left over the deleted slot, then clears the freed last slot.
			System.arraycopy(chars, cursor + 1, chars, cursor, length - cursor);
		}
		chars[length] = '\0';
		return true;
	}

	public final boolean insert(char c, boolean insertNew) {
		// A full buffer refuses only shifting inserts; overwrites still succeed.
		if (length >= chars.length && insertNew) {
			return false;
		}
		if (cursor >= length) {
			cursor = length;
		}
		while (cursor >= chars.length) {
			moveLeft();
		}
		while (cursor < 0) {
			moveRight();
		}
		// when the flag is set the tail is shifted right, otherwise the character at the cursor is overwritten
		if (!insertNew || cursor == length) {
			chars[cursor] = c;
			if (cursor != length) {
				return true;
			}
		} else {
			if (cursor != length) {
				System.arraycopy(chars, cursor, chars, cursor + 1, length - cursor);
			}
			chars[cursor] = c;
		}
		++length;
		return true;
	}

	public final int getLength() {
		return length;
	}

	public final String getText() {
		return new String(chars, 0, length);
	}

	public final char[] getChars() {
		return chars;
	}

	public final void setText(String text) {
		int len = 0;
		if (text != null) {
			len = text.length();
		}
		for (int i = 0; i < chars.length; i++) {
			chars[i] = ((i < len) ? text.charAt(i) : '\0');
		}
		// Text longer than the capacity is cut off, and the cursor moves to the end.
		length = ((len > chars.length) ? chars.length : len);
		cursor = length;
	}

	public final int getCursor() {
		return cursor;
	}
}
