/*
 * Normalizes the bank's account numbers by shortening 17-character accounts to their last 15
 * characters.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt.util;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;

/**
 * 农行账号转换
 */
public class ReceiptFileConvertUtils {

    /**
     * 农行17位账号为省市代码（2位）+ 账号（15位）：17位时去掉前2位得到15位账号，其他长度（15位、19位）原样返回。
     * 例如 12345678901234567 → 345678901234567。
     */
    public static String fixAccNoTo15Or19(String accNo) {
        // Null and empty values are returned as given; all other input is trimmed first, so
        // padding does not stop a 17-character account from being shortened.
        if (EBGStringUtils.isEmpty(accNo)) {
            return accNo;
        }
        String trimmed = accNo.trim();
        if (trimmed.length() == 17) {
            return trimmed.substring(2);
        }
        return trimmed;
    }
}
