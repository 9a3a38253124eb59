/*
 * Paints the given rectangle as one filled block in the colour set at construction.
 */
import javax.microedition.lcdui.Graphics;

/* Solid background */
public final class SolidPainter extends Painter {
    private final int color;

    public SolidPainter(int color) {
        this.color = color;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
}
