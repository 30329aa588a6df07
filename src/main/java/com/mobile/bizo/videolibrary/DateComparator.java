/*
 * Compares years first and days of the year only within one year; the last day of a year against
 * the first of the next gives −1 from the year check.
 */
package com.mobile.bizo.videolibrary;

import java.util.Calendar;

/**
 * Compares calendars by day only: negative when the first day is earlier, 0 on the same day.
 */
final class DateComparator {

	final int compareDays(Calendar first, Calendar second) {
		if (first.get(Calendar.YEAR) != second.get(Calendar.YEAR)) {
			return first.get(Calendar.YEAR) - second.get(Calendar.YEAR);
		}
		return first.get(Calendar.DAY_OF_YEAR) - second.get(Calendar.DAY_OF_YEAR);
	}
}
