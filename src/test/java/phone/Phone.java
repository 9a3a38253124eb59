package phone;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a MIDlet under MicroEmulator's headless runner, with fresh record stores in memory, and
 * drives it as the phone does: keys and commands go through the emulator's display.
 */
public class Phone {
    /** MicroEmulator's key codes: the arrows, FIRE and the clear key; digits are '0'..'9'. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CLEAR = -8;

    public final MIDlet midlet;
    public final DisplayAccess display;

    public Phone(String midletClass) {
        this(() -> Headless.main(new String[] {"--usesystemclassloader", midletClass}), midletClass);
    }

    /** Runs start, then waits until the MIDlet of class midletClass runs. */
    protected Phone(Runnable start, String midletClass) {
        start.run();
        // Matches the class name, so another MIDlet current meanwhile is not taken for this one.
        await(midletClass + " to start", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals(midletClass));
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public Displayable shown() {
        return display.getCurrent();
    }

    /** Waits up to 10 s for the condition. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public <T extends Displayable> T awaitShown(T displayable) {
        await("screen " + displayable, () -> shown() == displayable);
        return displayable;
    }

    public void keys(int... codes) {
        for (int code : codes) {
            display.keyPressed(code);
            // Each code is pressed and released, then synced, so the next key meets the screen it
            // left.
            display.keyReleased(code);
            sync();
        }
    }

    /**
     * Waits until the emulator's event thread has handled all sent before, then the repaints
     * those asked for, or until the MIDlet has ended.
     */
    public void sync() {
        // Two rounds: repaints asked for while the first round's events run queue behind its
        // marker; the second marker runs after them.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(done::countDown);
            // An ended MIDlet may never run the marker, so that also ends the wait.
            await("events handled", () -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
        }
    }

    /** Types the digits of text on the phone keys. */
    public void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            // The char widens to its code, so '5' sends key code 53, the phone's 5 key.
            keys(digits.charAt(i));
        }
    }

    public void command(Command command) {
        display.commandAction(command, shown());
    }
}
