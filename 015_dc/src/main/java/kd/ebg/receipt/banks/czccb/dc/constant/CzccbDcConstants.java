package kd.ebg.receipt.banks.czccb.dc.constant;

/**
 *沧州银行 直连版
 */
public class CzccbDcConstants {

    /**
     * 版本号信息
     */
    public static final String VERSION_ID="CZCCB_DC";
    /**
     * 版本名称信息
     */
    public static final String VERSION_NAME="沧州银行直连版" ;

    /**
     * 回单分隔符
     */
    public static final String RECEIPTSEPERATOR="_";

    /**
     * 分隔符
     */
    public static final String SEPARATOR = "|";

    /**
     * 编码
     */
    public static final String ENCODING = "GBK" ;
}
