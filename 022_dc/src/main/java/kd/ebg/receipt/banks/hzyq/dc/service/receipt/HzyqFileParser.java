/*
 * Reads the account, date and receipt number back from a renamed receipt file by splitting its
 * name on the underscore. They come in the order parseReceiptFile writes them:
 * account_yyyyMMdd_receiptNo.pdf. The version ID ties this parser to this channel.
 */
package kd.ebg.receipt.banks.hzyq.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.banks.hzyq.dc.constants.HzyqDcConstants;
import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class HzyqFileParser extends AbstractFileParser {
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
        return HzyqDcConstants.RECEIPTSEPERATOR;
    }

    @Override
    public String getBankVersion() {
        return HzyqDcConstants.VERSION_ID;
    }
}
