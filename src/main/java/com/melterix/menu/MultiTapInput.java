/*
 * Turns repeated presses of a digit or pound key into one character. Each press calls getChar,
 * which walks that key's row in keyChars and skips any character missing from the allowed set
 * built from the constructor's profile bits. While another allowed choice remains, the character
 * stays uncommitted, and scheduleCommit starts a timer. After one second the timer resets the
 * cycle, moves the buffer right and repaints. The committed flag and cycleIndex are shared with
 * that timer thread.
 */
package com.melterix.menu;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public abstract class MultiTapInput extends MenuItem {

    protected char[] allowedChars = null;
    /**
     * Volatile because the commit timer thread writes it through reset.
     */
    protected volatile boolean committed = true;
    protected volatile int cycleIndex = 0;

    /**
     * Indexed like keyCodes, so keyChars[i] lists the choices for keyCodes[i]. It must be assigned
     * before getChar receives any listed key.
     */
    public static char[][] keyChars;
    protected static final int[] keyCodes = {
            Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
            Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9,
            Canvas.KEY_POUND
    };
    protected int lastKey = 0;
    public boolean enabled = true;
    protected Timer commitTimer = null;

    /**
     * profile is a bit set choosing which character groups are allowed.
     */
    public MultiTapInput(int profile) {
        selectable = true;
        int len = 0;

        // Count the characters allowed by the profile bits
        if ((profile & 1) > 0) {
            // Bit 1 adds the digits plus '+' and '-'. Bits 2 and 4 each add one letter set.
            len += "0123456789+-".length();
        }
        if ((profile & 2) > 0) {
            len += "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044fabcdefghijklmnopqrstuvwxyz".length();
        }
        if ((profile & 4) > 0) {
            len += "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042fABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
        }
        // Bit 0x80 adds the full punctuation set, and bits 8 and 0x10 are then ignored.
        if ((profile & 0x80) > 0) {
            len += " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".length();
        } else {
            if ((profile & 8) > 0) {
                len += "~_.@".length();
            }
            if ((profile & 0x10) > 0) {
                len += " ".length();
            }
        }

        // The fill pass below tests the same bits in the same order, so index ends exactly at len.
        // Overlapping sets leave duplicates, which isAllowed tolerates; for example, bits 1 and
        // 0x80 both add '+'.
        allowedChars = new char[len];
        int index = 0;

        if ((profile & 1) > 0) {
            len = "0123456789+-".length();
            for (int i = 0; i < len; i++) {
                allowedChars[index++] = "0123456789+-".charAt(i);
            }
        }
        if ((profile & 2) > 0) {
            len = "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044fabcdefghijklmnopqrstuvwxyz".length();
            for (int i = 0; i < len; i++) {
                allowedChars[index++] = "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044fabcdefghijklmnopqrstuvwxyz".charAt(i);
            }
        }
        if ((profile & 4) > 0) {
            len = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042fABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
            for (int i = 0; i < len; i++) {
                allowedChars[index++] = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042fABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i);
            }
        }
        if ((profile & 0x80) > 0) {
            len = " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".length();
            for (int i = 0; i < len; i++) {
                allowedChars[index++] = " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".charAt(i);
            }
        } else {
            if ((profile & 8) > 0) {
                len = "~_.@".length();
                for (int i = 0; i < len; i++) {
                    allowedChars[index++] = "~_.@".charAt(i);
                }
            }
            if ((profile & 0x10) > 0) {
                len = " ".length();
                for (int i = 0; i < len; i++) {
                    allowedChars[index++] = " ".charAt(i);
                }
            }
        }
    }

    protected final boolean keyChanged(int key) {
        // lastKey is left unchanged here.
        if (key != lastKey) {
            committed = true;
            cycleIndex = 0;
            return true;
        }
        return false;
    }

    // Returns the next allowed character for the key; committed stays false while further choices remain
    protected final char getChar(int key) {
        int index = indexOfKey(key);
        // A key outside keyCodes is returned as its own code cast to char and ends any cycle.
        if (index == -1) {
            committed = true;
            cycleIndex = 0;
            return (char) key;
        }

        // Example: if the row is a, b, c, all allowed, and cycleIndex is 0, then a is found and
        // cycleIndex becomes 1. b is also allowed, so a is returned. Later presses give b, then c
        // (cycleIndex 3), then a again.
        int i = cycleIndex;
        int len = keyChars[index].length;

        // cycleIndex can equal len after the row's last entry was chosen; wrapping restarts at
        // entry 0.
        if (i >= len) {
            i %= len;
        }

        char nextChar = 0;
        for (int n = 0; n < len; n++) {
            char ch = keyChars[index][i];

            if (isAllowed(ch)) {
                if (nextChar != 0) {
                    committed = false;
                    return nextChar;
                } else {
                    cycleIndex = i + 1;
                    nextChar = ch;
                }
            }
            i = ++i % len;
        }

        // Reached when at most one allowed character was found. That one is returned committed, or
        // 0 if none matched.
        committed = true;
        cycleIndex = 0;
        return nextChar;
    }

    protected final boolean isAllowed(char ch) {
        int len = allowedChars.length;
        for (int n = 0; n < len; n++) {
            if (allowedChars[n] == ch) {
                return true;
            }
        }
        return false;
    }

    protected static int indexOfKey(int key) {
        int len = keyCodes.length;
        for (int i = 0; i < len; i++) {
            if (keyCodes[i] == key) {
                return i;
            }
        }
        return -1;
    }

    protected abstract TextBuffer getBuffer();

    protected final void reset() {
        committed = true;
        cycleIndex = 0;
    }

    /**
     * Synchronized on this item; the timer task also calls it once it has committed.
     */
    protected final synchronized void cancelCommit() {
        if (commitTimer != null) {
            commitTimer.cancel();
            commitTimer = null;
        }
    }

    protected final void scheduleCommit() {
        // Does nothing once committed, so a final or only choice starts no timer.
        if (!committed) {
            commitTimer = new Timer();
            commitTimer.schedule(new TimerTask() {
                public final void run() {
                    reset();
                    // Reset comes first, so a press after the commit starts a new cycle; then the
                    // buffer moves right.
                    getBuffer().moveRight();
                    canvas.repaint();
                    cancelCommit();
                }
            }, 1000);
        }
    }
}
