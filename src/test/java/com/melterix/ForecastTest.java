/*
 * Runs ClimateControl against ForecastServer, started on a free port and set as the JVM's HTTP
 * proxy, so the MIDlet's requests reach it whatever host they name. startWith() runs the MIDlet
 * once to create its stores, exits, writes the option, town and forecast records, then restarts it
 * on them. The tests press keys and wait on screenMode or loader state. They check towns through
 * BaseCanvas's city list and forecasts through record stores, and hold() pauses requests on a path
 * so a download can be caught partway. Private fields are read by reflection, and a missing field
 * reads as null.
 */
package com.melterix;

import static com.melterix.ClimatePhone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melterix.menu.MultiTapInput;
import com.melterix.menu.ScrollingLabel;
import com.sun.net.httpserver.HttpServer;

import forecast.ForecastServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Towns and forecasts, fetched from the forecast stand-in (stubs/forecast), the MIDlet's HTTP proxy. */
public class ForecastTest {
    /**
     * This differs only in its first field from the record that Exit writes in ClimateControlTest.
     */
    private static final String OPTIONS = "0|0|+0000|0|0|0|1|0|1|0|0|";
    /**
     * serve() also resets BaseCanvas's static pendingAction and loadFailed, which one test can
     * leave set for the next in the same VM.
     */
    private final HttpServer server = serve();

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void addCityLooksTheNameUpAndWithTheBoxTickedFetchesItsForecastToo() {
        ClimatePhone phone = new ClimatePhone();
        // The keys go through the settings OK and the command menu to the field the town name is
        // typed into.
        phone.keys(UP, UP, FIRE, SOFT_LEFT, DOWN, DOWN, FIRE, FIRE);
        type(phone, "perm");
        phone.keys(DOWN, DOWN, FIRE);
        // The lookup for "perm" ends on screen mode 64.
        awaitShown(phone, 64);
        phone.keys(DOWN, FIRE);
        type(phone, "\u043e\u043c\u0441\u043a");
        // This second town is added with the box ticked, so its forecast is fetched too and the
        // canvas ends on mode 2.
        phone.keys(DOWN, FIRE, DOWN, FIRE);
        awaitShown(phone, 2);
        // Each town reads as label, code and state: 0 for Perm, added alone, and 2 for the town
        // whose forecast was fetched.
        assertEquals("[Perm 28225 0, \u041e\u043c\u0441\u043a 28698 2]", towns());
        // The forecast is stored under the town's code as the server's variant 1 for today.
        assertEquals(forecast("28698", 1), BaseCanvas.readRecord("28698"));
    }

    @Test
    public void aTownAddedWithoutItsForecastStartsOnTheMainScreen() {
        awaitShown(startWith(OPTIONS, "Perm|28225|0|"), 0);
    }

