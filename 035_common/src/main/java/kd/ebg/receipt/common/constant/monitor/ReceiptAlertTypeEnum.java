/*
 * Pairs the two alert channels with a display text and a code.
 */
package kd.ebg.receipt.common.constant.monitor;

import java.util.Objects;

public enum ReceiptAlertTypeEnum {
    MOBILE("手机短信","mobile"), EMAIL("邮箱","email");
    private String desc;
    private String code;

    ReceiptAlertTypeEnum(String desc, String code){
        this.desc = desc;
        this.code = code;
    }
    /**
     * Looks up by display text. Null or any unknown text returns MOBILE rather than null, so
     * callers cannot tell a miss from a real match.
     */
    public static ReceiptAlertTypeEnum getEnumByDesc(String desc){
        ReceiptAlertTypeEnum [] values = values();
        for (ReceiptAlertTypeEnum value : values) {
            if(Objects.equals(desc, value.getDesc())){
                return value;
            }
        }
        return ReceiptAlertTypeEnum.MOBILE;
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
