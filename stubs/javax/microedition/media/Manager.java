package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for MicroEmulator's class of that name, whose createPlayer(String) returns null for
 * every locator: only createPlayer(String), which opens a stand-in camera for "capture://video".
 * The camera draws its own frames (on the JVM, encoded as PNG with javax.imageio), each shot
 * different from the one before.
 */
public final class Manager {
    private static int shots;

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!"capture://video".equals(locator)) {
            throw new MediaException("No device for " + locator);
        }
        return new Camera();
    }

    /** The camera's player, which is also its VideoControl. */
    private static final class Camera implements Player, VideoControl {
        private int state = UNREALIZED;

        public void realize() {
            state = REALIZED;
        }

        public void prefetch() {
            state = PREFETCHED;
        }

        public void start() {
            state = STARTED;
        }

        public void stop() {
            state = PREFETCHED;
        }

        public void deallocate() {
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "video/raw";
        }

        public void setLoopCount(int count) {
        }

        /**
         * Listeners are dropped, so no events such as STARTED reach them, unlike a JSR-135 player.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String type) {
            return "VideoControl".equals(type) ? this : null;
        }

        /**
         * Always null here; in JSR-135 with LCDUI, USE_GUI_PRIMITIVE returns an Item.
         */
        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setVisible(boolean visible) {
        }

        /** A 160x120 frame: a sky whose colour and sun move with each shot, and the shot number. */
        public byte[] getSnapshot(String imageType) throws MediaException {
            int shot = ++shots;
            BufferedImage frame = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setColor(Color.getHSBColor(shot * 0.13f, 0.5f, 0.9f));
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.YELLOW);
            g.fillOval(shot * 23 % 130, 10, 30, 30);
            g.setColor(new Color(0x307030));
            g.fillRect(0, 80, 160, 40);
            g.setColor(Color.WHITE);
            g.drawString("Shot " + shot, 8, 110);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(frame, "png", png);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return png.toByteArray();
        }
    }
}
