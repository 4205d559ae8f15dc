/*
 * Names two monitoring jobs, each with a code string ending in _monitor, returned by getName, and
 * a Chinese description.
 */
package kd.ebg.receipt.business.receipt.entity;

public enum MonitorHandlerType {

    CONNECT("connect_monitor", "连接监控"),
    RECEIPT_DELETION_REPORT("receipt_deletion_report_monitor", "回单缺失报表监控");

    private String name;

    private String desc;

    MonitorHandlerType(String code, String description) {
        name = code;
        desc = description;
    }

    public String getName() {
        return name;
    }
}
