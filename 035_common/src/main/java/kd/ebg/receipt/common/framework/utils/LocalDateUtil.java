package kd.ebg.receipt.common.framework.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.ebg.receipt.common.core.utils.StringUtils;

/**
 * java.time helpers. The project's date text is yyyyMMdd (backup folders, file names, bank
 * requests); conversions to and from java.util.Date use the JVM's time zone. A null argument gives
 * null.
 */
public class LocalDateUtil {

    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    /**
     * yyyyMMdd, e.g. 2024-03-05 gives "20240305".
     */
    public static String formatDate(LocalDate date) {
        return date == null ? null : date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    public static String formatDate(LocalDate date, String pattern) {
        return date == null ? null : date.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Reads yyyyMMdd, and also yyyy-MM-dd, the text of LocalDate.toString that some file names
     * carry. Other text throws DateTimeParseException; null or empty text gives null.
     */
    public static LocalDate parserDate(String dateStr) {
        if (StringUtils.isEmpty(dateStr)) {
            return null;
        }
        String text = dateStr.trim();
        if (text.indexOf('-') >= 0) {
            return LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE);
        }
        return LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE);
    }

    public static LocalDate date2LocalDate(Date date) {
        return date == null ? null : toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime date2LocalDateTime(Date date) {
        return date == null ? null : toInstant(date).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public static Date localDate2Date(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date localDateTime2Date(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Every month from start's to end's, both included, as yyyyMM: 2024-01-31 to 2024-03-01 gives
     * ["202401", "202402", "202403"]. Empty when end's month is before start's.
     */
    public static List<String> getMonthsBetweenDate(LocalDate start, LocalDate end) {
        List<String> months = new ArrayList<>(16);
        if (start == null || end == null) {
            return months;
        }
        YearMonth last = YearMonth.from(end);
        for (YearMonth month = YearMonth.from(start); !month.isAfter(last); month = month.plusMonths(1)) {
            months.add(month.format(MONTH));
        }
        return months;
    }

    public static LocalDate getDayAfter(LocalDate date, int days) {
        return date == null ? null : date.plusDays(days);
    }

    /**
     * 00:00:00.000 of the date's day.
     */
    public static Date getFirstTimeByDate(Date date) {
        return date == null ? null : localDateTime2Date(date2LocalDate(date).atStartOfDay());
    }

    /**
     * 23:59:59.999 of the date's day, the last instant a "<=" filter should still take in.
     */
    public static Date getLastTimeByDate(Date date) {
        return date == null ? null : localDateTime2Date(LocalDateTime.of(date2LocalDate(date), LocalTime.of(23, 59, 59, 999_000_000)));
    }

    private static Instant toInstant(Date date) {
        // getTime works for java.sql.Date too, whose toInstant is unsupported.
        return Instant.ofEpochMilli(date.getTime());
    }
}
