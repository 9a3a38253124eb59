/*
 * Lays out and paints a single line of text, preceded by an optional image, as an item a container
 * can focus. applyStyle takes the font, colour and padding from the style, and layout sizes the
 * content from them. paintContent then draws the image and after it the text, aligned by the
 * centred and right-aligned flags.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Interactive item of one line: an optional image, then the text.
 */
public abstract class TextItem extends FormItem {
	public String text;
	public Image image;
	public Font font;
	public int color;
	public int padding;

	public TextItem(String text, Image image, Style style) {
		super(null, 0, 0, style);
		this.text = text;
		this.image = image;
		layoutMode = 3;
	}

	public void applyStyle(Style style) {
		super.applyStyle(style);
		font = style.font;
		color = style.fontColor;
		padding = style.padding;
	}

	public void layout(int availWidth, int availHeight) {
		// A style without a font falls back to the device's default font.
		if(font == null) {
			font = Font.getDefaultFont();
		}
		// The width is the text plus, when there is an image, the image and the padding gap. The
		// height is the taller of the text and the image.
		width = font.stringWidth(text);
		height = font.getHeight();
		if(image != null) {
			width += image.getWidth() + padding;
			height = Math.max(height, image.getHeight());
		}
	}

	public final void paint(int x, int y, int left, int right, Graphics g) {
		paintContent(x, y, left, right, g);
	}

	public void paintContent(int x, int y, int left, int right, Graphics g) {
		if(image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			x += image.getWidth() + padding;
			// Moving left past the image makes centred text centre in the space to its right;
			// right-aligned text still uses right.
			left = x;
		}
		g.setFont(font);
		g.setColor(color);
		if(centered) {
			g.drawString(text, left + (right - left) / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
		else if(rightAligned) {
			g.drawString(text, right, y, Graphics.TOP | Graphics.RIGHT);
		}
		else {
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
