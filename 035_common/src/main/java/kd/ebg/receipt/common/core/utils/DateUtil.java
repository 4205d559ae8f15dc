package kd.ebg.receipt.common.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

/**
 * java.util.Date helpers in the JVM's time zone. Formatters are made per call, as
 * SimpleDateFormat is not thread-safe.
 */
public class DateUtil {

    /**
     * null gives null.
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses the whole text strictly (no roll-over of 2024-02-30); null or empty text gives null.
     * Text that does not fit the pattern throws a service exception naming both.
     */
    public static Date string2Date(String dateStr, String pattern) {
        if (StringUtils.isEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(dateStr);
        } catch (ParseException e) {
            throw EBExceiptionUtil.serviceException("日期" + dateStr + "不符合格式" + pattern, e);
        }
    }

    /**
     * True when date is strictly earlier than when.
     */
    public static boolean isBefore(Date date, Date when) {
        return date.before(when);
    }

    /**
     * The same time of day, days calendar days earlier.
     */
    public static Date getLastDay(Date date, int days) {
        return addDays(date, -days);
    }

    /**
     * The same time of day, days calendar days later.
     */
    public static Date getNextDay(Date date, int days) {
        return addDays(date, days);
    }

    /**
     * Calendar days from start's day to end's day, ignoring the time of day: Monday 23:00 to
     * Tuesday 01:00 is 1. Negative when end is before start.
     */
    public static long getDayDiff(Date start, Date end) {
        return ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static LocalDate toLocalDate(Date date) {
        // getTime works for java.sql.Date too, whose toInstant is unsupported.
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
