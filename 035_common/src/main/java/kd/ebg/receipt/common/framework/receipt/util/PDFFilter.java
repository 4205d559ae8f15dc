/*
 * A FileFilter that accepts a file when its name contains both the account number and the
 * transaction date formatted by LocalDateUtil.formatDate, anywhere in the name. The date is
 * formatted again on each call.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;
import java.io.FileFilter;
import java.time.LocalDate;

import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

public class PDFFilter  implements FileFilter {
    private LocalDate transDate;
    private String accNo;
    public PDFFilter(String accNo,LocalDate transDate) {
        this.accNo = accNo;
        this.transDate = transDate;
    }

    @Override
    public boolean accept(File file) {//指定符合条件的文件
        String transDateStr = LocalDateUtil.formatDate(transDate);
        return file.getName()
                .contains(transDateStr) && file.getName().contains(accNo);

    }
}
