/*
 * Decides whether two dates fall in the same Monday-to-Sunday week. It moves each date to midnight
 * on the Monday of its week, then compares the year, month and day of the two Mondays.
 */
package com.daldalio.cloudschool.teacher.util;

import java.util.Calendar;
import java.util.Date;

public class XGJDateUtils {

    public static boolean isSameWeek(Date date1, Date date2) {
        boolean result = false;
        // If either date is null, the method returns false.
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1);
            cal2.setTime(date2);
            // With Monday as the first day, setting DAY_OF_WEEK to MONDAY stays inside the
            // Monday-to-Sunday week. For example, Sunday the 7th maps back to Monday the 1st, not
            // forward to the 8th.
            cal1.setFirstDayOfWeek(Calendar.MONDAY);
            cal2.setFirstDayOfWeek(Calendar.MONDAY);
            Calendar monday1 = getMondayOfWeek(cal1);
            Calendar monday2 = getMondayOfWeek(cal2);
            if (monday1.get(Calendar.YEAR) == monday2.get(Calendar.YEAR)
                    && monday1.get(Calendar.MONTH) == monday2.get(Calendar.MONTH)
                    && monday1.get(Calendar.DAY_OF_MONTH) == monday2.get(Calendar.DAY_OF_MONTH)) {
                result = true;
            }
        }
        return result;
    }

    private static Calendar getMondayOfWeek(Calendar cal) {
        // The work is done on a clone, so the caller's calendar is not changed.
        Calendar monday = (Calendar) cal.clone();
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        return monday;
    }
}
