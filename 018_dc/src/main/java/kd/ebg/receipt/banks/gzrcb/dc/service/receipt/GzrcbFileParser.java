/*
 * Reads receipt details back from local file names split on "_": field 0 is the account, 1 the
 * date, 2 the receipt number and 3 the amount. This matches the names BankReceiptFetchListImpl
 * builds.
 */
package kd.ebg.receipt.banks.gzrcb.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.banks.gzrcb.dc.constants.GzrcbDcConstants;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class GzrcbFileParser extends AbstractFileParser {

    @Override
    public String getAccNo() {
        return getParsedString(0);
    }

    @Override
    public LocalDate getDate() {
       // The date field is the yyyy-MM-dd text written by LocalDate.toString, which is converted
       // back by LocalDateUtil.parserDate.
       return LocalDateUtil.parserDate(getParsedString(1));
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(2);
    }

    @Override
    public String getAmount() {
        // The amount is returned exactly as it appeared in the file name, without numeric parsing.
        return getParsedString(3);
    }

    @Override
    public String getFileSplit() {
        return GzrcbDcConstants.RECEIPTSEPERATOR;
    }

    @Override
    public String getBankVersion() {
        return GzrcbDcConstants.VERSION_ID;
    }
}
