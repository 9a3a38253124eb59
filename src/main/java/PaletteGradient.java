/*
 * Paints a gradient from the palette: one line per pixel down the height, or across the width when
 * horizontal. Each palette entry covers an equal share of those lines, in reverse order when
 * reversed is set.
 */
import javax.microedition.lcdui.Graphics;

/* Gradient from a palette: the colours are stretched over the height, or the width when horizontal */
public final class PaletteGradient extends Painter {
    private final int[] palette;
    private final boolean horizontal;
    private final boolean reversed;

    public PaletteGradient(int[] palette, boolean horizontal, boolean reversed) {
        this.palette = palette;
        this.horizontal = horizontal;
        this.reversed = reversed;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        int length = horizontal ? width : height;
        for (int i = 0; i < length; i++) {
            // Maps the pixel to a palette entry in proportion. For example, 3 colours over 90
            // pixels give index 0 for pixels 0-29, 1 for 30-59 and 2 for 60-89.
            int index = i * palette.length / length;
            // The mask drops the top byte, so only the RGB part of each entry is used.
            g.setColor(palette[reversed ? palette.length - 1 - index : index] & 0xffffff);
            if (horizontal) {
                g.drawLine(x + i, y, x + i, y + height - 1);
            } else {
                g.drawLine(x, y + i, x + width - 1, y + i);
            }
        }
    }
}
