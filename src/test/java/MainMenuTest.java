/*
 * Starts Main on a fresh Phone in each test and checks its main menu: the entry names and
 * arrow-key focus, Help with its OK, and Exit ending the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;
import phone.Phone;

/** The MIDlet Main starts to its main menu, shows Help and returns, and exits. */
public class MainMenuTest {

    @Test
    public void startsToTheMainMenuWhereTheArrowsMoveTheFocus() {
        Phone phone = new Phone("Main");
        Main main = (Main) phone.midlet;
        ListScreen menu = phone.awaitShown(main.mainMenu);
        assertEquals("Images", menu.getString(0));
        assertEquals("Help", menu.getString(3));
        assertEquals(0, menu.getSelectedIndex());
        // Two DOWN presses from 0 give index 2, and the UP after them gives 1.
        phone.keys(Phone.DOWN, Phone.DOWN);
        assertEquals(2, menu.getSelectedIndex());
        phone.keys(Phone.UP);
        assertEquals(1, menu.getSelectedIndex());
    }

    @Test
    public void helpOpensAndItsOkReturnsToTheMenu() {
        Phone phone = new Phone("Main");
        Main main = (Main) phone.midlet;
        phone.awaitShown(main.mainMenu);
        // Three DOWN presses reach Help at index 3, and FIRE opens it.
        phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.awaitShown(main.helpForm);
        assertEquals(true, main.helpText.text.startsWith("You may have the activation code"));
        phone.command(main.helpOkCmd);
        phone.awaitShown(main.mainMenu);
    }

    @Test
    public void exitEndsTheMidlet() {
        Phone phone = new Phone("Main");
        Main main = (Main) phone.midlet;
        phone.awaitShown(main.mainMenu);
        phone.command(main.exitCmd);
        // The wait ends once MIDletBridge no longer reports Main as the current MIDlet.
        Phone.await("Main to end", () -> MIDletBridge.getCurrentMIDlet() != main);
        assertNotSame(main, MIDletBridge.getCurrentMIDlet());
    }
}
