/*
 * Constants for HBB_DC: version ID and name, the receipt file name separator, and an encoding.
 */
package kd.ebg.receipt.banks.hbb.dc.constant;

public class HbbDcContants {
    public static final String VERSION_ID = "HBB_DC";
    public static final String VERSION_NAME = "河北银行直连版";
    public static final String RECEIPTSEPERATOR = "_";
    public static final String ENCODING = "GBK";
}
