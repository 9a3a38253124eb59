import javax.microedition.lcdui.Graphics;

/**
 * opacity starts at 0 and isOpaque is false unless a subclass overrides it.
 */
public abstract class Painter{
    public int opacity =0;

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    /**
     * Moves an animated background one step on; true when it changed and must be painted again.
     */
    public boolean animate() {
        return false;
    }

    public boolean isOpaque() {
        return false;
    }
}
