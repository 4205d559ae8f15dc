/*
 * Classifies why receipts are missing or faulty. Each type carries a Chinese description, a code
 * and a suggested action.
 */
package kd.ebg.receipt.common.constant.defect;

import java.util.Objects;

public enum ReceiptDefectTypeEnum {
    UN_PUSH_RECEIPT("银行未推送回单", "1", "联系银行先推送回单"),
    PUSH_DEFECT_RECEIPT("银行推送回单不全","2", "请联系银行推送回单文件后再重新下载"),
    HTTP_ERROR("HTTP服务异常","3", "HTTP服务异常，请先检查回单前置机配置的前置机代理IP和端口是否正确"),
    SFTP_ERROR("SFTP服务异常","4",  "检查远程SFTP服务是否正常登陆，可通过测试连接工验证，连接正常后重新下载"),
    ACC_UN_PERMISSION("银行账户无权限","5", "联系银行开通权限或取消该账号的回单账号标识"),
    OTHER("其他异常", "6", "提单到金蝶银企技术支持部分析"),
    FINISH("正常", "0000", "正常"),
    /**
     * FINISH uses code "0000" and NULL uses "0", so codes are not a simple sequence.
     */
    NULL("无回单","0", "");

    private String desc;
    private String code;
    private String suggest;

    /**
     * Despite its name, matches on the description, not on the code. Example: "HTTP服务异常" returns
     * the HTTP_ERROR suggestion, and any text that matches no description returns "".
     */
    public static String getSuggestByCode(String desc) {
        ReceiptDefectTypeEnum[] values = values();
        for (ReceiptDefectTypeEnum value : values) {
            if (Objects.equals(desc, value.getDesc())) {
                return value.getSuggest();
            }
        }
        return "";
    }

    ReceiptDefectTypeEnum(String desc, String code, String suggest) {
        this.desc = desc;
        this.code = code;
        this.suggest = suggest;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The setters change the single shared constant for the whole JVM, and later lookups by
     * description see the new value.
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

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

}
