/*
 * Reads a test bank's receipt fields from a file name split at underscores: position 0 is the
 * account, 1 the opposite account, 2 the date, 3 the receipt number, 4 the debit/credit flag and 5
 * the amount.
 */
package kd.ebg.receipt.business.receipt.testbank;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * Test bank file names: account_oppositeAccount_yyyyMMdd_receiptNo_cdFlag_amount.pdf
 */
public class TestBankFileParser extends AbstractFileParser {

    @Override
    public String getFileSplit() {
        // An account or receipt number that itself contains an underscore would shift every later
        // position.
        return "_";
    }

    @Override
    public String getBankVersion() {
        return TestBank.VERSION_ID;
    }

    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public String getOppAccNo() {
        return getParsedString(1);
    }

    @Override
    public LocalDate getDate() {
        // Position 2 is date text such as 20240102, which LocalDateUtil turns into a LocalDate.
        return LocalDateUtil.parserDate(getParsedString(2));
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(3);
    }

    @Override
    public String getCdFlag() {
        return getParsedString(4);
    }

    @Override
    public String getAmount() {
        return getParsedString(5);
    }
}
