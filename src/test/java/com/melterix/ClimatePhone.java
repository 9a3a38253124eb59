package com.melterix;

import com.melterix.menu.Menu;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Runs ClimateControl under MicroEmulator's headless runner, with fresh record stores in memory,
 * and presses its keys as the phone does, through the emulator's display.
 */
final class ClimatePhone {
    /** MicroEmulator's key codes: soft keys, arrows and FIRE; digits, star and hash are '0'..'9', '*', '#'. */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    final ClimateControl midlet;
    final DisplayAccess display;
    /** The main canvas, shown once the splash screen has loaded everything. */
    final ClimateCanvas canvas;

    ClimatePhone() {
        this(() -> Headless.main(new String[] {"--usesystemclassloader", "com.melterix.ClimateControl"}));
    }

    /** Starts ClimateControl again in the same emulator, on the record stores it has. */
    static ClimatePhone restart() {
        return new ClimatePhone(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true));
    }

    private ClimatePhone(Runnable start) {
        start.run();
        await("ClimateControl to start", () -> MIDletBridge.getCurrentMIDlet() instanceof ClimateControl);
        midlet = (ClimateControl) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        await("the main canvas", () -> display.getCurrent() instanceof ClimateCanvas);
        canvas = (ClimateCanvas) display.getCurrent();
        sync();
    }

    /** Waits up to 10 s for the condition. */
    static void await(String what, BooleanSupplier condition) {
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

    void keys(int... codes) {
        for (int code : codes) {
            display.keyPressed(code);
            display.keyReleased(code);
            sync();
        }
    }

    /**
     * Waits until the emulator's event thread has handled all sent before, then the repaints
     * those asked for (the canvas makes its menus when it paints), or until the MIDlet has ended.
     */
    void sync() {
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            display.getDisplay().callSerially(done::countDown);
            await("events handled", () -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
        }
    }

    /** Waits until the MIDlet has ended and MicroEmulator shows its launcher instead. */
    void awaitEnd() {
        await("ClimateControl to end", () -> {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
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
            throw new AssertionError(e);
        }
    }
}
