/*
 * Pairs the two ways receipts are fetched with display text and a code. The texts match
 * PropertiesOptions FRONT_PROXY and REMOTE_SFTP_ACHIEVE.
 */
package kd.ebg.receipt.common.constant.monitor;

import java.util.Objects;

public enum ReceiptPushWayEnum {
    BANK_LOGIN("前置机代理获取","bank_login"),
    SFTP("远程SFTP获取","sftp");
    private String desc;
    private String code;

    ReceiptPushWayEnum(String desc, String code){
        this.desc = desc;
        this.code = code;
    }
    /**
     * Looks up by display text. Null or unmatched text gives BANK_LOGIN, so an unset option
     * behaves as fetching through the front-end proxy.
     */
    public static ReceiptPushWayEnum getEnumByDesc(String desc){
        ReceiptPushWayEnum [] values = values();
        for (ReceiptPushWayEnum value : values) {
            if(Objects.equals(desc, value.getDesc())){
                return value;
            }
        }
        return ReceiptPushWayEnum.BANK_LOGIN;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The setters change the shared constant for every caller.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
