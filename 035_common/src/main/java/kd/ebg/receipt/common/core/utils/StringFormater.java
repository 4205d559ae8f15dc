package kd.ebg.receipt.common.core.utils;

import java.io.UnsupportedEncodingException;

/**
 * Name used by some bank plug-ins; delegates to {@link StringUtils}.
 */
public class StringFormater {

    /**
     * See {@link StringUtils#formatLen(String, int, boolean, char, String)}.
     */
    public static String formatLen(String src, int len, boolean padLeft, char pad, String encoding)
            throws UnsupportedEncodingException {
        return StringUtils.formatLen(src, len, padLeft, pad, encoding);
    }
}
