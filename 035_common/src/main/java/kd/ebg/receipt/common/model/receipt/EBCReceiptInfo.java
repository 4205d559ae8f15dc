/*
 * Holds one row of daily receipt statistics as a mutable bean whose getters and setters store and
 * return values unchanged, with no checks.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Daily receipt statistics of one bank version for a tenant (entity receipt_info).
 */
public class EBCReceiptInfo {

    private Long id;

    private String batchNo;

    /**
     * ebcTransDate is a date only; modifytime is the one timestamp and starts out null.
     */
    private LocalDate ebcTransDate;

    private String bankVersionId;

    private String customNo;

    /**
     * The three counts and compeletedFlag are primitive ints, so they can never be null. An object
     * built with new starts them at 0, and a 0 read back cannot be told apart from a value never
     * set.
     */
    private int receiptAcntNum; // 回单账号数

    private int taskNum; // 任务数

    private int fileNum; // 回单文件数

    private int compeletedFlag; // 1 = 当日任务全部完成

    private LocalDateTime modifytime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public LocalDate getEbcTransDate() {
        return ebcTransDate;
    }

    public void setEbcTransDate(LocalDate ebcTransDate) {
        this.ebcTransDate = ebcTransDate;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public int getReceiptAcntNum() {
        return receiptAcntNum;
    }

    public void setReceiptAcntNum(int receiptAcntNum) {
        this.receiptAcntNum = receiptAcntNum;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public int getCompeletedFlag() {
        return compeletedFlag;
    }

    /**
     * Any int is accepted; the setter does not restrict the flag to the value named in its field
     * comment or to any other range.
     */
    public void setCompeletedFlag(int compeletedFlag) {
        this.compeletedFlag = compeletedFlag;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }
}
