/*
 * Shared identifiers for this bank version: its version ID, the transaction codes, the message
 * flags, a "_" joiner for receipt file names, and a regex-escaped pipe for String.split.
 */
package kd.ebg.receipt.banks.bcs.dc.constant;

public class BcsDcConstants {
    public static final String VERSION_ID = "BCS_DC";
    public static final String VERSION_NAME = "长沙银行直连版";
    public static final String RECEIPTSEPERATOR = "_";
    public static final String detail_tr_code = "200110";//交易明细查询
    public static final String receipt_tr_code = "200218";//电子回单
    public static final String MSG_IsEncrypt = "0";//报文是否加密
    public static final String MSG_Reserved = "0";//报文保留字

    //分隔符|
    public static final String SEPARATOR = "\\|";
}
