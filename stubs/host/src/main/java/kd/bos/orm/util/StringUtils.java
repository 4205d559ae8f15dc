package kd.bos.orm.util;

/**
 * Stands in for the host platform's ORM string helpers; delegates to
 * {@link kd.bos.dataentity.utils.StringUtils}.
 */
public class StringUtils {

    private StringUtils() {
    }

    /** Holds at least one character that is not white space. */
    public static boolean hasText(String s) {
        return kd.bos.dataentity.utils.StringUtils.isNotBlank(s);
    }
}
