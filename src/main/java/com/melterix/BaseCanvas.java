/*
 * Serves as the abstract canvas base that keeps the application's shared state in static fields:
 * the city list of LabelItem entries, the selection and checkbox vectors derived from it, option
 * values, layout sizes and images. Its static drawing helpers render text from a bitmap glyph
 * sheet by clipping to one cell per glyph, and build title bars, headers, footers, gradients and
 * dialogs on top of that. City and option data persist as '|'-terminated strings, each kept as the
 * single record of a store reached through RecordStoreHandle. applySelection shows the expected
 * order: update city states, remove crossed cities, rebuild the derived vectors, then save.
 */
package com.melterix;

import com.melterix.menu.LabelItem;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class BaseCanvas extends Canvas
{
	public static MIDlet midlet = null;

	public static int canvasWidth, canvasHeight;
	public static int viewHeight, viewWidth;

	/**
	 * Holds LabelItem entries; each one's value also names the record store deleted with it in
	 * removeCities, and its state is 0 for unselected, 1 or 2 for selected.
	 */
	public static Vector cities = null;
	/**
	 * Positions in cities, as decimal strings, of cities whose state is above 0.
	 */
	public static Vector selectedIndices = null;
	/**
	 * One CheckBoxItem per city in the same order, which applySelection reads back by position.
	 */
	public static Vector menuStates;

	public static int windHeight = 0;
	public static int rowHeight = 0;

	public static Vector windImages = null;
	/**
	 * Request code set by addCity (1), requestRefresh (2), requestCityRefresh (3) and
	 * addCityAndLoad (4).
	 */
	public static byte pendingAction = 0;
	public static String encodedName = null;
	public static String cityName = null;

	public static String version = "0.7.2";
	public static String[] commandNames;

	public static int selectedCity = 0;
	public static int sessionTraffic = 0;
	public static int savedTraffic = 0;
	public static int forecastVariant = 0;
	public static int dateFormat = 0;
	public static int units = 0;
	public static int cityIndex = 0;

	public static boolean loadFailed = false;
	public static boolean noSelection = false;

	public Thread workerThread = null;

	/**
	 * saveClimate(1) writes slots 0, 2, 4, 5, 6, 8 and 10, so this needs at least 11 entries; the
	 * other slots keep whatever they already hold when joined and saved.
	 */
	public static String[] optionValues;

	public static int keyMenu, keyCityPopup, keyFire, keyBack;
	public static int keyTime, keyReload, keyDelete;
	public static int keySaveExit, cellHeight;
	public static int marginX, keyUp, keyDown, keyLeft, keyRight;

	public static boolean versionNotice, fullScreen, midp2Supported, gameActionEnabled;

	/**
	 * MIDP 2.0 support is detected once at class load by searching the profiles property string;
	 * setFullScreenMode depends on the result.
	 */
	static
	{

		if (System.getProperty("microedition.profiles").indexOf(
				"MIDP-2.0") > -1)
			midp2Supported = true;

	}

	protected static void clearBackground(final Graphics g)
	{
		g.setClip(0, 0, canvasWidth, canvasHeight);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
	}

	/**
	 * Canvas.setFullScreenMode exists only from MIDP 2.0, so the call is skipped otherwise, and
	 * any exception it throws is swallowed, leaving the mode unchanged.
	 */
	public void setFullScreenMode(boolean enteringMode)
	{
		try
		{
			if (midp2Supported)
			{
				super.setFullScreenMode(enteringMode);
			}
		}
		catch (Exception e)
		{
		}
	}

	public static String getString(final int index)
	{
		return StringTable.strings[index];
	}

	/**
	 * Example: with gameActionEnabled and key code 5 mapped to FIRE, FIRE is returned; key code 50
	 * is returned as it is.
	 */
	protected final int translateKey(final int kc)
	{
		final int ga = getGameAction(kc);
		// Only low key codes that map to a direction or fire are translated
		return (gameActionEnabled && kc < 30 && ((ga == UP) | (ga == DOWN)
				| (ga == LEFT) | (ga == RIGHT) | (ga == FIRE))) ? ga : kc;
	}

	protected static String[] listRecordStoreNames()
	{
		return RecordStore.listRecordStores();
	}

	protected static int countNames(final String[] arr)
	{
		return (arr != null) ? arr.length : 0;
	}

	protected final void clearStores()
	{
		String[] storeNames;
		// Every store except the climatecontrol store is deleted, and afterwards all city state
		// values go back to zero.
		final int count = countNames(storeNames = listRecordStoreNames());
		for (int i = 0; i < count; i++)
		{
			if (!storeNames[i].equals("climatecontrol"))
			{
				RecordStoreHandle.deleteStore(storeNames[i]);
			}
		}
		resetCities();
		rebuildMenuStates();
	}

	/**
	 * Adds up the used size of every record store, opening and closing each in turn; a store that
	 * fails to open adds 0, and an exception ends the loop with the total gathered so far.
	 */
	protected final int getStoresSize()
	{
		String[] storeNames;
		final int len = countNames(storeNames = listRecordStoreNames());
		int i = 0, size = 0;
		try
		{
			while (i < len)
			{
				final RecordStoreHandle rs = new RecordStoreHandle(storeNames[i++]);
				size += rs.getStoreSize(false);
				rs.closeStore();
			}
		}
		catch (Exception e)
		{
		}
		return size;
	}

	/**
	 * Opening the handle creates the climatecontrol store if absent; the result is the free space
	 * it reports, or 0 if it could not be opened.
	 */
	protected static int getAvailableSize()
	{
		final RecordStoreHandle rs = new RecordStoreHandle("climatecontrol");
		
		final int avail = rs.getStoreSize(true);
		rs.closeStore();
		return avail;
	}

	/**
	 * Draws one vertical line per column from x to x2 - 1, spanning y to y2, blending from c1 to
	 * c2. Example: x = 0, x2 = 3, c1 = 0x000000, c2 = 0xFF0000 gives columns 0, 1, 2 with red 0,
	 * 127, 255.
	 */
	public static void fillGradient(final Graphics g, final int x, final int y,
			final int x2, final int y2, final int c1, final int c2)
	{
		int r1, g1, b1, r2, g2, b2;
		int color[];
		r1 = (c1 >> 16) & 0x000000FF;
		g1 = (c1 >> 8) & 0x000000FF;
		b1 = (c1) & 0x000000FF;
		r2 = (c2 >> 16) & 0x000000FF;
		g2 = (c2 >> 8) & 0x000000FF;
		b2 = (c2) & 0x000000FF;
		int lastX = x2 - 1;
		for (int i = x; i <= lastX; i++)
		{
			color = interpolateColor(r1, g1, b1, r2, g2, b2, i, x, lastX);
			g.setColor(color[0], color[1], color[2]);
			g.drawLine(i, y, i, y2);
		}
	}

	/**
	 * Weights the second colour by the distance from x_min and the first by the distance to x_max,
	 * per channel; integer division truncates.
	 */
	public static int[] interpolateColor(final int r1, final int g1,
			final int b1, final int r2, final int g2, final int b2,
			final int x, final int x_min, final int x_max)
	{
		int red = ((x - x_min) * r2 + (x_max - x) * r1) / (x_max - x_min);
		int green = ((x - x_min) * g2 + (x_max - x) * g1) / (x_max - x_min);
		int blue = ((x - x_min) * b2 + (x_max - x) * b1) / (x_max - x_min);
		int[] color =
		{ red, green, blue };
		return color;
	}

	/**
	 * Clips to a bar charHeight + 3 pixels high, draws the header image shifted one pixel up and
	 * left under a border, and centres the text at y = 1.
	 */
	public static void drawTitleBar(final Graphics g, final String text)
	{

		g.setClip(0, 0, canvasWidth, charHeight + 3);
		g.drawImage(headerImage, -1, -1, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x333300);
		g.drawRect(0, 0, canvasWidth - 1, charHeight + 2);
		drawString(g, text, canvasWidth / 2 - measureString(text) / 2, 1);
	}

	/**
	 * Each 5 by 8 arrow slot shows a slice of arrowImage through a clip, and shifting the image by
	 * 10 pixels picks the slice: the left one depends on whether first is 0, the right one on
	 * whether last has reached total - 1.
	 */
	public static void drawHeader(final Graphics g, final int first,
			final int last, final int total, final String text)
	{

		g.setClip(0, 0, canvasWidth, headerHeight);
		g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawString(g, text, canvasWidth / 2 - measureString(text) / 2,
				headerHeight / 2 - charHeight / 2);
		final int y = headerHeight / 2 - 4;
		g.setClip(3, y, 5, 8);
		g.drawImage(arrowImage, (first == 0) ? 3 : -7, y, 0x00);
		g.setClip(canvasWidth - 8, y, 5, 8);
		g.drawImage(arrowImage,
				(total - 1 <= last) ? canvasWidth - 13 : canvasWidth - 23, y,
				0x00);
	}

	/**
	 * The footer sits topPos pixels below the header with a line on its bottom row; the text is
	 * centred in the space above that line.
	 */
	public static void drawFooter(final Graphics g, final byte[] str,
			final int topPos)
	{
		g.setClip(0, headerHeight + topPos, canvasWidth, footerHeight);
		g.drawImage(footerImage, 0, headerHeight + topPos, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x886600);
		g.drawLine(0, headerHeight + footerHeight - 1 + topPos, canvasWidth,
				headerHeight + footerHeight - 1 + topPos);
		drawText(g, str,
				canvasWidth / 2 - measureBytes(str) / 2,
				headerHeight + ((footerHeight - 1) / 2 - charHeight / 2)
						+ topPos);
	}

	/**
	 * Horizontal step after a glyph by byte code: narrow punctuation, i, l and space take
	 * charWidth - 3, the listed codes above 127 take charWidth - 2 or charWidth, all others
	 * charWidth - 1.
	 */
	public static int getCharAdvance(final int c)
	{
		if (c == '`' || c == '!' || c == '(' || c == ')' || c == ':'
				|| c == ';' || c == '\'' || c == '.' || c == ',' || c == 'i'
				|| c == 'l' || c == ' ' || c == '[' || c == ']' || c == '|')
		{
			return charWidth - 3;
		}
		if (c == 210 || c == 242 || c == 227)
		{
			return charWidth - 2;
		}
		if (c == 214 || c == 216 || c == 217 || c == 212 || c == 219
				|| c == 196 || c == 198 || c == 204 || c == 222 || c == 246
				|| c == 248 || c == 249 || c == 244 || c == 251 || c == 228
				|| c == 230 || c == 236 || c == 254)
		{
			return charWidth;
		}
		return charWidth - 1;
	}

	public static void drawString(final Graphics g, final String str,
			final int left, final int top)
	{
		drawText(g, textCodec.toBytes(str), left, top);
	}

	/**
	 * Draws left to right from x = shiftX while posX tracks the offset; drawing stops once the row
	 * is below the canvas or the next glyph's offset would pass canvasWidth.
	 */
	public static void drawText(final Graphics g, final byte[] chars,
			final int shiftX, int posY)
	{
		int i;
		final int charsLen = chars.length;
		int j;
		int code;
		int posX = 0;
		for (i = 0; i < charsLen; i++)
		{
			if (posY > canvasHeight || posX + charWidth > canvasWidth)
			{
				break;
			}
			// Signed bytes become 0..255 so codes above 127 reach their own glyphs and widths.
			code = (j = chars[i]) >= 0 ? j : j + 0x100;
			// With shiftX 1, a space met at offset 0 after the first byte is pulled back by its
			// own advance and so takes no width.
			if (i > 0 && shiftX == 1 && code == 0x20 && posX == 0)
			{
				posX -= charWidth - 3;
			}
			// Codes up to 0x20 advance the position but draw nothing.
			if (code > 0x20)
			{
				drawGlyph(g, code, posX, shiftX, posY);
			}
			posX += getCharAdvance(code);
		}
		// drawGlyph leaves the clip on the last glyph cell; this restores a clip over the whole
		// view.
		g.setClip(0, 0, viewWidth, viewHeight);
	}

	/**
	 * The sheet holds 16 glyphs per row from code 0x20. Example: code 0x41 becomes 33, column 1,
	 * row 2; the clip covers one cell at the target and the sheet is offset so that cell falls
	 * under it.
	 */
	public static void drawGlyph(final Graphics g, int code, final int posX,
			final int shiftX, final int posY)
	{
		code -= 0x20;
		final int x = code % 16;
		final int y = code / 16;
		g.setClip(posX + shiftX, posY, charWidth, charHeight);
		g.drawImage(fontImage, posX - x * charWidth + shiftX - 1, 0 - y
				* charHeight + posY, Graphics.TOP | Graphics.LEFT);
	}

	public static int measureBytes(final byte[] chars)
	{
		int result = 0;
		final int len = chars.length;
		for (int i = 0; i < len; i++)
		{
			// Bytes are signed in Java; the mask gives codes above 127 their own advance, as in
			// drawText.
			result += getCharAdvance(chars[i] & 0xFF);
		}
		return result;
	}

	public static int measureString(final String text)
	{
		return measureBytes(textCodec.toBytes(text));
	}

	/**
	 * Lines needed for the measured width, rounded up and at least 1. Example: width 250, maxWidth
	 * 100 loops 250, 150, 50 and returns 3.
	 */
	public static int countLines(final byte[] text, final int maxWidth)
	{
		int result;
		int width = measureBytes(text);
		for (result = 1; width > maxWidth; result++)
		{
			width -= maxWidth;
		}
		return result;
	}

	/**
	 * The box width is the character count plus two times charWidth, capped at viewWidth - 4, and
	 * the height is a title bar plus lines + 2 rows. A grey shadow one pixel down and right is
	 * filled first, then box, border, title image and caption. Example: charWidth 6 and 10
	 * characters give width 72 when below viewWidth.
	 */
	public final void drawDialog(final Graphics g, final String caption,
			final String text)
	{
		final byte[] textBytes = textCodec.toBytes(text);
		final int titleHeight = charHeight + 3;
		final int len = text.length();
		int width = (len + 2) * charWidth;
		width = (width < viewWidth) ? width : viewWidth - 4;
		final int left = viewWidth / 2 - width / 2;
		final int lines = countLines(textBytes, width);
		final int bodyHeight = charHeight * (lines + 2);
		final int top = viewHeight / 2 - (titleHeight + bodyHeight) / 2;
		final int height = titleHeight + bodyHeight;
		g.setColor(0x646464);
		g.setClip(left + 1, top + 1, width + 1, height + 1);
		g.fillRect(left + 1, top + 1, width + 1, height + 1);
		g.setColor(0xE3EEFE);
		g.setClip(left, top, width + 1, height + 1);
		g.fillRect(left, top, width, height);
		g.setColor(0x333300);
		g.drawLine(0, top + titleHeight, canvasWidth, top + titleHeight);
		g.drawRect(left, top, width, height);
		g.setClip(left + 1, top + 1, width - 1, titleHeight - 1);
		g.drawImage(headerImage, left - 1, top - 1, Graphics.TOP | Graphics.LEFT);
		final byte[] captionBytes = textCodec.toBytes(caption);
		drawText(g, captionBytes, viewWidth / 2 - measureBytes(captionBytes) / 2, top + 2);
		int line = 0;
		int i = 0;
		// The text is cut into chunks of this many characters, each centred on its own row around
		// the middle of the body.
		final int w = viewWidth / charWidth;
		while (i < len)
		{
			final byte[] substr =
					textCodec.toBytes(text.substring(i, i + w < len ? i + w : len));
			drawText(
					g,
					substr,
					(viewWidth / 2 - measureBytes(substr) / 2),
					top
							+ (height + titleHeight) / 2 - (charHeight + 1) * lines
							/ 2 + (charHeight + 1) * line++ - charHeight / 2);
			i += w;
		}
	}

	/**
	 * One CheckBoxItem per city in city order, checked when its state is above 0, so
	 * applySelection can read it back by position.
	 */
	public final void rebuildMenuStates()
	{
		menuStates = new Vector();
		final int count = getCityCount();
		for (int i = 0; i < count; i++)
		{
			final LabelItem menuItem = getCity(i);
			menuStates.addElement(new com.melterix.menu.CheckBoxItem(menuItem
					.getLabel(), menuItem.getState() > 0, true));
		}
	}

	public static int getCityCount()
	{
		return cities.size();
	}

	public static LabelItem getCity(final int index)
	{
		return (LabelItem) cities.elementAt(index);
	}

	public static int getSelectedIndex(final int index)
	{
		return Integer.parseInt((String) selectedIndices.elementAt(index));
	}

	/**
	 * Collects, in ascending order, the positions of cities whose state is above 0.
	 */
	public final void rebuildSelection()
	{
		selectedIndices = new Vector();
		final int count = getCityCount();
		for (int i = 0; i < count; i++)
		{
			final LabelItem menuItem;
			if ((menuItem = getCity(i)).getState() > 0)
			{
				selectedIndices.addElement(String.valueOf(i));
			}
		}
		selectedIndices.trimToSize();
	}

	/**
	 * State 0 marks a city as unselected; selectedCity is then set to 100.
	 */
	public final void resetCities()
	{
		final int count = getCityCount();
		for (int i = 0; i < count; i++)
		{
			((LabelItem) cities.elementAt(i)).setState(0);
		}
		selectedCity = 100;
	}

	/**
	 * Reads the checkbox states by position, so stateItems must line up one-to-one with cities.
	 * A checked city keeps state 2 if it already had it and otherwise gets 1, an unchecked item
	 * gets 0, and a crossed one is deleted together with its store.
	 */
	public final void applySelection(final Vector stateItems)
	{
		final Vector toDelete = new Vector();
		boolean remItems = false;
		final int count = getCityCount();
		for (int i = 0; i < count; i++)
		{
			final LabelItem menuItem = getCity(i);
			final com.melterix.menu.CheckBoxItem stateItem =
				(com.melterix.menu.CheckBoxItem) stateItems.elementAt(i);
			if (stateItem.checked && menuItem.getState() > 1)
			{
				((LabelItem) cities.elementAt(i)).setState(2);
			}
			else if (stateItem.checked && menuItem.getState() < 2)
			{
				((LabelItem) cities.elementAt(i)).setState(1);
			}
			else if (!stateItem.checked && !stateItem.crossed)
			{
				((LabelItem) cities.elementAt(i)).setState(0);
			}
			else if (stateItem.crossed)
			{
				remItems = true;
				toDelete.addElement(String.valueOf(i));
			}
		}
		// Crossed cities are removed only after the loop so positions read inside it still match
		// stateItems, and toDelete is ascending, as removeCities needs.
		if (remItems)
		{
			removeCities(toDelete);
		}
		rebuildSelection();
		noSelection = selectedIndices.size() < 1;
		rebuildMenuStates();
		saveClimate(2);
	}

	/**
	 * Each city's store, named by its value, is deleted before the entry leaves the list, and
	 * selectedCity goes back to 0. Example: indices 2 and 5 remove position 2, then 5 - 1 = 4.
	 */
	public final void removeCities(final Vector indices)
	{
		final int len = indices.size();
		for (int i = 0, pos; i < len; i++)
		{
			// Earlier removals shift the remaining indices down
			pos = Integer.parseInt((String) indices.elementAt(i)) - i;
			selectedCity = 0;
			RecordStoreHandle.deleteStore(getCity(pos).getValue());
			cities.removeElementAt(pos);
			cities.trimToSize();
		}
	}

	/**
	 * Writes three '|'-terminated fields per city, label, value and state, so splitFields
	 * returns a multiple of three entries. A '|' inside a label would break that layout.
	 */
	private String serializeCities()
	{
		String out = "";
		final int count = getCityCount();
		for (int i = 0; i < count; i++)
		{
			final LabelItem item = getCity(i);
			out = out + item.getLabel() + '|';
			out = out + item.getValue() + '|';
			out = out + String.valueOf(item.getState()) + '|';
		}
		return out;
	}

	/**
	 * Type 1 saves the option slots as climate_option, type 2 the city list as climate_sity; any
	 * other type writes nothing.
	 */
	public final void saveClimate(final int type)
	{
		switch (type)
		{
			case 1:
				optionValues[0] = String.valueOf(selectedCity);
				optionValues[2] = ClimateCanvas.timeText;
				// Stored traffic plus this session's count.
				optionValues[4] = String.valueOf(savedTraffic + sessionTraffic);
				optionValues[5] = String.valueOf(forecastVariant);
				optionValues[6] = String.valueOf(dateFormat);
				optionValues[8] = fullScreen ? "1" : "0";
				optionValues[10] = String.valueOf(units);
				saveRecord("climate_option", joinFields(optionValues));
				break;
			case 2:
				saveRecord("climate_sity", serializeCities());
				break;
		}
	}

	public final void saveRecord(final String key, final String data)
	{
		writeRecord(key, textCodec.toBytes(data));
	}

	/**
	 * Deleting the store first leaves the new handle an empty store, so the handle's writeRecord
	 * falls back to addRecord and the data becomes record 1.
	 */
	public static void writeRecord(final String key, final byte[] data)
	{
		RecordStoreHandle.deleteStore(key);
		final RecordStoreHandle rs = new RecordStoreHandle(key);
		
		rs.writeRecord(data);
		rs.closeStore();
	}

	/**
	 * Returns record 1 decoded by textCodec, or null when it is absent or the store did not open;
	 * opening creates an empty store under key if none existed.
	 */
	public static String readRecord(final String key)
	{
		String data = null;
		final RecordStoreHandle rs = new RecordStoreHandle(key);
		final byte[] buf = rs.readRecord();
		rs.closeStore();
		data = (buf != null) ? textCodec.fromBytes(buf) : null;
		return data;
	}

	/**
	 * Counts '|' characters, which equals the field count of a string built by joinFields or
	 * serializeCities.
	 */
	public static int countSeparators(final char[] chars)
	{
		int fieldCount = 0;
		for (final char ch : chars)
		{
			if (ch == '|')
			{
				fieldCount++;
			}
		}
		return fieldCount;
	}

	public final int countFields(final String source)
	{
		return countSeparators(source.toCharArray());
	}

	/**
	 * Each '|' ends a field, so there is one entry per separator and empty fields become empty
	 * strings. Example: "a||b|" gives "a", "" and "b".
	 */
	public final String[] splitFields(final String source)
	{
		final char[] data = source.toCharArray();
		final int fieldCount = countSeparators(data);
		int fieldIndex = 0;
		final int dataLen = data.length;
		final String[] result = new String[fieldCount];
		for (int i = 0; i < dataLen; i++)
		{
			if (result[fieldIndex] == null)
			{
				result[fieldIndex] = "";
			}
			if (data[i] == '|')
			{
				fieldIndex += 1;
			}
			else
			{
				result[fieldIndex] += data[i];
			}
		}
		return result;
	}

	/**
	 * Appends '|' after every field, the last included, matching what splitFields expects.
	 */
	public static String joinFields(final String[] fields)
	{
		String result = "";
		for (int i = 0, len = fields.length; i < len; i++)
		{
			result = result + fields[i];
			result = result + '|';
		}
		return result;
	}

	/**
	 * Stores the raw name and its textCodec encoding, and records request code 1.
	 */
	public final void addCity(final String name)
	{
		cityName = name;
		encodedName = textCodec.encode(name);
		pendingAction = 1;
	}

	public final void requestRefresh()
	{
		pendingAction = 2;
	}

	public final void requestCityRefresh()
	{
		pendingAction = 3;
	}

	/**
	 * Same as addCity but records request code 4.
	 */
	public final void addCityAndLoad(String name)
	{
		cityName = name;
		encodedName = textCodec.encode(name);
		pendingAction = 4;
	}

	public Runtime runtime = Runtime.getRuntime();
	public static int popupWidth = 0;

	/**
	 * Total memory reported when the canvas instance is built.
	 */
	public long initialMemory = runtime.totalMemory();

	/**
	 * Glyph sheet read by drawGlyph: 16 cells per row, each charWidth by charHeight.
	 */
	public static Image fontImage;
	public static Image headerImage;
	public static Image footerImage;
	public static Image arrowImage;

	public static int charWidth;
	public static int charHeight;

	public static int headerHeight;
	public static int footerHeight;
	public static int titleBarHeight, menuRowHeight;
	public static int lineSpacing;

	/**
	 * Converts between strings and the byte codes used by the glyph sheet and the stores; it must
	 * be set before any text is drawn, measured or saved.
	 */
	public static TextCodec textCodec;

}
