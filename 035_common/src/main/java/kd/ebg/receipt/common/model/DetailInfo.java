/*
 * Mutable holder for one detail line returned by a bank. It carries the account side, the
 * counterparty side, the amounts, the dates and several reference and free-text fields. Every
 * getter returns what its setter stored, and a field that was never set reads as null. Nothing in
 * it forces only one of debit or credit to be filled, ties the balance to them, or keeps transTime
 * on the same day as transDate.
 */
package kd.ebg.receipt.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One transaction detail returned by a bank.
 */
public class DetailInfo {

    /**
     * Stored as given; no format or length is checked.
     */
    private String accNo;

    private String accName;

    private String currency;

    /**
     * The counterparty fields are independent, and any of them may be null while the others are
     * set.
     */
    private String oppAccNo;

    private String oppAccName;

    private String oppBankName;

    /**
     * BigDecimal.equals also compares scale, so 1.5 and 1.50 are unequal. Use compareTo to compare
     * amounts. ParserUtils.convertCentStr2Yuan gives two-decimal values should a parser use it.
     */
    private BigDecimal debitAmount;

    /**
     * Kept apart from debitAmount rather than as one signed amount, and either one may be null.
     */
    private BigDecimal creditAmount;

    /**
     * Stored exactly as given; no arithmetic here derives it from the two amounts.
     */
    private BigDecimal balance;

    /**
     * A day with no time or zone. LocalDateUtil.localDate2Date turns it into midnight in the JVM's
     * zone when a java.util.Date is needed.
     */
    private LocalDate transDate;

    /**
     * Set separately from transDate and may be null even when transDate is present.
     */
    private LocalDateTime transTime;

    private String payBankDetailSeqID;

    private String reversed1;

    private String reversed2;

    /**
     * fileName and fileLink are set separately; having one does not imply the other.
     */
    private String fileName;

    private String fileLink;

    private String kdFlag;

    private String explanation;

    private String useCN;

    private String transType;

    private String bizRefNo;

    private String vouhNo;

    private String receiptNo;

    /**
     * Held as raw text; this class neither parses nor validates it.
     */
    private String json;

    /**
     * Plain text; nothing here computes it or checks that it is unique.
     */
    private String uniqueSeq;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public String getOppBankName() {
        return oppBankName;
    }

    public void setOppBankName(String oppBankName) {
        this.oppBankName = oppBankName;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public LocalDateTime getTransTime() {
        return transTime;
    }

    public void setTransTime(LocalDateTime transTime) {
        this.transTime = transTime;
    }

    public String getPayBankDetailSeqID() {
        return payBankDetailSeqID;
    }

    public void setPayBankDetailSeqID(String payBankDetailSeqID) {
        this.payBankDetailSeqID = payBankDetailSeqID;
    }

    public String getReversed1() {
        return reversed1;
    }

    public void setReversed1(String reversed1) {
        this.reversed1 = reversed1;
    }

    public String getReversed2() {
        return reversed2;
    }

    public void setReversed2(String reversed2) {
        this.reversed2 = reversed2;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getKdFlag() {
        return kdFlag;
    }

    public void setKdFlag(String kdFlag) {
        this.kdFlag = kdFlag;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBizRefNo() {
        return bizRefNo;
    }

    public void setBizRefNo(String bizRefNo) {
        this.bizRefNo = bizRefNo;
    }

    public String getVouhNo() {
        return vouhNo;
    }

    public void setVouhNo(String vouhNo) {
        this.vouhNo = vouhNo;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getUniqueSeq() {
        return uniqueSeq;
    }

    public void setUniqueSeq(String uniqueSeq) {
        this.uniqueSeq = uniqueSeq;
    }
}
