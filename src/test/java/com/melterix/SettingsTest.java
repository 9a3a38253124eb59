/*
 * Drives ClimateControl through a ClimatePhone by key presses, then checks the menu items on
 * screen and the raw RMS record stores. Most tests begin with the zone helper, which leaves the
 * settings menu open with a typed time zone. Persistence is checked by ending the MIDlet with '#'
 * and opening a fresh one with ClimatePhone.restart(). TextLabel text and the canvas overlay flag
 * are read by reflection through ClimatePhone.field.
 */
package com.melterix;

import static com.melterix.ClimatePhone.DOWN;
import static com.melterix.ClimatePhone.FIRE;
import static com.melterix.ClimatePhone.RIGHT;
import static com.melterix.ClimatePhone.SOFT_LEFT;
import static com.melterix.ClimatePhone.SOFT_RIGHT;
import static com.melterix.ClimatePhone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melterix.menu.CheckBoxItem;
import com.melterix.menu.PageSelector;
import com.melterix.menu.TextField;
import com.melterix.menu.TextLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** ClimateControl's settings, storage info, about, time dialog and save-and-exit key. */
public class SettingsTest {

    @Test
    public void settingsOkSavesTheOptionsAndTheNextStartReadsThemBack() throws Exception {
        ClimatePhone phone = new ClimatePhone();
        // The zone is typed first, while the cursor still sits on the time zone field; the key
        // walk below starts from there.
        zone(phone, "-0330");
        phone.keys(DOWN, RIGHT, DOWN, RIGHT, RIGHT, DOWN, RIGHT, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE,
                DOWN, '*', '*', '*', '1', '5', '0', DOWN, DOWN, FIRE);
        assertEquals(0, phone.canvas.screenMode);
        // The options record is one string of '|'-ended fields; the typed "-0330" is the third
        // field and the typed "150" the tenth.
        assertEquals("100|1|-0330|1|0|1|3|1|1|150|1|", record("climate_option"));
        // '#' is the save-and-exit key; awaitEnd lets the MIDlet finish so the restart reads only
        // what was stored.
        phone.keys('#');
        phone.awaitEnd();

        List<?> items = ClimatePhone.items(ClimatePhone.restart().menu());
        assertEquals("-0330 150", ((TextField) items.get(1)).getText() + " " + ((TextField) items.get(14)).getText());
        for (int i : new int[] {10, 11, 12}) {
            assertTrue(((CheckBoxItem) items.get(i)).checked);
        }
        // One, two and one RIGHT presses in the key walk above moved these three page selectors.
        assertEquals(2, ((PageSelector) items.get(4)).getSelection());
        assertEquals(4, ((PageSelector) items.get(6)).getSelection());
        assertEquals(2, ((PageSelector) items.get(8)).getSelection());
    }

    @Test
    public void timeZoneTakesSignHoursAndMinutesElseTheHintShows() {
        ClimatePhone phone = new ClimatePhone();
        // "+0530" is 5 * 60 + 30 = 330 minutes, so the line under the field shows the clock 330
        // minutes ahead.
        assertEquals(shifted(330), zone(phone, "+0530"));
        // A missing sign and a minutes value of 60 are both rejected with the format hint.
        assertEquals("Use +HHMM or -HHMM", zone(phone, "00530"));
        assertEquals("Use +HHMM or -HHMM", zone(phone, "+0560"));
    }

