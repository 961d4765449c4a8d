package com.ixtevan.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Compares dates by calendar day only, ignoring the time of day. A null date (one that could not
 * be parsed) is neither the same day as, nor before, nor after another.
 */
public class DateUtils {

	/** True when both dates fall on the same calendar day. */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		return dayOf(date1) == dayOf(date2);
	}

	/** True when date1's day comes before date2's day. */
	public static boolean isBeforeDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		return dayOf(date1) < dayOf(date2);
	}

	/** True when date1's day comes after date2's day. */
	public static boolean isAfterDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		return dayOf(date1) > dayOf(date2);
	}

	// The day as one comparable number, yyyyddd, in the default time zone.
	private static int dayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
	}
}
