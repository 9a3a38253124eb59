/*
 * Keeps an ordered Vector of MenuItems, one selected index and a pixel scroll offset, and paints
 * the rows below an optional header or inside a centred popup box. Each key goes to the selected
 * item first. Up and down then move to the nearest selectable row, scroll when none is left in
 * that direction, or wrap to the other end. A selection change only sets scrollPending and
 * requests a repaint. keepSelectedVisible, run from drawItems during paint, is what adjusts
 * scrollOffset.
 */
package com.melterix.menu;

import com.melterix.BaseCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of MenuItems drawn under an optional title, scrolled in pixels by scrollOffset
 * and optionally drawn as a centred popup.
 */
public final class Menu extends BaseCanvas {
	/**
	 * The constructor overwrites this with charHeight + 2, and because it is static every menu
	 * shares the last value written.
	 */
	protected static int scrollStep = 10;
	protected Vector items = null;
	public int selectedIndex = -1;
	protected int scrollOffset = 0;
	protected boolean scrollPending = false;
	protected int viewTop;
	protected int listHeight;
	protected String title;
	public boolean popup = false;
	private int contentHeight = 0;
	private Scrollbar scrollbar = null;

	public Menu() {
		this(null);
	}

	public Menu(String title) {
		this.title = title;
		// With a title, rows start one pixel below the header; without one they start at 0.
		viewTop = this.title != null ? headerHeight + 1 : 0;
		scrollStep = charHeight + 2;
		items = new Vector();
	}

	public final void paint(Graphics g) {
		if (popup) {
			// Shifts the origin so the canvasWidth by canvasHeight box is centred in the view; all
			// later drawing uses box coordinates.
			g.translate(viewWidth / 2 - canvasWidth / 2, viewHeight / 2 - canvasHeight / 2);
			viewTop = titleBarHeight;
		}
		listHeight = canvasHeight - viewTop;
		contentHeight = totalHeight();
		clearBackground(g);
		if (popup) {
			g.setColor(0xe3eefe);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
		}
		// Items are drawn before the title, so a row scrolled up under the header is covered by
		// it.
		drawItems(g);
		if (title != null) {
			if (popup) {
				drawTitleBar(g, title);
			} else {
				drawHeader(g, 0, 0, 0, title);
			}
		}
		if (contentHeight > listHeight) {
			if (scrollbar == null) {
				scrollbar = new Scrollbar();
			}
			drawScrollbar(g);
		}
		if (popup) {
			g.setColor(0x333300);
			g.drawRect(0, 0, canvasWidth - 1, canvasHeight - 1);
		}
	}

	private void drawScrollbar(Graphics g) {
		g.setClip(0, 0, canvasWidth, canvasHeight);
		// Both values are percentages of contentHeight. With listHeight 99, contentHeight 400 and
		// scrollOffset 100, the thumb starts at 25 percent of the track and spans 25 percent.
		final int scrollRatio = (listHeight + 1) * 100 / contentHeight;
		final int scrollPos = scrollOffset * 100 / contentHeight;
		scrollbar.draw(g, canvasWidth - (popup ? 5 : 4), viewTop - 1, listHeight + 1, scrollPos, scrollRatio);
	}

