/*
 * Describes one bank version: short and full bank names, version id and name, description, key
 * names, a thread count for concurrency, and whether reconciliation statements are supported.
 * Objects are filled either through setters or through the nested Builder, whose build() creates a
 * new instance and pushes each of its eight values in through those setters.
 * FBEMetaDataTemplate.getBankVersionMetaInfo takes the Builder path.
 */
package kd.ebg.receipt.common.framework.bank.meta;

import java.util.List;

public class BankVersionMetaInfo {

    private String bankShortName;

    private String bankName;

    private String bankVersionID;

    private String bankVersionName;

    private String description;

    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show here.
     */
    private List<String> keyNames;

    /**
     * Defaults to 0. FBEMetaDataTemplate leaves it at 0 unless a system property supplies an
     * integer.
     */
    private int concurrentCount; // 并发度线程数

    /**
     * Public, so it can be read or written directly as well as through the accessors below. Java
     * lets the getter share this name because fields and methods live in separate namespaces.
     */
    public boolean isSupportReconciliation;// 是否支持回单对账

    public boolean isSupportReconciliation() {
        return isSupportReconciliation;
    }

    public void setSupportReconciliation(boolean supportReconciliation) {
        isSupportReconciliation = supportReconciliation;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getKeyNames() {
        return keyNames;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    /**
     * Each call returns a fresh Builder, so values set on one builder never leak into another.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields left unset keep Java defaults in the built object: null for the strings and the list,
     * 0 for concurrentCount and false for isSupportReconciliation.
     */
    public static class Builder {

        String bankShortName;

        String bankName;

        String bankVersionID;

        String bankVersionName;

        String description;

        List<String> keyNames;

        int concurrentCount;

        boolean isSupportReconciliation;// 是否支持回单对账

        public Builder bankShortName(String bankShortName) {
            this.bankShortName = bankShortName;
            return this;
        }

        public Builder bankName(String bankName) {
            this.bankName = bankName;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            this.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankVersionName(String bankVersionName) {
            this.bankVersionName = bankVersionName;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /**
         * Keeps the list reference, which build() then hands on unchanged.
         */
        public Builder keyNames(List<String> keyNames) {
            this.keyNames = keyNames;
            return this;
        }

        public Builder isSupportReconciliation(boolean isSupportReconciliation) {
            this.isSupportReconciliation = isSupportReconciliation;
            return this;
        }

        public Builder concurrentCount(int concurrentCount) {
            this.concurrentCount = concurrentCount;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new object, but all of them share the
         * same keyNames list.
         */
        public BankVersionMetaInfo build() {
            BankVersionMetaInfo bankVersionMetaInfo = new BankVersionMetaInfo();
            bankVersionMetaInfo.setBankName(bankName);
            bankVersionMetaInfo.setBankShortName(bankShortName);
            bankVersionMetaInfo.setBankVersionID(bankVersionID);
            bankVersionMetaInfo.setConcurrentCount(concurrentCount);
            bankVersionMetaInfo.setBankVersionName(bankVersionName);
            bankVersionMetaInfo.setDescription(description);
            bankVersionMetaInfo.setKeyNames(keyNames);
            bankVersionMetaInfo.setSupportReconciliation(isSupportReconciliation);
            return bankVersionMetaInfo;
        }

    }

}
