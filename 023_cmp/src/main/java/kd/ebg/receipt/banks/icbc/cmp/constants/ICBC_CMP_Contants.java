/*
 * Shared constants for the ICBC_CMP channel: the version ID, field length limits, the four
 * pushFileType option labels, separators and a reference prefix, plus yyyyMMdd and yyyyMMddHHmmss
 * formatters. DateTimeFormatter is immutable, so these interface fields can be shared across
 * threads.
 */
package kd.ebg.receipt.banks.icbc.cmp.constants;

import java.time.format.DateTimeFormatter;

public interface ICBC_CMP_Contants {

    String BANK_VERSION = "ICBC_CMP";
    // 摘要长度
    int Summary_lenth = 20;
    int PostScript_Span_lenth = 60;
    int PostScript_Same_lenth = 100;
    int RecCityName_lenth = 40;

    String HEAD_OFFICE_OLD = "总行旧版";
    String BEIJING_BRANCH = "北京分行";
    String HEAD_OFFICE_NEW = "总行新版";
    String ICBC_CMP_OFD  = "OFD";
    String SRC_NUMBER_SPLIT = "@KD";

    String REF_PREFIX = "KD_";

    String SUMMARY_SPLIT = " ";

    String ICBC_VERSION_01 = "0.0.0.1";
    String ICBC_VERSION_10 = "0.0.1.0";

    String RECEIPTNO_SEPARATOR = "-";
    DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
}
