import javax.microedition.lcdui.Graphics;

/* Shaded background: horizontal bands from the colour to the shade colour, top to bottom */
public final class ShadedPainter extends Painter {
    private final int color;
    private final int shadeColor;
    private final int steps;

    public ShadedPainter(int color, int shadeColor, int steps) {
        this.color = color;
        this.shadeColor = shadeColor;
        this.steps = steps;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        for (int i = 0; i < steps; i++) {
            // Edges come from the scaled index, so the bands fill the height exactly: height 25 in
            // 10 steps gives bands of 2 or 3 rows.
            int top = y + height * i / steps;
            int bottom = y + height * (i + 1) / steps;
            // i stays below steps, so the last band stops one step short of shadeColor. A steps of
            // 0 paints nothing.
            g.setColor(mix(color >> 16, shadeColor >> 16, i, steps),
                    mix(color >> 8, shadeColor >> 8, i, steps), mix(color, shadeColor, i, steps));
            g.fillRect(x, top, width, bottom - top);
        }
    }

    /* The channel in the low byte of each colour, i steps of count from the first to the second */
    private static int mix(int from, int to, int i, int count) {
        from &= 0xff;
        to &= 0xff;
        return from + (to - from) * i / count;
    }
}
