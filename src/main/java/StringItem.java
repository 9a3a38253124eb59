import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Item showing a text wrapped into lines at spaces and line breaks, in its style's font and
 * colour.
 */
public class StringItem extends FormItem {
	public String text;
	/** The wrapped lines; each break drops at most one space or line break of text. */
	public String[] paragraphs;
	public Font font;
	public int foreground;
	public int spacing;
	public int minWidth;
	public int minHeight;
	public int scrollX;
	public int scrollY;
	public int viewWidth;
	public int viewHeight;

	public StringItem(String label, String text) {
		this(label, text, 0, null);
	}

	public StringItem(String label, String text, int appearanceMode, Style style) {
		super(label, 0, 0, style);
		this.text = text;
		layoutMode = appearanceMode;
	}

	public String getTypeName() {
		return "stringitem";
	}

	public void setText(String text) {
		updateDisplay(text);
	}

	/** Shows text from now on; the item is laid out again before it is painted or gets a key. */
	public final void updateDisplay(String text) {
		this.text = text;
		valid = false;
		repaint();
	}

	public void applyStyle(Style style) {
		super.applyStyle(style);
		font = style.font;
		foreground = style.fontColor;
		spacing = style.spacing;
		minWidth = style.width;
		minHeight = style.height;
	}

	public void layout(int availWidth, int availHeight) {
		if(font == null) {
			font = Font.getDefaultFont();
		}
		// Reset first, so a null text leaves a 0 by 0 item with no lines, which paintContent then
		// skips.
		width = 0;
		height = 0;
		paragraphs = null;
		if(text == null) {
			return;
		}
		Vector lines = new Vector();
		int length = text.length();
		int start = 0;
		while(true) {
			int end = text.indexOf('\n', start);
			if(end == -1) {
				end = length;
			}
			// Take as many characters as fit, then break after the last space among them.
			int fit = start;
			int lineWidth = 0;
			int lastSpace = -1;
			// The width is added before the test, so fit stops at the first character that would
			// pass availWidth.
			while(fit < end && (lineWidth += font.charWidth(text.charAt(fit))) <= availWidth) {
				if(text.charAt(fit) == ' ') {
					lastSpace = fit;
				}
				fit++;
			}
			if(fit < end) {
				// A space at start itself would give an empty line, so that case takes the hard
				// break instead.
				if(lastSpace > start) {
					lines.addElement(text.substring(start, lastSpace));
					start = lastSpace + 1;
				}
				else {
					// At least one character goes on each line, so a character wider than
					// availWidth cannot stall the loop.
					fit = Math.max(fit, start + 1);
					lines.addElement(text.substring(start, fit));
					start = fit;
				}
				continue;
			}
			// An empty text, or an empty run between two line breaks, gives an empty line here.
			lines.addElement(text.substring(start, end));
			if(end == length) {
				break;
			}
			start = end + 1;
		}
		paragraphs = new String[lines.size()];
		lines.copyInto(paragraphs);
		for(int i = 0; i < paragraphs.length; i++) {
			width = Math.max(width, font.stringWidth(paragraphs[i]));
		}
		// Spacing goes between lines only: 3 lines of height 12 with spacing 2 give 3*14-2=40.
		height = paragraphs.length * (font.getHeight() + spacing) - spacing;
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		paintContent(x, y, left, right, g);
	}

	public void paintContent(int x, int y, int left, int right, Graphics g) {
		if(paragraphs == null) {
			return;
		}
		g.setFont(font);
		g.setColor(foreground);
		for(int i = 0; i < paragraphs.length; i++) {
			if(centered) {
				g.drawString(paragraphs[i], left + (right - left) / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
			else if(rightAligned) {
				g.drawString(paragraphs[i], right, y, Graphics.TOP | Graphics.RIGHT);
			}
			else {
				// Only the first line starts at x. Later lines start at left.
				g.drawString(paragraphs[i], (i == 0) ? x : left, y, Graphics.TOP | Graphics.LEFT);
			}
			y += font.getHeight() + spacing;
		}
	}
}
