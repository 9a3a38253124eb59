package com.melterix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Used to document progress of an operation. Supports a custom
 * background image and status text. To be used with a Canvas.
 */
public final class ProgressBar {

    /**
     * Screen width, must be set before drawing
     */
    public static int screenWidth;

    /**
     * Screen height, must be set before drawing
     */
    public static int screenHeight;

    /**
     * Optional background image
     */
    public static Image background;

	/**
     * Colors for the bar edge
     */
    private final int[] shades = {0x202020, 0x606060,
        0xA4A4A4};

    /**
     * Font for the text
     */
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /**
     * Top value
     */
    protected int top;

    /**
     * Bottom value
     */
    protected int bottom;

    /**
     * Left value
     */
    protected int left;

	/**
     * Right value
     */
    protected int right;

    /**
     * Height of the text
     */
    protected int textHeight;

    /**
     * Maximum value when progress is 100%
     */
    protected int max;

	/**
     * Creates the bar with its bounds and maximum value
     */
    public ProgressBar(int l, int t, int r, int b, int maximum) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        max = maximum;
        // The font height is read once. fitToBounds relies on it.
        textHeight = font.getHeight();

        /* check if the corresponding properties of the bar fit to the bounds */
        fitToBounds();
    }

    /**
     * Sets the position parameters for the progress bar
     */
    protected final void setBounds(int x1, int y1, int x2, int y2) {
        left = x1;
        top = y1;
        right = x2;
        bottom = y2;

        /* check if the corresponding properties of the bar fit to the bounds */
        fitToBounds();
    }

    /**
     * Checks whether the text fits into the bar height and
     * moves the top edge up if it does not.
     */
    private void fitToBounds() {
        // If the text is as tall as the bar, top moves up so the bar is textHeight + 1 high. For
        // example, with bottom 100, top 90 and textHeight 14, top becomes 85.
        if (textHeight >= (bottom - top)) {
            top = bottom - textHeight - 1;
        }
    }

    /**
     * Draws the progress bar
     */
    protected final void drawProgress(Graphics g, int progress) {
        drawProgressLabel(g, progress, null);
    }

    /**
     * Draws progress and status text
     */
    protected final void drawProgressLabel(Graphics g, int progress, String statusText) {
        // clear the background
    	g.setColor(0x0000FF);
    	// The whole screen is cleared on each draw, so callers need not clear it. screenWidth and
    	// screenHeight must be set first, or nothing is cleared.
    	g.fillRect(0, 0, screenWidth, screenHeight);
        
    	// draw the background image centred
        if (background != null) {
            g.drawImage(background, screenWidth / 2, (screenHeight / 2) - 5, 
        			Graphics.VCENTER | Graphics.HCENTER);
        }
        // This local shadows the field and marks the filled end. For example, left 0, right 99,
        // progress 50 and max 100 give 49. A max of 0 throws ArithmeticException.
        int right = left + (this.right - left) * progress / max;

        // draw the regular bar. start from the left upper edge
        g.setColor(0xAA0000);
        // Inset by 2 pixels so the fill sits inside the bevel lines drawn below.
        g.fillRect(left + 2, top + 2, right - left - 3, bottom - top - 3);

        // draw the shades of the bar
        g.setColor(0xFA0000);
        g.drawLine(left, top, right, top);
        g.drawLine(left, top, left, bottom);
        g.setColor(0xC80000);
        g.drawLine(left + 1, top + 1, right - 1, top + 1);
        g.drawLine(left + 1, top + 1, left + 1, bottom - 1);
        g.setColor(0x8C0000);
        g.drawLine(left + 2, bottom - 1, right - 1, bottom - 1);
        g.drawLine(right - 1, top + 2, right - 1, bottom - 1);
        g.setColor(0x5A0000);
        g.drawLine(left + 1, bottom, right, bottom);
        g.drawLine(right, top + 1, right, bottom);

        // draw the slide (unloaded bar) if it's not fully loaded
        if (right < this.right) {
            for (int i = 0; i < 3; i++) {
                g.setColor(shades[i]);
                g.drawLine(right + i + 1, top, right + i + 1, bottom);
            }
            g.setColor(0xC4C4C4);
            // Starts after the three shade lines and fills to the full right edge.
            g.fillRect(right + 1 + 3, top, this.right - right - 3, bottom - top + 1);
        }

        // draw the status text
        g.setColor(0xBEBE00);
        g.setFont(font);
        // With no text, the percentage is shown, for example 25 of 50 shows "50%".
        statusText = (statusText != null ? statusText :
            Integer.toString(progress * 100 / max).concat("%"));
        // Anchored at its top, textHeight above the bottom, so the text sits inside the bar and is
        // centred across it.
        g.drawString(statusText, left + (this.right - left) / 2, bottom - textHeight, 
        		Graphics.TOP | Graphics.HCENTER);
    }
}
