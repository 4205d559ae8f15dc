/*
 * Maps positional fields of a receipt, split on the underscore separator that getFileSplit
 * returns, to parser values. Account number is field 0, counterparty account 1, date 2, receipt
 * number 3, getCdFlag 4 and amount 5.
 */
package kd.ebg.receipt.banks.xmb.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class XmbDcFileParser extends AbstractFileParser {
    @Override
    public String getAccNo() {
        return getParsedString(0);
    }


    @Override
    public LocalDate getDate() {
        // Field 2 is turned into a LocalDate by LocalDateUtil.parserDate.
        return LocalDateUtil.parserDate(getParsedString(2));
    }

    @Override
    public String getReceiptNo() {
        String receiptNo = getParsedString(3);
        return receiptNo;
    }

    @Override
    public String getOppAccNo() {
        return getParsedString(1);
    }

    @Override
    public String getAmount() {
        return getParsedString(5);
    }


    @Override
    public String getCdFlag() {
        return getParsedString(4);
    }

    @Override
    public String getFileSplit() {
        return XmbDcConstants.RECEIPTSEPERATOR;
    }

    @Override
    public String getBankVersion() {
        return "XMB_DC";
    }
}
