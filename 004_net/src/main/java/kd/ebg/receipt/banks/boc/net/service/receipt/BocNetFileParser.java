/*
 * Reads back the parts of the names BankReceiptFetchListImpl builds, splitting on the underscore
 * and taking positions 0 to 4 as account, date, receipt number, amount and debit-credit flag. An
 * underscore inside any part would shift every later position.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.banks.boc.net.constants.BocNetConstants;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 中国银行直联版回单文件名（BankReceiptFetchListImpl 生成）：账号_yyyyMMdd_回单号_金额_借贷标识.pdf
 */
public class BocNetFileParser extends AbstractFileParser {

    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
        return LocalDateUtil.parserDate(getParsedString(1));
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(2);
    }

    @Override
    public String getAmount() {
        return getParsedString(3);
    }

    @Override
    public String getCdFlag() {
        return getParsedString(4);
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return BocNetConstants.VERSION_ID;
    }
}
