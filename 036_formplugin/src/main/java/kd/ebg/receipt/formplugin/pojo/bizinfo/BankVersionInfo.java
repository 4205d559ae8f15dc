/*
 * Carries the description of one bank version: its identity, display names, concurrency, login and
 * property settings, business info and flags. It is a plain bean with getters and setters and no
 * logic; CommonService reads bankVersionID and isSupportReconciliation to build its lists.
 */
package kd.ebg.receipt.formplugin.pojo.bizinfo;

import java.util.List;

public class BankVersionInfo {
    private String bankVersionID;
    private String bankVersionName;
    private String bankName;
    private String bankVersionDescription;
    /**
     * A plain int, so it is 0 until it is set.
     */
    private int concurrentCount;
    private String version;
    /**
     * Starts as false on a new instance.
     */
    private boolean available = false;
    /**
     * A boxed Boolean that starts as false; setUseing can store null, and getUseing then returns
     * null rather than false.
     */
    private Boolean isUseing = false;
    /**
     * This reference and the two below stay null until their setters are called.
     */
    private List<BankLoginInfo> logins;
    private PropertyConfigInfo propertyConfigInfo;
    private List<BizInfo> infoBizs;
    /**
     * A primitive that defaults to false; getReconciliationBankVersionIdList keeps only the
     * versions where it is true.
     */
    private boolean isSupportReconciliation;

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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionDescription() {
        return bankVersionDescription;
    }

    public void setBankVersionDescription(String bankVersionDescription) {
        this.bankVersionDescription = bankVersionDescription;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Returns the boxed isUseing value; the getter is named without the is prefix.
     */
    public Boolean getUseing() {
        return isUseing;
    }

    public void setUseing(Boolean useing) {
        // Assigns the field directly, because the parameter name differs from the field name.
        isUseing = useing;
    }

    public List<BankLoginInfo> getLogins() {
        return logins;
    }

    public void setLogins(List<BankLoginInfo> logins) {
        this.logins = logins;
    }

    public PropertyConfigInfo getPropertyConfigInfo() {
        return propertyConfigInfo;
    }

    public void setPropertyConfigInfo(PropertyConfigInfo propertyConfigInfo) {
        this.propertyConfigInfo = propertyConfigInfo;
    }

    public List<BizInfo> getInfoBizs() {
        return infoBizs;
    }

    public void setInfoBizs(List<BizInfo> infoBizs) {
        this.infoBizs = infoBizs;
    }

    public boolean isSupportReconciliation() {
        return isSupportReconciliation;
    }

    public void setSupportReconciliation(boolean supportReconciliation) {
        isSupportReconciliation = supportReconciliation;
    }
}
