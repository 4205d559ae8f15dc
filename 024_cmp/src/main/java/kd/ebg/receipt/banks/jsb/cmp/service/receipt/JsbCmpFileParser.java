/*
 * Reads the account number, transaction date and receipt number of a JSB_CMP receipt from its file
 * name, split on "_" into indexed parts.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * 文件名以"_"分隔：第0段为回单号，第1段为交易日期，第2段为账号
 */
public class JsbCmpFileParser extends AbstractFileParser {

    @Override
    public String getAccNo() {
        return getParsedString(2);//账号
    }

    @Override
    public LocalDate getDate() {
        // Part 1 is passed as text to LocalDateUtil.parserDate, so its format must suit that
        // parser.
        return LocalDateUtil.parserDate(getParsedString(1));//交易日期
    }

    @Override
    public String getReceiptNo() {
        return getParsedString(0);
    }

    @Override
    public String getFileSplit() {
        return "_";
    }

    @Override
    public String getBankVersion() {
        return "JSB_CMP";
    }

}
