/*
 * Holds one stored setting as a mutable bean. Apart from the Long id, every field is a String, and
 * each setter stores its argument as given, including null. Nothing here parses configValue or
 * checks any field.
 */
package kd.ebg.receipt.common.model.receipt;

/**
 * One stored setting (entity receipt_ebconfig). bankLoginID is empty for settings that belong to a bank
 * version or to the system.
 */
public class EBConfig {

    private Long id;

    private String customNo;

    private String bankVersionID;

    private String bankLoginID;

    /**
     * configID and configValue are plain text. A caller that needs a number or a flag converts
     * configValue itself.
     */
    private String configID;

    private String configValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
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

    public String getConfigID() {
        return configID;
    }

    public void setConfigID(String configID) {
        this.configID = configID;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
