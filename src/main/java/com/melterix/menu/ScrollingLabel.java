package com.melterix.menu;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class ScrollingLabel extends MenuItem {

    protected String text;
    protected int scrollLimit = 0;
    protected Timer scrollTimer = null;
    protected volatile int scrollOffset = 0;
    protected boolean scrollFinished = false;
    /** Set while a tick is scheduled, so a repaint from elsewhere schedules no second one. */
    protected volatile boolean tickPending = false;

    public ScrollingLabel(String text, int height, int align) {
        applyHeight(height);
        this.text = text;
        // Count of leading characters to drop before the tail fits in width - 10. For example, 30
        // chars, charWidth 6, width 100: (180 - 90) / 6 = 15.
        this.scrollLimit = (text.length() * charWidth - (width - 10)) / charWidth;
        this.align = align;
    }

    public void paint(Graphics g) {
        int ty = top + getHeight() / 2 - charHeight / 2;

        // Scrolls only while selected and too wide. Otherwise it resets the state and stops the
        // timer, so the next selection starts from the first character.
        if (getTextWidth(text) + 10 <= width - 5 || !isSelected()) {
            scrollOffset = 0;
            scrollFinished = false;

            if (scrollTimer != null) {
                scrollTimer.cancel();
                scrollTimer = null;
                tickPending = false;
            }

            drawAlignedText(g, text, ty, align);
            super.paint(g);
        } else {
            clearBackground(g);

            if (scrollFinished) {
                scrollTimer.cancel();
            }

            // Past the limit, it wraps to the start and marks the scroll finished. No further task
            // is scheduled, and the next paint cancels the timer.
            if (scrollOffset > scrollLimit) {
                scrollOffset = 0;
                scrollFinished = true;
            }

            drawAlignedText(g, text.substring(scrollOffset), ty, align);

            if (!scrollFinished && !tickPending) {
                if (scrollTimer == null) {
                    scrollTimer = new Timer();
                }

                tickPending = true;
                // Longer pauses at the start and end of the scroll
                scrollTimer.schedule(new TimerTask() {
                    // Each tick advances one character and then requests a repaint. The following
                    // paint schedules the next tick.
                    public final void run() {
                        scrollOffset++;
                        tickPending = false;
                        canvas.repaint();
                    }
                }, scrollOffset == 0 ? 1500 : scrollOffset == scrollLimit ? 1700 : 300);
            }
        }
    }

    private void clearBackground(Graphics g) {
        g.setClip(0, top, width, getHeight());
        g.setColor(255, 255, 255);
        g.fillRect(0, top, width, getHeight());
    }
}
