package kd.ebg.receipt.formplugin.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * Dates of the statistics lists. A list's date filter gives a range whose end is the first moment
 * after the last day (the end is exclusive); the plug-ins read both ends as
 * "yyyy-MM-dd HH:mm:ss" text.
 */
public final class CosmicDateUtil {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private CosmicDateUtil() {
    }

    /**
     * A filter value (Date, LocalDate, LocalDateTime, or text "yyyy-MM-dd[ HH:mm:ss]" or
     * "yyyyMMdd") as "yyyy-MM-dd HH:mm:ss"; "" for null or empty text.
     */
    public static String timeTranslate(Object value) {
        LocalDateTime dateTime = toDateTime(value);
        return dateTime == null ? "" : dateTime.format(DATE_TIME);
    }

    /**
     * The same, one day earlier: the last day of a range whose exclusive end is the value.
     */
    public static String timeTranslateBeforeDay(Object value) {
        LocalDateTime dateTime = toDateTime(value);
        return dateTime == null ? "" : dateTime.minusDays(1).format(DATE_TIME);
    }

    /**
     * The first day of the date's month, as LocalDateUtil.formatDate writes it.
     */
    public static String getMonthFirstDay(LocalDate date) {
        return LocalDateUtil.formatDate(date.withDayOfMonth(1));
    }

    /**
     * The last day of the date's month, as LocalDateUtil.formatDate writes it.
     */
    public static String getMonthEndDay(LocalDate date) {
        return LocalDateUtil.formatDate(date.with(TemporalAdjusters.lastDayOfMonth()));
    }

    private static LocalDateTime toDateTime(Object value) {
        if (value instanceof Date) {
            return LocalDateUtil.date2LocalDateTime((Date) value);
        }
        if (value instanceof LocalDateTime) {
            return (LocalDateTime) value;
        }
        if (value instanceof LocalDate) {
            return ((LocalDate) value).atStartOfDay();
        }
        String text = value == null ? "" : value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.length() > 10) {
            return LocalDateTime.parse(text.replace('T', ' ').substring(0, 19), DATE_TIME);
        }
        return LocalDateUtil.parserDate(text).atStartOfDay();
    }
}
