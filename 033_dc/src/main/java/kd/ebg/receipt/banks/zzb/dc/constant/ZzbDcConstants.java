/*
 * Constants shared by the ZZB_DC classes: version id and name, receipt-name separator and
 * encoding.
 */
package kd.ebg.receipt.banks.zzb.dc.constant;

public class ZzbDcConstants {

    public static final String VERSION_ID = "ZZB_DC";
    public static final String VERSION_NAME = "郑州银行直联版";

    public static final String RECEIPTSEPERATOR = "_";

    public static final String ENCODING = "UTF-8";
}
