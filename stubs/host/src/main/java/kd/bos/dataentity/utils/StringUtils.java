package kd.bos.dataentity.utils;

/**
 * Stands in for the host platform's string helpers. The other host StringUtils
 * ({@code kd.bos.util}, {@code kd.bos.orm.util}) delegate here.
 */
public class StringUtils {

    private StringUtils() {
    }

    /** Null or of length 0. */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Holds at least one character that is not white space. */
    public static boolean isNotBlank(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Both null, or equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
