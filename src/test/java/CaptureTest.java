/*
 * Drives the Main midlet on a simulated Phone through the Images capture flow. openCapture goes
 * from the main menu through an alert to the viewfinder, shoot captures and waits for the name
 * form, and save types a name and saves. The tests check that a saved shot appears in the view
 * list, that the limit leaves the store at four records, and that an empty or a throwing camera
 * shows its own error alert.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import phone.Phone;

/** Images > Capture: the viewfinder, a snapshot named and saved, viewed; the 4-image limit. */
public class CaptureTest {

    private static Main openCapture(Phone phone) {
        Main main = (Main) phone.midlet;
        phone.awaitShown(main.mainMenu);
        phone.keys(Phone.FIRE);
        // Selecting the first main entry leads through an alert, and dismissing it opens the
        // images menu.
        phone.command(Alert.DISMISS_COMMAND);
        phone.awaitShown(main.imagesMenu);
        // The second entry of the images menu opens the viewfinder.
        phone.keys(Phone.DOWN, Phone.FIRE);
        phone.awaitShown(main.videoCanvas);
        return main;
    }

    private static void shoot(Phone phone, Main main) {
        phone.command(main.videoCanvas.captureCommand);
        phone.awaitShown(main.nameForm);
    }

    /** Names the shot "a" on the keys ('2', committed after a second) and saves it. */
    private static void save(Phone phone, Main main) {
        phone.keys('2');
        // Polls instead of asserting at once, since the letter reaches the field only after it is
        // committed.
        Phone.await("name typed", () -> "a".equals(main.nameField.getText()));
        phone.command(main.saveCmd);
    }

    @Test
    public void capturedImageIsNamedSavedAndViewed() {
        Phone phone = new Phone("Main");
        Main main = openCapture(phone);
        shoot(phone, main);
        // Saving while the name is still empty leaves the name form shown.
        phone.command(main.saveCmd);
        assertEquals(main.nameForm, phone.shown());
        save(phone, main);
        assertEquals("Image Saved.", phone.awaitShown(main.savedAlert).getString());
        phone.command(main.savedOkCmd);
        phone.awaitShown(main.videoCanvas);
        phone.command(main.videoCanvas.backCommand);
        phone.awaitShown(main.imagesMenu);
        phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals("a", phone.awaitShown(main.viewMenu).getString(0));
        phone.keys(Phone.FIRE);
        phone.awaitShown(main.viewImageForm);
        // Polls until layout gives the image item a width of 160.
        Phone.await("the image laid out", () -> main.viewImageItem.width == 160);
    }

    @Test
    public void fifthSaveGivesTheLimitAlertAndStoresNothing() throws Exception {
        Phone phone = new Phone("Main");
        Main main = openCapture(phone);
        // Each of the four saves returns to the viewfinder through the saved alert.
        for (int i = 0; i < 4; i++) {
            shoot(phone, main);
            save(phone, main);
            phone.awaitShown(main.savedAlert);
            phone.command(main.savedOkCmd);
            phone.awaitShown(main.videoCanvas);
        }
        shoot(phone, main);
        save(phone, main);
        // Any alert other than the saved alert counts as the limit alert here.
        Phone.await("limit alert", () -> phone.shown() instanceof Alert && phone.shown() != main.savedAlert);
        assertEquals("To save more Images buy code.Please read help for more details.",
                ((Alert) phone.shown()).getString());
        // Opening with false does not create the store, so it must already exist and hold exactly
        // four records.
        assertEquals(4, RecordStore.openRecordStore("images", false).getNumRecords());
    }

    /** A camera whose snapshots throw failure, or give no bytes where failure is null. */
    private static VideoControl camera(MediaException failure) {
        // Every method of the proxy runs this one handler, so each call either throws failure or
        // returns null.
        return (VideoControl) Proxy.newProxyInstance(VideoControl.class.getClassLoader(),
                new Class<?>[] {VideoControl.class}, (proxy, method, args) -> {
                    if (failure != null) {
                        throw failure;
                    }
                    return null;
                });
    }

    @Test
    public void anEmptyShotGivesTheSaveErrorAndAFailedOneTheCaptureError() throws Exception {
        Phone phone = new Phone("Main");
        Main main = openCapture(phone);
        // The stub replaces the control before the shot, so the capture gets no bytes.
        main.videoControl = camera(null);
        shoot(phone, main);
        save(phone, main);
        Phone.await("save error", () -> phone.shown() != null && phone.shown() == main.saveErrorAlert);
        assertEquals(0, RecordStore.openRecordStore("images", false).getNumRecords());
        // Backs out through the name form and the capture form to the images menu; FIRE alone then
        // opens the viewfinder again.
        phone.command(main.saveErrorBackCmd);
        phone.awaitShown(main.nameForm);
        phone.command(main.nameBackCmd);
        phone.awaitShown(main.captureForm);
        phone.command(main.captureBackCmd);
        phone.awaitShown(main.imagesMenu);
        phone.keys(Phone.FIRE);
        phone.awaitShown(main.videoCanvas);
        main.videoControl = camera(new MediaException("no shot"));
        // The capture command is sent directly instead of through shoot, because the name form is
        // not expected after a failed shot.
        phone.command(main.videoCanvas.captureCommand);
        Phone.await("capture error", () -> phone.shown() != null && phone.shown() == main.captureErrorAlert);
    }
}
