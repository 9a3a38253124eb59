/*
 * Builds a fixed set of styles once in the static initializer and keeps some of them in a shared
 * name-keyed table. resolveStyle turns a form item's place in the form into selector keys made
 * from the form type name, the parent name and the item name. It tries those keys from most to
 * least specific, then the bare item name, then the default style. It stores the result under the
 * most specific key, so later lookups for the same item are found directly. lookupStyle resolves a
 * whole form by its type name alone.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

public final class StyleRegistry {
    public static final Font defaultFont;
    
    public static final Painter defaultBackground;
    public static final Border defaultBorder;
    
    public static final Style defaultStyle, list1ItemsStyle, list1Style, focusedStyle, listStyle, formStyle, listItemStyle, focusedMeStyle, menuStyle, textFieldStyle, fallbackStyle;
    
  public static Form currentForm;
  public static Display display;
  public static RepaintThread repaintThread;
  
  /**
   * Holds both plain style names registered below and the selector keys that resolveStyle adds, so
   * this one table grows as items are resolved.
   */
  public static final Hashtable styleCache;
  
  public static final Command okCommand = new Command("OK", Command.OK, 2);
  public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 3);
  
  
  static{
      defaultFont = Font.getFont(0, 0, 0);
      defaultBackground = null;
      defaultBorder = null;

// This is the last fallback in both lookup methods, so any name that matches no key still gets a
// style.
defaultStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, defaultFont, defaultBackground, defaultBorder, "default", null, null);
      
list1ItemsStyle = new Style(0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 
  2099, 0x1e5556, Font.getFont(0, Font.STYLE_BOLD, 0), null, null, "list1_items", null, null
  );
  
// The short array and the Object array are read as pairs, index by index, so both must keep the
// same length: five each here, two each for listStyle.
list1Style = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2099, 0, defaultFont,
      new GradientPainter(0xff0000, 0xffff00, 0), null,  "list1",
      new short[]{39, 41, 43, 44, 16},
      new Object[]{new Spacer(), new Integer(10), new Integer(5), new Integer(5), new Integer(0xa478f5)
      } );
  
focusedStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2051, 0xffffff, Font.getFont(0, Font.STYLE_BOLD, 0),
new GradientPainter(0xffff00, 0xff0000, 1),
      null,  "focused", null, null
  );
  
  listStyle =  new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 3, 0, defaultFont,
      new ShadedPainter(0xff0000, 0, 10), null,  "list",
      new short[]{39, 16},
      new Object[]{new ListItemMarker(), new Integer(0xa478f5)
      } );
  
formStyle = new Style(0, 0, 0, 0,
		  5, 5, 5, 5, 5, 5, 2051, 0, defaultFont,
		// white-to-grey palette
		new PaletteGradient(new int[]{-1, -131587, -328966, -460552, -657931, -789517, -986896, -1118482, -1315861, -1447447,
				-1644826, -1776412, -1973791, -2171170, -2302756, -2500135, -2631721, -2829100, -2960686, -3158065,
				-3289651, -3487030, -3618616, -3815995, -3947581, -4144960, -4342339, -4473925, -4671304, -4802890,
				-5000269, -5131855, -5329234, -5460820, -5658199, -5789785, -5987164, -6118750, -6316129, -6513508,
				-6645094, -6842473, -6974059, -7171438, -7303024, -7500403, -7631989, -7829368, -7960954, 8421504}, false , false)
      , null,  "form",
      null, null);

listItemStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2099, 0, defaultFont,
null, null,  "listitem", null, null);

focusedMeStyle = new Style(0, 0, 0, 0, 5, 5, 5, 5, 1, 1, 2049, 0x1e5556, Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE),
		new BorderPainter(0xa478f5, 8, 8, 0x1e5556, 2), null,  "focusedme", null, null
		);

menuStyle = new Style(2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0xeef1e5, Font.getFont(0, Font.STYLE_BOLD, 0),
      new ShadedPainter(0xff0000, 0, 25), null,  "menu",
      new short[]{1, 16},
      new Object[]{focusedMeStyle, new Integer(0xa478f5)
      } );

