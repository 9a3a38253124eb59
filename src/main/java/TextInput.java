/*
 * Implements a form text item that either edits in place with phone-keypad multi-tap input and a
 * blinking caret, or hands editing over to a native TextBox. The constructor reads TextField
 * constraint bits to choose password masking, numeric or decimal entry, and whether direct
 * (in-place) input is used. In direct input, keyPressed builds or commits a pending character, and
 * animate commits it after a second with no key press and toggles the caret every half second.
 * Each edit calls setText, which re-wraps the text; layout then rebuilds the per-line strings and
 * the caret's line, offset and pixel position, which paintContent draws. The caret's position in
 * the whole text and its line, offset and pixel position must stay consistent across every edit
 * and move, and keyPressed and animate change the pending character only while holding lock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInput extends StringItem implements CommandListener {

    /**
     * TextField constraint bits, also passed to the TextBox when it is created or updated.
     */
    private int constraints;
    private int maxSize;
    /**
     * -1 means no caret colour is set yet, and applyStyle then falls back to the foreground
     * colour.
     */
    private int cursorColor;
    /**
     * Glyph drawn when no key is pending; pendingChar equal to caretChar means nothing is waiting
     * to be committed.
     */
    private char caretChar;
    public char pendingChar;
    private boolean cursorVisible;
    private long lastBlinkTime;
    /**
     * Content size reported by the superclass layout before min-size clamping; the caret outside
     * direct input is placed from it.
     */
    private int savedWidth;
    private int savedHeight;
    public String label;
    /**
     * Unmasked value in password mode, while text holds one asterisk per character.
     */
    private String realText;
    private boolean password;
    private boolean directInput;
    /**
     * Cycled 0..3 by the pound key: 1 capitalizes the next letter, 2 upper-cases every letter, 3
     * enters digits.
     */
    public int inputMode;
    private boolean capitalizeNext;
    /**
     * Wrapped lines with the space or newline removed by wrapping added back, so the line lengths
     * sum to the text length.
     */
    private String[] lines;
    /**
     * Caret position in the whole text; lineIndex and lineOffset give the same position within
     * lines.
     */
    private int caretIndex;
    private int lineOffset;
    private int lineIndex;
    /**
     * Pixel width of the text before the caret on its line.
     */
    private int caretPixelX;
    private int scrollOffset;
    private int pendingCharWidth;
    private String currentLine;
    /**
     * lastKey and keyCycleIndex let a repeated press of one key step through that key's
     * characters.
     */
    private int lastKey;
    public long lastKeyTime;
    private int keyCycleIndex;
    public final Object lock = new Object();
    /**
     * Null, so a pound key that reaches the multi-tap lookup finds no characters and is not
     * consumed.
     */
    private static final String hashKeys = null;
    private static final String[] multiTapChars;
    /**
     * False until the first layout has put the caret at the end of the text; applyStyle clears it
     * again.
     */
    private boolean layoutDone;
    private boolean numberMode;
    private boolean decimalAllowed;
    private String textBeforeCaret;
    private String textAfterCaret;
    private int textAfterWidth;
    private int lineHeight;
    /**
     * Created on first use by showTextBox and reused afterwards.
     */
    private TextBox textBox;

    public TextInput(String label, String text, int maxSize, int constraints) {
        // Passes no style, so only the label, text and constraints shape the item.
        this(label, text, maxSize, constraints, null);
    }

    private TextInput(String label, String text, int maxSize, int constraints, Style style) {
        super(label, text, 3, style);
        cursorColor = -1;
        caretChar = '|';
        pendingChar = '|';
        this.constraints = constraints;
        this.maxSize = maxSize;
        this.label = (label != null) ? label : "Input";
        // The password flag is set before setText, so the initial value goes to realText and only
        // the mask is shown.
        if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
            password = true;
            setText(text);
        }
        // Numeric fields that are not decimal edit in place; applyConstraints also turns direct
        // input on for any numeric field.
        if ((constraints & TextField.NUMERIC) == TextField.NUMERIC && (constraints & TextField.DECIMAL) != TextField.DECIMAL) {
            directInput = true;
        }
        applyConstraints(constraints);
    }

    private void createTextBox() {
        // The TextBox starts with the real value, never the asterisk mask; its OK and Cancel
        // commands come back to commandAction.
        String s = password ? realText : text;
        textBox = new TextBox(label, s, maxSize, constraints);
        textBox.addCommand(StyleRegistry.okCommand);
        textBox.addCommand(StyleRegistry.cancelCommand);
        textBox.setCommandListener(this);
    }

    public final String getText() {
        // In password mode this is the unmasked value, not the asterisks on screen.
        return password ? realText : text;
    }

    /**
     * Keeps an open TextBox in step, masks the value in password mode, and redisplays it; for
     * example "abc" as a password stores "abc" in realText and shows "***".
     */
    public final void setText(String text) {
        if (textBox != null) {
            System.out.println(new StringBuffer().append("TextField.setString( ").append(text).append(" )").toString());
            textBox.setString(text);
        }
        if (password) {
            realText = text;
            if (text != null) {
                int length = text.length();
                StringBuffer buffer = new StringBuffer(length);
                for (int i = 0; i < length; i++) {
                    buffer.append('*');
                }
                text = buffer.toString();
            }
        }
        updateDisplay(text);
        // Emptying the field in mode 1 re-arms capitalization for the first letter typed.
        if ((text == null || text.length() == 0) && inputMode == 1) {
            capitalizeNext = true;
        }
    }

    private void applyConstraints(int constraints) {
        // The checks run in order, so a later matching bit overrides the mode set by an earlier
        // one; password is only ever turned on here, never off.
        this.constraints = constraints;
        if (textBox != null) {
            textBox.setConstraints(constraints);
        }
        if ((constraints & TextField.PASSWORD) == TextField.PASSWORD) {
            password = true;
        }
        if ((constraints & TextField.NUMERIC) == TextField.NUMERIC) {
            numberMode = true;
            inputMode = 3;
            directInput = true;
        } else {
            numberMode = false;
        }
        // A decimal field is also a number field, which keeps the pound key from changing modes
        // and lets it or the star key insert one decimal point.
        if ((constraints & TextField.DECIMAL) == TextField.DECIMAL) {
            numberMode = true;
            decimalAllowed = true;
            inputMode = 3;
        } else {
            decimalAllowed = false;
        }
        // INITIAL_CAPS_WORD starts in mode 1 with the first letter
        // capitalized.
        if ((constraints & TextField.INITIAL_CAPS_WORD) == TextField.INITIAL_CAPS_WORD) {
            inputMode = 1;
            capitalizeNext = true;
        }
    }

    /**
     * Takes one of three paths: when not editing, the superclass draws as usual; with direct
     * input, each wrapped line is drawn and the caret line is split at the caret; otherwise the
     * superclass draws the text and a caret glyph is added after it.
     */
    public final void paintContent(int x, int y, int left, int right, Graphics graphics) {
        if (!editing) {
            super.paintContent(x, y, left, right, graphics);
            return;
        }
        // The pending character takes up its width even while the blink hides it, so the text
        // around it does not shift.
        if (editing && directInput) {
            graphics.setFont(font);
            graphics.setColor(foreground);
            int centerX = 0;
            if (centered) {
                centerX = left + (right - left) / 2;
            }
            if (text != null) {
                for (int line = 0; line < paragraphs.length; line++) {
                    Graphics gfx;
                    String drawText;
                    int drawX;
                    int drawY;
                    int anchor;
                    if (line == lineIndex) {
                        // Right-aligned example: with a right edge of 100, an after-caret width of
                        // 20 and a pending width of 5, the pending character ends at 80 and the
                        // text before it ends at 75.
                        if (rightAligned) {
                            // When right aligned, the after-caret part is anchored at the right
                            // edge and the rest is laid out leftward from
                            // it.
                            graphics.drawString(textAfterCaret, right, y, Graphics.TOP | Graphics.RIGHT);
                            if (cursorVisible) {
                                graphics.setColor(cursorColor);
                                graphics.drawChar(pendingChar, right - textAfterWidth, y, Graphics.TOP | Graphics.RIGHT);
                                graphics.setColor(foreground);
                            }
                            gfx = graphics;
                            drawText = textBeforeCaret;
                            drawX = right - textAfterWidth - pendingCharWidth;
                            drawY = y;
                            anchor = Graphics.TOP | Graphics.RIGHT;
                        } else {
                            if (centered) {
                                // The caret line, measured as before-caret width + pending width +
                                // after-caret width, is centred on centerX; for widths 30+5+20 and
                                // centerX 60 it starts at 60-27=33.
                                int startX = centerX - (caretPixelX + pendingCharWidth + textAfterWidth) / 2;
                                graphics.drawString(textBeforeCaret, startX, y, Graphics.TOP | Graphics.LEFT);
                                int charX = startX + caretPixelX;
                                if (cursorVisible) {
                                    graphics.setColor(cursorColor);
                                    graphics.drawChar(pendingChar, charX, y, Graphics.TOP | Graphics.LEFT);
                                    graphics.setColor(foreground);
                                }
                                int afterX = charX + pendingCharWidth;
                                gfx = graphics;
                                drawText = textAfterCaret;
                                drawX = afterX;
                            } else {
                                // Left-aligned example: starting at x=10 with a before-caret width
                                // of 30 and a pending width of 5, the pending character goes at 40
                                // and the rest of the line at 45.
                                int startX = x;
                                graphics.drawString(textBeforeCaret, startX, y, Graphics.TOP | Graphics.LEFT);
                                int charX = startX + caretPixelX;
                                if (cursorVisible) {
                                    graphics.setColor(cursorColor);
                                    graphics.drawChar(pendingChar, charX, y, Graphics.TOP | Graphics.LEFT);
                                    graphics.setColor(foreground);
                                }
                                int afterX = charX + pendingCharWidth;
                                gfx = graphics;
                                drawText = textAfterCaret;
                                drawX = afterX;
                            }
                            drawY = y;
                            anchor = Graphics.TOP | Graphics.LEFT;
                        }
                    } else {
                        String paragraph = paragraphs[line];
                        if (rightAligned) {
                            gfx = graphics;
                            drawText = paragraph;
                            drawX = right;
                            drawY = y;
                            anchor = Graphics.TOP | Graphics.RIGHT;
                        } else if (centered) {
                            gfx = graphics;
                            drawText = paragraph;
                            drawX = centerX;
                            drawY = y;
                            anchor = Graphics.TOP | Graphics.HCENTER;
                        } else {
                            gfx = graphics;
                            drawText = paragraph;
                            drawX = x;
                            drawY = y;
                            anchor = Graphics.TOP | Graphics.LEFT;
                        }
                    }
                    gfx.drawString(drawText, drawX, drawY, anchor);
                    // Only the first line starts at x; later lines start at the left edge, one
                    // lineHeight (font height plus spacing) further down.
                    x = left;
                    y += lineHeight;
                }
                return;
            }
            // Empty text shows only the caret glyph at the alignment position.
            if (cursorVisible) {
                graphics.setColor(cursorColor);
                Graphics gfx;
                char pending;
                int drawX;
                int drawY;
                int anchor;
                if (rightAligned) {
                    gfx = graphics;
                    pending = pendingChar;
                    drawX = right;
                    drawY = y;
                    anchor = Graphics.TOP | Graphics.RIGHT;
                } else if (centered) {
                    gfx = graphics;
                    pending = pendingChar;
                    drawX = centerX;
                    drawY = y;
                    anchor = Graphics.TOP | Graphics.HCENTER;
                } else {
                    gfx = graphics;
                    pending = pendingChar;
                    drawX = x;
                    drawY = y;
                    anchor = Graphics.TOP | Graphics.LEFT;
                }
                gfx.drawChar(pending, drawX, drawY, anchor);
            }
            return;
        }
        super.paintContent(x, y, left, right, graphics);
        if (cursorVisible && editing) {
            if (text == null) {
                graphics.setFont(font);
            }
            graphics.setColor(cursorColor);
            // Moves the caret down to the last text line; for a text 36 px high in a 12 px font it
            // is drawn 24 px lower.
            if (savedHeight > 0) {
                y += savedHeight - font.getHeight();
            }
            Graphics gfx;
            char pending;
            int drawX;
            int drawY;
            int anchor;
            if (centered) {
                // Outside the direct input editor, the caret sits 2 px after the end of the text as
                // measured in layout.
                int charX = left + (right - left) / 2 + savedWidth / 2 + 2;
                gfx = graphics;
                pending = pendingChar;
                drawX = charX;
                drawY = y;
                anchor = Graphics.TOP | Graphics.LEFT;
            } else if (rightAligned) {
                gfx = graphics;
                pending = pendingChar;
                drawX = right;
                drawY = y;
                anchor = Graphics.TOP | Graphics.RIGHT;
            } else {
                int charX = x + (savedWidth + 2);
                gfx = graphics;
                pending = pendingChar;
                drawX = charX;
                drawY = y;
                anchor = Graphics.TOP | Graphics.LEFT;
            }
            gfx.drawChar(pending, drawX, drawY, anchor);
        }
    }

    /**
     * Records the natural size, clamps it to the minimum size and at least one font height, then
     * rebuilds lines from the wrapped paragraphs and places the caret on its line.
     */
    public final void layout(int availableWidth, int availableHeight) {
        super.layout(availableWidth, availableHeight);
        if (font == null) {
            font = Font.getDefaultFont();
        }
        savedWidth = width;
        savedHeight = height;
        if (width < minWidth) {
            width = minWidth;
        }
        if (height < minHeight) {
            height = minHeight;
        } else if (height < font.getHeight()) {
            height = font.getHeight();
            savedHeight = height;
        }
        lineHeight = font.getHeight() + spacing;
        if (paragraphs != null) {
            boolean caretSpilled = false;
            String[] newLines;
            newLines = new String[paragraphs.length];
            boolean hasLines = lines != null;
            int charIndex = 0;
            int textLength = text.length();
            for (int lineNo = 0; lineNo < newLines.length; lineNo++) {
                String paragraph = paragraphs[lineNo];
                char ch;
                // Keep the separator that wrapping removed at the end of the line
                if ((charIndex += paragraph.length()) < textLength && ((ch = text.charAt(charIndex)) == ' ' || ch == '\n')) {
                    paragraph = new StringBuffer().append(paragraph).append(ch).toString();
                    charIndex++;
                }
                newLines[lineNo] = paragraph;
                String prevLine;
                if (hasLines && lineIndex == (lineNo + 1) && lineNo < lines.length && (prevLine = lines[lineNo]).length() < paragraph.length()) {
                    int overflow = paragraph.length() - prevLine.length();
                    if (lineOffset <= overflow) {
                        lineIndex--;
                        lineOffset += prevLine.length();
                        caretPixelX += font.stringWidth(prevLine);
                    }
                }
                if (lineNo == lineIndex) {
                    currentLine = paragraph;
                    if (lineOffset < 0) {
                        lineOffset = 0;
                    }
                    String prefix;
                    if (lineOffset <= paragraph.length()) {
                        textBeforeCaret = paragraph.substring(0, lineOffset);
                        textAfterCaret = paragraph.substring(lineOffset);
                        if (rightAligned || centered) {
                            textAfterWidth = font.stringWidth(textAfterCaret);
                        }
                        // On the in-range path caretPixelX keeps the value the edit or move
                        // already set, so it is recomputed only after a spill.
                        if (!caretSpilled) {
                            continue;
                        }
                        prefix = textBeforeCaret;
                    } else {
                        // A caret offset past the end of this line spills onto the next line.
                        // caretSpilled makes the next line recompute caretPixelX, which the in-range path
                        // otherwise leaves as it is.
                        if (lineNo < paragraphs.length - 1) {
                            caretSpilled = true;
                            lineOffset -= paragraph.length();
                            lineIndex++;
                            scrollOffset += lineHeight;
                            continue;
                        }
                        // On the last line the caret is clamped to the end of the line.
                        textBeforeCaret = paragraph;
                        textAfterCaret = "";
                        lineOffset = paragraph.length();
                        prefix = paragraph;
                    }
                    caretPixelX = font.stringWidth(prefix);
                }
            }
            lines = newLines;
        }
        // A caret beyond the text length, or the first layout, puts the caret at the end of the
        // text on the last line, with the view scrolled to that line.
        int wrappedCount = (text == null) ? 0 : text.length();
        if (!layoutDone || caretIndex > wrappedCount) {
            layoutDone = true;
            if (text != null) {
                caretIndex = text.length();
                lineIndex = lines.length - 1;
                currentLine = lines[lineIndex];
                lineOffset = currentLine.length();
                scrollOffset = lineHeight * (lines.length - 1);
                caretPixelX = font.stringWidth(currentLine);
                StringBuffer buffer = new StringBuffer();
                String[] paras = paragraphs;
                int last = paragraphs.length - 1;
                // paras is the superclass's own array, so the space is added in place to the last
                // wrapped paragraph.
                paras[last] = buffer.append(paras[last]).append(" ").toString();
            } else {
                caretIndex = 0;
                lineIndex = 0;
                lineOffset = 0;
                caretPixelX = 0;
                scrollOffset = 0;
                currentLine = null;
            }
        }
        // Past the first line, the visible region is set to the caret's line: one line high, the
        // item's width, and starting at that line's top.
        if (lineIndex > 0) {
            scrollY = lineIndex * lineHeight;
            scrollX = 0;
            viewWidth = width;
            viewHeight = lineHeight;
        }
        super.owner = getScreen();
    }

    public final String getTypeName() {
        return "textfield";
    }

    public final void applyStyle(Style style) {
        // Forces the next layout to put the caret back at the end of the text.
        layoutDone = false;
        super.applyStyle(style);
        Boolean directInputValue;
        // Style properties 29 and 30 set direct input and the caret colour when present; with no
        // colour given, a colour chosen earlier is kept.
        if ((directInputValue = style.getBoolean(29)) != null) {
            directInput = directInputValue;
        }
        Integer colorValue;
        if ((colorValue = style.getInteger(30)) != null) {
            cursorColor = colorValue;
        } else if (cursorColor == -1) {
            cursorColor = foreground;
        }
        // Measured after the superclass has applied the style, so the width comes from the current
        // font.
        pendingCharWidth = font.charWidth(pendingChar);
    }

    // Inserts the pending character at the caret and clears it
    private void commitPendingChar() {
        // At maxSize the character stays pending and nothing is inserted.
        if (text != null && text.length() >= maxSize) {
            return;
        }
        char pending = pendingChar;
        String realValue;
        char c;
        if (password) {
            realValue = realText;
            c = '*';
        } else {
            realValue = text;
            c = pending;
        }
        // In password mode the caret moves by the width of an asterisk, because that is what is
        // drawn.
        int charWidth = font.charWidth(c);
        caretPixelX += charWidth;
        String s = (realValue == null) ? new StringBuffer().append("").append(pending).toString() : new StringBuffer().append(realValue.substring(0, caretIndex)).append(pending).append(realValue.substring(caretIndex)).toString();
        // caretIndex and lineOffset move past the new character before setText, so the layout it
        // starts finds the caret after it; an offset past the line end makes layout spill the
        // caret onto the next line.
        caretIndex++;
        lineOffset++;
        // A '.' always capitalizes the next letter, and a space does so in mode 1 or when
        // capitalization was already pending; for example, after "hi" and a space in mode 1 the
        // next letter is upper case.
        capitalizeNext = ((inputMode == 1 || capitalizeNext) && pending == ' ') || pending == '.';
        pendingChar = caretChar;
        pendingCharWidth = font.charWidth(pendingChar);
        setText(s);
        // Listeners are told only when the item sits on a FormScreen.
        if (getScreen() instanceof FormScreen) {
            notifyStateChanged();
        }
    }

    /**
     * Returns true only when the blink state flips, which happens at most once every 500 ms; a
     * pending character is committed once 1000 ms have passed since the last key press.
     */
    public final boolean animate() {
        if (!editing) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Holds lock so the commit does not race a key press that is changing the same pending
        // character.
        synchronized (lock) {
            if (pendingChar != caretChar && now - lastKeyTime >= 1000L) {
                commitPendingChar();
            }
        }
        if (now - lastBlinkTime > 500L) {
            lastBlinkTime = now;
            cursorVisible = !cursorVisible;
            return true;
        }
        return false;
    }

    /**
     * With direct input, every key is handled inside the lock and each branch returns a result;
     * without it, editing keys open the TextBox.
     */
    public final boolean keyPressed(int keyCode, int gameAction) {
        if (directInput) {
            synchronized (lock) {
                // Pound steps the mode 0→1→2→3→0, first committing any pending character, which
                // keeps the case it already had.
                if (keyCode == Canvas.KEY_POUND && !numberMode) {
                    inputMode++;
                    if (inputMode > 3) {
                        inputMode = 0;
                    }
                    if (pendingChar != caretChar) {
                        commitPendingChar();
                    }
                    capitalizeNext = inputMode == 1;
                    return true;
                }
                int len = (text == null) ? 0 : text.length();
                if (inputMode == 3) {
                    // In mode 3 a digit is inserted at once, with no multi-tap cycle.
                    if (len < maxSize && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                        pendingChar = Integer.toString(keyCode - Canvas.KEY_NUM0).charAt(0);
                        commitPendingChar();
                        return true;
                    }
                    // The decimal point is allowed only once per value.
                    if (decimalAllowed && len < maxSize && (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) && (text == null || text.indexOf('.') == -1)) {
                        pendingChar = '.';
                        commitPendingChar();
                        return true;
                    }
                }
                // Multi-tap: repeated presses of the same key cycle through its characters
                if (inputMode != 3 && len < maxSize && ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)) {
                    String chars;
                    if ((chars = keyCode == Canvas.KEY_POUND ? hashKeys : keyCode == Canvas.KEY_STAR ? ".,!?:/@_-+" : multiTapChars[keyCode - Canvas.KEY_NUM0]) == null || chars.length() == 0) {
                        return false;
                    }
                    lastKeyTime = System.currentTimeMillis();
                    int length = chars.length();
                    // A repeat press of the same key while its character is still pending steps
                    // through that key's characters; for "abc2", three presses give 'c', the
                    // fourth gives '2' and the fifth gives 'a' again.
                    if (keyCode == lastKey && pendingChar != caretChar) {
                        keyCycleIndex++;
                        if (keyCycleIndex >= length) {
                            keyCycleIndex = 0;
                        }
                    } else {
                        // A different key first commits the character still pending from the
                        // previous key.
                        if (pendingChar != caretChar) {
                            commitPendingChar();
                        }
                        keyCycleIndex = 0;
                        lastKey = keyCode;
                    }
                    char charAt = chars.charAt(keyCycleIndex);
                    if (inputMode == 2 || capitalizeNext) {
                        charAt = Character.toUpperCase(charAt);
                    }
                    pendingCharWidth = font.charWidth(charAt);
                    pendingChar = charAt;
                    if (length == 1) {
                        commitPendingChar();
                    }
                    return true;
                }
                boolean moved = false;
                char pendingValue = pendingChar;
                // Key code -8 deletes, but only when there is text.
                if (len > 0 && keyCode == -8) {
                    return deleteChar();
                }
                // Any other key commits the pending character first; moved records this for the
                // UP, DOWN and RIGHT handling below.
                if (pendingChar != caretChar) {
                    commitPendingChar();
                    moved = true;
                }
                if (text == null) {
                    return false;
                }
                // Keeps the same character column on the previous line, clamped to its length; for
                // example, a caret at offset 3 with caretIndex 9 under a previous line "hello "
                // goes back 3 to that line's start (6) and then 3 more, to 3.
                if (gameAction == Canvas.UP) {
                    if (lineIndex == 0) {
                        return false;
                    }
                    lineIndex--;
                    scrollOffset -= lineHeight;
                    String chars = lines[lineIndex];
                    currentLine = chars;
                    String rest = (lineOffset < chars.length()) ? chars.substring(0, lineOffset) : chars;
                    textBeforeCaret = rest;
                    caretIndex -= lineOffset;
                    caretPixelX = font.stringWidth(rest);
                    caretIndex -= chars.length() - (lineOffset = rest.length());
                    textAfterCaret = chars.substring(lineOffset);
                    textAfterWidth = font.stringWidth(textAfterCaret);
                    scrollY = lineIndex * lineHeight;
                    return true;
                }
                if (gameAction == Canvas.DOWN) {
                    // paragraphs bound the line count here, while the other moves use lines.
                    if (paragraphs == null || lineIndex >= paragraphs.length - 1) {
                        return false;
                    }
                    String prior;
                    int length = (prior = currentLine).length();
                    // A character committed by this key press is not yet part of currentLine, so
                    // it is counted into the line length by hand.
                    if (moved) {
                        length++;
                    }
                    lineIndex++;
                    scrollOffset += lineHeight;
                    String chars = lines[lineIndex];
                    currentLine = chars;
                    String rest = (lineOffset < chars.length()) ? chars.substring(0, lineOffset) : chars;
                    textBeforeCaret = rest;
                    // First moves caretIndex to the start of the next line and then forward by the
                    // new offset; for example, "hello " with the caret at offset 2 and caretIndex
                    // 2 gives 2+4=6, then 6+2=8 on "world".
                    caretIndex += length - lineOffset;
                    caretPixelX = font.stringWidth(rest);
                    caretIndex += (lineOffset = rest.length());
                    textAfterCaret = chars.substring(lineOffset);
                    textAfterWidth = font.stringWidth(textAfterCaret);
                    scrollY = lineIndex * lineHeight;
                    return true;
                }
                if (gameAction == Canvas.LEFT) {
                    if (lineOffset > 0) {
                        caretIndex--;
                        lineOffset--;
                        int oldPixelX = caretPixelX;
                        String chars;
                        if (lineOffset == 0) {
                            caretPixelX = 0;
                            chars = "";
                        } else {
                            chars = currentLine.substring(0, lineOffset);
                            caretPixelX = font.stringWidth(chars);
                        }
                        textBeforeCaret = chars;
                        textAfterCaret = currentLine.substring(lineOffset);
                        // The after-caret width grows by the pixels the caret moved back instead
                        // of being measured again.
                        textAfterWidth += oldPixelX - caretPixelX;
                        return true;
                    }
                    // At the start of a line the caret moves to the end of the previous line; this
                    // is the same text position, so caretIndex is unchanged.
                    if (lineIndex > 0) {
                        lineIndex--;
                        String chars = lines[lineIndex];
                        currentLine = chars;
                        caretPixelX = font.stringWidth(chars);
                        lineOffset = chars.length();
                        scrollOffset -= lineHeight;
                        textBeforeCaret = chars;
                        textAfterCaret = "";
                        textAfterWidth = 0;
                        return true;
                    }
                } else if (gameAction == Canvas.RIGHT) {
                    // A committed character already moved the caret past itself, so RIGHT is
                    // consumed without moving again.
                    if (moved) {
                        return true;
                    }
                    if (lineOffset < currentLine.length()) {
                        lineOffset++;
                        caretIndex++;
                        String chars = currentLine.substring(0, lineOffset);
                        caretPixelX = font.stringWidth(chars);
                        textBeforeCaret = chars;
                        String rest = currentLine.substring(lineOffset);
                        textAfterCaret = rest;
                        textAfterWidth = font.stringWidth(rest);
                        return true;
                    }
                    // Moving from the end of a line to the start of the next line keeps the same
                    // text position, so caretIndex is not changed.
                    if (lineIndex < lines.length - 1) {
                        lineIndex++;
                        currentLine = lines[lineIndex];
                        if (moved) {
                            caretPixelX = font.charWidth(pendingValue);
                            lineOffset = 1;
                        } else {
                            textBeforeCaret = "";
                            caretPixelX = 0;
                            String chars = currentLine.substring(lineOffset = 0);
                            textAfterCaret = chars;
                            textAfterWidth = font.stringWidth(chars);
                        }
                        scrollOffset += lineHeight;
                        return true;
                    }
                    if (moved) {
                        caretPixelX += pendingCharWidth;
                        textBeforeCaret = new StringBuffer().append(textBeforeCaret).append(pendingValue).toString();
                        lineOffset++;
                        caretIndex++;
                        return true;
                    }
                }
                return false;
            }
        }
        String current = password ? realText : text;
        if (directInput) {
            int len;
            if ((len = (text == null) ? 0 : text.length()) < maxSize && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                setText(new StringBuffer().append(current == null ? "" : current).append(keyCode - Canvas.KEY_NUM0).toString());
                notifyStateChanged();
                return true;
            }
            if (len > 0 && (keyCode == -8 || gameAction == Canvas.LEFT)) {
                setText(current.substring(0, len - 1));
                notifyStateChanged();
                return true;
            }
            return false;
        }
        // Without the direct input editor, digits, key code -8 and FIRE hand editing over to the native
        // TextBox.
        if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == -8 || gameAction == Canvas.FIRE) {
            showTextBox();
            return true;
        }
        return false;
    }

    /**
     * A pending character is cancelled rather than deleted; otherwise the character before the
     * caret is removed, either within the line or, at the start of a line, the last character of
     * the previous line.
     */
    private synchronized boolean deleteChar() {
        if (pendingChar != caretChar) {
            pendingChar = caretChar;
            pendingCharWidth = font.charWidth(caretChar);
            return true;
        }
        boolean onLastLine = lineIndex == lines.length - 1;
        if (lineOffset > 0) {
            lineOffset--;
            caretIndex--;
            String before = currentLine.substring(0, lineOffset);
            String after = currentLine.substring(lineOffset + 1);
            caretPixelX = font.stringWidth(before);
            currentLine = new StringBuffer().append(before).append(after).toString();
            lines[lineIndex] = currentLine;
            String current = password ? realText : text;
            String updated = new StringBuffer().append(current.substring(0, caretIndex)).append(current.substring(caretIndex + 1)).toString();
            // On a line other than the last, setText re-wraps the text; on the last line the
            // strings are patched in place and, unless masking is needed, text is assigned
            // directly without a redisplay.
            if (!onLastLine) {
                setText(updated);
            } else {
                textBeforeCaret = before;
                textAfterCaret = after;
                textAfterWidth = font.stringWidth(after);
                if (password) {
                    setText(updated);
                } else {
                    text = updated;
                }
            }
            if (getScreen() instanceof FormScreen) {
                notifyStateChanged();
            }
            return true;
        }
        if (lineIndex > 0) {
            caretIndex--;
            String current = password ? realText : text;
            String rest = new StringBuffer().append(current.substring(0, caretIndex)).append(current.substring(caretIndex + 1)).toString();
            lineIndex--;
            String prev;
            String joined = (prev = lines[lineIndex]).substring(0, prev.length() - 1);
            caretPixelX = font.stringWidth(joined);
            lineOffset = joined.length();
            scrollOffset -= lineHeight;
            setText(rest);
            if (getScreen() instanceof FormScreen) {
                notifyStateChanged();
            }
            return true;
        }
        return false;
    }

    private void showTextBox() {
        // The TextBox keeps its content between openings; commandAction keeps it in step with the
        // value.
        if (textBox == null) {
            createTextBox();
        }
        if (StyleRegistry.currentForm != null) {
            // After editing, the form shown is the current form if there is one. Otherwise it is
            // the item's owner, fetched only if not yet known.
            super.owner = StyleRegistry.currentForm;
        } else if (super.owner == null) {
            super.owner = getScreen();
        }
        StyleRegistry.display.setCurrent(textBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Cancel leaves the item's value unchanged.
        if (command == StyleRegistry.cancelCommand) {
            textBox.setString(getText());
        } else {
            // setText also writes the string back into the TextBox, and listeners are told only
            // when the owner is a FormScreen.
            setText(textBox.getString());
            if (super.owner instanceof FormScreen) {
                notifyStateChanged();
            }
        }
        // Both commands return to the form. Cancel also resets the TextBox content to the value,
        // which for a password is the real text and not its mask.
        StyleRegistry.display.setCurrent(super.owner);
    }

    static {
        // Indexed by the digit of the key pressed; each string ends with that digit, so a full
        // cycle reaches the digit before wrapping, and key 0 gives a space first.
        multiTapChars = new String[]{" 0", ".,!?:/@_-+1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    }
}
