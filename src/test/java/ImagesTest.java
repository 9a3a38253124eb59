/*
 * Drives the Main MIDlet through a headless Phone to test its image screens against a local
 * HttpServer on a free port of 127.0.0.1. JUnit makes a new instance for each test, so each test
 * gets its own Phone, Main, PNG and server from the field initializers, and the @After method
 * stops that server. The helpers do the navigation: images() enters the Images menu, download()
 * fills the URL and waits on Main's downloading flag, alertText() reads an alert and then leaves
 * it, and store() writes records in the layout Main reads. The tests check what Main shows and
 * what lands in the "images" record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import phone.Phone;

/** Main's image jobs: download by URL and save, view and remove, the slideshow and the 4-image limit. */
public class ImagesTest {
    private final Phone phone = new Phone("Main");
    private final Main main = (Main) phone.midlet;
    /**
     * The same bytes are served and later compared with what Main saved or downloaded.
     */
    private final byte[] png = png();
    /**
     * This comes after png because the request handler reads that field.
     */
    private final HttpServer server = serve();

    @After
    public void stop() {
        // A delay of 0 stops the server at once, so the next test's server binds a fresh port.
        server.stop(0);
    }

    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // This is a 40 by 30 all-black RGB image, and the first test waits on that 40-pixel
            // width.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Serves the PNG at /pics/red.png, 404 at /missing.png and text elsewhere, each request on a thread of its own. */
    private HttpServer serve() {
        try {
            // Port 0 lets the system pick a free port, and a backlog of 0 takes the system
            // default.
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", x -> {
                String path = x.getRequestURI().getPath();
                // Every path except /pics/red.png gets the text "no image". /missing.png sends it
                // with status 404 and any other path with 200, so /note.txt gives Main bytes that
                // are not an image.
                byte[] body = path.equals("/pics/red.png") ? png : "no image".getBytes();
                x.sendResponseHeaders(path.equals("/missing.png") ? 404 : 200, body.length);
                try (OutputStream out = x.getResponseBody()) {
                    out.write(body);
                }
            });
            // A cached pool lets a request held open, as /slow.png is, leave other requests free
            // to be served.
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String url(String path) {
        // The port is read from the bound address, because port 0 was requested.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Opens Images from the main menu (no password: after the warning) and selects entry index. */
    private void images(int index) {
        phone.awaitShown(main.mainMenu);
        // FIRE picks the first main-menu entry. With no password stored, a warning alert comes
        // first and is dismissed.
        phone.keys(Phone.FIRE);
        Phone.await("the warning", () -> phone.shown() instanceof Alert);
        phone.command(Alert.DISMISS_COMMAND);
        phone.awaitShown(main.imagesMenu);
        // Each DOWN moves the focus one entry from the first, so index 3 takes three presses.
        for (int i = 0; i < index; i++) {
            phone.keys(Phone.DOWN);
        }
        phone.keys(Phone.FIRE);
    }

    /** The text of the alert shown, left with its ok command for next. */
    private String alertText(Displayable next, Command ok) {
        Phone.await("an alert", () -> phone.shown() instanceof Alert);
        String text = ((Alert) phone.shown()).getString();
        // Pressing ok and then awaiting next checks that the alert's command leads to the expected
        // screen.
        phone.command(ok);
        phone.awaitShown(next);
        return text;
    }

    /** Sets the URL field as Main does, presses Download and waits for the download's end. */
    private void download(String path) {
        phone.awaitShown(main.urlForm);
        // The text is set directly rather than typed on the keys.
        main.urlField.setText(url(path));
        phone.command(main.downloadCmd);
        // The sync sits between the command and the wait on a flag that is false both before a
        // download starts and after it ends.
        phone.sync();
        Phone.await("the download", () -> !main.downloading);
    }

    /** Stores images as Main's records: name, length, bytes. */
    private void store(String... names) throws Exception {
        RecordStore store = RecordStore.openRecordStore("images", true);
        for (String name : names) {
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(record);
            // This is the record layout: the name in writeUTF form, the byte count as an int, then
            // the PNG bytes. The first test reads saved records back in the same order.
            out.writeUTF(name);
            out.writeInt(png.length);
            out.write(png);
            store.addRecord(record.toByteArray(), 0, record.size());
        }
        store.closeRecordStore();
    }

    @Test
    public void aDownloadedImageIsShownAndSavedWithItsFileName() throws Exception {
        images(0);
        assertEquals("http://", main.urlField.getText());
        assertTrue(main.memoryText.text.startsWith("Available Memory :"));
        download("/pics/red.png");
        assertEquals(main.downloadForm, phone.shown());
        assertEquals("Download complete.", main.downloadStatus.text);
        phone.command(main.downloadOkCmd);
        phone.awaitShown(main.saveForm);
        assertEquals("red.png", main.imageItem.label);
        // Saving waits until the image item reports the PNG's 40-pixel width.
        Phone.await("the picture laid out", () -> main.imageItem.width == 40);
        phone.command(main.saveFormSaveCmd);
        assertEquals("Image saved.", alertText(main.imagesMenu, main.savedImageOkCmd));
        RecordStore store = RecordStore.openRecordStore("images", false);
        // Record 1 is read back as the name, the length, then exactly that many bytes.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals("red.png", in.readUTF());
        byte[] saved = new byte[in.readInt()];
        in.readFully(saved);
        assertArrayEquals(png, saved);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void backLeavesADownloadAndTheNextOneKeepsItsOwnImage() throws Exception {
        // started fires once the first 10 bytes are flushed. release lets the handler send the
        // rest, or it goes on after 10 seconds.
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
        server.createContext("/slow.png", x -> {
            // The header announces the full length, so the client keeps waiting for the rest after
            // the first 10 bytes.
            x.sendResponseHeaders(200, png.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(png, 0, 10);
                out.flush();
                started.countDown();
                release.await(10, TimeUnit.SECONDS);
                out.write(png, 10, png.length - 10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        images(0);
        phone.awaitShown(main.urlForm);
        main.urlField.setText(url("/slow.png"));
        phone.command(main.downloadCmd);
        started.await(10, TimeUnit.SECONDS);
        // Back is pressed while the slow download is stuck partway through.
        phone.command(main.downloadBackCmd);
        download("/pics/red.png");
        // The slow response is released only after the second download has ended, so the download
        // that was left finishes last.
        release.countDown();
        // The wait ends once no live thread has a stack frame in a nested class of Main, that is,
        // once the left download's thread has exited.
        Phone.await("the left download to end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(t -> Arrays.stream(t).anyMatch(f -> f.getClassName().startsWith("Main$"))));
        // Both paths serve the same bytes, so imageData must hold the whole PNG after the left
        // download ends.
        assertArrayEquals(png, main.imageData);
    }

    @Test
    public void keysEditTheUrlAndAnEmptyUrlABadUrlAndBytesThatAreNoImageAreRefused() {
        images(0);
        phone.awaitShown(main.urlForm);
        phone.keys('4', '4', Phone.RIGHT);
        assertEquals("http://h", main.urlField.getText());
        for (int i = 0; i < 8; i++) {
            phone.keys(Phone.CLEAR);
        }
        assertEquals("", main.urlField.getText());
        phone.command(main.downloadCmd);
        // Download with an empty field leaves the URL form shown.
        assertEquals(main.urlForm, phone.shown());
        download("/missing.png");
        assertTrue(alertText(main.urlForm, main.downloadErrorOkCmd).startsWith("Error while downloading!!"));
        // This path answers 200 with text, so the download completes and only the OK after it
        // shows the format alert.
        download("/note.txt");
        phone.command(main.downloadOkCmd);
        assertEquals("Image format unknown or not supported.", alertText(main.urlForm, main.unknownFormatOkCmd));
    }

    @Test
    public void viewListsTheImagesByNameShowsOneAndRemovesIt() throws Exception {
        // Entry 2 is View. Without records it shows an alert and returns to the Images menu.
        images(2);
        assertEquals("No images found in database.", alertText(main.imagesMenu, main.noImagesOkCmd));
        // The records are stored in the order b, c, a, while the view menu lists them sorted by
        // name.
        store("b.png", "c.png", "a.png");
        // The focus is still on View, so FIRE opens it again, now with records.
        phone.keys(Phone.FIRE);
        phone.awaitShown(main.viewMenu);
        assertEquals("a.png b.png c.png", main.viewMenu.getString(0) + " " + main.viewMenu.getString(1) + " " + main.viewMenu.getString(2));
        // DOWN from a.png focuses b.png.
        phone.keys(Phone.DOWN, Phone.FIRE);
        phone.awaitShown(main.viewImageForm);
        assertEquals("b.png", main.viewImageItem.label);
        phone.command(main.removeCmd);
        assertEquals("Image removed.", alertText(main.viewMenu, main.removedOkCmd));
        assertEquals("a.png c.png", main.viewMenu.getString(0) + " " + main.viewMenu.getString(1));
        RecordStore store = RecordStore.openRecordStore("images", false);
        // Removing b.png took the record count from 3 to 2.
        assertEquals(2, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void theSlideShowShowsEachImageThenReturnsAndStopReturnsAtOnce() throws Exception {
        // b.png is stored first, yet the slideshow shows a.png first.
        store("b.png", "a.png");
        images(3);
        phone.awaitShown(main.slideShowForm);
        Phone.await("a.png", () -> "a.png".equals(main.slideShowImageItem.label));
        long start = System.currentTimeMillis();
        Phone.await("b.png", () -> "b.png".equals(main.slideShowImageItem.label));
        // More than 4.5 seconds pass between a.png and b.png being shown.
        assertTrue(System.currentTimeMillis() - start > 4500);
        // After the last image the slideshow returns to the Images menu by itself.
        phone.awaitShown(main.imagesMenu);
        // The focus is still on entry 3, so FIRE starts the slideshow again.
        phone.keys(Phone.FIRE);
        phone.awaitShown(main.slideShowForm);
        phone.command(main.stopCmd);
        phone.sync();
        // Stop returns to the menu once its command has been handled, before the slideshow has
        // ended.
        assertEquals(main.imagesMenu, phone.shown());
        // The slideshow's label is cleared to "" when it ends.
        Phone.await("the slideshow to end", () -> "".equals(main.slideShowImageItem.label));
    }

    @Test
    public void aFifthImageIsNotSavedWithoutTheUpgradeCode() throws Exception {
        // Four records are already present, the most that can be saved without the upgrade code.
        store("1", "2", "3", "4");
        images(0);
        download("/pics/red.png");
        phone.command(main.downloadOkCmd);
        phone.awaitShown(main.saveForm);
        phone.command(main.saveFormSaveCmd);
        // The save is refused and its alert returns to the save form.
        assertTrue(alertText(main.saveForm, main.saveFailedOkCmd).startsWith("Error while saving!!"));
        RecordStore store = RecordStore.openRecordStore("images", false);
        assertEquals(4, store.getNumRecords());
        store.closeRecordStore();
    }
}
