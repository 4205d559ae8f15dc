package kd.ebg.receipt.common.utils;

import kd.ebg.receipt.common.core.utils.StringUtils;

/**
 * Short-named string helpers; every method delegates to {@link StringUtils}.
 */
public class StrUtil {

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static StringBuilder builder() {
        return StringUtils.builder();
    }

    /**
     * See {@link StringUtils#format(String, Object...)}: "{}" placeholders in order.
     */
    public static String format(String template, Object... args) {
        return StringUtils.format(template, args);
    }

    public static String join(String separator, Object... values) {
        return StringUtils.join(separator, values);
    }
}
