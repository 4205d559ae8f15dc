/*
 * Holds the bank-business settings for bank version CIB_DC. Each public field is bound through
 * EBConfigMark to a config key, a display label, a data type, a default and a required flag. The
 * getters and setters only read and write those fields.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * @Description: <配置信息>
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "CIB_DC")
public class CibDcCommConfig {


    /**
     * Config key CID fills receiptFetchListClientId. The key name and the field name differ, so
     * lookups by key must use "CID". It is required and defaults to empty.
     */
    @EBConfigMark(name = "CID", configName = "兴业银行银企直联的'企业客户号'", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "企业网银客户号，10位数字字符。", required = true)
    public String receiptFetchListClientId;

    /**
     * Config key OpNo fills receiptFetchListUserId. It is required, and its description allows up
     * to 20 characters.
     */
    @EBConfigMark(name = "OpNo", configName = "兴业银行银企直联的'登录用户号'", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "登录用户名，最长：20位。", required = true)
    public String receiptFetchListUserId;

    /**
     * Typed as PASSWORD rather than TEXT, unlike the other settings. It is required, with a
     * 30-character maximum in its description.
     */
    @EBConfigMark(name = "pwd", configName = "兴业银行银企直联的'登录密码'", dataType = ConfigDataType.PASSWORD, defaultValue = "", desc = "登录密码，最长：30位。", required = true)
    public String receiptFetchListPwd;

    /**
     * This is the only optional setting. Its description says it matters only in network proxy
     * mode, not in direct mode.
     */
    @EBConfigMark(name = "receiptDownloadIp", configName = "兴业银行回单云直联的公网ip", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "兴业银行回单云直联的公网ip,使用网络代理模式需要设置，直连模式无需设置该值", required = false)
    public String receiptDownloadIp;

    /**
     * Held as text, not as a number, even though it is a port. It is required.
     */
    @EBConfigMark(name = "receiptDownloadPort", configName = "兴业银行银企直联的'推送文件端口'", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "前置机配置上的“推送文件端口”或“文件端口”，银行前置机配置上需勾选“开通消息服务”", required = true)
    public String receiptDownloadPort;

    /**
     * A required setting. Per its description, the folder must already exist before downloads can
     * be written into it.
     */
    @EBConfigMark(name = "fileReceivePath", configName = "兴业银行银企直联的'文件接收路径'", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "回单原始文件将会下载到这里，需事先手动创建好文件夹，否则无法下载", required = true)
    public String fileReceivePath;

    public String getReceiptFetchListClientId() {
        return receiptFetchListClientId;
    }

    public void setReceiptFetchListClientId(String receiptFetchListClientId) {
        this.receiptFetchListClientId = receiptFetchListClientId;
    }

    public String getReceiptFetchListUserId() {
        return receiptFetchListUserId;
    }

    public void setReceiptFetchListUserId(String receiptFetchListUserId) {
        this.receiptFetchListUserId = receiptFetchListUserId;
    }

    public String getReceiptFetchListPwd() {
        return receiptFetchListPwd;
    }

    public void setReceiptFetchListPwd(String receiptFetchListPwd) {
        this.receiptFetchListPwd = receiptFetchListPwd;
    }

    public String getReceiptDownloadPort() {
        return receiptDownloadPort;
    }

    public void setReceiptDownloadPort(String receiptDownloadPort) {
        this.receiptDownloadPort = receiptDownloadPort;
    }

    public String getFileReceivePath() {
        return fileReceivePath;
    }

    public void setFileReceivePath(String fileReceivePath) {
        this.fileReceivePath = fileReceivePath;
    }

    public String getReceiptDownloadIp() {
        return receiptDownloadIp;
    }

    public void setReceiptDownloadIp(String receiptDownloadIp) {
        this.receiptDownloadIp = receiptDownloadIp;
    }
}
