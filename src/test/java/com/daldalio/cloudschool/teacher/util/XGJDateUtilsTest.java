/*
 * Checks that isSameWeek uses Monday-to-Sunday weeks under both a Sunday-first (US) and a
 * Monday-first (Germany) default locale, including the week that spans New Year. Either date being
 * null gives false.
 */
package com.daldalio.cloudschool.teacher.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class XGJDateUtilsTest {

    @Test
    public void weeksRunMondayToSundayAcrossNewYear() {
        Locale saved = Locale.getDefault();
        try {
            for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY}) {
                Locale.setDefault(locale);
                assertTrue(same(2024, 12, 30, 2025, 1, 5));
                assertTrue(same(2025, 1, 1, 2024, 12, 31));
                assertFalse(same(2025, 1, 5, 2025, 1, 6));
                assertFalse(same(2025, 3, 10, 2024, 3, 11));
            }
        } finally {
            Locale.setDefault(saved);
        }
        assertFalse(XGJDateUtils.isSameWeek(null, new Date()));
        assertFalse(XGJDateUtils.isSameWeek(new Date(), null));
    }

    private static boolean same(int y1, int m1, int d1, int y2, int m2, int d2) {
        // Months are 1-based here and turned into Calendar's 0-based months. The times 23:59 and
        // 00:01 put each pair at the far edges of their days.
        Date a = new GregorianCalendar(y1, m1 - 1, d1, 23, 59).getTime();
        Date b = new GregorianCalendar(y2, m2 - 1, d2, 0, 1).getTime();
        return XGJDateUtils.isSameWeek(a, b);
    }
}
