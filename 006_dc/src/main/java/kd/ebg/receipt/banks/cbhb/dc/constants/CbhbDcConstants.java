/*
 * Shared string constants; VERSION_ID keys both the metadata and the bank-business config
 * annotation.
 */
package kd.ebg.receipt.banks.cbhb.dc.constants;

public class CbhbDcConstants {

    public static final String VERSION_ID = "CBHB_DC";

    public static final String VERSION_NAME = "渤海银行直联版";

    public static final String RECEIPTSEPERATOR = "_";

    public static final String ENCODING = "GBK";
}
