/*
 * Checks DateUtils' day comparisons. Two times on one calendar day count as the same day and
 * neither before nor after each other. Dates an hour either side of a year's end compare by
 * calendar day. A null second date answers false for all three checks.
 */
package com.ixtevan.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtilsTest {

    /**
     * Builds a Date at the given hour in the default time zone. Month is Calendar's zero-based
     * constant, so Calendar.MARCH is 2.
     */
    private static Date at(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month, day, hour, 0).getTime();
    }

    @Test
    public void comparesCalendarDaysIgnoringTheTime() {
        Date morning = at(2024, Calendar.MARCH, 10, 8);
        Date evening = at(2024, Calendar.MARCH, 10, 22);
        assertTrue(DateUtils.isSameDay(evening, morning));
        assertFalse(DateUtils.isBeforeDay(morning, evening));
        assertFalse(DateUtils.isAfterDay(evening, morning));

        // These are only two hours apart but fall on different days and years, so only the
        // calendar day can decide the comparison.
        Date lateOldYear = at(2023, Calendar.DECEMBER, 31, 23);
        Date earlyNewYear = at(2024, Calendar.JANUARY, 1, 1);
        assertFalse(DateUtils.isSameDay(lateOldYear, earlyNewYear));
        assertTrue(DateUtils.isBeforeDay(lateOldYear, earlyNewYear));
        assertTrue(DateUtils.isAfterDay(earlyNewYear, lateOldYear));
        // The check is not symmetric: the earlier day is not after the later one.
        assertFalse(DateUtils.isAfterDay(lateOldYear, earlyNewYear));
    }

    // An appointment date that failed to parse reaches DateUtils as null: no branch is taken.
    @Test
    public void anUnparsedDateMatchesNoDay() {
        Date now = new Date();
        assertFalse(DateUtils.isSameDay(now, null));
        assertFalse(DateUtils.isBeforeDay(now, null));
        assertFalse(DateUtils.isAfterDay(now, null));
    }
}
