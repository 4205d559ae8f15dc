/*
 * Reads the fields of CMB_DC receipt file names split on underscores: the account number is the
 * first segment, the date the second and the receipt number the last.
 */
package kd.ebg.receipt.banks.cmb.dc.service.receipt;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.receipt.parse.impl.AbstractFileParser;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class CMBDCFileParser extends AbstractFileParser {
    public String getAccNo() {
        return getParsedString(0);
    }

    public LocalDate getDate() {
        String date = getParsedString(1);
        // A dash suffix such as "D-2" is cut to "D" before parsing, matching the renaming done
        // when the list is fetched.
        if (date.contains("-")) {
            date = date.split("-")[0];
        }
        return LocalDateUtil.parserDate(date);
    }

    public String getReceiptNo() {
        return getParsedString(getFileSplitLength() - 1);
    }

    public String getFileSplit() {
        return "_";
    }

    public String getBankVersion() {
        return "CMB_DC";
    }

}
