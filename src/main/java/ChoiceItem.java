/*
 * Represents one element of a choice list: a text item that, for exclusive and multiple lists,
 * reserves a left column for a radio or checkbox icon. The icon images are static and drawn on
 * first use, so every item of a kind shares them. layout creates the icons, sizes the column and
 * picks the current icon from the selected flag. setSelected swaps the icon later, and
 * paintContent draws it before shifting the text past the column.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceItem extends TextItem {
	/**
	 * True only for EXCLUSIVE and MULTIPLE; other types lay out and paint as a plain text item.
	 */
	public boolean usesIcon;
	private int choiceType;
	
	public boolean selected;
	
	/**
	 * Shared by all instances and created lazily, each drawn with the iconColor of whichever item
	 * first needs it.
	 */
	private static Image checkEmptyImage;
	private static Image checkSelectedImage;
	private static Image radioEmptyImage;
	private static Image radioSelectedImage;
	
	private Image unselectedIcon;
	private Image selectedIcon;
	/**
	 * Null until layout. It stays null for an unselected item when iconDisabled is set, and
	 * paintContent then draws no icon.
	 */
	private Image currentIcon;
	
	private int iconWidth;
	private int iconColor;
	private boolean iconDisabled;
	private int iconYOffset;
	private boolean isCheckbox;

	public ChoiceItem(String text, Image image, int choiceType, Style style) {
		super(text, image, style);
		usesIcon = (choiceType == Choice.EXCLUSIVE) || (choiceType == Choice.MULTIPLE);
		this.choiceType = choiceType;
		isCheckbox = (choiceType == Choice.MULTIPLE);
	}

	public final String getTypeName() {
		if(choiceType == Choice.EXCLUSIVE) {
			return "radiobox";
		}
		if(choiceType == Choice.MULTIPLE) {
			return "checkbox";
		}
		if(choiceType == Choice.IMPLICIT) {
			return "listitem";
		}
		return "popup";
	}

	public final void layout(int availableWidth, int availableHeight) {
		if(! usesIcon) {
			super.layout(availableWidth, availableHeight);
		}
		else {
			if(selectedIcon == null) {
				selectedIcon = createSelectedIcon();
			}
			if(unselectedIcon == null && iconDisabled == false) {
				unselectedIcon = createUnselectedIcon();
			}
			// The icon column is the wider icon plus padding. A 12px checkbox with padding 2 takes
			// 14px from the text width, and layout adds it back to width.
			int iconWidth = selectedIcon.getWidth();
			if(iconDisabled == false && unselectedIcon.getWidth() > iconWidth) {
				iconWidth = unselectedIcon.getWidth();
			}
			int layoutWidth = availableWidth - (iconWidth + padding);
			int layoutHeight = availableHeight;
			this.iconWidth = (iconWidth + padding);
			int iconHeight = selectedIcon.getHeight();
			if(iconDisabled == false && unselectedIcon.getHeight() > iconHeight) {
				iconHeight = unselectedIcon.getHeight();
			}
			super.layout(layoutWidth, layoutHeight);
			width += (iconWidth + padding);
			// keep the item at least as tall as the icon
			if(height < iconHeight) {
				// The text is painted iconYOffset lower so its bottom lines up with the icon's. A
				// 12px icon beside 10px text gives an offset of 2 and a height of 12.
				iconYOffset = iconHeight - height;
				height = iconHeight;
			}
			else {
				iconYOffset = 0;
			}
			// Set again here because a setSelected call before the first layout finds both icons
			// null.
			currentIcon = (selected) ? selectedIcon : unselectedIcon;
		}
	}

	private Image createSelectedIcon() {
		// A checkbox is a 12px square with a double edge; the selected form adds both diagonals.
		if(isCheckbox) {
			if(checkSelectedImage == null) {
				checkSelectedImage = Image.createImage(0xC, 0xC);
                final Graphics g = checkSelectedImage.getGraphics();
                g.setColor(iconColor);
                g.drawRect(0, 0, 0xB, 0xB);
                g.drawRect(1, 1, 0x9, 0x9);
                g.drawLine(0, 0, 0xB, 0xB);
                g.drawLine(0xB, 0, 0, 0xB);
			}
			return checkSelectedImage;
		}
		// The 11px radio image is filled with iconColor and holds a white 9px disc, plus a 5px
		// iconColor dot at 3,3 for the selected form.
		if(radioSelectedImage == null) {
			radioSelectedImage = Image.createImage(0xB, 0xB);
            final Graphics g = radioSelectedImage.getGraphics();
            g.setColor(iconColor);
            g.fillRect(0, 0, 0xC, 0xC);
            g.setColor(0xFFFFFF);
            g.fillArc(1, 1, 0x9, 0x9, 0, 360);
            g.setColor(iconColor);
            g.fillArc(3, 3, 0x5, 0x5, 0, 360);
		}
		return radioSelectedImage;
	}

	private Image createUnselectedIcon() {
		if(isCheckbox) {
			if(checkEmptyImage == null) {
				checkEmptyImage = Image.createImage(0xC, 0xC);
                final Graphics g = checkEmptyImage.getGraphics();
                g.setColor(iconColor);
                g.drawRect(0, 0, 0xB, 0xB);
                g.drawRect(1, 1, 0x9, 0x9);
			}
			return checkEmptyImage;
		}
		if(radioEmptyImage == null) {
			radioEmptyImage = Image.createImage(0xB, 0xB);
            final Graphics g = radioEmptyImage.getGraphics();
            g.setColor(iconColor);
            g.fillRect(0, 0, 0xC, 0xC);
            g.setColor(0xFFFFFF);
            g.fillArc(1, 1, 0x9, 0x9, 0, 360);
		}
		return radioEmptyImage;
	}

	public final void paintContent(int x, int y, int left, int right, Graphics g) {
		if(usesIcon) {
			if(currentIcon != null) {
				g.drawImage(currentIcon, x, y, Graphics.TOP | Graphics.LEFT);
			}
			// The text origin and its left edge both move right by the column width stored in
			// layout.
			x += iconWidth;
			left += iconWidth;
			y += iconYOffset;
		}
		super.paintContent(x, y, left, right, g);
	}

	public final void applyStyle(Style style) {
		super.applyStyle(style);
	}

	/**
	 * Changes only the flag and the icon reference; callers request any repaint.
	 */
	public final void setSelected(boolean selected) {
		this.selected = selected;
		currentIcon = (selected) ? selectedIcon : unselectedIcon;
	}

	public final void toggleSelected() {
		setSelected(! selected);
	}
}