    @Test
    public void cityListLoadsTheTickedTownsRemovesACrossedOneAndOkShowsTheChosenTown() throws Exception {
        // Only Sochi has a stored forecast, and Perm and Tver have none yet.
        ClimatePhone phone = startWith(OPTIONS, "Perm|28225|0|Tver|27402|0|Sochi|37171|2|",
                "37171", forecast("37171", 1));
        phone.keys(SOFT_LEFT, DOWN, DOWN, FIRE, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, DOWN, DOWN);
        // Tver's request is held, so the loader stops after one of its two towns.
        CountDownLatch[] tver = hold("/mob0.7.2/27402/");
        phone.keys(FIRE);
        tver[0].await(10, TimeUnit.SECONDS);
        // While Tver is held, the loader's status reads "Loaded 1 of 2".
        assertEquals("Loaded 1 of 2", field(phone.display.getCurrent(), "statusText"));
        tver[1].countDown();
        awaitShown(phone, 2);
        assertEquals("[Perm 28225 2, Tver 27402 2]", towns());
        assertEquals(forecast("27402", 1), BaseCanvas.readRecord("27402"));
        // The crossed-out Sochi is gone from the list, and so is its forecast store.
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("37171"));
        phone.keys(SOFT_LEFT, DOWN, DOWN, FIRE, FIRE, FIRE, DOWN, DOWN, DOWN, FIRE);
        await("Tver's pages", () -> "Tver".equals(field(phone.canvas, "townName")));
    }

    @Test
    public void aLongTownNameInTheCityListScrollsOneCharacterATickHoweverOftenItIsPainted() throws Exception {
        ClimatePhone phone = startWith(OPTIONS, "Petropavlovsk-Kamchatsky-Yelizovo-Vilyuchinsk|46565|1|");
        phone.keys(SOFT_LEFT, DOWN, DOWN, FIRE);
        Object town = items(phone.menu()).get(0);
        // Five repaints come in quick succession, yet the offset reaches only 1 and is still 1
        // after 100 ms, so it moves by time and not by paint.
        for (int i = 0; i < 5; i++) {
            phone.canvas.repaint();
            phone.sync();
        }
        await("the first step", () -> (Integer) ClimatePhone.field(town, ScrollingLabel.class, "scrollOffset") > 0);
        Thread.sleep(100);
        assertEquals(1, ClimatePhone.field(town, ScrollingLabel.class, "scrollOffset"));
    }

    @Test
    public void pagesTurnTheTownPopupSwitchesTownsAndTheReloadKeyFetchesTheShownTown() throws Exception {
        ClimatePhone phone = startWith("0|0|+0000|0|0|0|0|0|1|0|0|", "Perm|28225|2|Tver|27402|2|",
                "28225", forecast("28225", 1), "27402", forecast("27402", 1));
        awaitShown(phone, 2);
        // Joining the worker makes sure dateText is set before it is read.
        phone.canvas.workerThread.join();
        assertEquals("In three days evening", field(phone.canvas, "dateText"));
        List<Integer> pages = new ArrayList<>();
        // RIGHT and '6' turn a page forward and LEFT and '4' turn it back, giving pages 1, 2, 1, 0
        // from 0.
        for (int key : new int[] {RIGHT, '6', LEFT, '4'}) {
            phone.keys(key);
            pages.add(phone.canvas.pageIndex);
        }
        assertEquals("[1, 2, 1, 0]", pages.toString());
        phone.keys(FIRE);
        // FIRE opens the town popup as mode 16, and DOWN, FIRE there picks Tver.
        assertEquals(16, phone.canvas.screenMode);
        phone.keys(DOWN, FIRE);
        await("Tver's pages", () -> "Tver".equals(field(phone.canvas, "townName")));
        // With Tver's store deleted, only the '5' reload can bring its forecast back.
        RecordStoreHandle.deleteStore("27402");
        phone.keys('5');
        await("Tver's forecast again", () -> forecast("27402", 1).equals(BaseCanvas.readRecord("27402")));
    }

    @Test
    public void updateOnStartFetchesTheTickedTownsFirst() throws Exception {
        ClimatePhone phone = startWith("0|0|+0000|0|0|0|1|1|1|0|0|", "Perm|28225|2|",
                "28225", ForecastServer.forecast("28225", 1, LocalDate.now().minusDays(1)));
        await("today's forecast", () -> forecast("28225", 1).equals(BaseCanvas.readRecord("28225")));
        awaitShown(phone, 2);
    }

    @Test
    public void theRightSoftKeyCancelsADownloadThatOtherKeysLeaveRunning() throws Exception {
        ClimatePhone phone = startWith(OPTIONS, "Perm|28225|1|");
        CountDownLatch[] perm = hold("/mob0.7.2/28225/");
        phone.keys('5');
        perm[0].await(10, TimeUnit.SECONDS);
        // By the time the request arrives, the shown screen is the loader.
        ForecastLoader loader = (ForecastLoader) phone.display.getCurrent();
        phone.keys(FIRE);
        // FIRE leaves the download running with the loader still shown.
        assertEquals(loader, phone.display.getCurrent());
        phone.keys(SOFT_RIGHT);
        perm[1].countDown();
        // The held request is released and the worker joined, so cancelled is read after the
        // download thread has ended.
        loader.workerThread.join();
        assertEquals(true, field(loader, "cancelled"));
        phone.keys(FIRE);
        awaitShown(phone, 0);
        // The cancelled download left no store for the town.
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("28225"));
    }

    @Test
    public void aFailedDownloadShowsItsErrorAndAKeyLeadsBackToTheCanvas() throws Exception {
        ClimatePhone phone = startWith(OPTIONS, "Atlantis|99999|1|");
        phone.keys('5');
        ForecastLoader loader = awaitErrorDialog(phone);
        // The message joins the exception's class name and the URL that failed.
        assertEquals("java.io.FileNotFoundException http://forecast.example/mob0.7.2/99999/1.txt",
                field(loader, "errorMessage"));
        phone.keys(FIRE);
        awaitShown(phone, 128);
    }

    @Test
    public void anUnknownTownGivesTheErrorDialogAndAddsNothing() throws Exception {
        ClimatePhone phone = new ClimatePhone();
        phone.keys(UP, UP, FIRE, SOFT_LEFT, DOWN, DOWN, FIRE, FIRE);
        type(phone, "xyz");
        phone.keys(DOWN, DOWN, FIRE);
        ForecastLoader loader = awaitErrorDialog(phone);
        assertEquals("City not found", field(loader, "errorMessage"));
        phone.keys(FIRE);
        awaitShown(phone, 64);
        // The failed lookup adds no town.
        assertEquals("[]", towns());
    }

    @Test
    public void theShortDateFormatGivesDaysPastThreeDaysAheadAsDates() throws Exception {
        // The forecast starts two days ahead, so its first shown row, three days after that, falls
        // outside the three-day range and prints as a dd.MM.yy date. With today on the 10th, it
        // starts on the 12th and the row shows the 15th.
        LocalDate from = LocalDate.now().plusDays(2);
        ClimatePhone phone = startWith("0|0|+0000|0|0|0|0|0|1|0|0|", "Perm|28225|2|",
                "28225", ForecastServer.forecast("28225", 1, from));
        awaitShown(phone, 2);
        phone.canvas.workerThread.join();
        assertEquals(from.plusDays(3).format(DateTimeFormatter.ofPattern("dd.MM.yy")) + " evening",
                field(phone.canvas, "dateText"));
    }

    /** Rows of an old forecast, at 3 at night: all entries, dates over February's leap day, pressure's sign. */
    @Test
    public void aStoredForecastParsesIntoRows() throws Exception {
        // The zone is picked so the local hour is 3. At 14:00 the zone is -11, written "-1100",
        // and at 01:00 it is +2, written "+0200".
        int zone = 3 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String entry = "1  -3..+1748..7524 265..80";
        ClimatePhone phone = startWith("0|0|" + (zone < 0 ? "-" : "+") + String.format("%02d00", Math.abs(zone))
                + "|0|0|0|0|0|1|0|0|", "Leap|10001|2|", "10001", "28.02.20243" + entry
                + "0  +0..+2760..7600  70..75d +9..+12770..77481250..60" + entry + entry + entry + "0");
        awaitShown(phone, 2);
        phone.canvas.workerThread.join();
        // The stored record parses into 6 rows.
        assertEquals(6, phone.canvas.rowCount);
        // parseDayData is private, so it is called by reflection for rows 0, 1, 2 and 5. Each call
        // sets the text fields read right after it.
        Method parse = ClimateCanvas.class.getDeclaredMethod("parseDayData", int.class);
        parse.setAccessible(true);
        List<String> rows = new ArrayList<>();
        for (int day : new int[] {0, 1, 2, 5}) {
            parse.invoke(phone.canvas, day);
            rows.add(String.join("|", field(phone.canvas, "dateText") + "", field(phone.canvas, "tempText") + "",
                    field(phone.canvas, "humidityText") + "", field(phone.canvas, "cloudText") + ""
                    + field(phone.canvas, "precipitationText"), field(phone.canvas, "pressureRangeText") + "",
                    field(phone.canvas, "pressureValue") + ""));
        }
        // Rows 0 and 5 come from the same entry and differ only in their date, and the dates run
        // from 28.02 over 29.02 to 01.03.
        assertEquals(Arrays.asList("28.02.24 evening|-3..+1\u00b0C|65..80 %|Light rain,  2|748..752 mmHg|-10",
                "29.02.24 night|+0..+2\u00b0C|70..75 %|Clear  |760..760 mmHg|0",
                "29.02.24 morning|+9..+12\u00b0C|50..60 %|Thunderstorm, 12|770..774 mmHg|+12",
                "01.03.24 night|-3..+1\u00b0C|65..80 %|Light rain,  2|748..752 mmHg|-10"), rows);
    }

    /** The stand-in on a free port as the HTTP proxy, and the loader's state as in a new VM. */
    private static HttpServer serve() {
        try {
            HttpServer server = ForecastServer.start(0);
            // The JVM's proxy settings send the MIDlet's HTTP connections to this server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            BaseCanvas.pendingAction = 0;
            BaseCanvas.loadFailed = false;
            return server;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Holds the requests under the path until released: {arrived, release}. */
    private CountDownLatch[] hold(String path) {
        // Latch 0 counts down when a request arrives. The handler then waits up to 10 seconds on
        // latch 1 before answering as usual.
        CountDownLatch[] latches = {new CountDownLatch(1), new CountDownLatch(1)};
        server.createContext(path, exchange -> {
            latches[0].countDown();
            try {
                latches[1].await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ForecastServer.answer(exchange);
        });
        return latches;
    }

    /** Starts ClimateControl once and exits, then starts it again on these records (key and text pairs). */
    private static ClimatePhone startWith(String options, String towns, String... records) {
        ClimatePhone first = new ClimatePhone();
        // These keys are settings OK, the command menu, UP to its last item, and Exit, which
        // creates the record stores.
        first.keys(UP, UP, FIRE, SOFT_LEFT, UP, FIRE);
        first.awaitEnd();
        BaseCanvas.writeRecord("climate_option", options.getBytes());
        BaseCanvas.writeRecord("climate_sity", towns.getBytes());
        // The records come in code and text pairs, so an odd count throws on records[i + 1].
        for (int i = 0; i < records.length; i += 2) {
            BaseCanvas.writeRecord(records[i], records[i + 1].getBytes());
        }
        // The restart reads the records just written, in the same emulator.
        return ClimatePhone.restart();
    }

    /** Multi-tap: each letter's key as often as its place in the key's row, then right to commit. */
    private static void type(ClimatePhone phone, String text) {
        for (char c : text.toCharArray()) {
            for (int key = 0; key < 10; key++) {
                // A character at index n of a key's row gets n + 1 presses of that key. A
                // character found on no key gets none, though RIGHT is still pressed.
                for (int n = new String(MultiTapInput.keyChars[key]).indexOf(c); n >= 0; n--) {
                    phone.keys('0' + key);
                }
            }
            // RIGHT commits the character, so the next one on the same key starts a new letter.
            phone.keys(RIGHT);
        }
    }

    /** Waits, as a user does, until the loader has drawn its error dialog and its download has ended. */
    private static ForecastLoader awaitErrorDialog(ClimatePhone phone) throws InterruptedException {
        // loadFailed is static and set when the dialog is drawn. Joining the worker then waits for
        // the download to end.
        await("the error dialog", () -> BaseCanvas.loadFailed);
        ForecastLoader loader = (ForecastLoader) phone.display.getCurrent();
        loader.workerThread.join();
        return loader;
    }

    private static void awaitShown(ClimatePhone phone, int screenMode) {
        // The test needs both the canvas shown and the given mode, since a loader can be shown
        // while the mode is already set.
        await("screen " + screenMode, () -> phone.display.getCurrent() == phone.canvas
                && phone.canvas.screenMode == screenMode);
    }

    private static String towns() {
        List<String> towns = new ArrayList<>();
        // Each town is read from BaseCanvas's static city list as label, value and state.
        for (int i = 0; i < BaseCanvas.getCityCount(); i++) {
            towns.add(BaseCanvas.getCity(i).getLabel() + " " + BaseCanvas.getCity(i).getValue() + " "
                    + BaseCanvas.getCity(i).getState());
        }
        return towns.toString();
    }

    private static String forecast(String code, int variant) {
        // Variant 1 dated today is the forecast the server returns for a normal fetch.
        return ForecastServer.forecast(code, variant, LocalDate.now());
    }

    private static Object field(Object owner, String name) {
        try {
            // Only fields declared on the runtime class itself are found. A missing one returns
            // null, which then fails the test's assertEquals.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
