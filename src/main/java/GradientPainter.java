/*
 * Paints a rectangle as nested one-pixel outlines, each starting one pixel further right and down
 * and shrinking, while each colour channel steps from the start colour toward the end colour.
 */
import javax.microedition.lcdui.Graphics;

/* Gradient */
public final class GradientPainter
extends Painter
{
    private int startRgb;
    private int endRgb;
    private final int strokeStyle;
    
public GradientPainter(int startRgb, int endRgb, int strokeStyle)
    {
        this.startRgb = startRgb;
        this.endRgb = endRgb;
        this.strokeStyle = strokeStyle;
    }

	/**
	 * Moves one channel toward its target by the gap divided by the smaller dimension, so 0 toward
	 * 255 with a 100-pixel side gives 2; a gap smaller than that side gives a step of zero.
	 */
	private static synchronized int stepColor(int from, int to, int width, int height) {
		if (from == to) return from;
		int w = width > height ? height : width;
		if (from < to) {
			from += (to - from) / w;
		} else {
			from -= (from - to) / w;
		}
		return from;
	}
	
    public final void paint(int x, int y,
            int width, int height, Graphics g) {
        g.setStrokeStyle(strokeStyle);
    	int orig_x = x;
    	int orig_y = y;
    	g.setColor(0);
        // Black outline offset by one pixel, drawn before the gradient so the gradient paints over
        // it.
        g.drawRect(x + 1, y + 1, width, height);
    	int r = (startRgb >>> 16) & 0xff;
    	int gg = (startRgb >>> 8) & 0xff;
    	int b = (startRgb) & 0xff;
    	int endR = (endRgb >>> 16) & 0xff;
    	int endG = (endRgb >>> 8) & 0xff;
    	int endB = (endRgb) & 0xff;

    	// Ends once every channel equals the end colour, or once the outline has moved past the
    	// right or bottom edge.
    	do {
    		int w = width - (x - orig_x);
    		int h = height - (y - orig_y);
            g.setColor(r, gg, b);
            g.drawRect(x, y, w, h);
    		x++;
    		y++;
    		
    		r = stepColor(r, endR, w, h);
    		gg = stepColor(gg, endG, w, h);
    		b = stepColor(b, endB, w, h);
		} while ((r != endR ||  gg != endG ||  b != endB) && !(x > orig_x + width || y > orig_y + height));
    	g.setStrokeStyle(Graphics.SOLID);
    }
}
