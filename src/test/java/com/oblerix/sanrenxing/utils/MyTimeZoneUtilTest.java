/*
 * Checks MyTimeZoneUtil's formatting of millisecond strings as dates, its comparison of
 * yyyyMMddHHmmss strings, and its checks of whether two millisecond times lie within 1, 5 or 10
 * days.
 */
package com.oblerix.sanrenxing.utils;

import org.junit.Test;

import java.util.GregorianCalendar;

import static com.oblerix.sanrenxing.utils.MyTimeZoneUtil.isLessThenFiveDay;
import static com.oblerix.sanrenxing.utils.MyTimeZoneUtil.isLessThenOneDay;
import static com.oblerix.sanrenxing.utils.MyTimeZoneUtil.isLessTheanTenDay;
import static com.oblerix.sanrenxing.utils.MyTimeZoneUtil.timeCompare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyTimeZoneUtilTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void formatsADayAndComparesShareTimes() {
        // GregorianCalendar months count from zero, so 7 is August, built in the default time
        // zone.
        long time = new GregorianCalendar(2017, 7, 23, 9, 5, 0).getTimeInMillis();
        assertEquals("2017-08-23", MyTimeZoneUtil.times(time + ""));
        assertEquals("20170823090500", MyTimeZoneUtil.times(time + "", "yyyyMMddHHmmss"));
        // Only a strictly earlier first time gives true. Equal, later or empty second times all
        // give false.
        assertTrue(timeCompare("20170823090500", "20170823090600"));
        assertFalse(timeCompare("20170823090500", "20170823090500"));
        assertFalse(timeCompare("20170823090600", "20170823090500"));
        assertFalse(timeCompare("20170823090500", ""));
    }

    @Test
    public void daySpansHoldInEitherOrderUpToTheirLimit() {
        // Each limit is exclusive and either argument may come first: one millisecond short of the
        // span holds, the exact span does not.
        assertTrue(isLessThenOneDay(DAY - 1, 0));
        assertFalse(isLessThenOneDay(0, DAY));
        assertTrue(isLessThenFiveDay(0, 5 * DAY - 1));
        assertFalse(isLessThenFiveDay(5 * DAY, 0));
        assertTrue(isLessTheanTenDay(10 * DAY - 1, 0));
        assertFalse(isLessTheanTenDay(0, 10 * DAY));
    }
}
