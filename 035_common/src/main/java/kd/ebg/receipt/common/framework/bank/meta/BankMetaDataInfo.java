package kd.ebg.receipt.common.framework.bank.meta;

import java.util.List;

/**
 * The metadata fields a bank version fills in metaDataInit and baseConfigInit. The templates read
 * them directly when they build the version info and the login config defaults.
 */
public abstract class BankMetaDataInfo {

    protected String bankName;

    protected String bankShortName;

    protected String bankVersionID;

    protected String bankVersionName;

    protected String description;

    protected List<String> keyNames;

    protected String host;

    /**
     * Kept as text because it is the default value of the "exchangePort" login entry.
     */
    protected String port;

    protected String uri;

    protected String protocol;

    protected int timeout;

    protected String charset;

    protected boolean isSupportReconciliation;

    protected int concurrentCount;

    /**
     * Sets name, short name, version id, version name, description and key names.
     */
    public abstract void metaDataInit();

    /**
     * Sets the connection defaults (protocol, timeout, charset, ...).
     */
    public abstract void baseConfigInit();

    /**
     * Whether the receipt fetch-way group (front proxy or SFTP) is offered.
     */
    public boolean showAchieveWay() {
        return true;
    }

    /**
     * Whether the "is_support_today_receipt" option is offered; its default value stays "否".
     */
    public boolean isSupportTodayReceipt() {
        return true;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = String.valueOf(port);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setExchangeProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public void setCharSet(String charset) {
        this.charset = charset;
    }

    public void setSupportReconciliation(boolean supportReconciliation) {
        isSupportReconciliation = supportReconciliation;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }
}
