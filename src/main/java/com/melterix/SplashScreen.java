package com.melterix;

import com.melterix.menu.LabelItem;
import com.melterix.menu.MultiTapInput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start screen. Shows a progress bar while its worker thread loads the
 * options, sizes, strings, images, key map and city list that the other
 * screens read.
 */
public final class SplashScreen extends BaseCanvas implements Runnable {

    /* soft key codes sent by the phone (MicroEmulator's default device) */
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;

    /* multi-tap rows for the keys 0-9 and #, Latin and Cyrillic */
    private static final char[][] KEY_CHARS = {
        " 0".toCharArray(),
        ".,?!'\"():;/@_1".toCharArray(),
        "abc\u0430\u0431\u0432\u04332".toCharArray(),
        "def\u0434\u0435\u0451\u0436\u04373".toCharArray(),
        "ghi\u0438\u0439\u043a\u043b4".toCharArray(),
        "jkl\u043c\u043d\u043e\u043f5".toCharArray(),
        "mno\u0440\u0441\u0442\u04436".toCharArray(),
        "pqrs\u0444\u0445\u0446\u04477".toCharArray(),
        "tuv\u0448\u0449\u044a\u044b8".toCharArray(),
        "wxyz\u044c\u044d\u044e\u044f9".toCharArray(),
        "+-#*=&%$~^`\\|<>[]".toCharArray()
    };

    /**
     * Options of the first run: selectedCity 100 opens the settings, then
     * sound, time zone, night mode, byte counter, variant, date format,
     * update on start, full screen (on: a phone may keep the soft keys of
     * a normal canvas for its commands), height (50 or less: the screen's
     * own) and units.
     */
    private static final String DEFAULT_OPTIONS = "100|0|+0000|0|0|0|1|0|1|0|0|";

    /* glyphs of the font image: 16 a row, codes 0x20 to 0xFF */
    private static final int FONT_ROWS = 14;

    /* wind images in the wind strip, one for each hex digit 0 to d */
    private static final int WIND_COUNT = 14;

    /* number of loading steps */
    private static final int STEPS = 5;

    /* current progress bar position */
    private int progress = 0;

    /* progress bar painter, made once the screen size is known */
    private ProgressBar progressBar;

    public SplashScreen() {
        // The worker runs run() on this screen; it is created here but not started.
        workerThread = new Thread(this);
    }

    protected final void paint(Graphics g) {
        if (progressBar != null) {
            progressBar.drawProgress(g, progress);
        }
    }

    /* move the progress bar one step on */
    private void step() {
        progress++;
        repaint();
        // This waits for the paint, so each step is shown before the next load begins.
        serviceRepaints();
    }

