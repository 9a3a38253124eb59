/*
 * Keeps one Calendar set to the current time, shifted by a stored offset plus a per-call shift,
 * and formats its fields as date and time strings. syncCalendar must run before the getters and
 * formatters read the calendar, because they only read what the last sync set. The three
 * date-label methods sync to the requested shift, build their text, then sync back to shift zero.
 * The offset field is static, so setZoneOffset on any instance changes the shift for every
 * instance. Weekday and month names come from a global string table by fixed index.
 */
package com.melterix;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar time shifted by a configurable offset in seconds.
 */

public final class CalendarTime {

    /* Calendar instance */
    private Calendar calendar = Calendar.getInstance();

    /* current time calendar time instance */
    private Date now = new Date();

    /* formatted date and time string parts */
    private String[] parts = new String[5];

    /* shifted time in milliseconds */
    private long targetTime;

    /* time offset in seconds */
    static long offset = 0;

    /* shortened month names */
    private String[] shortMonthNames = {lookupString(74), 
    		lookupString(75), lookupString(76),
    		lookupString(77), lookupString(78), 
    		lookupString(79), lookupString(80),
    		lookupString(81), lookupString(82), 
    		lookupString(83), lookupString(84),
    		lookupString(85)};

    /* month names (full length) */
    private String[] monthNames = {lookupString(86), 
    		lookupString(87), lookupString(88),
    		lookupString(89), lookupString(90), lookupString(91),
    		lookupString(92), lookupString(93), lookupString(94),
    		lookupString(95), lookupString(96), lookupString(97)};

    /* weekday names, indexed by Calendar.DAY_OF_WEEK */
    private String[] weekdayNames = {lookupString(67), 
    		lookupString(68), lookupString(69), 
    		lookupString(70), lookupString(71),
            lookupString(72), lookupString(73), lookupString(67)};

    /* look up string from global string table */
    private static String lookupString(int stringId) {
        // Called from the field initialisers, so StringTable.strings must be filled before any
        // instance is created.
        return StringTable.strings[stringId];
    }

    /* set the offset */
    public final void setZoneOffset(long offset) {
        this.offset = offset;
    }

    /* calendar synchronization */
    public final void syncCalendar(long shiftSeconds) {
        // Offset and shift are in seconds and are scaled by 1000 to add to milliseconds; for
        // example, offset 3600 and shift 86400 move the calendar 25 hours ahead.
        targetTime = System.currentTimeMillis() + ((offset + shiftSeconds) * 1000);
        now.setTime(targetTime);
        calendar.setTime(now);
    }

    /* format the retrieved date */
    public final String formatDate(int yearOrderIndex, int monthOrderIndex,
    int dayOrderIndex, char separator) {
        int month;
        // Reads the calendar as left by the last syncCalendar call; it does not sync itself.
        String dayDate = String.valueOf(calendar.get(Calendar.DATE));

        /* correct month number before formatting */
        parts[0] = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so one is added: month 8 becomes "09", and month 9 becomes
        // "10" with no padding.
        parts[1] = (((month = calendar.get(Calendar.MONTH)) < 9) ?
            "0".concat(String.valueOf(month + 1)) :
            String.valueOf(month + 1));
        // Pads single-digit days, so 7 becomes "07"; the three order indexes pick from parts 0
        // year, 1 month and 2 day.
        parts[2] = ((dayDate.length() < 2) ? "0".concat(dayDate) : dayDate);

        /* format the final date */
        return parts[yearOrderIndex] + separator +
                parts[monthOrderIndex] + separator +
                parts[dayOrderIndex];
    }

    public final String getShortDate(long shiftSeconds) {
        syncCalendar(shiftSeconds);

        // DAY_OF_WEEK returns 1 to 7, so index 0 of weekdayNames is never read here.
        String result = new StringBuffer().append(weekdayNames[calendar.get(Calendar.DAY_OF_WEEK)])
                      .append(" ")
                      .append(String.valueOf(calendar.get(Calendar.DATE)))
                      .append(" ")
                      .append(shortMonthNames[calendar.get(Calendar.MONTH)])
                      .append(" -")
                      .toString();

        // Restores the unshifted time so that later getter and formatTime calls do not see this
        // call's shift.
        syncCalendar(0);
        return result;
    }

    public final String getLongDate(long shiftSeconds) {
        syncCalendar(shiftSeconds);

        String result = new StringBuffer().append(weekdayNames[calendar.get(Calendar.DAY_OF_WEEK)])
                        .append(" ")
                        .append(String.valueOf(calendar.get(Calendar.DATE)))
                        .append(" ")
                        .append(monthNames[calendar.get(Calendar.MONTH)])
                        .append(" -")
                        .toString();

        syncCalendar(0);
        return result;
    }

    public final String getDayMonthDate(long shiftSeconds) {
        syncCalendar(shiftSeconds);

        String result;
        // Only the month is padded here; day 5 in month index 2 gives "5.03".
        String monthName = String.valueOf(calendar.get(Calendar.MONTH) + 1);

        result = new StringBuffer().append(weekdayNames[calendar.get(Calendar.DAY_OF_WEEK)])
                        .append(" ")
                        .append(String.valueOf(calendar.get(Calendar.DATE)))
                        .append(".")
                        .append((monthName.length() < 2) ? "0".concat(monthName) : monthName)
                        .append(" -")
                        .toString();

        syncCalendar(0);
        return result;
    }

    /* get the calendar year */
    public final int getYear() {
        // Returns the year from the last sync; getMonth below stays zero-based like
        // Calendar.MONTH.
        return calendar.get(Calendar.YEAR);
    }

    /* get the calendar month */
    public final int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    /* get the calendar day */
    public final int getDay() {
        return calendar.get(Calendar.DATE);
    }

    /* get the time as a string */
    public final String formatTime() {
        String hours, mins;

        // Uses the 24-hour field, and both parts are padded, so 7 hours and 5 minutes give
        // "07:05".
        hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        mins = String.valueOf(calendar.get(Calendar.MINUTE));

        return new StringBuffer().append((hours.length() < 2 ? "0".concat(hours) : hours))
                        .append(":")
                        .append((mins.length() < 2 ? "0".concat(mins) : mins))
                        .toString();
    }

    /* get the number of minutes elapsed until now */
    public final int getMinutesOfDay() {
        // Counts minutes since midnight in the range 0 to 1439; 13:45 gives 13 * 60 + 45 = 825.
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE));
    }
}
