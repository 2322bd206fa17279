/*
 * Static helpers that turn epoch times and fixed-width date strings into display text. Epoch
 * inputs come in two units: formatShortDateTime(long) and formatTime take milliseconds. The other
 * long-taking formatters and UnixTime2Date take seconds and multiply by 1000. The string
 * formatters slice their input by position, return an empty string when the length is wrong, and
 * do not check that the characters are digits. dateToString does the pattern formatting and
 * returns an empty string instead of throwing.
 */
package me.albenia.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间的一般处理
 */
public class DateUtils {

    /**
     * Takes milliseconds, formatted in the default time zone.
     */
    public static String formatShortDateTime(long time) {
        return dateToString(new Date(time), "MM-dd HH:mm");
    }

    /**
     * Same pattern as the millisecond overload, but the input is in seconds.
     */
    public static String formatShortDateTimeNoSec(long time) {
        return dateToString(new Date(time * 1000), "MM-dd HH:mm");
    }

    public static Date UnixTime2Date(long time) {
        return new Date(time * 1000);
    }

    public static long Date2UnixTime(Date date) {
        long time = 0;
        // A null date gives 0. Integer division drops the milliseconds, so 1999 ms becomes 1.
        if (date != null)
            time = date.getTime() / 1000;
        return time;
    }

    /**
     * 格式化日期
     */
    public static String formatDate(String srcStr, String suffixYear,
                                    String suffixMonth, String suffixDay) {
        String formatedStr = "";
        // The input must be exactly yyyyMMdd. For example, "20131020" with suffixes "年", "月", "日"
        // gives "2013年10月20日".
        if (TextUtils.isEmpty(srcStr) || srcStr.length() != 8) {
            return formatedStr;
        }
        /** 设置日期的显示格式, 年与月, 日都已改变 */
        StringBuffer sbuf = new StringBuffer(20);
        sbuf.append(srcStr.subSequence(0, 4));
        sbuf.append(suffixYear);
        sbuf.append(srcStr.subSequence(4, 6));
        sbuf.append(suffixMonth);
        sbuf.append(srcStr.subSequence(6, 8));
        sbuf.append(suffixDay);
        formatedStr = sbuf.toString();

        return formatedStr;
    }

    /**
     * 格式化日期 如20131020,转换成10月20日，去掉月和日的前导0
     */
    public static String formatDate(String srcStr, String suffixMonth,
                                    String suffixDay) {
        String formatedStr = "";
        if (TextUtils.isEmpty(srcStr) || srcStr.length() != 8) {
            return formatedStr;
        }
        /** 设置日期的显示格式, 年与月, 日都已改变 */
        StringBuffer sbuf = new StringBuffer(20);
        String strget;
        // One leading zero is dropped from both month and day. For example, "20130905" with "月"
        // and "日" gives "9月5日"; the year is never used.
        strget = (String) srcStr.subSequence(4, 5);
        if (strget.equals("0")) {
            sbuf.append(srcStr.subSequence(5, 6));
        } else {
            sbuf.append(srcStr.subSequence(4, 6));
        }
        sbuf.append(suffixMonth);
        strget = (String) srcStr.subSequence(6, 7);
        if (strget.equals("0")) {
            sbuf.append(srcStr.subSequence(7, 8));
        } else {
            sbuf.append(srcStr.subSequence(6, 8));
        }
        sbuf.append(suffixDay);
        formatedStr = sbuf.toString();

        return formatedStr;
    }

    public static String formatDate(String srcStr) {
        // An empty day suffix gives "20131020" → "2013-10-20".
        return formatDate(srcStr, "-", "-", "");
    }

    /**
     * 格式化时间
     *
     * @param srcStr 20131020091234 ->2013-10-20 09:12:34
     */
    public static String formatDateTime(String srcStr) {
        String formatedStr = "";

        if (TextUtils.isEmpty(srcStr) || srcStr.length() != 14) {
            return formatedStr;
        }

        /** 设置日期的显示格式, 年与月, 日都已改变 */
        StringBuffer sbuf = new StringBuffer(30);
        sbuf.append(srcStr.subSequence(0, 4));
        sbuf.append("-");
        sbuf.append(srcStr.subSequence(4, 6));
        sbuf.append("-");
        sbuf.append(srcStr.subSequence(6, 8));
        sbuf.append(" ");
        sbuf.append(srcStr.subSequence(8, 10));
        sbuf.append(":");
        sbuf.append(srcStr.subSequence(10, 12));
        sbuf.append(":");
        sbuf.append(srcStr.subSequence(12, 14));
        formatedStr = sbuf.toString();

        return formatedStr;
    }

