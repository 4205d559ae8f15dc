/*
 * Holds the version ID, the display name and the underscore field separator for this bank version.
 */
package kd.ebg.receipt.banks.xmb.dc.service.receipt;

public class XmbDcConstants {
    public static final String VERSION_ID = "XMB_DC";//银行版本
    public static final String VERSION_NAME = "厦门银行直联版";//银行版本名称
    public static final String RECEIPTSEPERATOR = "_";

}
