/*
 * Mutable header bean for one bank exchange, carrying client and bank version identifiers, login
 * id, business type and subtype, currency, account, customer number and sequence ids. BankRequest
 * and EBBankResponse each hold one as their header. Every field starts as null, and each setter
 * stores its argument as given with no checks or defaults, so whoever builds the header must fill
 * in every value that later code reads.
 */
package kd.ebg.receipt.common.framework.bank.info;

import kd.ebg.receipt.common.model.BankAcnt;

public class BankHeader {

    private String clientName;//客户端名称

    private String clientVersion;//客户端版本号

    private String bankVersionID;//银行版本号

    private String bankLoginID; //银行登录ID

    private String bizType;//业务类型

    private String subBizType;//子业务类型

    private String bankCurrency;//币别

    /**
     * Kept by reference. BankRequest.getAcnt returns this value through the header, so it is null
     * there until setAcnt is called.
     */
    private BankAcnt acnt;//银行账号信息

    private String extData;//扩展数据

    private String customerID;//客户号

    private String bizSeqID;//业务序列号

    private String requestSeqID;//请求序列号

    /**
     * The log* ids are separate fields from bizSeqID and requestSeqID; nothing here copies one
     * pair into the other, so each must be set on its own.
     */
    private String logBizSeqID;//业务级别幂等流水号

    private String logRequestSeqID;//请求级别幂等流水号

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    /**
     * Stores the given account object itself, so later changes to that object show through
     * getAcnt.
     */
    public void setAcnt(BankAcnt acnt) {
        this.acnt = acnt;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }

    public void setBizSeqID(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public String getRequestSeqID() {
        return requestSeqID;
    }

    public void setRequestSeqID(String requestSeqID) {
        this.requestSeqID = requestSeqID;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public void setLogBizSeqID(String logBizSeqID) {
        this.logBizSeqID = logBizSeqID;
    }

    public String getLogRequestSeqID() {
        return logRequestSeqID;
    }

    public void setLogRequestSeqID(String logRequestSeqID) {
        this.logRequestSeqID = logRequestSeqID;
    }
}
