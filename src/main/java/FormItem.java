import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every item a Form shows. An item's box is its margins, its background, its padding, an
 * optional label line and then the content that the subclass lays out and paints.
 */
public abstract class FormItem {
	public String label;
	/** The item's own style: the one given, or the one StyleRegistry resolves on first layout. */
	public Style style;
	/** The style applied last: the own style, or the focused style while the item has the focus. */
	public Style currentStyle;
	public Painter background;
	/** The style name, set from defaultName() when the style is resolved. */
	public String name;
	/** The form whose style key resolves this item's style. */
	public Form owner;
	/** The form that shows this item, set on the root container; others ask their parent. */
	public Form screen;
	public FormItem parent;

	public ItemList commands;
	public ItemCommandListener itemCommandListener;

	/** 3 makes the item interactive: a container gives it the focus and its keys. */
	public int layoutMode;
	/** True while the item has the focus: a text input then edits in place. */
	public boolean editing;
	/**
	 * Cleared to ask the parent container for a new layout. doLayout sets it again.
	 */
	public boolean valid;
	/**
	 * The item's own layout flag. A container checks it along with valid on its children.
	 */
	public boolean laidOut;
	public boolean alignSet;
	public boolean centered;
	public boolean rightAligned;

	/** The content size, set by layout. */
	public int width;
	public int height;
	/** The whole box: margins, padding, label and content. */
	public int boxHeight;
	public int labelHeight;
	public int labelPadding;
	public int prefWidth;
	public int prefHeight;

	/**
	 * layout holds the Item layout bits, read here only for horizontal alignment.
	 */
	public FormItem(String label, int layout, int labelLayout, Style style) {
		this.label = label;
		this.style = style;
		// The Item LAYOUT_LEFT (1), LAYOUT_RIGHT (2) and LAYOUT_CENTER (3) bits.
		alignSet = (layout & 3) != 0;
		centered = (layout & 3) == 3;
		rightAligned = (layout & 3) == 2;
	}

	public abstract String getTypeName();

	public abstract void layout(int availWidth, int availHeight);

	public abstract void paint(int x, int y, int left, int right, Graphics g);

	public String defaultName() {
		return getTypeName();
	}

	/**
	 * Resolved once. Later calls return the cached style.
	 */
	public final Style ownStyle() {
		if(style == null) {
			owner = getScreen();
			name = defaultName();
			style = StyleRegistry.resolveStyle(this);
		}
		return style;
	}

	public void applyStyle(Style style) {
		currentStyle = style;
		background = style.background;
		labelPadding = style.padding;
		// An alignment given by the item's layout wins; else both bits of 0x30 mean centered and
		// 0x20 alone right aligned, as for the Form.
		if(! alignSet && (style.layout & 0x30) != 0) {
			centered = (style.layout & 0x30) == 0x30;
			rightAligned = ! centered && (style.layout & 0x20) == 0x20;
		}
	}

	public final Form getScreen() {
		// Only the root container has its screen set. Others walk up through their parents.
		if(screen == null && parent != null) {
			return parent.getScreen();
		}
		return screen;
	}

	/** Asks the form that shows this item for a repaint; a stale layout is redone before it. */
	public final void repaint() {
		Form form = getScreen();
		if(form != null) {
			form.repaint();
		}
	}

	/** The item's value changed: the form shows it anew. */
	public final void notifyStateChanged() {
		repaint();
	}

	/** Lays the item out within availWidth, less its margins and padding. */
	public void doLayout(int availWidth, int availHeight) {
		if(currentStyle == null) {
			applyStyle(ownStyle());
		}
		Style s = currentStyle;
		// A blank label takes no line. A 16px font with padding 2 gives a 18px label.
		labelHeight = (label == null || label.trim().length() == 0) ? 0 : Font.getDefaultFont().getHeight() + labelPadding;
		// With 240 available, margins 2 and 2, and padding 3, the content gets 230.
		layout(availWidth - s.leftMargin - s.rightMargin - 2 * s.padding, availHeight);
		// With margins 2 and 2, padding 3, an 18px label and 20px of content, the box is 48 high.
		boxHeight = s.topMargin + s.bottomMargin + 2 * s.padding + labelHeight + height;
		valid = true;
		laidOut = true;
	}

	/** Paints the background and the label in the item's box from left to right at y, then its content. */
	public final void paintItem(int left, int y, int right, Graphics g) {
		Style s = currentStyle;
		int boxX = left + s.leftMargin;
		int boxY = y + s.topMargin;
		int boxRight = right - s.rightMargin;
		if(background != null) {
			// The background covers the padding and the content but not the margins.
			background.paint(boxX, boxY, boxRight - boxX, boxHeight - s.topMargin - s.bottomMargin, g);
		}
		int contentLeft = boxX + s.padding;
		int contentY = boxY + s.padding;
		if(labelHeight > 0) {
			g.setFont(Font.getDefaultFont());
			g.setColor(s.fontColor);
			g.drawString(label, contentLeft, contentY, Graphics.TOP | Graphics.LEFT);
			contentY += labelHeight;
		}
		// The content lies between the padded left edge and the padded right edge of the box.
		paint(contentLeft, contentY, contentLeft, boxRight - s.padding, g);
	}

	/** Handles a key while the item has the focus; false passes it on to the container. */
	public boolean keyPressed(int keyCode, int gameAction) {
		return false;
	}

	/** The per-tick hook of the repaint thread: true while the item must be painted again. */
	public boolean animate() {
		// By default an item asks for a repaint only while its layout is invalid.
		return ! valid;
	}

	public void onShow() {
	}

	public void onHide() {
	}
}
