/*
 * Provides a canvas-based screen that paints one content container, an optional overlay and status
 * bar, and scroll arrows. Setup is deferred: the first showNotify runs initialize, which applies
 * the style, places the content below overlay and status bar, and starts the repaint thread held
 * in StyleRegistry. Key presses and repeats go to the content's processKey and repaint when it
 * reports the key handled. Platform commands pass through an inner dispatcher that sends a focused
 * item's own commands to that item's listener and others to the application's listener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class Form extends Canvas {
	private Painter background;
	public Border border;
	/**
	 * Read from the canvas at construction; screenHeight shrinks once in paint when the canvas is
	 * translated, while initialHeight keeps the first value.
	 */
	public final int screenWidth;
	public int screenHeight;
	private int initialHeight;
	private FormItem focusedItem;
	private CommandDispatcher commandListener;
	public FormItem footer; 
	private FormItem overlay;
	public Style layoutStyle;  
	private StringItem statusBar;
	private boolean hasStatusBar;
	
	private boolean scrollable;
	private boolean scrollUpVisible;
	private boolean scrollDownVisible;
	private int scrollX;
	private int scrollY;
	private int scrollSize;
	private int scrollColor;

	public int statusHeight;

	private boolean initialized;
	private boolean centered;

	public String title;
	public ContainerItem content;
	public int contentX;
	public int contentY;
	public int contentWidth;
	public int contentHeight;

	private boolean rightAligned;
	public int overlayHeight;
	public int topOffset;
	/** The running indefinite gauge of this screen, registered by the gauge itself. */
	public GaugeItem activeGauge;
	
	/**
	 * Only a true third argument makes a container here; otherwise a subclass must assign content
	 * before the form is painted or sent keys.
	 */
	public Form(String title, Style style, boolean hasFooter) {
		this.screenHeight = getHeight();
		this.initialHeight = screenHeight;
		this.screenWidth = getWidth();
		if(hasFooter) {
			content = new ContainerItem(true);
			content.screen = this;
		}
		
		layoutStyle = style;
		commandListener = new CommandDispatcher();
		// Registered through the Canvas method, bypassing this class's override, so the dispatcher
		// stays the platform listener and application listeners become its delegate.
		super.setCommandListener(commandListener);
		setTitle(title);
	}

	private void initialize() {
		// A repaint thread that a form made but could not start is started by the next form to initialize.
		boolean init = StyleRegistry.repaintThread != null && ! StyleRegistry.repaintThread.isAlive();
		if(StyleRegistry.repaintThread == null) {
			StyleRegistry.repaintThread = new RepaintThread();
			init = true;
		}
		if(layoutStyle != null) {
			setStyle(layoutStyle);
		}
		// Without a style, the type name becomes the title field and the style comes from the
		// registry; with one, the style's name becomes the title field.
		if(layoutStyle == null) {
			title = getTypeName();
			setStyle(StyleRegistry.lookupStyle(this));
		}
		else {
			title = layoutStyle.name;
		}
		// The arrows sit in a 12px square at the bottom-right: on a 240x320 screen it starts at
		// 228,307.
		scrollX = screenWidth - 12;
		scrollY = screenHeight - 13;
		scrollSize = 12;
		
		if(content != null) {
			content.screen = this;
		}
		int contX = 0;
		int contY = topOffset + overlayHeight + statusHeight;
		int contW = screenWidth;
		int contH = screenHeight - contY;
		setContentBounds(contX, contY, contW, contH);
		// The repaint thread is started only after the content bounds are set.
		if(init) {
			StyleRegistry.repaintThread.start();
		}
		initialized = true;
	}

	public final void setContentBounds(int x, int y, int width, int height) {
		this.contentX = x;
		this.contentY = y;
		this.contentWidth = width;
		this.contentHeight = height;
		if(content != null) {
			// The viewport is passed as top and bottom coordinates, e.g. 20 and 320 for y 20 and
			// height 300.
			content.setViewport(y, y + height);
		}
	}

	public final void showNotify() {
		// initialized is set last, so if initialize() throws here, the exception is printed and
		// initialization is retried on the next show.
		try {
			if(! initialized) {
				initialize();
			}
			StyleRegistry.currentForm = this;
			FormItem[] items = getItems();
			for(int i = 0; i < items.length; i++) {
				FormItem item = items[i];
				item.screen = this;
				item.onShow();
			}
			if(content != null) {
				content.onShow();
			}
			int width = screenWidth;
			// Content and footer are laid out only when not already laid out, so a later show
			// reuses their layout.
			if(content != null && ! content.laidOut) {
				content.doLayout(width, width);
			}
			if(footer != null && ! footer.laidOut) {
				footer.doLayout(width, width);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void hideNotify() {
		// Cleared only if still this form, so a form shown in between keeps its registration.
		if(StyleRegistry.currentForm == this) {
			StyleRegistry.currentForm = null;
		}
		FormItem[] items = getItems();
		for(int i = 0; i < items.length; i++) {
			FormItem item = items[i];
			item.onHide();
		}
		if(content != null) {
			content.onHide();
		}
	}

	public final void setStyle(Style style) {
		layoutStyle = style;
		background = style.background;
		border = style.border;
		if(content != null) {
			content.setStyle(style, true);
		}
		// Layout bits 0x30 mean centred, 0x20 alone sets rightAligned, and 0x10 alone sets
		// neither.
		centered = ((style.layout & 0x30) == 0x30);
		rightAligned = (! centered) && ((style.layout & 0x20) == 0x20);
	}
	
	public boolean needsRepaint() {
		if(! initialized) {
			return false;
		}
		try {
			// Every animate call runs because |= does not short-circuit, so each animation
			// advances on each check. Any exception makes the form report no change.
			boolean backgroundChanged = false;
            if (background != null) {
                backgroundChanged = background.animate();
            }
            boolean result = backgroundChanged;

            if (content != null) {
                boolean contentChanged = content.animate();
                result |= contentChanged;
            }

            if (footer != null) {
                boolean footerChanged = footer.animate();
                result |= footerChanged;
            }
            return result;
		} 
		catch (Exception ex) {
		}
		return false;
	}
	
	public final void paint(Graphics g) {
		final int screenTop = g.getTranslateY();
		// shrink the visible area once when the canvas is translated vertically
		if(screenTop != 0 && screenHeight == initialHeight) {
			screenHeight -= screenTop;
			scrollY -= screenTop;
			if(content != null) {
				int x = 0;
				// This placement counts the status bar, the overlay and the translation, but not
				// topOffset.
				int y = statusHeight + overlayHeight + screenTop;
				int w = screenWidth;
				int h = screenHeight - y;
				setContentBounds(x, y, w, h);
			}
		}
		if(background != null) {
			background.paint(0, 0, screenWidth, screenHeight, g);
		}
		else {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		int currentY = 0;
		if(overlay != null) {
			overlay.paint(0, currentY, 0, screenWidth, g);
			currentY += overlayHeight;
		}
		if(hasStatusBar) {
			statusBar.paint(0, currentY, 0, screenWidth, g);
			currentY += statusHeight;
		}
		int clipH = screenHeight - currentY;
		g.setClip(0, currentY, screenWidth, clipH);
		paintContent(g);
		g.setClip(0, 0, screenWidth, initialHeight);
		if(scrollable) {
			g.setColor(scrollColor);
			int x = scrollX;
			int y = scrollY;
			int size = scrollSize;
			// With size 12, half is 6: the up arrow spans y to y+5 and the down arrow y+7 to y+12,
			// leaving a 2px gap.
			int half = size / 2;
			if(scrollUpVisible) {
				g.fillTriangle(x, y + half - 1, x + size, y + half - 1, x + half, y);
			}
			if(scrollDownVisible) {
				g.fillTriangle(x, y + half + 1, x + size, y + half + 1, x + half, y + size);
			}
		}
	}
	
	public final void paintContent(Graphics g) {
		int y = this.contentY;
		int x = this.contentX;
		int availableHeight = this.contentHeight;
		int availableWidth = this.contentWidth;
		// Arrows appear only for content taller than the area; the down arrow when scrollOffset
		// plus content height exceeds the area height.
		int contentHeight = content.getContentHeight(availableWidth, availableWidth);
		scrollable = false;
		if(contentHeight > availableHeight) {
			scrollable = true;
			scrollUpVisible = (content.scrollOffset != 0);
			scrollDownVisible = ((content.scrollOffset + contentHeight) > availableHeight);
		}
		else {
			// Shorter content moves down: with 280px of space and 200px of content, centred adds
			// 40 and rightAligned adds 80.
			if(centered) {
				y += (availableHeight - contentHeight) / 2;
			}
			else if(rightAligned) {
				y += (availableHeight - contentHeight);
			}
		}
		content.paint(x, y, x, x + availableWidth, g);
	}

	public final synchronized void keyPressed(int keyCode) {
		try {
			// Exceptions are printed, not propagated; keyRepeated comes through here, so repeats
			// act like presses under the same lock.
			int keyAction = getGameAction(keyCode);
			boolean needsRepaint = false;
			needsRepaint = handleKey(keyCode, keyAction);
			if(needsRepaint) {
				repaint();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
	
	public final void keyReleased(int keyCode) {
	}

	public abstract String getTypeName();
	
	public static FormItem[] getItems() {
		return new FormItem[0];
	}
	
	public final boolean handleKey(int keyCode, int keyAction) {
		return content.processKey(keyCode, keyAction);
	}

	public final void setCommandListener(CommandListener commandListener) {
		this.commandListener.delegate = commandListener;
	}

	public final void attachItem(FormItem item) {
		// Adds each of the item's commands to this screen and records the item so the dispatcher
		// can route those commands to its listener; detachItem undoes both.
		focusedItem = item;
		if(item.commands != null) {
			Command[] commands = (Command[])item.commands.toArray(new Command[item.commands.size]);
			for(int i = 0; i < commands.length; i++) {
				addCommand(commands[i]);
			}
		}
	}

	public final void detachItem(FormItem item) {
		if(item.commands != null) {
			Command[] commands = (Command[])item.commands.toArray(new Command[item.commands.size]);
			for(int i = 0; i < commands.length; i++) {
				removeCommand(commands[i]);
			}
		}
		focusedItem = null;
	}

	public final void dispatchCommand(Command command) {
		if(commandListener != null) {
			try {
				// Calls the dispatcher directly, so routing matches a platform command; exceptions
				// from listeners are dropped.
				commandListener.commandAction(command, this);
			}
			catch (Exception ex) {
			}
		}
	}
	
	public final void setFullScreenMode(boolean fullScreen) {
		super.setFullScreenMode(fullScreen);
		repaint();
	}

	public final void sizeChanged(int width, int height) {
	}

	public static FormItem getFocusedItem(Form form) {
		return form.focusedItem;
	}

	private final class CommandDispatcher implements CommandListener {
		private final Form form = Form.this;
		public CommandListener delegate;
		
		public void commandAction(Command command, Displayable displayable) {
			FormItem item = getFocusedItem(form);
			// A command owned by a focused item that has its own item listener goes to that
			// listener instead of the delegate.
			if(item != null && item.itemCommandListener != null && item.commands != null && item.commands.contains(command)) {
				item.itemCommandListener.commandAction(command, item);
				return;
			}
			if(delegate != null) {
				delegate.commandAction(command, displayable);
			}
		}
	}
}