    /**
     * Loads everything in order. The key map and the font size are set
     * before the first menu item class loads, since MenuItem copies them.
     */
    public final void run() {
        try {
            textCodec = new TextCodec();
            loadOptions();
            loadSizes();
            // The bar sits in the bottom 13 pixels, so it needs the sizes from loadSizes; for
            // example, a 320-pixel screen gives a bar from y 307 to 319.
            progressBar = new ProgressBar(0, canvasHeight - 13,
                    canvasWidth - 1, canvasHeight - 1, STEPS);
            step();

            StringTable.strings = readLines("/strings.txt");
            step();

            loadImages();
            step();

            loadKeys();
            step();

            commandNames = new String[] {getString(0), getString(22), getString(5),
                    getString(3), getString(27), getString(1), getString(23)};
            loadItems();
            step();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* read the options record, or take the first-run defaults */
    private void loadOptions() {
        String data = readRecord("climate_option");
        // The options must hold at least 11 fields, since indices 0 to 10 are read. Fields 0, 4,
        // 5, 6, 9 and 10 must be decimal integers.
        optionValues = splitFields(data != null ? data : DEFAULT_OPTIONS);

        selectedCity = Integer.parseInt(optionValues[0]);
        versionNotice = optionValues[3].equals("1");
        savedTraffic = Integer.parseInt(optionValues[4]);
        forecastVariant = Integer.parseInt(optionValues[5]);
        dateFormat = Integer.parseInt(optionValues[6]);
        fullScreen = optionValues[8].equals("1");
        units = Integer.parseInt(optionValues[10]);
    }

    /* take the screen size, in full screen mode if that is set */
    private void loadSizes() {
        // Full screen is set before the size is read, so getWidth and getHeight match the chosen
        // mode.
        setFullScreenMode(fullScreen);
        canvasWidth = getWidth();
        canvasHeight = getHeight();

        int height = Integer.parseInt(optionValues[9]);
        // For example, a stored 300 makes the canvas 300 high, while 50 or less keeps the measured
        // height.
        if (height > 50) {
            canvasHeight = height;
        }
        viewWidth = canvasWidth;
        viewHeight = canvasHeight;
        ProgressBar.screenWidth = canvasWidth;
        ProgressBar.screenHeight = canvasHeight;
    }

    /* load the font, bars, arrows and wind images, and the layout made from them */
    private void loadImages() throws IOException {
        fontImage = Image.createImage("/font.png");
        // For example, a 256-pixel-wide font image gives 16-pixel glyphs; 14 rows of 16 cover the
        // 224 codes 0x20 to 0xFF.
        charWidth = fontImage.getWidth() / 16;
        charHeight = fontImage.getHeight() / FONT_ROWS;

        headerImage = Image.createImage("/header.png");
        headerHeight = headerImage.getHeight();
        footerImage = Image.createImage("/footer.png");
        footerHeight = footerImage.getHeight();
        arrowImage = Image.createImage("/arrow.png");

        // the strip holds the wind images side by side
        Image strip = Image.createImage("/wind.png");
        // Integer division; for example, a 280-pixel strip gives 20-pixel images.
        int width = strip.getWidth() / WIND_COUNT;
        windHeight = strip.getHeight();
        windImages = new Vector(WIND_COUNT);
        for (int i = 0; i < WIND_COUNT; i++) {
            // transform 0: the image as it is
            windImages.addElement(Image.createImage(strip, i * width, 0,
                    width, windHeight, 0));
        }

        // title bar and text rows, a line of text, a forecast row
        // (date bar and five lines) and the popup width
        titleBarHeight = charHeight + 4;
        menuRowHeight = charHeight + 4;
        lineSpacing = charHeight + 1;
        // For example, with charHeight 10 and footerHeight 12, lineSpacing is 11 and rowHeight is
        // 12 + 55 + 4 = 71.
        rowHeight = footerHeight + 5 * lineSpacing + 4;
        // This leaves 8 pixels each side.
        popupWidth = canvasWidth - 16;
    }

    /* set the key map and the multi-tap rows */
    private void loadKeys() {
        keyMenu = KEY_SOFT_LEFT;
        keyBack = KEY_SOFT_RIGHT;
        keyFire = FIRE;
        // FIRE both acts as fire and opens the city popup.
        keyCityPopup = FIRE;
        keyUp = UP;
        keyDown = DOWN;
        keyLeft = LEFT;
        keyRight = RIGHT;
        keyDelete = KEY_STAR;
        keyTime = KEY_NUM0;
        keyReload = KEY_NUM5;
        keySaveExit = KEY_POUND;
        gameActionEnabled = true;

        // The same array is shared, not copied.
        MultiTapInput.keyChars = KEY_CHARS;
    }

    /* read the city list record: label, value and state of each city */
    private void loadItems() {
        String data = readRecord("climate_sity");
        String[] fields = splitFields(data != null ? data : "");

        cities = new Vector();
        // Cities come in triples, and a partial last triple is skipped.
        for (int i = 0; i + 2 < fields.length; i += 3) {
            cities.addElement(new LabelItem(fields[i], fields[i + 1],
                    Integer.parseInt(fields[i + 2])));
        }
    }

    /* read a resource of text lines */
    private String[] readLines(String name) throws IOException {
        InputStream input = getClass().getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = input.read()) != -1) {
            bytes.write(b);
        }
        input.close();

        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        int end;
        // Only text ending in '\n' becomes a line, so the file needs a final newline; a '\r'
        // before it stays in the line.
        while ((end = text.indexOf('\n', start)) != -1) {
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
