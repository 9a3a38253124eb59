/*
 * Counts days from the current date to a date given as text, using a month-length table whose
 * February entry isLeapYear rewrites for each year checked. daysBetween orders the two dates, then
 * adds the rest of the first year, each whole year between and the start of the last. Callers
 * reading daysInMonth must call isLeapYear for that year first.
 */
package com.melterix;

public final class DateCalculator {

	CalendarTime clock = new CalendarTime();
	
	public final int[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
			30, 31 };
	
	public final boolean isLeapYear(final int year)
	{
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			daysInMonth[1] = 29;
			return true;
		}
		daysInMonth[1] = 28;
		return false;
	}

	/**
	 * Reads day, month and year at positions 0-1, 3-4 and 6-9, months zero-based; positive when
	 * that date is later than today. Example: day 30 month 11 to day 2 month 0 next year gives 1 +
	 * 1 + 1 = 3.
	 */
	public final int daysBetween(final String dateString) {
		int acc, day1, day2, month1, month2, year1, year2;

		clock.syncCalendar(0);
		day1 = clock.getDay();
		month1 = clock.getMonth();
		year1 = clock.getYear();

		day2 = Integer.parseInt(dateString.substring(0, 2));
		month2 = Integer.parseInt(dateString.substring(3, 5)) - 1;
		year2 = Integer.parseInt(dateString.substring(6, 10));

		acc = 0;
		int sign;
		if (compareDates(day1, month1, year1, day2, month2, year2) > 0) {
			final int x = day1;
			day1 = day2;
			day2 = x;
			final int y = month1;
			month1 = month2;
			month2 = y;
			final int z = year1;
			year1 = year2;
			year2 = z;
			sign = -1;
		} else
			sign = 1;
		if (year1 == year2) {
			acc = daysWithinYear(day1, month1, day2, month2, year1);
		} else {
			acc += daysWithinYear(day1, month1, 31, 11, year1) + 1;
			for (int i = year1 + 1; i < year2; i++) {
				acc += 365;
				if (isLeapYear(i))
					acc++;
			}
			isLeapYear(year2);
			acc += daysWithinYear(1, 0, day2, month2, year2);
		}

		acc =  sign * acc;
		return acc;
	}

	/**
	 * Example: day 15 of month 0 to day 3 of month 2 in a non-leap year gives 17 + 28 + 2 = 47.
	 */
	private int daysWithinYear(final int day1, final int month1, final int day2, 
			final int month2, final int year)
	{
		int acc;
		isLeapYear(year);
		if (month1 == month2)
			acc = day2 - day1;
		else {
			acc = daysInMonth[month1] - day1 + 1;
			for (int i = month1 + 1; i < month2; i++)
				acc += daysInMonth[i];
			acc += day2 - 1;
		}
		return acc;
	}

	private static int compareDates(final int day1, final int month1, final int year1, 
			final int day2, final int month2, final int year2) {
		if (year1 < year2)
			return -1;
		if (year1 > year2)
			return 1;
		if (month1 < month2)
			return -1;
		if (month1 > month2)
			return 1;
		if (day1 < day2)
			return -1;
		if (day1 > day2)
			return 1;
		return 0;

	}

}
