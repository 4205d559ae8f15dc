package kd.ebg.receipt.common.framework.utils;

import java.math.BigDecimal;

import kd.ebg.receipt.common.core.utils.StringUtils;

/**
 * Amount parsing for bank replies.
 */
public class ParserUtils {

    public static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);

    /**
     * An amount in cents as yuan with two decimals: "12345" gives 123.45, "-5" gives -0.05. null
     * or blank text gives null; other text throws NumberFormatException.
     */
    public static BigDecimal convertCentStr2Yuan(String cents) {
        if (StringUtils.isBlank(cents)) {
            return null;
        }
        return new BigDecimal(cents.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
