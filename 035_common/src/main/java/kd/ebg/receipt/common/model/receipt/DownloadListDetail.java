/*
 * Mutable holder for one downloaded file row. It carries the account and login it came from, the
 * local and upload file names, and three status codes held as Integer: match, task and upload. It
 * also keeps error texts and timestamps. The class has no logic: each getter returns what its
 * setter stored, and unset fields, including every Integer code, read as null.
 */
package kd.ebg.receipt.common.model.receipt;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One downloaded receipt file of a task (entity receipt_detail). refid is the id of its task.
 */
public class DownloadListDetail {

    /**
     * A Long wrapper, null until the row has an id.
     */
    private Long id;

    private String accNo;

    private String bankLoginId;

    private String bankVersionId;

    /**
     * A local path string; nothing here checks that the file exists.
     */
    private String bankFilePath; // 本地备份文件路径

    private String fileName;

    /**
     * Kept apart from fileName, so the name a file is uploaded under can differ from the name it
     * was downloaded under.
     */
    private String uploadFileName;

    private String fileLink;

    private String customNo;

    private String detailNo;

    private String detailId;

    private String ofdJson;

    /**
     * Only holds the digest text; this class does not compute or verify it.
     */
    private String md5;

    private String queryFlag;

    /**
     * Separate from expmsg below, so an upload error and a download error can be held at once.
     */
    private String uploadExpMsg;

    private String expmsg;

    /**
     * LocalDateTime with no zone, stored as given.
     */
    private LocalDateTime completeTime;

    /**
     * A calendar day with no time. LocalDateUtil.formatDate turns it into yyyyMMdd text.
     */
    private LocalDate transDate;

    /**
     * A Long wrapper, so a detail not yet tied to a task carries null.
     */
    private Long refid; // 任务ID

    /**
     * An Integer, so null is possible. A test like getMatchFlag() == 1 unboxes and throws
     * NullPointerException on null, while Integer.valueOf(1).equals(getMatchFlag()) does not.
     */
    private Integer matchFlag; // MatchStatusEnum

    /**
     * Same null rule as matchFlag: compare with equals rather than unboxing.
     */
    private Integer status; // TaskStatusEnum

    /**
     * Same null rule as matchFlag: compare with equals rather than unboxing.
     */
    private Integer uploadFlag; // UploadStatusEnum

    /**
     * An Integer that may be null. Incrementing it with getUploadRedo() + 1 throws
     * NullPointerException while it is still null.
     */
    private Integer uploadRedo;

    /**
     * Neither modifytime nor createtime is set automatically here; the caller has to fill both.
     */
    private LocalDateTime modifytime;

    private LocalDateTime createtime;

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

    public String getBankFilePath() {
        return bankFilePath;
    }

    public void setBankFilePath(String bankFilePath) {
        this.bankFilePath = bankFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public String getDetailNo() {
        return detailNo;
    }

    public void setDetailNo(String detailNo) {
        this.detailNo = detailNo;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getOfdJson() {
        return ofdJson;
    }

    public void setOfdJson(String ofdJson) {
        this.ofdJson = ofdJson;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getQueryFlag() {
        return queryFlag;
    }

    public void setQueryFlag(String queryFlag) {
        this.queryFlag = queryFlag;
    }

    public String getUploadExpMsg() {
        return uploadExpMsg;
    }

    public void setUploadExpMsg(String uploadExpMsg) {
        this.uploadExpMsg = uploadExpMsg;
    }

    public String getExpmsg() {
        return expmsg;
    }

    public void setExpmsg(String expmsg) {
        this.expmsg = expmsg;
    }

    public LocalDateTime getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(LocalDateTime completeTime) {
        this.completeTime = completeTime;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public Long getRefid() {
        return refid;
    }

    public void setRefid(Long refid) {
        this.refid = refid;
    }

    public Integer getMatchFlag() {
        return matchFlag;
    }

    public void setMatchFlag(Integer matchFlag) {
        this.matchFlag = matchFlag;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(Integer uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public Integer getUploadRedo() {
        return uploadRedo;
    }

    public void setUploadRedo(Integer uploadRedo) {
        this.uploadRedo = uploadRedo;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }
}
