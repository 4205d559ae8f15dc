package kd.ebg.receipt.common.constant.monitor;

/**
 * Result of one connectivity check of a receipt source (front proxy or SFTP). The code is what
 * ReceiptConnectMonitorInfo stores as monitor_status.
 */
public enum ConnectMonitorStatusEnum {
    SUCCESS("连接成功", "success"),
    FAIL("连接失败", "fail");
    private String desc;
    private String code;

    ConnectMonitorStatusEnum(String desc, String code) {
        this.desc = desc;
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }
}
