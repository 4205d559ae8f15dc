/*
 * Holds one receipt as plain strings with no logic: own account and bank, counterpart account and
 * bank, amounts, currency, date, receipt and serial numbers, file lookup values and a json text.
 * Since every field is a string, amounts and dates keep whatever text the source set, and nothing
 * here parses or checks them.
 */
package kd.ebg.receipt.common.entity.biz.receipt;

/**
 * One receipt in a QueryReceiptResponse. Filled by copying the properties of the business ReceiptInfo,
 * so the names and types here are the same as there.
 */
public class ReceiptDetail {

    /**
     * Because the bean is filled by property copying, which matches by name, renaming or retyping
     * a field here would stop that copy from filling it.
     */
    private String accNo;

    private String accName;

    private String bankName;

    private String oppAccNo;

    private String oppAccName;

    private String oppBankName;

    /**
     * Three separate amount texts; the class neither derives amount from debitAmount and
     * creditAmount nor checks that they agree, so each must be set on its own.
     */
    private String amount;

    private String debitAmount;

    private String creditAmount;

    /**
     * Free text; no list of currency codes is enforced here.
     */
    private String currency;

    /**
     * Stored as given, so a value in another date format is kept unchanged.
     */
    private String transDate; // yyyyMMdd

    private String useCn;

    private String receiptNo;

    private String tranSerialNo;

    /**
     * Kept with receiptNo and tranSerialNo as plain identifiers; none of them is checked here for
     * presence or uniqueness.
     */
    private String ebillKey;

    private String validateCode;

    /**
     * Same name as the fileFlag of QueryReceiptResponseBody but a separate value for each receipt;
     * this class neither copies nor compares the two.
     */
    private String fileFlag;

    /**
     * Arbitrary text held as is; nothing here parses or validates it.
     */
    private String json;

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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(String debitAmount) {
        this.debitAmount = debitAmount;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getTranSerialNo() {
        return tranSerialNo;
    }

    public void setTranSerialNo(String tranSerialNo) {
        this.tranSerialNo = tranSerialNo;
    }

    public String getEbillKey() {
        return ebillKey;
    }

    public void setEbillKey(String ebillKey) {
        this.ebillKey = ebillKey;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public String getFileFlag() {
        return fileFlag;
    }

    public void setFileFlag(String fileFlag) {
        this.fileFlag = fileFlag;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
