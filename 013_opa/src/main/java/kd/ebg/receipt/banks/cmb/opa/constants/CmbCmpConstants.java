/*
 * Holds the version id, display name and file-name separator shared by the CMB_OPA receipt
 * classes.
 */
package kd.ebg.receipt.banks.cmb.opa.constants;

public class CmbCmpConstants {

    public static final String VERSION_ID = "CMB_OPA";
    public static final String VERSION_NAME = "招商银行无前置机版";
    /**
     * 回单文件名分割格式
     */
    public static final String RECEIPTSEPERATOR = "_";


}
