/*
 * Paints a round rectangle: it fills it in fillColor, then draws borderWidth outlines in
 * borderColor, each one pixel further in than the last.
 */
import javax.microedition.lcdui.Graphics;

/* Round rectangle filled with one colour and framed by a border of another */
public final class BorderPainter extends Painter {
    private final int fillColor;
    private final int arcWidth;
    private final int arcHeight;
    private final int borderColor;
    private final int borderWidth;

    public BorderPainter(int fillColor, int arcWidth, int arcHeight, int borderColor, int borderWidth) {
        this.fillColor = fillColor;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        g.setColor(fillColor);
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        g.setColor(borderColor);
        for (int i = 0; i < borderWidth; i++) {
            // Each ring moves in by i on every side, and the -1 keeps the outline inside the box.
            // For example, width 20 and i 1 give x+1 and width 17. A borderWidth of 0 or less
            // draws no outline.
            g.drawRoundRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i, arcWidth, arcHeight);
        }
    }
}
