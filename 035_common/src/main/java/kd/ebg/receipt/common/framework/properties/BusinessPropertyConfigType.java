/*
 * Maps each group name passed to PropertyConfigItem.type to a Chinese description and an owning
 * module: "ebg" for the three pay groups and "receipt" for the four receipt groups.
 */
package kd.ebg.receipt.common.framework.properties;

public enum BusinessPropertyConfigType {

    PAY_PARAM("pay_param", "付款参数", "ebg"),
    BIG_PAY_PARAM("big_pay_param", "大额付款参数", "ebg"),
    SYNC_PAY_PARAM("sync_pay_param", "同步参数", "ebg"),
    RECEIPT_PARAM("receipt_param","基础参数","receipt"),
    RECEIPT_UPLOAD_PARAM("receipt_upload_param", "文件上传参数", "receipt"),
    RECEIPT_DOWNLOAD_PARAM("receipt_download_param", "文件下载参数", "receipt"),
    RECEIPT_ALERT_PARAM("receipt_alert_param", "告警方式设置", "receipt"),
    ;

    private String name;
    private String desc;
    private String type;

    BusinessPropertyConfigType(String name, String desc, String type) {
        this.name = name;
        this.desc = desc;
        this.type = type;

    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans values() in declaration order and returns "" when no name matches. A null name also
     * yields "", since equals(null) is false.
     */
    public static String getDescByName(String name) {
        for (BusinessPropertyConfigType type : values()) {
            if (type.getName().equals(name)) {
                return type.getDesc();
            }
        }
        return "";
    }

    /**
     * Same scan as getDescByName, returning the module string; "" means the name is unknown.
     */
    public static String getTypeByName(String name) {
        for (BusinessPropertyConfigType type : values()) {
            if (type.getName().equals(name)) {
                return type.getType();
            }
        }
        return "";
    }
}
