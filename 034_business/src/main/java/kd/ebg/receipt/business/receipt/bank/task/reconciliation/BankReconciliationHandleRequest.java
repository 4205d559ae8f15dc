/*
 * Carries the parameters of one bank reconciliation operation: the same account, date, task, bank
 * and type fields as the receipt request, plus a list of ReconciliationDetail entries and a
 * ReconciliationInfo object. Values can be set directly or gathered through the nested Builder,
 * whose build() copies each of its nine values into a new request via the setters. The detail list
 * and info object are handed over by reference, not copied, so the builder, every request it
 * builds and the caller that supplied them all see the same instances.
 */
package kd.ebg.receipt.business.receipt.bank.task.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.framework.bank.info.BankRequest;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

public class BankReconciliationHandleRequest extends BankRequest {

    private LocalDate transDate;// 回单业务日期
    private String accNo;
    private Long taskId;
    private Integer taskStatus;
    private String bankVersionId;
    private String bankLoginId;
    private String type;

    /**
     * Starts as an empty list (initial capacity 16) and a fresh ReconciliationInfo, so the getters
     * return non-null values on a request made with new; calling setDetails or setTask with null
     * replaces that.
     */
    private List<ReconciliationDetail> details = new ArrayList<>(16);
    private ReconciliationInfo task = new ReconciliationInfo();

    /**
     * Same four operation kinds and descriptions as the receipt request's TypeEnum; the type field
     * is a plain String and is not checked against them.
     */
    public static enum TypeEnum {
        DOWNLOAD("下载"),
        IS_SUPPORT_TOADY("判断是否支持当日回单"),
        IS_SUPPORT_PUSH_ALL("判断是否支持批量推送回单"),
        FETCH("获取回单列表");

        private String desc;
        private TypeEnum(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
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

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ReconciliationDetail> details) {
        this.details = details;
    }

    public ReconciliationInfo getTask() {
        return task;
    }

    public void setTask(ReconciliationInfo task) {
        this.task = task;
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder{
        String bankLoginId;
        String bankVersionId;
        String type;
        LocalDate transDate;
        String accNo;
        Long taskId;
        Integer taskStatus;

        /**
         * These defaults are created once per builder. Two build() calls without details() or
         * task() in between give both requests the same list and the same ReconciliationInfo, so
         * adding a detail to one request shows up in the other.
         */
        private List<ReconciliationDetail> details = new ArrayList<>(16);
        private ReconciliationInfo task = new ReconciliationInfo();

        public Builder bankLoginId(String bankLoginId){
            this.bankLoginId = bankLoginId;
            return this;
        }
        public Builder bankVersionId(String bankVersionId){
            this.bankVersionId = bankVersionId;
            return this;
        }
        public Builder type(String type){
            this.type = type;
            return this;
        }
        public Builder accNo(String accNo){
            this.accNo = accNo;
            return this;
        }
        /**
         * A null Long argument throws NullPointerException when unboxed to long; leaving taskId
         * unset instead yields a null taskId.
         */
        public Builder taskId(long taskId){
            this.taskId = taskId;
            return this;
        }
        public Builder taskStatus(Integer taskStatus){
            this.taskStatus = taskStatus;
            return this;
        }
        public Builder transDate(LocalDate transDate){
            this.transDate = transDate;
            return this;
        }
        public Builder details(List<ReconciliationDetail> details){
            this.details = details;
            return this;
        }

        public Builder task(ReconciliationInfo task){
            this.task = task;
            return this;
        }

        /**
         * Overwrites the request's own default list and info with the builder's, so the instances
         * created by the request's field initializers are discarded.
         */
        public BankReconciliationHandleRequest build(){
            BankReconciliationHandleRequest request = new BankReconciliationHandleRequest();
            request.setBankLoginId(bankLoginId);
            request.setBankVersionId(bankVersionId);
            request.setType(type);
            request.setAccNo(accNo);
            request.setTaskId(taskId);
            request.setTaskStatus(taskStatus);
            request.setTransDate(transDate);
            request.setDetails(details);
            request.setTask(task);
            return request;
        }
    }

}
