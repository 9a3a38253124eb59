/*
 * Menu item that shows one label from pages, plus a left and a right arrow. Left and right keys
 * step a 1-based page number between 1 and pages.length. Each arrow's drawn slice depends on
 * whether more pages lie on that side.
 */
package com.melterix.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.melterix.BaseCanvas;

public final class PageSelector extends MenuItem {

    protected int page;
    protected int pageCount;
    protected String[] pages;

    public PageSelector(String[] pages, int selectedPage) {
        selectable = true;
        applyHeight(1);
        this.pages = pages;
        page = selectedPage;
        pageCount = pages.length;
    }

    public final int getSelection() {
        return page;
    }

    public final void paint(Graphics g) {
        // page is 1-based, so page 1 shows pages[0].
        String str = pages[page - 1];
        int itemHeight = getHeight();

        int ty = top + (itemHeight / 2 - charHeight / 2);
        int ly = top + (itemHeight / 2 - 4);
        if (isSelected()) {
            drawFrame(g, 5, top, width - 11, itemHeight - 1);
        }
        g.setColor(0x000000);
        g.drawRect(5, top, width - 11, itemHeight - 1);

        g.setClip(8, ly, 5, 8);
        // Shifting the image under a fixed 5x8 clip picks which slice shows. When earlier pages
        // exist, image column 10 appears at x 8; otherwise column 0 does.
        g.drawImage(BaseCanvas.arrowImage, 5 + (page > 1 ? -7 : 3), ly, 0);
        g.setClip(width - 13, ly, 5, 8);
        // The right window starts at width - 13. Image column 15 shows there when later pages
        // exist, and column 5 on the last page.
        g.drawImage(BaseCanvas.arrowImage, 5 + (page < pageCount ? width - 33 : width - 23), ly, 0);

        g.setClip(5, top, width - 10, itemHeight);
        drawAlignedText(g, str, ty, 1);
        super.paint(g);
    }

    public final boolean handleKey(int keyCode) {

        // The values of BaseCanvas.keyLeft and keyRight are accepted as key codes too. At
        // the first or last page, the key goes to MenuItem.
        if ((keyCode == Canvas.LEFT || keyCode == BaseCanvas.keyLeft) && page > 1) {
            page--;
            return true;
        } else if ((keyCode == Canvas.RIGHT || keyCode == BaseCanvas.keyRight) && page < pageCount) {
            page++;
            return true;
        }
        return super.handleKey(keyCode);
    }
}