	public final boolean handleKey(int key) {
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			final MenuItem selected = (MenuItem) items.elementAt(selectedIndex);
			// A text field or check box can consume fire or arrow keys here before navigation sees
			// them.
			if (selected.handleKey(key)) {
				return true;
			}
		}
		boolean handled = false;
		if (key == keyUp) {
			final int up = previousSelectable();
			if (up != -1) {
				select(up);
			} else if (!scrollUp()) {
				select(lastSelectable());
			}
			handled = true;
		} else if (key == keyDown) {
			final int down = nextSelectable();
			if (down != -1) {
				select(down);
			} else if (!scrollDown()) {
				select(firstSelectable());
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Bit 0x1 means content is hidden above; bit 0x2 means content is hidden below.
	 */
	private int scrollDirections() {
		int dirs = 0;
		if (scrollOffset > 0) {
			dirs = 0x1;
		}
		if (scrollOffset + listHeight < totalHeight()) {
			dirs |= 0x2;
		}
		return dirs;
	}

	public final void addItem(final MenuItem item) {
		items.addElement(item);
		if (item.selectable && selectedIndex == -1) {
			item.select();
			selectedIndex = items.size() - 1;
		}
	}

	public final void insertItem(final MenuItem item, final int index) {
		if (index == -1) {
			addItem(item);
			return;
		}
		items.insertElementAt(item, index);
		if (selectedIndex == -1) {
			if (!item.selectable) {
				return;
			}
			item.select();
			selectedIndex = index;
		} else if (selectedIndex >= index) {
			selectedIndex++;
		}
	}

	public final void removeItem(final int index) {
		if (selectedIndex >= index) {
			--selectedIndex;
		}
		items.removeElementAt(index);
	}

	private void clearItems() {
		selectedIndex = -1;
		items.removeAllElements();
	}

	private void drawItems(Graphics g) {
		MenuItem item = null;
		int itemHeight = 0;
		int top = 0;
		int drawHeight = 0;
		keepSelectedVisible();
		final int count = items.size();
		final int bottom = canvasHeight;
		for (int i = 0; i < count; ++i) {
			item = (MenuItem) items.elementAt(i);
			itemHeight = item.getHeight();
			// Rows stack by cumulative height. With viewTop 20, scrollOffset 15 and 30 pixels of
			// earlier rows, this row gets top 35.
			item.top = top = drawHeight - scrollOffset + viewTop - (popup ? 1 : 0);
			// In popup mode a row must also start a full row height above the bottom.
			item.visible = (top + itemHeight > viewTop && top < bottom - (popup ? itemHeight : 0));
			if (item.visible) {
				item.paint(g);
			}
			drawHeight += itemHeight;
		}
	}

	private void keepSelectedVisible() {
		if (!scrollPending) {
			return;
		}
		final int bottom = canvasHeight;
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			int top = -scrollOffset + viewTop;
			for (int i = 0; i < selectedIndex; ++i) {
				top += ((MenuItem) items.elementAt(i)).getHeight();
			}
			final int itemHeight = ((MenuItem) items.elementAt(selectedIndex)).getHeight();
			final int itemBottom = top + itemHeight;
			boolean visible = itemBottom > viewTop && top < bottom && itemBottom <= bottom && top >= viewTop;
			if (!visible) {
				// Scrolls by exactly the overhang: up by the gap when the row starts above
				// viewTop, otherwise down by how far its bottom passes the canvas bottom.
				scrollOffset += ((top < viewTop) ? (-(viewTop - top)) : (itemBottom - bottom));
			}
		}
		scrollPending = false;
	}

	private int totalHeight() {
		MenuItem item = null;
		int height = 0;
		final int count = items.size();
		for (int i = 0; i < count; i++) {
			item = (MenuItem) items.elementAt(i);
			height += item.getHeight();
		}
		return height;
	}

	private boolean scrollUp() {
		if ((scrollDirections() & 0x1) > 0) {
			// The step is clamped to the offset so the offset never goes negative; for example,
			// offset 4 with step 12 scrolls by 4.
			final int diff = (scrollOffset > scrollStep) ? scrollStep : scrollOffset;
			scrollOffset -= diff;
			repaint();
			return true;
		}
		return false;
	}

	private boolean scrollDown() {
		if ((scrollDirections() & 2) > 0) {
			final int remainder = totalHeight() - listHeight - scrollOffset;
			// diff is min(scrollStep, remainder). With step 12 and 5 pixels left below, the list
			// moves 5, so the content ends at the bottom edge.
			final int diff = scrollStep - ((remainder >= scrollStep) ? 0 : (scrollStep - remainder));
			scrollOffset += diff;
			repaint();
			return true;
		}
		return false;
	}

	private int previousSelectable() {
		int index = -1;
		if (selectedIndex == 0) {
			return -1;
		}
		MenuItem item = null;
		for (int i = selectedIndex - 1; i >= 0; --i) {
			item = (MenuItem) items.elementAt(i);
			if (item.selectable) {
				index = i;
				break;
			}
		}
		return index;
	}

	private int nextSelectable() {
		int index = -1;
		MenuItem item = null;
		if (selectedIndex == items.size()) {
			return -1;
		}
		for (int i = selectedIndex + 1; i < items.size(); ++i) {
			item = (MenuItem) items.elementAt(i);
			if (item.selectable) {
				index = i;
				break;
			}
		}
		return index;
	}

	private int firstSelectable() {
		int index = -1;
		MenuItem item = null;
		final int count = items.size();
		for (int i = 0; i < count; ++i) {
			item = (MenuItem) items.elementAt(i);
			if (item.selectable) {
				index = i;
				break;
			}
		}
		return index;
	}

	private int lastSelectable() {
		int index = -1;
		MenuItem item = null;
		for (int i = items.size() - 1; i >= 0; --i) {
			item = (MenuItem) items.elementAt(i);
			if (item.selectable) {
				index = i;
				break;
			}
		}
		return index;
	}

	public final void select(int index) {
		if (index != selectedIndex) {
			if (selectedIndex >= 0 && selectedIndex < items.size()) {
				MenuItem selected = (MenuItem) items.elementAt(selectedIndex);
				selected.deselect();
			}
			selectedIndex = index;
			MenuItem selected = (MenuItem) items.elementAt(selectedIndex);
			selected.select();
			scheduleScroll();
		}
	}

	/**
	 * Unlike select, this clears the mark on every item, skips the same-index check and calls no
	 * repaint. The scroll to the row waits for the next paint.
	 */
	public final void selectDeferred(int index) {
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			MenuItem selected = (MenuItem)items.elementAt(i);
			selected.deselect();
		}
		selectedIndex = index;
		MenuItem selected = (MenuItem)items.elementAt(selectedIndex);
		selected.select();
		scrollPending = true;
	}

	private void scheduleScroll() {
		scrollPending = true;
		repaint();
	}	

	public final void release() {
		clearItems();
		System.gc();
	}
}
