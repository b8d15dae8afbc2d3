/*
 * Formats, parses and compares times held either as epoch milliseconds or as strings. The string
 * overloads parse both sides into milliseconds and reuse the numeric differences. The ToNow forms
 * format the current time first, so "now" is cut to the precision of the format. The two shared
 * formatters use the device default locale as read when the class loads.
 */
package com.zennevio.atmos_util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * These formatters are shared by all callers, and SimpleDateFormat is not thread-safe, so
     * getTime and parseTime lock the formatter while they use it.
     */
    public static final SimpleDateFormat DEFAULT_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    public static final SimpleDateFormat DEFAULT_DATE = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

    //以下提供以天为单位和以小时为单位的工具
    public static int daysBetween(long time1, long time2) {
        // The absolute difference is floored to whole days, so argument order does not matter and
        // 36 hours gives 1.
        return (int) (Math.abs(time1 - time2) / (24 * 60 * 60 * 1000));
    }
    public static int daysToNow(long time) {
        return daysBetween(System.currentTimeMillis(), time);
    }

    //提供formatter的方法
    public static String getCurrent(SimpleDateFormat formatter) {
        return getTime(System.currentTimeMillis(), formatter);
    }
    public static String getDate(long time) {
        return  getTime(time, DEFAULT_DATE);
    }
    public static String getFull(long time) {
        return  getTime(time, DEFAULT_FULL);
    }
    public static String getTime(long time, SimpleDateFormat formatter) {
        Date date = new Date(time);
        synchronized (formatter) {
            return formatter.format(date);
        }
    }

    public static int hoursBetween(long time1, long time2) {
        // Like daysBetween, the difference is absolute and floored, so 90 minutes gives 1.
        return (int) (Math.abs(time1 - time2) / (60 * 60 * 1000));
    }
    public static int hoursToNow(long time) {
        return hoursBetween(System.currentTimeMillis(), time);
    }

    public static long parseDate(String time) {
        return  parseTime(time, DEFAULT_DATE);
    }
    public static long parseFull(String time) {
        return  parseTime(time, DEFAULT_FULL);
    }

    //毫秒级转分秒
    public static String parseMilliToMinSec(long millis) {
        // Example: 125,400 ms gives 2 minutes and 5.4 s rounded to 5, so "02:05"; minutes above 99
        // keep all their digits.
        // Rounded to whole seconds before the split, so 59,600 ms gives "01:00".
        long minute = (millis + 500) / 60000 ;
        long second = (millis + 500) / 1000 % 60;
        String m = minute < 10 ? "0" + minute : minute + "";
        String s = second < 10 ? "0" + second : second + "";
        return m + ":" + s;
    }

    public static long parseTime(String time, SimpleDateFormat formatter) {
        long timeInMillis = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            synchronized (formatter) {
                calendar.setTime(formatter.parse(time));
            }
            timeInMillis = calendar.getTimeInMillis();
        } catch (ParseException e) {
            // On ParseException the result stays 0, the epoch start, so a bad string compares as a
            // date in 1970 in the between methods.
            e.printStackTrace();
        }
        return timeInMillis;
    }

    public static int daysBetween(String time1, String time2) {
        return daysBetween(parseDate(time1), parseDate(time2));
    }
    public static int daysToNow(String time) {
        // Today is formatted to yyyy-MM-dd and parsed back, so both sides are midnights and
        // yesterday's date gives 1 whatever the current hour.
        return daysBetween(getDate(), time);
    }
    public static String getDate() {
        return getDate(System.currentTimeMillis());
    }
    public static String getFull() {
        return getFull(System.currentTimeMillis());
    }

    public static int hoursBetween(String time1, String time2) {
        return hoursBetween(parseFull(time1), parseFull(time2));
    }
    public static int hoursToNow(String time) {
        // Both sides go through the full format, so fractions of a second are dropped before the
        // hours are counted.
        return hoursBetween(getFull(), time);
    }

    //提供formatter的方法
    public static int daysBetween(String time1, String time2, SimpleDateFormat formatter) {
        return daysBetween(parseTime(time1, formatter), parseTime(time2, formatter));
    }
    public static int daysToNow(String time, SimpleDateFormat formatter) {
        // The current time is formatted with the given formatter and parsed back, so with a
        // formatter that lacks hours, for example, "now" counts from midnight.
        return daysBetween(getCurrent(formatter), time, formatter);
    }
    public static int hoursBetween(String time1, String time2, SimpleDateFormat formatter) {
        return hoursBetween(parseTime(time1, formatter), parseTime(time2, formatter));
    }
    public static int hoursToNow(String time, SimpleDateFormat formatter) {
        return hoursBetween(getCurrent(formatter), time, formatter);
    }
}
