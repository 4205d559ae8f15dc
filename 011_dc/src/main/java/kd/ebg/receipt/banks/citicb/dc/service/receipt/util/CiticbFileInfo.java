/*
 * Holds one receipt entry from the list reply: its receipt number, its bill type (kept in
 * fileName) and its debit/credit flag. The values are set through setters and read back through
 * getters, with no checks or logic.
 */
package kd.ebg.receipt.banks.citicb.dc.service.receipt.util;

/**
 * 中信银行回单列表中的单笔回单信息：回单号、回单类型（存于fileName）、借贷标识
 */
public class CiticbFileInfo {

    /**
     * 回单号(brseqNo)
     */
    private String receiptNo;

    /**
     * 回单类型(billType)，下载时随回单号上送
     */
    private String fileName;

    /**
     * 借贷标识：C 收款，D 付款
     */
    private String creditDebitFlag;

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCreditDebitFlag() {
        return creditDebitFlag;
    }

    public void setCreditDebitFlag(String creditDebitFlag) {
        this.creditDebitFlag = creditDebitFlag;
    }
}
