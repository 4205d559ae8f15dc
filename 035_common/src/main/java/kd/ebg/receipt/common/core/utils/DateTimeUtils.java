package kd.ebg.receipt.common.core.utils;

import java.util.Date;

/**
 * Name used by some bank packers; delegates to {@link DateUtil}.
 */
public class DateTimeUtils {

    public static String format(Date date, String pattern) {
        return DateUtil.formatDate(date, pattern);
    }
}
