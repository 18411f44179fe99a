/*
 * Replacement for the unit library's date helpers, in local time.
 */
package com.integpg.janoslib.utils;

import java.util.Calendar;

/**
 * getStartOfHour truncates the current time to the hour; getMillisIntoDay subtracts local midnight
 * from now.
 */
public class DateUtils {

    public static long getStartOfHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getMillisIntoDay() {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return now - calendar.getTimeInMillis();
    }
}
