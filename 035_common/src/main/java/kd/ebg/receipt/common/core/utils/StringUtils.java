package kd.ebg.receipt.common.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The project's string helpers. EBGStringUtils, StringFormater, front.api.boot.utils.StringUtils
 * and utils.StrUtil delegate here, so each rule is written once.
 */
public class StringUtils {

    private static final String PLACEHOLDER = "{}";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The value as a URL query parameter value in the charset; null stays null.
     */
    public static String urlEncode(String value, String charset) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Brings src to exactly len bytes in the given encoding, as fixed-width message fields need.
     * Shorter text is filled with pad, on the left when padLeft is true (numbers: "12" to "0012"),
     * otherwise on the right. Longer text is cut at the end, never inside a character; when a
     * multi-byte character does not fit, the gap is filled with pad as well. null counts as "".
     * A pad character wider than one byte may leave the result short by less than its width.
     *
     * @throws UnsupportedEncodingException when the encoding is unknown
     */
    public static String formatLen(String src, int len, boolean padLeft, char pad, String encoding)
            throws UnsupportedEncodingException {
        String text = src == null ? "" : src;
        int padBytes = String.valueOf(pad).getBytes(encoding).length;
        StringBuilder kept = new StringBuilder(text.length());
        int keptBytes = 0;
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            String ch = new String(Character.toChars(codePoint));
            int chBytes = ch.getBytes(encoding).length;
            if (keptBytes + chBytes > len) {
                break;
            }
            kept.append(ch);
            keptBytes += chBytes;
            i += ch.length();
        }
        StringBuilder padding = new StringBuilder();
        for (int filled = keptBytes; filled + padBytes <= len; filled += padBytes) {
            padding.append(pad);
        }
        return padLeft ? padding.append(kept).toString() : kept.append(padding).toString();
    }

    /**
     * Splits by the whole separator string (not by each of its characters), keeping empty fields so
     * that positions stay: split("a|!|!b", "|!") gives ["a", "", "b"], split("a|", "|") gives
     * ["a", ""]. null gives null and "" gives an empty array; an empty separator splits at
     * whitespace.
     */
    public static String[] split(String str, String separator) {
        return org.apache.commons.lang3.StringUtils.splitByWholeSeparatorPreserveAllTokens(str, separator);
    }

    /**
     * Joins the non-null parts with one space, e.g. a bank's code and message.
     */
    public static String catWithSpace(String[] parts) {
        StringBuilder sb = new StringBuilder();
        if (parts == null) {
            return "";
        }
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Joins the values' texts with the separator; null values are written as "null".
     */
    public static String join(String separator, Object... values) {
        StringBuilder sb = new StringBuilder();
        if (values == null) {
            return "";
        }
        for (int i = 0; i < values.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(String.valueOf(values[i]));
        }
        return sb.toString();
    }

    /**
     * Replaces each "{}" in order with the next argument's text: format("a{}c{}", "b", 1) gives
     * "abc1". Placeholders beyond the arguments stay as they are; a null template
     * gives null.
     */
    public static String format(String template, Object... args) {
        if (template == null || args == null || args.length == 0) {
            return template;
        }
        StringBuilder sb = new StringBuilder(template.length() + 16 * args.length);
        int from = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            int at = template.indexOf(PLACEHOLDER, from);
            if (at < 0) {
                break;
            }
            sb.append(template, from, at).append(String.valueOf(args[argIndex++]));
            from = at + PLACEHOLDER.length();
        }
        sb.append(template, from, template.length());
        return sb.toString();
    }

    public static StringBuilder builder() {
        return new StringBuilder();
    }
}
