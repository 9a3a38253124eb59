/*
 * Shows an image or, when there is none, its alternative text in the style's font and color, sized
 * exactly to that content. layout measures whichever is present, paint draws the image by the
 * inherited alignment flags or the text at x, and setters only mark the item invalid so the next
 * layout picks up the change.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends FormItem {
    private Image image;
    /**
     * Alternative text, drawn only while image is null; setText does not change it.
     */
    private String text;
    private int textColor;
    private Font font;

    public ImageItem(String label, Image image, int layout, String altText) {
        this(label, image, layout, altText, 0, null);
    }

    private ImageItem(String label, Image image, int layout, String altText,
                      int labelLayout, Style style) {
        super(label, layout, labelLayout, style);
        this.image = image;
        this.text = altText;
    }

    public final void setImage(Image newImage) {
        // A null image makes layout and paint fall back to the alternative text.
        this.valid = false;
        this.image = newImage;
    }

    /** The name shown with the image, as the item's label. */
    public final void setText(String text) {
        this.valid = false;
        this.label = text;
    }

    public final void paint(int x, int y, int left, int right, Graphics graphics) {
        if (this.image != null) {
            // Without alignment flags the image is drawn at x, the same as left alignment.
            if (this.alignSet) {
                if (this.centered) {
                    // The image centers on the midpoint between x and right.
                    graphics.drawImage(this.image, x + ((right - x) / 2), y, Graphics.TOP | Graphics.HCENTER);
                } else if (this.rightAligned) {
                    graphics.drawImage(this.image, right, y, Graphics.TOP | Graphics.RIGHT);
                } else {
                    graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.text != null) {
            graphics.setColor(this.textColor);
            graphics.setFont(this.font);
            graphics.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void layout(int availWidth, int availHeight) {
        if (this.image != null) {
            this.height = this.image.getHeight();
            this.width = this.image.getWidth();
        } else if (this.text != null) {
            if (this.font == null) {
                this.font = Font.getDefaultFont();
            }
            this.height = this.font.getHeight();
            this.width = this.font.stringWidth(this.text);
        } else {
            // With neither image nor text the item takes no space and paint draws nothing.
            this.height = 0;
            this.width = 0;
        }
    }

    public final String getTypeName() {
        return "img";
    }

    public final void applyStyle(Style style) {
        super.applyStyle(style);
        this.textColor = style.fontColor;
        // style.font may be null; the next layout then substitutes the default font when it
        // measures the text.
        this.font = style.font;
    }
}
