/*
 * Identifies a login by two text parts, compared by value. It is shaped for use as a map or set
 * key.
 */
package kd.ebg.receipt.common.model;

import java.util.Objects;

/**
 * Key of a bank login: the tenant (custom id) together with the login number.
 */
public class BankLoginKey {

    private String bankLoginId; // 前置机编号

    private String customId; // 租户号

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    /**
     * Both parts must be equal, and null counts as equal only to null. Comparing getClass means a
     * subclass instance never equals a plain BankLoginKey.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BankLoginKey that = (BankLoginKey) o;
        return Objects.equals(bankLoginId, that.bankLoginId) && Objects.equals(customId, that.customId);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal keys hash alike. If a field changes
        // after the key is put into a HashMap, the entry can no longer be found.
        return Objects.hash(bankLoginId, customId);
    }
}
