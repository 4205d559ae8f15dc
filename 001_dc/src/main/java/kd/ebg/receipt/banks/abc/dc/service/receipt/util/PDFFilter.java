package kd.ebg.receipt.banks.abc.dc.service.receipt.util;

import java.io.File;

import kd.ebg.receipt.common.framework.utils.LocalDateUtil;

/**
 * The framework's PDFFilter (name holds the account and the date) given the date as text, and
 * taking only files of one extension, e.g. new PDFFilter(accNo, "20240105", "pdf").
 */
public class PDFFilter extends kd.ebg.receipt.common.framework.receipt.util.PDFFilter {

    private String ext;

    public PDFFilter(String accNo, String dateStr, String ext) {
        super(accNo, LocalDateUtil.parserDate(dateStr));
        this.ext = ext;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith("." + ext.toLowerCase()) && super.accept(file);
    }
}
