import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends FormItem {
    private Image image;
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
        this.valid = false;
        this.image = newImage;
    }

    /** The name shown with the image, as the item's label. */
    public final void setText(String text) {
        this.valid = false;
        this.label = text;
    }

    public final void paint(int x, int y, int width, int rightX, Graphics graphics) {
        if (this.image != null) {
            // Alignment flags are only honored when the layout asked for one; otherwise the image
            // is drawn at the left edge.
            if (this.alignSet) {
                if (this.centered) {
                    // Anchor 17 is TOP|HCENTER, so the image centers on the midpoint between x and
                    // rightX.
                    graphics.drawImage(this.image, x + ((rightX - x) / 2), y, 17);
                } else if (this.rightAligned) {
                    graphics.drawImage(this.image, rightX, y, 24);
                } else {
                    graphics.drawImage(this.image, x, y, 20);
                }
            } else {
                graphics.drawImage(this.image, x, y, 20);
            }
        } else if (this.text != null) {
            graphics.setColor(this.textColor);
            graphics.setFont(this.font);
            graphics.drawString(this.text, x, y, 20);
        }
    }

    public final void layout(int availWidth, int availHeight) {
        ImageItem self;
        int newWidth;
        if (this.image != null) {
            this.height = this.image.getHeight();
            self = this;
            newWidth = this.image.getWidth();
        } else if (this.text != null) {
            if (this.font == null) {
                this.font = Font.getDefaultFont();
            }
            this.height = this.font.getHeight();
            self = this;
            newWidth = this.font.stringWidth(this.text);
        } else {
            this.height = 0;
            self = this;
            newWidth = 0;
        }
        self.width = newWidth;
    }

    public final String getTypeName() {
        return "img";
    }

    public final void applyStyle(Style style) {
        super.applyStyle(style);
        this.textColor = style.alignment;
        // The style font replaces the current one even when it is null; layout then falls back to
        // the default font.
        this.font = style.font;
    }
}
