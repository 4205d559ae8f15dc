/*
 * Holds the fixed names and the separator for this channel. The underscore joins the fields of zip
 * and PDF names, and HzyqFileParser splits on it again.
 */
package kd.ebg.receipt.banks.hzyq.dc.constants;

import com.google.common.collect.Lists;

import java.util.List;

public class HzyqDcConstants {
    public final static String VERSION_ID = "HZYQ_DC";
    public static final String BANK_NAME = "杭州银行";
    public static final String SHORT_NAME = "HZYQ";
    public static final String DESCRIPTION = "杭州银行";

    public static final List<String> BANK_NAMES = Lists.newArrayList("杭州银行", "杭州");


    public static final String VERSION_NAME = "杭州银行财资系统";

    public static final String RECEIPTSEPERATOR = "_";
    public static final String ENCODING = "GBK";


}
