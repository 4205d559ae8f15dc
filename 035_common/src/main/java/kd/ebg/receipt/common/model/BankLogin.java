package kd.ebg.receipt.common.model;

/**
 * A bank login (front machine) of a tenant, read from the basedata entity aqap_bank_login.
 */
public class BankLogin {

    private BankLoginKey key; // 租户号 + 前置机编号

    private String bankVersionId; // 银行版本

    private boolean enable; // 是否启用

    public BankLoginKey getKey() {
        return key;
    }

    public void setKey(BankLoginKey key) {
        this.key = key;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
