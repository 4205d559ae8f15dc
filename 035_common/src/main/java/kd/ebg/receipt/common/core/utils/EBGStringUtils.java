package kd.ebg.receipt.common.core.utils;

import java.io.UnsupportedEncodingException;

/**
 * Name used by the bank plug-ins; every method delegates to {@link StringUtils}.
 */
public class EBGStringUtils {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    public static String urlEncode(String value, String charset) {
        return StringUtils.urlEncode(value, charset);
    }

    /**
     * See {@link StringUtils#split(String, String)}: the whole separator, empty fields kept.
     */
    public static String[] split(String str, String separator) {
        return StringUtils.split(str, separator);
    }

    /**
     * See {@link StringUtils#formatLen(String, int, boolean, char, String)}: byte length, padded
     * on the left when padLeft is true.
     */
    public static String formatLen(String src, int len, boolean padLeft, char pad, String encoding)
            throws UnsupportedEncodingException {
        return StringUtils.formatLen(src, len, padLeft, pad, encoding);
    }

    public static String catWithSpace(String[] parts) {
        return StringUtils.catWithSpace(parts);
    }
}
