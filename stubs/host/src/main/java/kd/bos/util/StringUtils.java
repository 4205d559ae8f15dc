package kd.bos.util;

/**
 * Stands in for the host platform's string helpers; delegates to
 * {@link kd.bos.dataentity.utils.StringUtils}.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return kd.bos.dataentity.utils.StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return kd.bos.dataentity.utils.StringUtils.isNotEmpty(s);
    }
}
