/*
 * Reads receipt file names of the form accNo_date_receiptNo by splitting on underscores: field 0
 * is the account, field 1 the date parsed with LocalDateUtil, and field 2 the receipt number,
 * matching the names BankReceiptFetchListImpl builds.
 */
package kd.ebg.receipt.banks.gdb.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class GdbDcFileParser extends AbstractFileParser {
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
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "GDB_DC";
    }
}
