/*
 * Holds fixed layout metrics, font, painter, border and a name, plus optional extra properties
 * stored as parallel keys and values arrays that the getters search linearly.
 */
import javax.microedition.lcdui.Font;

public final class Style {
	public final int x;
	public final int y;
	public final int width;
	public final int height;
	public final int leftMargin;
	public final int rightMargin;
	public final int topMargin;
	public final int bottomMargin;
	
	public final int padding;
	public final int spacing;
	
	public final int layout;
	public final int fontColor;
	public final Font font;
	public final Painter background;
	public final Border border;
	public final String name;
	
	/**
	 * Entry i of keys names entry i of values, so values must be at least as long as keys.
	 */
	private final short[] keys;
	private final Object[] values;
	
	public static final Boolean TRUE_VALUE = new Boolean(true);

	public Style(
			int x,
			int y,
			int width,
			int height,
			int leftMargin,
			int rightMargin,
			int topMargin,
			int bottomMargin,
			int padding,
			int spacing,
			int layout,
			int fontColor,
			Font font,
			Painter background,
			Border border,
			String name,
			short[] keys,
			Object[] values) {
		
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.padding = padding;
		this.spacing = spacing;
		this.layout = layout;
		this.fontColor = fontColor;
		this.font = font;
		this.background = background;
		this.border = border;
		this.name = name;
		
		this.values = values;
		this.keys = keys;
	}

	/**
	 * Returns the value for the first matching key, or null when keys is null or has no match. The
	 * int key is compared with short entries, so a key outside the short range never matches.
	 */
	public Object getProperty(int key) {
		if(keys == null) {
			return null;
		}
		for(int i = 0; i < keys.length; i++) {
			if(keys[i] == key) {
				return values[i];
			}
		}
		return null;
	}

	public Integer getInteger(int key) {
		if(keys == null) {
			return null;
		}
		for(int i = 0; i < keys.length; i++) {
			if(keys[i] == key) {
				// A value of another type here throws ClassCastException.
				return (Integer)values[i];
			}
		}
		return null;
	}

	public Boolean getBoolean(int key) {
		if(keys == null) {
			return null;
		}
		for(int i = 0; i < keys.length; i++) {
			if(keys[i] == key) {
				return (Boolean)values[i];
			}
		}
		return null;
	}
}
