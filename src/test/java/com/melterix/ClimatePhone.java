package com.melterix;

import com.melterix.menu.Menu;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import phone.Phone;

/**
 * Runs ClimateControl under MicroEmulator's headless runner and presses its keys as the phone
 * does; also reads the canvas's menus.
 */
final class ClimatePhone extends Phone {
    /** MicroEmulator's soft key codes; digits, star and hash are '0'..'9', '*', '#'. */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** The main canvas, shown once the splash screen has loaded everything. */
    final ClimateCanvas canvas;

    ClimatePhone() {
        // The system class loader lets the test cast to ClimateCanvas and read BaseCanvas statics
        // as the MIDlet's own classes.
        this(() -> Headless.main(new String[] {"--usesystemclassloader", "com.melterix.ClimateControl"}));
    }

    /** Starts ClimateControl again in the same emulator, on the record stores it has. */
    static ClimatePhone restart() {
        // This goes through the emulator already running, so the record stores written between
        // runs are what the MIDlet reads.
        return new ClimatePhone(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true));
    }

    private ClimatePhone(Runnable start) {
        super(start, "com.melterix.ClimateControl");
        // A splash screen is shown first, so the canvas is waited for before it is kept.
        await("the main canvas", () -> display.getCurrent() instanceof ClimateCanvas);
        canvas = (ClimateCanvas) display.getCurrent();
        // Synced before use, since the menu exists only after the first paint.
        sync();
    }

    /** Waits until the MIDlet has ended and MicroEmulator shows its launcher instead. */
    void awaitEnd() {
        await("ClimateControl to end", () -> {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            // After exit the current MIDlet is the Launcher. Only once its display shows something
            // has the end come; any other MIDlet keeps the wait going.
            DisplayAccess shown = current instanceof Launcher
                    ? MIDletBridge.getMIDletAccess(current).getDisplayAccess() : null;
            return shown != null && shown.getCurrent() != null;
        });
    }

    /** The menu the canvas draws, made on its first paint. */
    Menu menu() {
        return (Menu) field(canvas, ClimateCanvas.class, "menu");
    }

    static Vector<?> items(Menu menu) {
        return (Vector<?>) field(menu, Menu.class, "items");
    }

    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test at once instead of returning null.
            throw new AssertionError(e);
        }
    }
}
