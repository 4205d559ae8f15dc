/*
 * Joins the account, bill type and receipt number into one link string when the list is fetched,
 * and splits it again on download. part splits into at most three pieces, so any extra separators
 * stay in the receipt number; a piece that is missing comes back as the empty string.
 */
package kd.ebg.receipt.banks.citicb.dc.service.receipt.util;

/**
 * 下载明细的文件链接：账号、回单类型、回单号拼成一个串（获取列表时写入），下载时再拆开。
 * 格式：账号|回单类型|回单号；回单号在最后，其中含分隔符也能原样取回。
 */
public class ReceiptDetailUtil {

    private static final String SPLIT = "|";

    public static String getMixReceiptInfo(String accNo, String billType, String receiptNo) {
        return accNo + SPLIT + billType + SPLIT + receiptNo;
    }

    public static String getAccNo(String mixReceiptInfo) {
        return part(mixReceiptInfo, 0);
    }

    public static String getBusiType(String mixReceiptInfo) {
        return part(mixReceiptInfo, 1);
    }

    public static String getReciptNo(String mixReceiptInfo) {
        return part(mixReceiptInfo, 2);
    }

    private static String part(String mixReceiptInfo, int index) {
        // With a limit of 3, "acc|2|R|7" splits into acc, 2 and R|7.
        String[] parts = mixReceiptInfo.split("\\|", 3);
        return index < parts.length ? parts[index] : "";
    }
}
