package kd.ebg.receipt.common.front.api.boot.utils;

/**
 * Name used by the front API and the statistics screens; delegates to
 * {@link kd.ebg.receipt.common.core.utils.StringUtils}.
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        return kd.ebg.receipt.common.core.utils.StringUtils.isBlank(str);
    }

    public static boolean isEmpty(String str) {
        return kd.ebg.receipt.common.core.utils.StringUtils.isEmpty(str);
    }
}
