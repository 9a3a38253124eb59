/*
 * Starts ClimateControl under ClimatePhone and checks its first screens through the canvas's
 * screenMode and the items of the Menu it draws, read by reflection. One test goes from the
 * settings to the command menu and Exit, then reads the two record stores written on the way out.
 * Another draws characters with BaseCanvas.drawString to check that each has a non-empty glyph of
 * its own.
 */
package com.melterix;

import static com.melterix.ClimatePhone.FIRE;
import static com.melterix.ClimatePhone.SOFT_LEFT;
import static com.melterix.ClimatePhone.DOWN;
import static com.melterix.ClimatePhone.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melterix.menu.Menu;
import com.melterix.menu.TextField;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** ClimateControl starts, on a first run, to its settings; OK leads to the main screen; exit saves. */
public class ClimateControlTest {

    @Test
    public void firstRunStartsOnTheSettingsWhereTheArrowsMove() {
        ClimatePhone phone = new ClimatePhone();
        assertEquals(128, phone.canvas.screenMode);
        Menu menu = phone.menu();
        assertEquals("[GradientHeader, TextField, TextLabel, GradientHeader, PageSelector, GradientHeader,"
                + " PageSelector, GradientHeader, PageSelector, GradientHeader, CheckBoxItem, CheckBoxItem,"
                + " CheckBoxItem, GradientHeader, TextField, Spacer, CheckBoxItem, ToggleItem, ToggleItem, Spacer]",
                ClimatePhone.items(menu).stream().map(i -> i.getClass().getSimpleName())
                        .collect(Collectors.toList()).toString());
        // The first TextField starts out holding "+0000".
        assertEquals("+0000", ((TextField) ClimatePhone.items(menu).get(1)).getText());
        assertEquals(1, menu.selectedIndex);
        phone.keys(DOWN);
        // DOWN from item 1 skips the TextLabel at 2 and the header at 3 and stops on the
        // PageSelector at 4.
        assertEquals(4, menu.selectedIndex);
        phone.keys(UP, UP);
        // UP from 4 reaches 1, and the next UP wraps to 18, skipping the Spacer at 19.
        assertEquals(18, menu.selectedIndex);
    }

    @Test
    public void settingsOkLeadsToTheMainScreenAndTheLeftSoftKeyToTheCommandMenu() {
        ClimatePhone phone = new ClimatePhone();
        // From item 1, two UP presses wrap to 18 and then 17, and FIRE there switches screenMode
        // to 0.
        phone.keys(UP, UP, FIRE);
        assertEquals(0, phone.canvas.screenMode);
        phone.keys(SOFT_LEFT);
        assertEquals(8, phone.canvas.screenMode);
        // The command menu has 7 items, so two DOWN presses from 0 give 2.
        assertEquals(7, ClimatePhone.items(phone.menu()).size());
        phone.keys(DOWN, DOWN);
        assertEquals(2, phone.menu().selectedIndex);
    }

    @Test
    public void exitFromTheCommandMenuSavesBothRecordsAndEnds() throws Exception {
        ClimatePhone phone = new ClimatePhone();
        // This is the same path to the command menu, then UP from 0 wraps to the last item, 6,
        // which exits.
        phone.keys(UP, UP, FIRE, SOFT_LEFT, UP);
        assertEquals(6, phone.menu().selectedIndex);
        phone.keys(FIRE);
        phone.awaitEnd();
        assertEquals("100|0|+0000|0|0|0|1|0|1|0|0|",
                new String(RecordStore.openRecordStore("climate_option", false).getRecord(1)));
        // Exit also leaves one record in "climate_sity".
        assertEquals(1, RecordStore.openRecordStore("climate_sity", false).getNumRecords());
    }

    /** Every text is drawn from the bitmap font: each character, Cyrillic too, has a glyph of its own. */
    @Test
    public void eachCharacterIsDrawnWithAGlyphOfItsOwn() {
        new ClimatePhone();
        // These 14 characters, Latin letters, digits, punctuation, the degree sign and Cyrillic
        // letters, are all different, so the final count can equal text.length().
        String text = "Az09.%:\u00b0\u0411\u041a\u0436\u044f\u0401\u0451";
        int w = BaseCanvas.charWidth, h = BaseCanvas.charHeight;
        Set<String> glyphs = new HashSet<>();
        for (char c : text.toCharArray()) {
            // A mutable MIDP image starts out white, so any black pixel is ink from the glyph.
            Image image = Image.createImage(w, h);
            BaseCanvas.drawString(image.getGraphics(), String.valueOf(c), 0, 0);
            int[] pixels = new int[w * h];
            image.getRGB(pixels, 0, w, 0, 0, w, h);
            // The alpha byte is masked off, so only the RGB value has to be black.
            assertTrue("ink of " + c, Arrays.stream(pixels).anyMatch(p -> (p & 0xFFFFFF) == 0));
            glyphs.add(Arrays.toString(pixels));
        }
        // One distinct pixel string per character means no two characters share a bitmap.
        assertEquals(text.length(), glyphs.size());
    }
}
