/*
 * Carries the parameters of one bank receipt operation: the account, the business date, the task
 * id and status, the bank version and login ids, and an operation type string, on top of whatever
 * BankRequest holds. Callers either fill it through the setters or chain the nested Builder's
 * methods and call build(), which copies every collected value into a fresh request. TypeEnum
 * lists four kinds of operation, each with a Chinese description.
 */
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

import kd.ebg.receipt.common.framework.bank.info.BankRequest;

public class BankReceiptHandleRequest extends BankRequest {

    private LocalDate transDate;// 回单业务日期
    private String accNo;
    private Long taskId;
    private Integer taskStatus;
    private String bankVersionId;
    private String bankLoginId;
    private String type;

    /**
     * Four operation kinds; the request's type field is a plain String, so nothing in this class
     * ties it to these constants.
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

        /**
         * Enum constants are single shared instances, so calling setDesc changes the description
         * seen by every user of that constant for the rest of the run.
         */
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

    public static Builder builder(){
        return new Builder();
    }

    /**
     * Fields left unset stay null in the built request; the builder keeps its values after
     * build(), so one builder can produce several requests with the same settings.
     */
    public static class Builder{
        String bankLoginId;
        String bankVersionId;
        String type;
        LocalDate transDate;
        String accNo;
        Long taskId;
        Integer taskStatus;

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
         * Takes a primitive long and boxes it, so a built request never gets a null taskId through
         * this method; passing a null Long here throws NullPointerException on unboxing.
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
        public BankReceiptHandleRequest build(){
            BankReceiptHandleRequest request = new BankReceiptHandleRequest();
            request.setBankLoginId(bankLoginId);
            request.setBankVersionId(bankVersionId);
            request.setType(type);
            request.setAccNo(accNo);
            request.setTaskId(taskId);
            request.setTaskStatus(taskStatus);
            request.setTransDate(transDate);
            return request;
        }
    }

}
