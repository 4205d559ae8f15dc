/*
 * Holds string constants for receipt settings: option values shown as Chinese text, configuration
 * key names, and business names.
 */
package kd.ebg.receipt.common.constant;

/**
 * 业务配置常量
 */
public class PropertiesOptions {
    /**
     * 远程sftp获取
     */
    public static final String REMOTE_SFTP_ACHIEVE = "远程SFTP获取";

    /**
     * 前置机代理获取
     */
    public static final String FRONT_PROXY = "前置机代理获取";

    /**
     * MOBILE, EMAIL and their _DESC texts match the code and desc pairs in ReceiptAlertTypeEnum.
     */
    public static final String MOBILE = "mobile";

    public static final String EMAIL = "email";

    public static final String MOBILE_DESC = "手机短信";

    public static final String EMAIL_DESC = "邮箱";

    /**
     * Yes/no and on/off answers compared as the literal Chinese text.
     */
    public static final String YES = "是";
    public static final String NO = "否";
    public static final String OFF = "关闭";
    public static final String ON = "开启";

    /**
     * Configuration key whose values are FILE or XML below.
     */
    public static final String RECEIPT_FORMAT = "RECEIPT_FORMAT";
    public static final String FILE = "FILE";
    public static final String XML = "XML";

    /**
     * Business names for receipt download and receipt query.
     */
    public static final String RECEIPT_BIZ_NAME = "receipt";
    public static final String RECEIPT_QUERY_BIZ_NAME = "queryReceipt";
    /**
     * Upload destinations, matched as display text.
     */
    public static final String UPLOAD_WAY_CANGQIONG = "苍穹文件服务";
    public static final String UPLOAD_WAY_KINGDEE_CLOUD = "金蝶云盘";
    /**
     * 回单是否检查
     */
    public static final String IS_RECEIPT_CHECK = "IS_RECEIPT_CHECK";

    /**
     * Configuration key for automatic retry of downloads.
     */
    public static final String IS_AUTO_RETRY_DOWNLOAD = "IS_AUTO_RETRY_DOWNLOAD";


    /**
     * Unlike the uppercase keys around it, this key is camelCase.
     */
    public static final String IS_SUPPORT_RECONCILIATION = "isSupportReconciliation";
    /**
     * 回单接口地址
     */
    public static final String SYSTEM_RECEIPT_API="SYSTEM_RECEIPT_API";

}
