/*
 * Holds one receipt download task as a mutable bean. Every field is private and has one getter and
 * one setter. The class carries no checks, defaults or derived values. Each setter stores exactly
 * what it is given, null included, and each getter returns the stored reference unchanged.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One receipt download task (entity receipt_download_task): one account, one transaction date.
 * status, uploadFlag and redo are stored as text and held here as numbers.
 */
public class DownloadListTask {

    private Long id;

    private String accNo;

    private String bankLoginId;

    private String bankVersionId;

    private String customNo;

    private String batchNo; // 批次号，与 receipt_info 的 batch_no 相同

    private String expmsg;

    /**
     * transDate holds a date with no time part, unlike the three LocalDateTime timestamps below,
     * so a task is keyed to a whole calendar day.
     */
    private LocalDate transDate;

    /**
     * status, uploadFlag, redo and the four counts are boxed Integers, so a value that was never
     * set reads back as null. Unboxing such a null into an int throws NullPointerException.
     */
    private Integer status; // TaskStatusEnum

    private Integer uploadFlag; // UploadTaskStatusEnum

    private Integer redo;

    /**
     * No relation between receiptNum, detailNum, matchNum and uploadNum is enforced here; each is
     * set on its own and none is computed from another.
     */
    private Integer receiptNum;

    private Integer detailNum;

    private Integer matchNum;

    private Integer uploadNum;

    /**
     * completeTime stays null until a caller sets it; nothing in this class ties it to the value
     * of status.
     */
    private LocalDateTime completeTime;

    private LocalDateTime createtime;

    private LocalDateTime modifytime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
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

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getExpmsg() {
        return expmsg;
    }

    public void setExpmsg(String expmsg) {
        this.expmsg = expmsg;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Stores any Integer as given, including null and values outside the enum named beside the
     * field.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public Integer getRedo() {
        return redo;
    }

    /**
     * The bean has no increment of its own. Raising redo by one means get, add one, then set, and
     * a null value must be handled before the add.
     */
    public void setRedo(Integer redo) {
        this.redo = redo;
    }

    public Integer getReceiptNum() {
        return receiptNum;
    }

    public void setReceiptNum(Integer receiptNum) {
        this.receiptNum = receiptNum;
    }

    public Integer getDetailNum() {
        return detailNum;
    }

    public void setDetailNum(Integer detailNum) {
        this.detailNum = detailNum;
    }

    public Integer getMatchNum() {
        return matchNum;
    }

    public void setMatchNum(Integer matchNum) {
        this.matchNum = matchNum;
    }

    public Integer getUploadNum() {
        return uploadNum;
    }

    public void setUploadNum(Integer uploadNum) {
        this.uploadNum = uploadNum;
    }

    public LocalDateTime getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(LocalDateTime completeTime) {
        this.completeTime = completeTime;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }
}
