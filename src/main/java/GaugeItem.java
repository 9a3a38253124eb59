/*
 * Draws a horizontal gauge in one of two modes. A definite gauge is a bar whose width follows
 * value out of maxValue. An indefinite gauge is an indicator whose value is one of four states,
 * animated by a moving position. layout sizes the item and renders into an off-screen buffer
 * image; setValue and handleSelect redraw that buffer once the item is valid; paint only copies
 * the buffer and the numeric label to the screen. A running indefinite gauge registers as its
 * form's activeGauge and unregisters when its state leaves 2, and value and maximum changes are
 * passed on to a linked Gauge when one is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GaugeItem extends FormItem {
    /**
     * For a definite gauge the current level, kept within 0..maxValue; for an indefinite gauge the
     * state code 0 to 3 listed in setValue.
     */
    private int value;
    private String valueText;
    /**
     * Definite upper bound; an indefinite gauge holds -1 here until layout replaces it with its
     * number of animation steps, so mode checks use indefinite instead.
     */
    private int maxValue;
    private boolean isInteractive;
    private int fillColor = 255;
    private int barStyle = 1;
    /**
     * Stripes start gap pixels in and repeat every stripeWidth + gap pixels.
     */
    private int gap = 6;
    private int stripeWidth = 3;
    private int stripeColor = 0xFFFFFF;
    /**
     * When set, replaces the color fill: it is tiled across a definite bar, slid across a running
     * indicator, and its size drives layout.
     */
    private Image fillImage;
    /**
     * Off-screen picture of the bar, created by layout or buildBarImage and redrawn in place by
     * drawIndicator.
     */
    private Image buffer;
    private boolean indefinite;
    /**
     * Animation offset of an indefinite gauge: a pixel shift while running, a filled step count
     * while updating incrementally.
     */
    private int position;
    private Gauge gauge;
    private boolean labelVisible = true;
    private boolean labelInline = true;
    private int labelColor;
    private Font font;
    /**
     * Horizontal space reserved for the value label, measured by layout from the text of maxValue
     * plus labelPadding.
     */
    private int labelWidth;

    public GaugeItem(String label, boolean interactive, int maxValue, int initialValue) {
        this(label, interactive, maxValue, initialValue, null);
    }

    private GaugeItem(String label, boolean interactive, int maxValue, int initialValue, Style style) {
        super(label, 0, 0, style);
        if (interactive) {
            if (maxValue < 0) {
                throw new IllegalArgumentException();
            }
            if (initialValue < 0 || initialValue > maxValue) {
                throw new IllegalArgumentException();
            }
        } else {
            // Only a non-interactive gauge can be indefinite, because the interactive branch
            // rejects any negative maximum; its initial value must be one of the four state codes.
            if (maxValue == -1) {
                this.indefinite = true;
                this.maxValue = 20;
                if (initialValue != 0 && initialValue != 2 && initialValue != 1 && initialValue != 3) {
                    throw new IllegalArgumentException();
                }
            } else if (maxValue < 0) {
                throw new IllegalArgumentException();
            } else if (initialValue < 0 || initialValue > maxValue) {
                throw new IllegalArgumentException();
            }
        }
        this.isInteractive = interactive;
        if (interactive) {
            layoutMode = 3;
        }
        // An indefinite gauge stores -1 here; layout later turns it into a step count.
        this.maxValue = maxValue;
        this.indefinite = maxValue == -1;
        // Going through setValue sets the label text and registers a running initial state with
        // the form if one is already reachable.
        setValue(initialValue);
    }

    public final void setValue(int value) {
        // Indefinite states: 0 continuous idle, 1 incremental idle, 2 continuous running, 3 incremental updating
        if (this.indefinite) {
            Form form;
            // Leaving the running state unregisters this gauge from its form whatever the new
            // state is; state 2 registers it again just below.
            if (this.value == 2 && (form = getScreen()) != null) {
                form.activeGauge = null;
            }
            if (value == 0) {
                this.position = 0;
            } else if (value == 2) {
                if ((form = getScreen()) != null) {
                    form.activeGauge = this;
                }
            } else if (value == 1) {
                this.position = 0;
            } else if (value == 3) {
                // Each update advances one step and wraps to 0 after maxValue: with 20 steps the
                // 21st update from 0 empties the fill again.
                this.position++;
                if (this.position > this.maxValue) {
                    this.position = 0;
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else if (value < 0) {
            value = 0;
        } else if (value > this.maxValue) {
            value = this.maxValue;
        }
        this.value = value;
        this.valueText = String.valueOf(value);
        // Redrawing is skipped until the item is valid, since the buffer and sizes come from
        // layout.
        if (this.valid) {
            if (this.indefinite) {
                drawIndicator();
            } else {
                buildBarImage();
            }
        }
        if (this.gauge != null) {
            this.gauge.setValue(value);
        }
        if (this.valid) {
            repaint();
        }
    }

    /**
     * Replaces the buffer with one as wide as the current fill, measured over the width left after
     * the label.
     */
    private void buildBarImage() {
        int barWidth;
        // The percentage is taken first, so the width moves in whole-percent steps: value 1 of 3
        // over a 200 pixel bar gives 33 * 200 / 100 = 66. The result is raised to 1 because
        // Image.createImage rejects a zero width; a maxValue of 0 gives an empty bar.
        if ((barWidth = (this.maxValue == 0 ? 0 : (this.value * 100) / this.maxValue) * (this.width - this.labelWidth)
                / 100) == 0) {
            barWidth = 1;
        }
        this.buffer = Image.createImage(barWidth, this.height);
        Graphics
                graphics = this.buffer.getGraphics();
        if (this.fillImage != null) {
            int imageWidth = this.fillImage.getWidth();
            for (int offset = 0; offset < barWidth; offset += imageWidth) {
                graphics.drawImage(this.fillImage, offset, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.barStyle == 1) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(0, 0, barWidth, this.height);
            graphics.setColor(this.stripeColor);
            // With the defaults the stripes sit at x = 6, 15, 24 and so on, each 3 pixels wide.
            for (int stripeX = this.gap; stripeX < barWidth; stripeX += this.stripeWidth + this.gap) {
                graphics.fillRect(stripeX, 0, this.stripeWidth, this.height);
            }
        } else {
            graphics.setColor(this.fillColor);
            graphics.fillRect(0, 0, barWidth, this.height);
        }
    }

    /**
     * Redraws the existing buffer in place for the current state, relying on layout to have
     * created it and set maxValue to a step count.
     */
    private void drawIndicator() {
        Graphics graphics = this.buffer.getGraphics();
        // Both idle states show a solid stripe-colored bar.
        if (this.value == 0 || this.value == 1) {
            graphics.setColor(this.stripeColor);
            graphics.fillRect(0, 0, this.width, this.height);
        } else if (this.value == 2) {
            // The image is drawn at position over a fillColor background, so each handleSelect
            // tick slides it one pixel right until it wraps.
            if (this.fillImage != null) {
                graphics.setColor(this.fillColor);
                graphics.fillRect(0, 0, this.width, this.height);
                graphics.drawImage(this.fillImage, this.position, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            graphics.setColor(this.fillColor);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.setColor(this.stripeColor);
            int step = this.gap + this.stripeWidth;
            // Starting one period left of position keeps the left edge covered; since handleSelect
            // wraps position after one period, the stripes move right a pixel per tick and repeat
            // seamlessly.
            for (int sx = this.position - step; sx < this.width; sx += step) {
                graphics.fillRect(sx, 0, this.stripeWidth, this.height);
            }
        } else {
            // Position 5 of 20 steps on a 200 pixel buffer gives 25 * 200 / 100 = 50 filled
            // pixels.
            int filled = (((this.position * 100) / this.maxValue) * this.width)
                    / 100;
            if (this.fillImage != null) {
                graphics.setColor(this.fillColor);
                graphics.fillRect(0, 0, this.width, this.height);
                int imageWidth = this.fillImage.getWidth();
                for (int offset = 0; offset < filled; offset += imageWidth) {
                    graphics.drawImage(this.fillImage, offset, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                graphics.setColor(this.stripeColor);
                graphics.fillRect(0, 0, this.width, this.height);
                graphics.setColor(this.fillColor);
                int step = this.gap + this.stripeWidth;
                // The filled part is drawn as fillColor blocks gap pixels wide every gap +
                // stripeWidth, over a stripeColor background.
                for (int sx = 0; sx < filled; sx += step) {
                    graphics.fillRect(sx, 0, this.gap, this.height);
                }
            }
        }
    }

    /**
     * Changing the maximum leaves the item invalid, so setValue does not redraw until the next
     * layout. A negative value other than -1 is rejected; -1 makes the gauge indefinite and any
     * other value makes it definite again.
     */
    public final void setMaxValue(int value) {
        this.valid = false;
        if (value == -1) {
            this.indefinite = true;
        } else if (value < 0) {
            throw new IllegalArgumentException();
        } else {
            this.indefinite = false;
        }
        this.maxValue = value;
        // The linked Gauge gets the raw maximum, -1 included.
        if (this.gauge != null) {
            this.gauge.setMaxValue(value);
        }
        this.valid = false;
    }

    /**
     * With an inline label the value text goes at x and the bar shifts right by labelWidth;
     * otherwise the text is right-aligned at right.
     */
    public final void paint(int x, int y, int left, int right, Graphics graphics) {
        if (this.labelVisible && this.labelInline) {
            graphics.setFont(this.font);
            graphics.setColor(this.labelColor);
            graphics.drawString(this.valueText, x, y, Graphics.TOP | Graphics.LEFT);
            x += this.labelWidth;
        }
        graphics.drawImage(this.buffer, x, y, Graphics.TOP | Graphics.LEFT);
        if (this.labelVisible && !this.labelInline) {
            graphics.setFont(this.font);
            graphics.setColor(this.labelColor);
            graphics.drawString(this.valueText, right, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public final void layout(int availWidth, int availHeight) {
        int labelHeight;
        this.labelWidth = 0;
        labelHeight = 0;
        // Indefinite gauges show no number; nothing in this class sets labelVisible back to true.
        if (this.indefinite) {
            this.labelVisible = false;
        }
        if (this.labelVisible) {
            if (this.font == null) {
                this.font = Font.getDefaultFont();
            }
            labelHeight = this.font.getHeight();
            // The slot is sized for the maximum's text, so the bar starts at the same x whatever
            // the current value.
            this.labelWidth = this.font.stringWidth(String.valueOf(this.maxValue)) + this.labelPadding;
        }
        if (this.fillImage != null) {
            this.height = this.fillImage.getHeight();
        } else if (this.prefHeight > 0) {
            this.height = this.prefHeight;
        } else {
            this.height = 10;
        }
        if (this.height < labelHeight) {
            this.height = labelHeight;
        }
        // A definite gauge with an image and no preferred width is one tile wide plus the label.
        if (this.fillImage != null && !this.indefinite && this.prefWidth == 0) {
            this.width = this.fillImage.getWidth() + this.labelWidth;
        } else if (this.prefWidth > 0) {
            this.width = this.prefWidth + this.labelWidth;
        } else {
            this.width = availWidth;
        }
        if (this.indefinite) {
            // When no form is reachable, registration of a running gauge is only reported on
            // standard output.
            if (this.value == 2) {
                Form form;
                if ((form = getScreen()) != null) {
                    form.activeGauge = this;
                } else {
                    System.out.println("unable to register gauge");
                }
            }
            // Layout sets maxValue to the number of animation steps: one per pixel for a sliding
            // image, one per image width (at least one) for the incremental fill, and 20 without
            // an image.
            if (this.fillImage != null) {
                if (this.value == 0 || this.value == 2) {
                    this.maxValue = this.width;
                } else {
                    // A 200 pixel width with a 40 pixel image gives 5 steps; an image wider than
                    // the gauge still gives 1.
                    this.maxValue = Math.max(1, this.width / this.fillImage.getWidth());
                }
            } else {
                this.maxValue = 20;
            }
            // labelWidth is 0 here because the label was hidden above, so the buffer spans the
            // full width.
            this.buffer = Image.createImage(this.width - this.labelWidth, this.height);
            drawIndicator();
            return;
        }
        buildBarImage();
    }

    public final String getTypeName() {
        return "gauge";
    }

    public final void applyStyle(Style style) {
        super.applyStyle(style);
        // Font and label color are applied to a definite gauge, or to an indefinite one only after
        // layout has replaced -1.
        if (this.maxValue != -1) {
            if (style.font != null) {
                this.font = style.font;
            }
            this.labelColor = style.fontColor;
        }
    }

    /**
     * Right and left step an interactive gauge by one within 0..maxValue; false, including at
     * either end, leaves the key to the caller.
     */
    public final boolean keyPressed(int keyCode, int gameAction) {
        if (!this.isInteractive) {
            return false;
        }
        if (gameAction == Canvas.RIGHT) {
            if (this.value >= this.maxValue) {
                return false;
            }
            // The pre-increment writes the field first, and setValue stores the same number and
            // refreshes the label and linked Gauge; the following repaint runs even when setValue
            // skipped its own.
            setValue(++this.value);
            repaint();
            return true;
        } else if (gameAction != Canvas.LEFT) {
            return false;
        } else {
            if (this.value <= 0) {
                return false;
            }
            setValue(--this.value);
            repaint();
            return true;
        }
    }

    /**
     * Advances a running indefinite gauge by one animation tick. Without an image, position wraps
     * after one stripe period (9 pixels with the defaults); with an image it wraps after maxValue,
     * which layout set to the width.
     */
    public final boolean handleSelect() {
        if (!this.indefinite || this.value != 2 || !this.valid) {
            return false;
        }
        this.position++;
        if (this.fillImage == null ? this.position > this.gap + this.stripeWidth
                : this.position > this.maxValue) {
            this.position = 0;
        }
        drawIndicator();
        return true;
    }
}
