/*
 * Shared compile-time constants for the receipt framework: job parameter keys, MDC logging keys
 * and the values of the type key, session attribute names, receipt status codes, system version
 * names, ereceipt property names and upload-way labels. There are no methods or mutable state.
 * Because static final String and int constants are inlined into the classes that use them,
 * changing a value here only takes effect in callers after they are recompiled.
 */
package kd.ebg.receipt.common.framework.receipt.constant;

public class Constants {
    /**
     * 任务参数键
     */
    public static final String JOB_PRAM_START_DATE = "startDate";
    public static final String JOB_PRAM_END_DATE = "endDate";
    public static final String JOB_PRAM_ACCNO = "accNo";
    public static final String JOB_PRAM_SERIALNUMBER = "serialNumser";
    public static final String JOB_PRAM_FILENAME = "fileName";
    /**
     * A charset name for String and byte conversions, not a Charset object.
     */
    public static final String ENCODING = "UTF-8";
    public static final String PROXY_CERT_NAME = "proxy.cer";
    public static final String SESSION_IP = "loginIP";

    /**
     * MDC日志键
     */
    public static final String MDC_KEY_BANKVERSION = "bankVersion";
    public static final String MDC_KEY_TYPE = "type";
    public static final String MDC_KEY_TRANSDATE = "transDate";

    /**
     * MDC日志中type键的取值
     */
    public static final String MDC_KEY_TYPE_FETCH = "fetch";
    public static final String MDC_KEY_TYPE_DOWNLOAD = "download";
    public static final String MDC_KEY_TYPE_INTEGRITY = "integrity";
    public static final String MDC_KEY_TYPE_MATCH = "match";
    public static final String MDC_KEY_TYPE_UPLOAD = "upload";
    public static final String MDC_KEY_TYPE_CREATE = "create";


    public static final String REQUEST_SEQ_ID_KEY = "requestSeqID";
    public static final String BIZ_NAME_KEY = "bizName";

    public static final String BIZ_SEQ_KEY = "bizSeqID";

    public static final String CUSTOMER_ID = "customerID";
    public static final String BANK_VERSION_ID = "bankVersionID";

    /**
     * 回单状态
     */
    public static final int RECEIPT_STATUS_CREATED = 0;
    /**
     * Status codes are plain ints, 0, 1 and 2, rather than an enum, so any stored status outside
     * this range has no matching constant.
     */
    public static final int RECEIPT_STATUS_QUERYED = 1;
    public static final int RECEIPT_STATUS_DELETED = 2;
    public static final String RECEIPT_SYSTEM_VERSION = "ReceiptSystem";
    public static final String BANKLOGIN_VERSION = "banklogin";
    public static final String BankLOGINFTP_VERSION = "bankloginftp";

    public static final String SESSION_KEY = "sessionKey";
    public static final String SESSION_USER = "loginUser";
    public static final String SESSION_ROLE = "loginRole";
    public static final String SESSION_CUSTOM_NAME = "loginCustomName";
    public static final String ENCRYPT_SALT = "<encrypt-salt>";


    /**
     * The ereceipt.* names are property keys used to look up values; they are not the values
     * themselves.
     */
    public static final String ERECEIPT_TCPURL = "ereceipt.tcpUrl";
    public static final String ERECEIPT_URL = "ereceipt.url";
    public static final String ERECEIPT_AUTHUSER = "ereceipt.authuser";
    public static final String ERECEIPT_AUTHPASS = "ereceipt.authpass";

    public static final String JOB_CUSTOM_NO = "jobCustomNo";
    public static final String EBG800_DEFAULT_CUSTOM = "ebg800_default_custom";

    /**
     * 回单上传方式
     */
    public static final String UPLOAD_WAY_OLD = "旧方式";
    public static final String UPLOAD_WAY_CANGQIONG = "苍穹文件服务";
    public static final String UPLOAD_WAY_SFTP = "公网sftp";
    public static final String UPLOAD_WAY_KINGDEE_CLOUD = "金蝶云盘";

}
