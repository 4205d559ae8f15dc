/*
 * Names the bank version, the transaction codes for receipt list queries and file download, and
 * the GBK text encoding.
 */
package kd.ebg.receipt.banks.pab.dc.constants;

/**
 * 平安银行直连版回单常量类
 *
 */
public class PABDCConstants {
    
    public static final String BANKVERSION = "PAB_DC";
    public static final String TRANSCODE_F00101 = "F00101";
    public static final String TRANSCODE_ELC002 = "ELC002";
    public static final String TRANSCODE_FILE03 = "FILE03";

    public static final String ENCODING = "GBK";
}
