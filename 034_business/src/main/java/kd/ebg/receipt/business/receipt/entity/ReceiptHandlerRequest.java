/*
 * A mutable holder passed from a stage handler to the task it submits. TaskStageHandler fills
 * every field with setters before handing it to TaskFactory, and the task reads it back through
 * the getters. Fields with nothing to hold are left null.
 */
package kd.ebg.receipt.business.receipt.entity;

/**
 * What one task is to work on: the task type (a handler name), the bank, tenant and date, and,
 * once a task exists, its account and id.
 */
public class ReceiptHandlerRequest {

    private String type;
    private String bankVersion;
    private String bankLoginId;
    private String customId;
    /**
     * Filled from a receipt task's batch number; reconciliation tasks pass null here.
     */
    private String batchSeqId;
    /**
     * yyyyMMdd
     */
    private String transDate;
    private String accNo;
    /**
     * Boxed Long so it can be null, which ReconciliationCreateTaskHandler submits because no task
     * exists yet.
     */
    private Long taskId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
