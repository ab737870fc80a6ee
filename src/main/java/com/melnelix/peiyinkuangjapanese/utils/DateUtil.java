/*
 * Turns millisecond timestamps and durations into display text: labels relative to the current
 * clock, dates in a fixed pattern via SimpleDateFormat with the China locale, and zero-padded day,
 * hour, minute and second counters, plus parsing text back to milliseconds. Every relative
 * formatter subtracts the given timestamp from the current time and tests the difference against
 * thresholds built from the private millisecond constants. format, format2, format3 and formatToEn
 * take their counts from the truncating toSeconds-to-toYears chain. Each formatting or parsing
 * call builds its own SimpleDateFormat, so calls share only the static constants.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    public static final int SECONDS_IN_DAY = 60 * 60 * 24;
    /**
     * 86,400,000 ms; used by howDay, isSameDayOfMillis and toDay.
     */
    public static final long MILLIS_IN_DAY = 1000L * 60 * 60 * 24;

    /**
     * Chinese suffixes appended after a count, e.g. 5 + ONE_MINUTE_AGO gives "5分钟前".
     */
    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";
    public static final String DATE_FORMAT_PATTERN_YMD="yyyy-MM-dd";
    public static final String DATE_FORMAT_PATTERN_YMD_HM="yyyy-MM-dd HH:mm";

    /**
     * Thresholds on the elapsed time: under a minute in seconds, under 45 minutes in minutes,
     * under 24 hours in hours, under 48 hours "昨天", under 30 days in days, under 336 days in
     * 30-day months, otherwise in 360-day years. Counts below 1 print as 1, so a future date
     * (negative delta) prints "1秒前". Example: 50 minutes is 3,000,000 ms, fails the 45-minute
     * test, toHours gives 0, so "1小时前".
     */
    public static String format(Date date) {
        long delta = new Date().getTime() - date.getTime();
        if (delta < 1L * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }
        if (delta < 45L * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < 24L * ONE_HOUR) {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        }
        if (delta < 48L * ONE_HOUR) {
            return "昨天";
        }
        if (delta < 30L * ONE_DAY) {
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        }
        // 12 × 4 weeks is 336 days; e.g. 100 days gives toMonths 3, so "3月前". Past 336 days
        // toYears can still be 0 until 360 days, which the clamp turns into 1.
        if (delta < 12L * 4L * ONE_WEEK) {
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else {
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
    }

    /**
     * Matches format for the first 45 minutes; under 24 hours it shows "1小时前" only below two hours
     * and otherwise the timestamp in the given pattern; up to 336 days also the formatted
     * timestamp; beyond that an English year count. time is unboxed in the subtraction, so a null
     * throws NullPointerException.
     */
    public static String format2(Long time, String format) {
        long delta = new Date().getTime() - time;
        if (delta < 1L * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }
        if (delta < 45L * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < 24L * ONE_HOUR) {
            // The clamp to at least 1 makes the inner test pass from 45 minutes up to just under 2
            // hours: 90 minutes gives toHours 1 and "1小时前", 150 minutes gives 2 and the pattern.
            long hours = toHours(delta)<=0 ? 1: toHours(delta);
            if (hours<=1){
                return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;                 }
             else {
                return longToString(time,format);
            }
        }
        if (delta < 12L * 4L * ONE_WEEK ) {
            return longToString(time,format);
        } else {
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + " year ago";
        }
    }
    /**
     * Same as format2 up to 24 hours, but every older timestamp, however old, is shown in the
     * given pattern; there is no year label.
     */
    public static String format3(Long time, String format) {
        long delta = new Date().getTime() - time;
        if (delta < 1L * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }
        if (delta < 45L * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < 24L * ONE_HOUR) {
            long hours = toHours(delta)<=0 ? 1: toHours(delta);
            if (hours<=1){
                return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
            }else {
                return longToString(time,format);
            }
        }
            return longToString(time,format);
    }
    /**
     * Each suffix begins with a space so "3" + MINUTE_AGO reads "3 minute ago"; the unit word is
     * the same for any count.
     */
    private static final String SECOND_AGO=" second ago";
    private static final String MINUTE_AGO=" minute ago";
    private static final String HOUR_AGO=" hour ago";
    private static final String DAY_AGO=" day ago";
    private static final String MONTH_AGO=" month ago";
    private static final String YEAR_AGO=" year ago";
    /**
     * Same thresholds and clamping as format, with these English suffixes and "yesterday" for 24
     * to 48 hours.
     */
    public static String formatToEn(long time) {
        long delta = new Date().getTime() - time;
        if (delta < 1L * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + SECOND_AGO;
        }
        if (delta < 45L * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + MINUTE_AGO;
        }
        if (delta < 24L * ONE_HOUR) {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + HOUR_AGO;
        }
        if (delta < 48L * ONE_HOUR) {
            return "yesterday";
        }
        if (delta < 30L * ONE_DAY) {
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + DAY_AGO;
        }
        if (delta < 12L * 4L * ONE_WEEK) {
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + MONTH_AGO;
        } else {
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + YEAR_AGO;
        }
    }

    /**
     * @param patter 如："yyyy-MM-dd HH:mm:ss"
     */
    //超过一年显示几年前，不到一年按格式显示具体时间。
    public static String getTimeFormatForYearText(long dateTime,String patter) {
        // Elapsed milliseconds, not the current time.
        long nowTime = new Date().getTime()-dateTime;
        // year is 12 × 31 days = 372 days; e.g. 800 days elapsed gives 800 / 372 = 2, so "2年前".
        // Future timestamps give a negative value and take the pattern branch.
        if (nowTime > year) {
            long years = nowTime / year;
            return  years + ONE_YEAR_AGO;
        } else {
            return longToString(dateTime, patter);
        }
    }
    //得到带有时间格式的时间
    public static String getTimeFormatText(Long date) {
        // Strict comparisons pick the text: over 372 days full date, over one day month-day, over
        // an hour the clock time, over a minute whole minutes ago, else "刚刚", which also covers
        // future timestamps. Exactly 60,000 ms is not above ONE_MINUTE, so it gives "刚刚"; 61
        // minutes gives HH:mm.
        if (date == null) {
            return null;
        }
        long diff = new Date().getTime() - date;
        long r = 0;
        if (diff > year) {
            return longToString(date, "yyyy-MM-dd");
        }
        if (diff > month) {
            return longToString(date, "MM-dd");
        }
        if (diff > ONE_DAY) {
            return longToString(date, "MM-dd");
        }
        if (diff > ONE_HOUR) {
            return longToString(date, "HH:mm");
        }
        if (diff > ONE_MINUTE) {
            r = (diff / ONE_MINUTE);
            return r + "分钟前";
        }
        return "刚刚";
    }

    /**
     * Whole days in a duration, truncated, with negatives mapped to 0; e.g. 129,600,000 ms (1.5
     * days) gives 1.
     */
    public static int howDay(long date) {
        if (date < 0){
            return 0;
        }
        return (int) (date / MILLIS_IN_DAY);
    }

    /**
     * When havingHMS is true the pattern gains only hours and minutes, as in
     * DATE_FORMAT_PATTERN_YMD_HM.
     */
    public static String long2Str(long date, boolean havingHMS) {
        return long2Str(date, getFormatPattern(havingHMS));
    }

    /**
     * 把毫秒转化成日期
     *
     * @param time     (毫秒数)
     * @param pattern  (格式，如：yyyy年MM月dd日 HH:mm:ss)
     */
    public static String longToString(long time, String pattern) {
        Date dt = new Date(time);
        // A fresh formatter per call means concurrent callers never share a SimpleDateFormat
        // instance; the device's default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern,Locale.CHINA);
        return sdf.format(dt);
    }

    /**
     * True when both instants fall on the same calendar day in the default time zone. The interval
     * test rejects pairs a full day or more apart, then toDay compares local day indices: 23:59
     * and 00:01 the next day are two minutes apart but have different indices, so false.
     */
    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        final long interval = ms1 - ms2;
        return interval < MILLIS_IN_DAY
                && interval > -1L * MILLIS_IN_DAY
                && toDay(ms1) == toDay(ms2);
    }

    /**
     * Uses the same pattern as long2Str(long, boolean), so a round trip with the same flag returns
     * the time truncated to the day or minute; 0 signals a parse failure.
     */
    public static long str2Long(String time, boolean havingHMS) {
        return str2Long(time, getFormatPattern(havingHMS));
    }

    private static long toDay(long millis) {
        // Adds the default zone's offset at that instant (daylight saving included) before
        // dividing, so indices change at local midnight rather than UTC midnight.
        return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
    }

    private static final long ONE_MINUTE = 1000L * 60;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;
    private static final long ONE_WEEK = ONE_DAY * 7;
    /**
     * Lowercase aliases; month is fixed at 31 days and year at 12 such months (372 days), used by
     * getTimeFormatForYearText and getTimeFormatText, whereas toMonths uses 30-day months.
     */
    private static final long minute = ONE_MINUTE;
    private static final long hour = ONE_HOUR;
    private static final long day = ONE_DAY;
    private static final long month = day * 31;
    private static final long year = month * 12;
    //毫秒转化为天时分
    public static String formatDays(long timeS) {
        // Successive division and remainder split the duration into days, hours and minutes;
        // leftover seconds are dropped and each part is padded to at least two digits. Example:
        // 90,061,000 ms gives 1 day, 1 hour, 1 minute, "01天01时01分". Negative input returns the
        // all-zero text.
        long num = ONE_DAY;
        if (timeS < 0){
            return "00天00时00分";
        }
        long days = (timeS / num);
        timeS = (timeS - days * num);
        num = ONE_HOUR;
        long hours = (timeS / num);
        timeS = (timeS - hours * num);
        num = ONE_MINUTE;
        long minutes = (timeS / num);
        String days_str;
        String hours_str;
        String minutes_str;
        if (days < 10) {
            days_str = "0" + days;
        } else {
            days_str = days + "";
        }
        if (hours < 10) {
            hours_str = "0" + hours;
        } else {
            hours_str = hours + "";
        }
        if (minutes < 10) {
            minutes_str = "0" + minutes;
        } else {
            minutes_str = minutes + "";
        }
        return days_str + "天" + hours_str + "时" + minutes_str + "分";
    }

    //毫秒转化为天:时:分:秒
    public static String secondsformatDays(long timeS) {
        // Same cascade down to whole seconds, printed as dd:hh:mm:ss with leftover milliseconds
        // dropped; e.g. 3,723,000 ms gives "00:01:02:03".
        long num = ONE_DAY;
        long days = (timeS / num);
        timeS = (timeS - days * num);
        num = ONE_HOUR;
        long hours = (timeS / num);
        timeS = (timeS - hours * num);
        num = ONE_MINUTE;
        long minutes = (timeS / num);
        timeS = (timeS - minutes * num);
        num = 1000;
        long seconds = (timeS / num);
        timeS = (timeS - seconds * num);
        String days_str;
        String hours_str;
        String minutes_str;
        String seconds_str;
        String ms_str;
        if (days < 10) {
            days_str = "0" + days;
        } else {
            days_str = days + "";
        }
        if (hours < 10) {
            hours_str = "0" + hours;
        } else {
            hours_str = hours + "";
        }
        if (minutes < 10) {
            minutes_str = "0" + minutes;
        } else {
            minutes_str = minutes + "";
        }
        if (seconds < 10) {
            seconds_str = "0" + seconds;
        } else {
            seconds_str = seconds + "";
        }
        if (timeS < 10) {
            ms_str = "0" + timeS;
        } else {
            ms_str = timeS + "";
        }
        return days_str + ":" + hours_str + ":" + minutes_str + ":" + seconds_str;
    }

    //毫秒转化为时:分:秒
    public static String secondsformatHours(long timeS) {
        // Whole days are removed and not shown, so the hour field wraps at 24: 90,061,000 ms gives
        // "01:01:01".
        long num = ONE_DAY;
        long days = (timeS / num);
        timeS = (timeS - days * num);
        num = ONE_HOUR;
        long hours = (timeS / num);
        timeS = (timeS - hours * num);
        num = ONE_MINUTE;
        long minutes = (timeS / num);
        timeS = (timeS - minutes * num);
        num = 1000;
        long seconds = (timeS / num);
        timeS = (timeS - seconds * num);
        String hours_str;
        String minutes_str;
        String seconds_str;
        String ms_str;
        if (hours < 10) {
            hours_str = "0" + hours;
        } else {
            hours_str = hours + "";
        }
        if (minutes < 10) {
            minutes_str = "0" + minutes;
        } else {
            minutes_str = minutes + "";
        }
        if (seconds < 10) {
            seconds_str = "0" + seconds;
        } else {
            seconds_str = seconds + "";
        }
        if (timeS < 10) {
            ms_str = "0" + timeS;
        } else {
            ms_str = timeS + "";
        }
        return hours_str + ":" + minutes_str + ":" + seconds_str;
    }


    //    00:00
    public static String secondsformatTime(long timeS) {
        // Days and hours are removed and not shown, so minutes wrap at 60: 1 h 2 min 3 s gives
        // "02:03".
        long num = ONE_DAY;
        long days = (timeS / num);
        timeS = (timeS - days * num);
        num = ONE_HOUR;
        long hours = (timeS / num);
        timeS = (timeS - hours * num);
        num = ONE_MINUTE;
        long minutes = (timeS / num);
        timeS = (timeS - minutes * num);
        num = 1000;
        long seconds = (timeS / num);
        String minutes_str;
        String seconds_str;
        if (minutes < 10) {
            minutes_str = "0" + minutes;
        } else {
            minutes_str = minutes + "";
        }
        if (seconds < 10) {
            seconds_str = "0" + seconds;
        } else {
            seconds_str = seconds + "";

        }

        return  minutes_str + ":" + seconds_str;


    }
    //    00:00.00
    public static String secondsformatTime2(long timeS) {
        // Prints mm:ss.xx; days and hours are removed first, so minutes wrap at 60.
        long num = ONE_DAY;
        long days = (timeS / num);
        timeS = (timeS - days * num);
        num = ONE_HOUR;
        long hours = (timeS / num);
        timeS = (timeS - hours * num);
        num = ONE_MINUTE;
        long minutes = (timeS / num);
        timeS = (timeS - minutes * num);
        num = 1000;
        long seconds = (timeS / num);
        timeS = (timeS - seconds * num);
        //毫秒按百位四舍五入，取两位显示

        long l1 = 100 * Math.round((timeS % 100) / (float)100);
        long l2 = (100 * (timeS / 100)) + l1;
        long ms = l2 / 10;
        // Carries into the next second when rounding reaches 1000 ms.
        if (ms >= 100){
            ms = 0;
            seconds++;
            // Minutes wrap modulo 60 because hours are never displayed.
            if (seconds >= 60) {
                seconds = 0;
                minutes = (minutes + 1) % 60;
            }
        }

        String minutes_str;
        String seconds_str;
        String ms_str;
        if (minutes < 10) {
            minutes_str = "0" + minutes;
        } else {
            minutes_str = minutes + "";
        }
        if (seconds < 10) {
            seconds_str = "0" + seconds;
        } else {
            seconds_str = seconds + "";
        }
        if (ms < 10) {
            ms_str = "0" + ms;
        } else {
            ms_str = ms + "";
        }

        return minutes_str + ":" + seconds_str + "."+ms_str;

    }

    /**
     * Each step divides the previous truncated value, so toMonths counts 30-day months and toYears
     * 360-day years.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    public static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }


    /**
     * @param millis        毫秒
     * @param pattern       格式 如：yyyy年MM月dd日 HH:mm:ss
     * @return String 类型
     */
    public static String long2Str(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern,Locale.CHINA);
        return format.format(new Date(millis));
    }

    /**
     * Any Throwable, including a null time or an invalid pattern, yields 0, which cannot be told
     * apart from a parse of the epoch itself.
     */
    private static long str2Long(String time, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern,Locale.CHINA);
            Date s = format.parse(time);
            return s.getTime();
        } catch (Throwable th) {
            return 0L;
        }
    }

    private static String getFormatPattern(boolean havingHMS) {
        return DATE_FORMAT_PATTERN_YMD + (havingHMS ? " HH:mm" : "");
    }

    /**
     * Classifies ts by how far back it lies relative to today's local midnight: within today,
     * yesterday or the day before get a label plus HH:mm, anything older month-day and time;
     * future timestamps count as today. A null ts throws on unboxing, is caught, and yields null.
     */
    @SuppressLint("WrongConstant")
    public static String parseDate(Long ts){
        try {
            Calendar calendar = Calendar.getInstance();
            long curTs = calendar.getTimeInMillis();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Milliseconds since local midnight, e.g. at 10:30:15, (36000 + 1800 + 15) × 1000 =
            // 37,815,000; the int product peaks at 86,399,000 and fits. At 10:00 a timestamp 11
            // hours back exceeds msts but is under msts + one day, giving "昨天 23:00".
            long msts = (hour * 3600 + minute * 60 + second) * 1000;
            if (curTs - ts < msts ){
                return "今天 " + longToString(ts,"HH:mm");
            }else if (curTs - ts < msts + ONE_DAY){
                return "昨天 " + longToString(ts,"HH:mm");
            } else if (curTs - ts < msts + ONE_DAY * 2){
                return "前天" + longToString(ts,"HH:mm");
            }else {
                return longToString(ts,"MM-dd HH:mm");
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
