import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Item holding other items one below the other. It scrolls them within the form's viewport, keeps
 * the focus on one interactive item (shown in its focused style) and passes keys to that item.
 */
public class ContainerItem extends FormItem {
	/**
	 * Holds FormItems in display order. Indexes here are the indexes that focusedIndex and
	 * pendingFocusIndex use.
	 */
	public ItemList items = new ItemList();
	/**
	 * -1 when no item has the focus.
	 */
	public int focusedIndex = -1;
	public FormItem focusedItem;
	/** Set when the first layout (or the one after a selection) must give the focus. */
	public boolean focusPending;
	/**
	 * Index where the pending focus search starts. That item is taken if it is focusable,
	 * otherwise the next one after it.
	 */
	public int pendingFocusIndex;
	/** Set when a selection moves the focus too. */
	public boolean followSelection;
	/** The vertical offset of the items: 0 or less, as the content is scrolled up. */
	public int scrollOffset;
	private int viewportHeight;
	private int layoutWidth;

	public ContainerItem(boolean focusFirst) {
		this(null, focusFirst, null, -1, -1);
	}

	public ContainerItem(String label, boolean focusFirst, Style style, int width, int height) {
		super(label, 0, 0, style);
		focusPending = focusFirst;
		prefWidth = width;
		prefHeight = height;
	}

	public String getTypeName() {
		return "container";
	}

	/**
	 * The parent link lets the item find its form through getScreen.
	 */
	public final void addItem(FormItem item) {
		item.parent = this;
		items.add(item);
		laidOut = false;
	}

	public final void removeAll() {
		// Content that had the focus gives it to the first new item again.
		if(focusedItem != null) {
			focusPending = true;
			pendingFocusIndex = 0;
		}
		items.clear();
		focusedIndex = -1;
		focusedItem = null;
		scrollOffset = 0;
		laidOut = false;
	}

	/** Moves the focus to item, at index, in its focused style: its own style's property 1. */
	public final void focusItem(int index, FormItem item) {
		Form form = getScreen();
		if(focusedItem != null) {
			focusedItem.editing = false;
			focusedItem.applyStyle(focusedItem.ownStyle());
			if(form != null) {
				form.detachItem(focusedItem);
			}
		}
		focusedIndex = index;
		focusedItem = item;
		Style own = item.ownStyle();
		// The own style is applied first so that its alignment remains when the focus style sets
		// no 0x30 layout bits.
		item.applyStyle(own);
		Object focusStyle = own.getProperty(1);
		item.applyStyle(focusStyle instanceof Style ? (Style)focusStyle : StyleRegistry.focusedStyle);
		item.editing = true;
		if(form != null) {
			form.attachItem(item);
		}
		laidOut = false;
	}

	/** The form's content area, in screen coordinates. */
	public final void setViewport(int top, int bottom) {
		// Only the height is kept. The content is scrolled against it.
		viewportHeight = bottom - top;
	}

	/** A form's own style: the form paints its background, so the container does not. */
	public final void setStyle(Style style, boolean formStyle) {
		this.style = style;
		applyStyle(style);
		if(formStyle) {
			background = null;
		}
		laidOut = false;
	}

	public final int getContentHeight(int availWidth, int availHeight) {
		if(isStale()) {
			doLayout(availWidth, availHeight);
		}
		return boxHeight;
	}

	/**
	 * Stale when this container or any child needs a new layout.
	 */
	private boolean isStale() {
		if(! laidOut) {
			return true;
		}
		for(int i = 0; i < items.size; i++) {
			if(! ((FormItem)items.get(i)).valid) {
				return true;
			}
		}
		return false;
	}

	public final void doLayout(int availWidth, int availHeight) {
		layoutWidth = availWidth;
		super.doLayout(availWidth, availHeight);
	}

	public final void layout(int availWidth, int availHeight) {
		if(focusPending) {
			// If no item is focusable, focusPending stays set and the search is retried on the
			// next layout.
			int index = nextFocusable(pendingFocusIndex - 1, 1);
			if(index != -1) {
				focusPending = false;
				focusItem(index, (FormItem)items.get(index));
			}
		}
		int y = 0;
		int focusTop = 0;
		int focusBottom = 0;
		for(int i = 0; i < items.size; i++) {
			FormItem item = (FormItem)items.get(i);
			// Each child gets the full width and subtracts its own margins and padding.
			item.doLayout(availWidth, availHeight);
			if(i == focusedIndex) {
				focusTop = y;
				focusBottom = y + item.boxHeight;
			}
			y += item.boxHeight;
		}
		width = availWidth;
		height = y;
		// Scroll the focused item into the viewport.
		if(focusedItem != null && viewportHeight > 0) {
			// With viewport 100 and the focused item at 150..180, the offset becomes -80, so the
			// item's bottom meets the viewport bottom.
			if(focusBottom + scrollOffset > viewportHeight) {
				scrollOffset = viewportHeight - focusBottom;
			}
			// The top is checked last, so an item taller than the viewport shows its top.
			if(focusTop + scrollOffset < 0) {
				scrollOffset = - focusTop;
			}
		}
	}

	private int nextFocusable(int from, int step) {
		// Returns -1 when no focusable item lies in that direction. A start of -1 with step 1
		// begins at index 0.
		for(int i = from + step; i >= 0 && i < items.size; i += step) {
			if(((FormItem)items.get(i)).layoutMode == 3) {
				return i;
			}
		}
		return -1;
	}

	public boolean keyPressed(int keyCode, int gameAction) {
		return processKey(keyCode, gameAction);
	}

	/** The focused item gets the key first; else UP and DOWN move the focus, or scroll. */
	public boolean processKey(int keyCode, int gameAction) {
		if(isStale()) {
			doLayout(layoutWidth, layoutWidth);
		}
		if(focusedItem != null && focusedItem.keyPressed(keyCode, gameAction)) {
			return true;
		}
		if(gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
			return false;
		}
		int step = (gameAction == Canvas.UP) ? -1 : 1;
		int index = nextFocusable(focusedIndex, step);
		if(index != -1) {
			focusItem(index, (FormItem)items.get(index));
			doLayout(layoutWidth, layoutWidth);
			return true;
		}
		// With no item to focus, the content scrolls by a quarter of the viewport, clamped between
		// 0 and the viewport height minus the box height. With viewport 200 and box 500, that is
		// steps of 50 within -300..0.
		int offset = scrollOffset - step * (viewportHeight / 4);
		offset = Math.max(Math.min(offset, 0), Math.min(viewportHeight - boxHeight, 0));
		if(offset == scrollOffset) {
			// At either end nothing changes, so the key is left unhandled.
			return false;
		}
		scrollOffset = offset;
		return true;
	}

	public boolean animate() {
		boolean changed = isStale();
		for(int i = 0; i < items.size; i++) {
			changed |= ((FormItem)items.get(i)).animate();
		}
		return changed;
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		// The form paints its root container directly, so the root adds its own insets here.
		if(parent == null && currentStyle != null) {
			left += currentStyle.leftMargin + currentStyle.padding;
			right -= currentStyle.rightMargin + currentStyle.padding;
			y += currentStyle.topMargin + currentStyle.padding + labelHeight;
		}
		y += scrollOffset;
		for(int i = 0; i < items.size; i++) {
			FormItem item = (FormItem)items.get(i);
			item.paintItem(left, y, right, g);
			y += item.boxHeight;
		}
	}
}
