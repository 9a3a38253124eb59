import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
public final class Phone {
    /** MicroEmulator's key codes: the arrows, FIRE and the clear key; digits are '0'..'9'. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CLEAR = -8;

    public final MIDlet midlet;
    public final DisplayAccess display;

    public Phone(String midletClass) {
        Headless.main(new String[] {"--usesystemclassloader", midletClass});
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
            display.keyReleased(code);
        }
        sync();
    }

    /** Waits until the emulator's event thread has handled all that was sent before. */
    public void sync() {
        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(done::countDown);
        try {
            Assert.assertTrue("events handled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Types the digits of text on the phone keys. */
    public void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            keys(digits.charAt(i));
        }
    }

    public void command(Command command) {
        display.commandAction(command, shown());
    }
}