    @Test
    public void settingsCancelKeepsTheOptionsAndTheTime() throws Exception {
        ClimatePhone phone = new ClimatePhone();
        zone(phone, "+0530");
        phone.keys(DOWN, RIGHT, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(0, phone.canvas.screenMode);
        // Cancel wrote nothing, so the options store holds zero records.
        assertEquals(0, RecordStore.openRecordStore("climate_option", false).getNumRecords());
        // Reopening settings shows the defaults again: zone +0000, an unshifted clock, selection 1
        // and an unchecked box.
        phone.keys(SOFT_LEFT, DOWN, DOWN, DOWN, FIRE);
        List<?> items = ClimatePhone.items(phone.menu());
        assertEquals("+0000", ((TextField) items.get(1)).getText());
        assertEquals(shifted(0), text(items.get(2)));
        assertEquals(1, ((PageSelector) items.get(4)).getSelection());
        assertEquals(false, ((CheckBoxItem) items.get(10)).checked);
    }

    @Test
    public void storageInfoShowsCountersAndStoresResetsThemAndClearsAllButItsOwn() throws Exception {
        ClimatePhone first = new ClimatePhone();
        first.keys(UP, UP, FIRE, '#');
        first.awaitEnd();
        put("climate_option", "0|0|+0000|0|3000|0|1|0|1|0|0|");
        put("climate_sity", "Moscow|27612|2|Tver|27402|1|");
        // The forecast record is today's date, the slot digit '0', 16 copies of one 26-character
        // entry and a final '1'.
        put("27612", new SimpleDateFormat("dd.MM.yyyy0").format(new Date())
                + new String(new char[16]).replace("\0", "3  +5..+7745..7472 170..80") + "1");
        ClimatePhone phone = ClimatePhone.restart();
        // A stored town with a forecast dated today makes the restart open the forecast pages
        // (mode 2).
        ClimatePhone.await("the forecast pages", () -> phone.canvas.screenMode == 2);
        phone.keys(SOFT_LEFT, DOWN, DOWN, DOWN, DOWN, FIRE);
        // Before the reset: 0 byte this session, 2 Kbyte in all, and 4 stores (climatecontrol, the
        // options, the towns and 27612).
        assertEquals("0 byte, 2 Kbyte, 4", info(phone));
        for (int i : new int[] {6, 8}) {
            assertTrue(text(ClimatePhone.items(phone.menu()).get(i)).matches("\\d+ K?byte"));
        }
        // FIRE on the first item resets both traffic counters to 0 byte.
        phone.keys(FIRE);
        assertEquals("0 byte, 0 byte, 4", info(phone));
        // The next item deletes every store except "climatecontrol", which the list check below
        // confirms, so the count drops to 1.
        phone.keys(DOWN, FIRE);
        assertArrayEquals(new String[] {"climatecontrol"}, RecordStore.listRecordStores());
        assertEquals("0 byte, 0 byte, 1", info(phone));
        phone.keys(DOWN, DOWN, FIRE, SOFT_LEFT, UP, UP, FIRE);
        assertEquals(64, phone.canvas.screenMode);
        List<?> towns = ClimatePhone.items(phone.menu());
        // The non-short-circuit '|' folds both boxes into one check, which passes only when both
        // towns are unchecked.
        assertEquals(false, ((CheckBoxItem) towns.get(0)).checked | ((CheckBoxItem) towns.get(1)).checked);
        phone.keys(SOFT_RIGHT);
        assertEquals(0, phone.canvas.screenMode);
    }

    @Test
    public void aboutShowsTheVersionAndTheFreeMemory() {
        ClimatePhone phone = new ClimatePhone();
        phone.keys(UP, UP, FIRE, SOFT_LEFT, UP, UP, FIRE);
        List<?> items = ClimatePhone.items(phone.menu());
        assertEquals("Climate Control v0.7.2", text(items.get(0)));
        assertTrue(text(items.get(13)).matches("\\d+Kbyte"));
        phone.keys(SOFT_RIGHT);
        assertEquals(0, phone.canvas.screenMode);
    }

    @Test
    public void holdingTheTimeKeyShowsTheTimeUntilItIsLetGo() {
        ClimatePhone phone = new ClimatePhone();
        phone.keys(UP, UP, FIRE);
        // Only the press is sent, not the release, so the overlay must stay up until keyReleased.
        phone.display.keyPressed('0');
        phone.sync();
        assertEquals(true, ClimatePhone.field(phone.canvas, ClimateCanvas.class, "showTimeOverlay"));
        phone.display.keyReleased('0');
        phone.sync();
        assertEquals(false, ClimatePhone.field(phone.canvas, ClimateCanvas.class, "showTimeOverlay"));
    }

    /** Deletes the time zone and types a new one ('#' once is '+', twice '-'); gives the line under it. */
    private static String zone(ClimatePhone phone, String zone) {
        // Five '*' presses clear the zone field, which holds a sign and four digits.
        phone.keys('*', '*', '*', '*', '*');
        for (char c : zone.toCharArray()) {
            // Digits go as their char codes; '+' takes one '#' press and '-' two.
            phone.keys(c == '-' ? new int[] {'#', '#'} : new int[] {c == '+' ? '#' : c});
        }
        return text(ClimatePhone.items(phone.menu()).get(2));
    }

    private static String shifted(int minutes) {
        // Formats at minute precision, the same as the screen; the L suffix makes the millisecond
        // offset a long.
        return new SimpleDateFormat("HH:mm dd.MM.yyyy").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    private static String text(Object label) {
        return (String) ClimatePhone.field(label, TextLabel.class, "text");
    }

    /** Traffic this session, in all, and the number of stores. */
    private static String info(ClimatePhone phone) {
        List<?> items = ClimatePhone.items(phone.menu());
        return text(items.get(1)) + ", " + text(items.get(3)) + ", " + text(items.get(10));
    }

    private static String record(String name) throws Exception {
        // Record ID 1 is the first record added to a store.
        return new String(RecordStore.openRecordStore(name, false).getRecord(1));
    }

    private static void put(String name, String data) throws Exception {
        // Deleting first leaves the store with exactly this one record.
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
            // a new store
        }
        RecordStore store = RecordStore.openRecordStore(name, true);
        // data.length() serves as the byte count because every string written here is ASCII.
        store.addRecord(data.getBytes(), 0, data.length());
        store.closeRecordStore();
    }
}
