/*
 * Reads receipt fields from a receipt file name that AbstractFileParser splits on "_": account at
 * index 0, a date in the first eight characters of index 1, receipt number at 2, amount at 3 and
 * debit/credit flag at 4.
 */
package kd.ebg.receipt.banks.bcs.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 回单文件名解析器
 */
public class BcsDcFileParser extends AbstractFileParser {

    public String getAccNo() {
        return getParsedString(0);
    }

    public LocalDate getDate() {
        String date = getParsedString(1);
        // Only the first eight characters go to the date parser, so any trailing part of this
        // segment is ignored.
        date = date.substring(0,8);
        return LocalDateUtil.parserDate(date);
    }

    public String getReceiptNo() {
        String receiptNo = "";
        receiptNo=getParsedString(2);
        return receiptNo;
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "BCS_DC";
    }

    /**
     * 交易金额
     * @return
     */
    @Override
    public String getAmount() {
        return getParsedString(3);
    }

    /**
     * 借贷标识
     * @return
     */
    @Override
    public String getCdFlag() {
        return getParsedString(4);
    }
}