textFieldStyle = new Style(2, 2, 2, 2, 
 5, 5, 5, 5, 5, 5, 0, 0, defaultFont , new SolidPainter(0xffff00), null,  "textfield",
      new short[]{29, 30, 1}       
,      new Object[]{Style.TRUE_VALUE, new Integer(0xff0000), focusedMeStyle
      } );

// This is the same instance as defaultStyle, not a copy.
fallbackStyle = defaultStyle;

// Only these six styles can be found by name. list1ItemsStyle, list1Style and focusedStyle are not
// registered here and are reachable only through their fields.
styleCache = new Hashtable(10);
styleCache.put("0", focusedMeStyle);
styleCache.put("list", listStyle);
styleCache.put("form", formStyle);
styleCache.put("textfield", textFieldStyle);
styleCache.put("listitem", listItemStyle);
styleCache.put("menu", menuStyle);


  }
  
  /**
   * An item of a form typed "form" with name "menu" and no parent tries "form>menu", then "form
   * menu", then "menu". It gets menuStyle and stores it under "form>menu". Items nested two or
   * more levels deep skip the selector keys and are not cached.
   */
  public static Style resolveStyle(FormItem fi) {
    String name = fi.name;
    String formStyleKey = fi.owner.getTypeName();
    String itemStyleKey = null;
    Style itemStyle = null;
          StringBuffer buf = new StringBuffer();
          buf.append(formStyleKey);
    if(fi.parent == null) {
      // root container, parents none
      buf.append('>').append(name);
      String cacheKey = buf.toString();
      itemStyleKey = cacheKey;

      Style cachedStyle = (Style) styleCache.get(cacheKey);
      if(cachedStyle != null) {
        return cachedStyle;
      }
      // not cached yet, try the form-wide key
      cacheKey = formStyleKey + " " + name;
      itemStyle = (Style) styleCache.get(cacheKey);
    } else if(fi.parent.parent == null) {
      FormItem parent = fi.parent;
      // A parent with no name of its own uses its default name, so the selector key never contains
      // a null segment for the parent.
      String parentName = parent.name != null ? parent.name : parent.defaultName();
      buf.append('>').append(parentName).append('>').append(name);

      String cacheKey = buf.toString();
      itemStyleKey = cacheKey;
      Style cachedStyle = (Style) styleCache.get(cacheKey);
      if(cachedStyle != null) {
        return cachedStyle;
      }
      // not cached yet, try the less specific keys in turn
              cacheKey = formStyleKey + " " + name;
              itemStyle = (Style) styleCache.get(cacheKey);
              if(itemStyle == null) {
                cacheKey = formStyleKey + "*" + name;
                itemStyle = (Style) styleCache.get(cacheKey);
                if(itemStyle == null) {
                cacheKey = parentName + ">" + name;
                itemStyle = (Style) styleCache.get(cacheKey);
                    if(itemStyle == null) {
                        cacheKey = parentName + " " + name;
                        itemStyle = (Style) styleCache.get(cacheKey);
                    }
                }
              }

      
    } else {
        // Without a selector key, only the bare-name lookup below applies and nothing new is
        // cached.
        itemStyleKey = null;
  }

  if(itemStyle == null) {
    // fall back to the style registered under the bare item name
    itemStyle = (Style) styleCache.get(name);
  }
  if(itemStyle == null) {
    itemStyle = defaultStyle;
  }
  // remember the resolved style under the full selector key
  if(itemStyleKey != null && 
	 itemStyle != null) {
    // Later calls for the same item return early at the cache check, so the fallback search above
    // runs once per selector key.
    styleCache.put(itemStyleKey, itemStyle);
  }
  return itemStyle;
  }

  /**
   * Uses the form's type name directly as the key and falls back to defaultStyle. It never writes
   * to the cache.
   */
  public static Style lookupStyle(Form form) {
	Style s;  
	s = (Style) styleCache.get(form.getTypeName());
	if (s == null) return defaultStyle;
	return s;
}
}
