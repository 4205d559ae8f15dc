/*
 * Splits a receipt file name on RECEIPT_SEPARATOR and reads the parts by position: 0 account, 1
 * date through LocalDateUtil.parserDate, 2 host sequence number as receipt number, 3 debit/credit
 * flag, 4 amount. For example, 8017000170001_20240305_H0001_D_100.00.pdf gives 2024-03-05, H0001,
 * D and 100.00.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.banks.ghb.dc.constants.GhbDcConstants;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * Reads the names BankReceiptFetchListImpl gives: accNo_TRNDT_HOSTSEQNO_DRCRFLAG_TRNAMT.pdf.
 */
public class GhbDcFileParser extends AbstractFileParser {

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
    public String getCdFlag() {
        return getParsedString(3);
    }

    @Override
    public String getAmount() {
        return getParsedString(4);
    }

    @Override
    public String getFileSplit() {
        return GhbDcConstants.RECEIPT_SEPARATOR;
    }

    @Override
    public String getBankVersion() {
        return GhbDcConstants.VERSION_ID;
    }
}
