/*
 * Drives Main's password screens on the phone keys, with a fresh Phone for each test, and checks
 * the alerts and the "password" record store. choose() presses UP three times before moving down,
 * so the count starts from the top. setPassword() goes through New and checks the "Password set."
 * alert, and stored() reads record 1 as raw bytes. The tests cover setting, editing and removing
 * the password, unlocking Images, the upgrade code, and the masked digit editor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import phone.Phone;

/** The password, unlock and upgrade-code jobs of Main, typed on the phone keys. */
public class PasswordTest {
    private final Phone phone = new Phone("Main");
    private final Main main = (Main) phone.midlet;

    /** Focuses entry index of the list shown and selects it with FIRE. */
    private void choose(ListScreen list, int index) {
        phone.awaitShown(list);
        // The three UP presses come before the DOWN presses so the count of DOWNs starts from the
        // top, not from the entry focused before.
        phone.keys(Phone.UP, Phone.UP, Phone.UP);
        for (int i = 0; i < index; i++) {
            phone.keys(Phone.DOWN);
        }
        phone.keys(Phone.FIRE);
    }

    private String alertText(Displayable next) {
        Phone.await("an alert", () -> phone.shown() instanceof Alert);
        String text = ((Alert) phone.shown()).getString();
        // Every alert here is left with the Alert's own dismiss command.
        phone.command(Alert.DISMISS_COMMAND);
        phone.awaitShown(next);
        return text;
    }

    private void setPassword(String digits) {
        choose(main.mainMenu, 1);
        // Entry 1 of the main menu is Password, and entry 0 of the password menu is New.
        choose(main.passwordMenu, 0);
        phone.awaitShown(main.passwordNewForm);
        phone.type(digits);
        phone.command(main.passwordNewSaveCmd);
        assertEquals("Password set.", alertText(main.mainMenu));
    }

    private static String stored() throws Exception {
        RecordStore store = RecordStore.openRecordStore("password", false);
        // Record 1 holds the password digits as plain bytes.
        String password = new String(store.getRecord(1));
        store.closeRecordStore();
        return password;
    }

    @Test
    public void newStoresThePasswordOnceAndIgnoresAnEmptyField() throws Exception {
        choose(main.mainMenu, 1);
        choose(main.passwordMenu, 0);
        phone.awaitShown(main.passwordNewForm);
        phone.command(main.passwordNewSaveCmd);
        // Saving with an empty field keeps the form shown and stores nothing.
        assertEquals(main.passwordNewForm, phone.shown());
        phone.command(main.passwordNewBackCmd);
        phone.awaitShown(main.passwordMenu);
        phone.command(main.passwordBackCmd);
        setPassword("1234");
        assertEquals("1234", stored());
        // The field is cleared after a save.
        assertEquals("", main.newPasswordField.getText());
        choose(main.mainMenu, 1);
        choose(main.passwordMenu, 0);
        // A second New is refused while a password exists.
        assertTrue(alertText(main.passwordMenu).startsWith("Password already present."));
    }

    @Test
    public void editChecksTheOldPasswordThenSavesTheNewOne() throws Exception {
        choose(main.mainMenu, 1);
        choose(main.passwordMenu, 1);
        // Edit refuses to run while no password exists.
        assertTrue(alertText(main.passwordMenu).startsWith("No Password present."));
        phone.command(main.passwordBackCmd);
        setPassword("12");
        choose(main.mainMenu, 1);
        choose(main.passwordMenu, 1);
        phone.awaitShown(main.passwordVerifyForm);
        phone.type("21");
        phone.command(main.passwordVerifyNextCmd);
        assertTrue(alertText(main.passwordVerifyForm).startsWith("Incorrect Password."));
        // Two CLEAR presses delete the wrong "21" before the right digits are typed.
        phone.keys(Phone.CLEAR, Phone.CLEAR);
        phone.type("12");
        phone.command(main.passwordVerifyNextCmd);
        phone.awaitShown(main.passwordChangeForm);
        phone.type("777");
        phone.command(main.passwordChangeSaveCmd);
        assertEquals("Password changed.", alertText(main.mainMenu));
        assertEquals("777", stored());
    }

    @Test
    public void removeNeedsTheRightPassword() {
        setPassword("55");
        choose(main.mainMenu, 1);
        // Entry 2 of the password menu is Remove.
        choose(main.passwordMenu, 2);
        phone.awaitShown(main.passwordRemoveForm);
        phone.type("56");
        phone.command(main.passwordRemoveCmd);
        assertTrue(alertText(main.passwordRemoveForm).startsWith("Incorrect password."));
        // One CLEAR leaves "5" of "56", and typing "5" makes "55".
        phone.keys(Phone.CLEAR);
        phone.type("5");
        phone.command(main.passwordRemoveCmd);
        assertEquals("Password removed", alertText(main.mainMenu));
        // The expression gives 0 both when no store exists (null) and when "password" is not
        // listed (-1 + 1), so it passes only if the store was deleted.
        assertEquals(0, RecordStore.listRecordStores() == null ? 0
                : java.util.Arrays.asList(RecordStore.listRecordStores()).indexOf("password") + 1);
    }

    @Test
    public void imagesOpenAfterTheWarningOrBehindTheUnlockForm() {
        choose(main.mainMenu, 0);
        // Without a password, Images opens after an alert that says none was found.
        assertTrue(alertText(main.imagesMenu).contains("No password found."));
        phone.command(main.imagesBackCmd);
        setPassword("42");
        choose(main.mainMenu, 0);
        phone.awaitShown(main.unlockForm);
        phone.type("41");
        phone.command(main.unlockCmd);
        assertTrue(alertText(main.unlockForm).startsWith("Incorrect password ."));
        // CLEAR leaves "4" of "41", and typing "2" gives the right "42".
        phone.keys(Phone.CLEAR);
        phone.type("2");
        phone.command(main.unlockCmd);
        phone.awaitShown(main.imagesMenu);
    }

    @Test
    public void aWrongCodeIsRefusedAndBackClearsTheField() {
        choose(main.mainMenu, 2);
        phone.awaitShown(main.codeForm);
        phone.command(main.codeUnlockCmd);
        // Unlock with an empty code field keeps the form shown.
        assertEquals(main.codeForm, phone.shown());
        phone.type("12345");
        phone.command(main.codeUnlockCmd);
        assertEquals("Code Incorrect.", alertText(main.codeForm));
        phone.command(main.codeBackCmd);
        phone.awaitShown(main.mainMenu);
        // Back leaves the code field empty.
        assertEquals("", main.codeField.getText());
    }

    @Test
    public void theEditorTakesDigitsUpToItsSizeDeletesAndMasksAPassword() {
        // With a password set, Images opens behind the unlock form.
        setPassword("9");
        choose(main.mainMenu, 0);
        phone.awaitShown(main.unlockForm);
        phone.type("123456");
        // Only 5 of the 6 digits are kept. The shown text masks each digit with '*' while getText
        // returns the digits.
        assertEquals("12345", main.unlockPasswordField.getText());
        assertEquals("*****", main.unlockPasswordField.text);
        // Two CLEAR presses delete the last two digits from both the value and the mask.
        phone.keys(Phone.CLEAR, Phone.CLEAR);
        assertEquals("123", main.unlockPasswordField.getText());
        assertEquals("***", main.unlockPasswordField.text);
    }
}
