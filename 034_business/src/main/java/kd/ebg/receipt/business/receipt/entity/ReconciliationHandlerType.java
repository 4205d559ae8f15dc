/*
 * Names the four stages of reconciliation task handling; each code is the stage word plus the
 * suffix _reconciliation, for example download_reconciliation, and getName returns it.
 */
package kd.ebg.receipt.business.receipt.entity;

public enum ReconciliationHandlerType {

    CREATE("create_reconciliation", "创建对账单任务处理"),
    STATUS("status_reconciliation", "对账单任务状态处理"),
    DOWNLOAD("download_reconciliation", "对账单任务下载处理"),
    UPLOAD("upload_reconciliation", "对账单上传处理");

    private String name;

    private String desc;

    ReconciliationHandlerType(String code, String description) {
        name = code;
        desc = description;
    }

    public String getName() {
        return name;
    }

}
