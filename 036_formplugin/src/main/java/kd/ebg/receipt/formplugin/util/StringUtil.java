package kd.ebg.receipt.formplugin.util;

import java.util.regex.Pattern;

import kd.ebg.receipt.common.core.utils.StringUtils;

/**
 * String checks of the screens. The null-safe checks delegate to the project's
 * {@link StringUtils}; the phone and e-mail checks validate the alert recipients of the business
 * settings.
 */
public final class StringUtil {

    /**
     * A mainland mobile number: 11 digits, 1 then 3-9.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private StringUtil() {
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    /**
     * True for null and "".
     */
    public static boolean isNullOrEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotNil(String str) {
        return StringUtils.isNotEmpty(str);
    }

    public static boolean isChinaPhoneLegal(String str) {
        return str != null && CHINA_PHONE.matcher(str.trim()).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }
}
