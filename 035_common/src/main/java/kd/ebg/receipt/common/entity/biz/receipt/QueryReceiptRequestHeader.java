/*
 * Mutable header bean of a receipt query that names the account, the caller and the business type;
 * it holds state only, and callers tell a receipt-account listing from a receipt query by the
 * subBizType value.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

/**
 * Header of a QueryReceiptRequest. subBizType "receiptAccount" asks for the receipt accounts instead of receipts.
 */
public class QueryReceiptRequestHeader {

    private String accNo;

    private String customId;

    private String logBizSeqID;

    private String bizType;

    /**
     * Plain text with no check here, so a misspelled listing marker is stored exactly as given.
     */
    private String subBizType;

    private String clientName;

    private String clientVersion;

    /**
     * Separate from the extData on QueryReceiptRequest itself; this class does not link the two,
     * so setting one leaves the other unchanged.
     */
    private String extData;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public void setLogBizSeqID(String logBizSeqID) {
        this.logBizSeqID = logBizSeqID;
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

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
