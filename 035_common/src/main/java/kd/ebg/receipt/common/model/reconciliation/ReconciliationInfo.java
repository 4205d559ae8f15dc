/*
 * Holds one reconciliation download task as a mutable bean. Every field is private, with a getter
 * and a setter that store and return values unchanged. No field has a default other than null.
 */
package kd.ebg.receipt.common.model.reconciliation;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One reconciliation download task (entity reconcilia_download_task).
 */
public class ReconciliationInfo {

    private Long id;

    private String accNo;

    private String bankLoginId;

    private String bankVersionId;

    private String customNo;

    private String expmsg;

    /**
     * transDate is a date only, while completeTime, createtime and modifytime carry a time of day.
     */
    private LocalDate transDate;

    /**
     * status, uploadFlag, uploadNum, reconciliationNum and redo are boxed Integers and are null
     * until set. Unboxing a null one into an int throws NullPointerException.
     */
    private Integer status;

    private Integer uploadFlag;

    /**
     * uploadNum and reconciliationNum are set separately; the bean neither compares them nor
     * computes one from the other.
     */
    private Integer uploadNum;

    private Integer reconciliationNum;

    private Integer redo;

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

    public void setStatus(Integer status) {
        // Any Integer, null included, is stored as given; no check ties it to uploadFlag or to the
        // counts.
        this.status = status;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public Integer getUploadNum() {
        return uploadNum;
    }

    public void setUploadNum(Integer uploadNum) {
        this.uploadNum = uploadNum;
    }

    public Integer getReconciliationNum() {
        return reconciliationNum;
    }

    public void setReconciliationNum(Integer reconciliationNum) {
        this.reconciliationNum = reconciliationNum;
    }

    public Integer getRedo() {
        return redo;
    }

    /**
     * redo is replaced, never incremented here. Adding one means reading it, adding one and
     * setting the result, and a null value must be handled first.
     */
    public void setRedo(Integer redo) {
        this.redo = redo;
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
