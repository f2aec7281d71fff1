/*
 * Parses and formats times for display: yyyy-MM-dd HH:mm:ss text into milliseconds, today's date
 * in Chinese, and a relative "time ago" label. formatRelativeTime picks the largest unit that fits
 * the elapsed time and passes the count to a helper for that unit. Each call builds its own
 * SimpleDateFormat.
 */
package com.bravedor.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils
{

    /**
     * Blank text, unparseable text and null all give 0.
     */
    public static long parseTimeToMillis(String time) {

        if(time!=null)
            if (time.trim().equals(""))
            {
                return 0;
            }
        long millis = 0;
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        try
        {
            Date d = format.parse(time);
            millis = d.getTime();
        } catch (Exception e)
        {

        }
        return millis;
    }

    public static String getCurrentDateChinese()
    {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
         return format.format(new Date(System.currentTimeMillis()));
    }

    // ------------formatRelativeTime

    private static String yearsAgo(int years) {
        return years + "年前";
    }

    /**
     * Uses fixed lengths: a year is 365 days and a month 30 days. For example, 45 days ago gives
     * months = 1 and "1月前", and 14 days gives "2周前". A refTime in the future makes delta negative
     * and ends in "刚刚".
     */
    public static String formatRelativeTime(long refTime) {
        long delta = System.currentTimeMillis() - refTime;
        int years;
        int months;
        int days;
        int hours;
        int minutes;
        years = (int) (delta / 31536000000L);
        if (years > 0){
            return yearsAgo(years);
        }
        months = (int) (delta / 2592000000L);
        if (months > 0){
            return monthsAgo(months);
        }
        days = (int) (delta / 86400000L);
        if (days > 0) {
            return daysAgo(days);
        }
        hours = (int) (delta / 3600000L);
        if (hours > 0) {
            return hoursAgo(hours);
        }
        minutes = (int) (delta / 60000L);
        return minutesAgo(minutes);
    }

    private static String monthsAgo(int months) {
        // Six months or more, up to the 12 that a 365-day year allows, all read "半年前".
        if(months>=6)
            return  "半年前";
        else
            return months + "月前";
    }

    private static String daysAgo(int days) {
        // Only exact multiples of a week above 7 switch to weeks: 14 days gives "2周前", while 7 and
        // 10 days stay in days.
        if (days > 7 && days % 7 == 0) {
            return days / 7 + "周前";
        }
        return days + "天前";
    }

    private static String hoursAgo(int hours) {
        return hours + "小时前";
    }

    private static String minutesAgo(int minutes) {
        if (minutes <= 0)
            return "刚刚";
        return minutes + "分钟前";
    }
}
