/*
 * Formats epoch-millisecond strings as local dates and compares times. Every call makes its own
 * SimpleDateFormat in the device's default locale and time zone, so no formatter is shared between
 * calls.
 */
package com.oblerix.sanrenxing.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具: formats epoch milliseconds in the device's time zone and compares times.
 */
public class MyTimeZoneUtil {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes the product a long.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * 毫秒 -> 日期, e.g. "2017-08-23".
     */
    public static String times(String time) {
        return times(time, "yyyy-MM-dd");
    }

    public static String times(String time, String pattern) {
        // The input must be decimal milliseconds, otherwise Long.parseLong throws. For example,
        // "0" with pattern "yyyy-MM-dd" gives "1970-01-01" in a zone at or east of UTC.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(time)));
    }

    /**
     * 结束时间是否晚于开始时间 (both yyyyMMddHHmmss). An unreadable time gives false.
     */
    public static boolean timeCompare(String startTime, String endTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            // The comparison is strict, so equal times give false.
            return format.parse(endTime).getTime() > format.parse(startTime).getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 两个时间相差不到一天 (either order).
     */
    public static boolean isLessThenOneDay(long time1, long time2) {
        // The absolute difference makes the order of the arguments irrelevant. Exactly 86,400,000
        // ms apart is not less than a day and gives false.
        return Math.abs(time1 - time2) < ONE_DAY;
    }

    public static boolean isLessThenFiveDay(long time1, long time2) {
        // 5 × 86,400,000 = 432,000,000 ms. Ten days below is 864,000,000 ms.
        return Math.abs(time1 - time2) < 5 * ONE_DAY;
    }

    public static boolean isLessTheanTenDay(long time1, long time2) {
        return Math.abs(time1 - time2) < 10 * ONE_DAY;
    }
}
