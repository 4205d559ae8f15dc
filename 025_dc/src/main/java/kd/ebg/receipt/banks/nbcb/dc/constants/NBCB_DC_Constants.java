/*
 * Holds the bank version id, charset names, the success return code "0000" that the login parser
 * checks, a reference prefix and separator strings.
 */
package kd.ebg.receipt.banks.nbcb.dc.constants;

public class NBCB_DC_Constants {

    public static final String NBCB_DC = "NBCB_DC";

    public static final String UTF8 = "UTF-8";
    public static final String gbk = "gbk";
    public static final String gb2312 = "gb2312";
    public static final String SUCCESS_0000 = "0000";
    public static final String REF_PREFIX = "KD@";
    public static final String ENCODING = UTF8;
    /**
     * The Java literal holds the characters @\\\| and, read as a regular expression, matches the
     * literal text @\| .
     */
    public static final String SEPARATOR = "@\\\\\\|";
    public static final String RECEIPTSEPERATOR = "_";


}