    public static String formatDateTime(String srcStr, String suffixYear,
                                        String suffixMonth, String suffixDay) {
        String formatedStr = "";

        // Like the single-argument version, but with caller-chosen date suffixes, and the seconds
        // are dropped. For example, "20131020091234" with "年", "月", "日" gives "2013年10月20日 09:12".
        if (TextUtils.isEmpty(srcStr) || srcStr.length() != 14) {
            return formatedStr;
        }

        /** 设置日期的显示格式, 年与月, 日都已改变 */
        StringBuffer sbuf = new StringBuffer(30);
        sbuf.append(srcStr.subSequence(0, 4));
        sbuf.append(suffixYear);
        sbuf.append(srcStr.subSequence(4, 6));
        sbuf.append(suffixMonth);
        sbuf.append(srcStr.subSequence(6, 8));
        sbuf.append(suffixDay);
        sbuf.append(" ");
        sbuf.append(srcStr.subSequence(8, 10));
        sbuf.append(":");
        sbuf.append(srcStr.subSequence(10, 12));
        formatedStr = sbuf.toString();

        return formatedStr;
    }

    public static String formatDateTimeAsYMD(long time) {
        // The input is seconds, since UnixTime2Date multiplies by 1000.
        return dateToString(UnixTime2Date(time), "yyyy-MM-dd");
    }

    public static String formatFullDateTime(long time) {
        return dateToString(UnixTime2Date(time), "yyyy-MM-dd HH:mm");
    }

    /**
     * 格式化短时间
     *
     * @param srcStr 2013-10-20 09:12:34->10-20 09:12
     */
    public static String formatShortDateTime(String srcStr) {
        String formatedStr = "";
        // Only the length is checked. Indexes 5 to 16 are assumed to hold "MM-dd HH:mm".
        if (TextUtils.isEmpty(srcStr) || srcStr.length() != 19) {
            return formatedStr;
        }
        /** 设置日期的显示格式, 年与月, 日都已改变 */
        StringBuffer sbuf = new StringBuffer(30);
        sbuf.append(srcStr.subSequence(5, 16));
        formatedStr = sbuf.toString();

        return formatedStr;
    }

    /**
     * @param srcStr //2014-04-01 09:12:34->20140401 09:12
     */
    public static String formatShortDateTime2(String srcStr) {
        String formatedStr = "";
        if (TextUtils.isEmpty(srcStr) || srcStr.length() != 19) {
            return formatedStr;
        }
        /** 设置日期的显示格式, 年与月, 日都已改变 */
        StringBuffer sbuf = new StringBuffer(30);
        sbuf.append(srcStr.subSequence(0, 4));
        sbuf.append(srcStr.subSequence(5, 7));
        sbuf.append(srcStr.subSequence(8, 10));
        // This slice starts at index 10, the space, so the separator before the time is carried
        // over.
        sbuf.append(srcStr.subSequence(10, 16));
        formatedStr = sbuf.toString();

        return formatedStr;
    }

    public static String formatLongDateTimeNoSec(long time) {
        // Seconds in, date only out; the hours and minutes are not shown.
        return dateToString(new Date(time * 1000), "yyyy年MM月dd日");
    }

    public static String formatTime(long time) {
        // Milliseconds; zero or a negative value gives an empty string rather than the epoch date.
        if (time <= 0) {
            return "";
        }
        return dateToString(new Date(time), "yyyy年MM月dd日 HH:mm");
    }

    public static long YMD2UnitTime(String ymd) throws ParseException {
        if (TextUtils.isEmpty(ymd)) return 0L;
        // The date is parsed as midnight in the default time zone. Malformed text throws
        // ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = sdf.parse(ymd);
        return Date2UnixTime(date);
    }

    /**
     * @Title:dateToString
     * @Description:将Date格式转换为string
     */
    public static String dateToString(Date date) {
        return dateToString(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String dateToString(Date date, String format) {
        String datetime = "";
        try {
            // A new formatter on every call means no SimpleDateFormat instance is shared between
            // callers. A null date or a bad pattern is caught and leaves the empty string.
            DateFormat dateFormat = new SimpleDateFormat(format);
            datetime = dateFormat.format(date);
        } catch (Exception e) {

        }
        return datetime;
    }

    public static String CalendarToString(Calendar calendar) {
        String datetime = "";
        try {
            // A null calendar throws inside the try and gives an empty string.
            datetime = dateToString(calendar.getTime());
        } catch (Exception e) {

        }
        return datetime;
    }

}
