package kd.ebg.receipt.formplugin.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Fills a statistics row: the four counts and the rates complete_pc (receipts of the details),
 * match_pc (matched of the receipts) and upload_pc (uploaded of the receipts).
 */
public final class ReceiptStatisticsUtil {

    private ReceiptStatisticsUtil() {
    }

    public static void buildStatisticsResult(int receiptNum, int detailNum, int matchNum, int uploadNum, DynamicObject row) {
        row.set("receipt_num", receiptNum);
        row.set("detail_num", detailNum);
        row.set("match_num", matchNum);
        row.set("upload_num", uploadNum);
        row.set("complete_pc", getPcResult(receiptNum, detailNum));
        row.set("match_pc", getPcResult(matchNum, receiptNum));
        row.set("upload_pc", getPcResult(uploadNum, receiptNum));
    }

    /**
     * The same from a query of sums (receipt_num, detail_num, match_num, upload_num); no row, or
     * null sums, count as 0.
     */
    public static void buildStatisticsResult(DynamicObjectCollection sums, DynamicObject row) {
        DynamicObject sum = sums == null || sums.isEmpty() ? null : sums.get(0);
        buildStatisticsResult(sum == null ? 0 : sum.getInt("receipt_num"), sum == null ? 0 : sum.getInt("detail_num"),
                sum == null ? 0 : sum.getInt("match_num"), sum == null ? 0 : sum.getInt("upload_num"), row);
    }

    /**
     * part of whole in percent, two decimals (2 of 3 gives 66.67); 0 when whole is 0.
     */
    public static BigDecimal getPcResult(int part, int whole) {
        if (whole == 0) {
            return BigDecimal.ZERO;
        }
        return BigDecimal.valueOf(part * 100L).divide(BigDecimal.valueOf(whole), 2, RoundingMode.HALF_UP);
    }
}
