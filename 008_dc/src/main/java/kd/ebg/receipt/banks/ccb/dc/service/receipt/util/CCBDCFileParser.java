/*
 * Reads the account number, receipt date and receipt number from receipt file names of the form
 * account_date_id, taking fields 0, 1 and 2 after splitting on the underscore from getFileSplit.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt.util;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class CCBDCFileParser extends AbstractFileParser {

    @Override
    public String getAccNo() {//文件名格式：银行账号_日期_id
        String accNo = getParsedString(0);
        return accNo;
    }

    @Override
    public LocalDate getDate() {
        String date = getParsedString(1);
        // Only the first 8 characters of the second field are parsed as the date, so a shorter
        // field throws StringIndexOutOfBoundsException.
        date=date.substring(0,8);//截取前8位作为日期
        return LocalDateUtil.parserDate(date);
    }

    @Override
    public String getReceiptNo() {
        String receiptNo = getParsedString(2);
        return receiptNo;
    }

    /***
     * 文件名称的分隔符，用于解析文件名称
     */
    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "CCB_DC";
    }

}
