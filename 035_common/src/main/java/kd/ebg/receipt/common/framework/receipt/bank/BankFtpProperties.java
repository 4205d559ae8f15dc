/*
 * Groups the settings for fetching receipt files, either through a front-machine proxy or straight
 * from a bank SFTP server, under the BANKFTP config type and the bankloginftp bank version ID.
 * Each field's @EBConfigMark declares its key, label and required flag, and some fields also
 * declare a default, a data type, an option list or a check pattern. The receiptAchieveWay option
 * picks between the two routes, so the proxy fields and the SFTP fields describe alternative
 * connections. The class only stores values. Each of the two support flags has two getter/setter
 * pairs that read and write the same field.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * ftp配置类
 *
 */
@EBConfigMarkType(configType = ConfigType.BANKFTP,bankVersionID = "bankloginftp")
public class BankFtpProperties {

    /**
     * Declared as the OPTON data type, with the two optionValues entries as its choices: the
     * front-machine proxy route or remote SFTP. The proxy route is the default.
     */
    @EBConfigMark(
            name = "receipt_achieve_way",
            configName = "回单获取方式",
            dataType = ConfigDataType.OPTON,
            optionValues = {"前置机代理获取", "远程SFTP获取"},
            defaultValue = "前置机代理获取",
            desc = "1.通过前置机代理程序获取，前置机代理程序须部署在银行推送文件所在的服务器上；2.如果银行提供公网sftp服务，可以通过远程sftp获取",
            required = true
    )
    private String receiptAchieveWay;

    @EBConfigMark(
            name = "front_proxy_ip",
            defaultValue = "",
            configName = "前置机代理服务IP地址",
            desc = "前置机代理服务IP地址。",
            required = true
    )
    private String frontProxyIP;

    /**
     * Port fields are Integer rather than int, so an unset port reads back as null, not zero.
     * Callers that unbox it must check for null first.
     */
    @EBConfigMark(
            name = "front_proxy_port",
            defaultValue = "",
            configName = "前置机代理服务端口",
            desc = "前置机代理服务端口",
            required = true
    )
    private Integer frontProxyPort;

    /**
     * Unlike the other proxy fields, this one is not marked required and has the default text
     * http.
     */
    @EBConfigMark(
            name = "front_proxy_protocol",
            defaultValue = "http",
            configName = "前置机代理服务协议",
            desc = "前置机代理服务协议",
            required = false
    )
    private String frontProxyProtocol;

    /**
     * The SFTP server fields declare no defaultValue attribute, unlike the proxy fields above.
     */
    @EBConfigMark(
            name = "bank_ftp_ip",
            configName = "银行SFTP服务器IP地址",
            desc = "银行SFTP服务器IP地址。如测试连接失败，在回单程序服务器上安装winscp，再测试连接，具体参考文档",
            required = true
    )
    private String bankFtpIP;

    @EBConfigMark(
            name = "bank_ftp_port",
            configName = "银行SFTP端口",
            desc = "银行SFTP服务器端口",
            required = true
    )
    private Integer bankFtpPort;

    /**
     * An optional sub-path; its description asks for / as the separator, as in /download.
     */
    @EBConfigMark(
            name = "ftp_path",
            configName = "银行SFTP文件保存子路径",
            desc = "一般银行使用SFTP传输文件时默认为空即可，如果填入则使用分隔符/，例如：/download "
    )
    private String ftpPath;

    @EBConfigMark(
            name = "ftp_user_name",
            configName = "登录SFTP服务器使用的用户名",
            desc = "登录SFTP服务器使用的用户名",
            required = true
    )
    private String userName;

    /**
     * Declared with the PASSWORD data type; the class itself stores and returns the text
     * unchanged.
     */
    @EBConfigMark(
            name = "ftp_password",
            configName = "登录SFTP服务器使用的密码",
            dataType = ConfigDataType.PASSWORD,
            desc = "登录SFTP服务器使用的密码",
            required = true
    )
    private String password;

    /**
     * checkExp gives a pattern that splits a path into a lazy directory part, a file name without
     * / or \ and an optional extension that starts with a dot. For c:/cert/a.pfx the groups are
     * c:/cert/, a and .pfx. The field is only needed when a certificate is used instead of a user
     * name and password.
     */
    @EBConfigMark(
            name = "ftp_cert_path",
            configName = "SFTP本机证书文件路径",
            desc = "HTTPS或SFTP认证使用的证书， 例如：c:/cert/证书文件； 如果使用用户名和密码认证则不用填",
            checkExp = "^(.*?)([^/\\\\]*?)(\\.[^/\\\\.]*)?$"
    )
    private String certPath;

    /**
     * Per its description, this is the directory the bank pushes receipt files into; it is marked
     * required.
     */
    @EBConfigMark(
            name = "front_proxy_path",
            defaultValue = "",
            configName = "文件保存路径",
            desc = "银行把回单文件推送到的目录",
            required = true
    )
    private String frontProxyPath;

    /**
     * Both support flags default to the text 否 (no), and neither is marked required.
     */
    @EBConfigMark(
            defaultValue = "否",
            name = "is_support_today_receipt",
            configName = "是否支持当日回单",
            desc = "是否支持当日回单"
    )
    private String isSupportTodayReceipt;

    @EBConfigMark(
            defaultValue = "否",
            name = "is_support_batch_push_receipt",
            configName = "是否支持批量推送回单",
            desc = "是否支持批量推送回单"
    )
    private String isSupportBatchPushReceipt;


    public String getReceiptAchieveWay() {
        return receiptAchieveWay;
    }

    public void setReceiptAchieveWay(String receiptAchieveWay) {
        this.receiptAchieveWay = receiptAchieveWay;
    }

    public String getBankFtpIP() {
        return bankFtpIP;
    }

    public void setBankFtpIP(String bankFtpIP) {
        this.bankFtpIP = bankFtpIP;
    }

    public Integer getBankFtpPort() {
        return bankFtpPort;
    }

    public void setBankFtpPort(Integer bankFtpPort) {
        this.bankFtpPort = bankFtpPort;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCertPath() {
        return certPath;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public String getFrontProxyPath() {
        return frontProxyPath;
    }

    public void setFrontProxyPath(String frontProxyPath) {
        this.frontProxyPath = frontProxyPath;
    }

    public String getFrontProxyIP() {
        return frontProxyIP;
    }

    public void setFrontProxyIP(String frontProxyIP) {
        this.frontProxyIP = frontProxyIP;
    }

    public Integer getFrontProxyPort() {
        return frontProxyPort;
    }

    public void setFrontProxyPort(Integer frontProxyPort) {
        this.frontProxyPort = frontProxyPort;
    }

    /**
     * Despite its boolean-style name, this returns the String flag. getIsSupportTodayReceipt below
     * returns the same field, and setSupportTodayReceipt and setIsSupportTodayReceipt both write
     * it.
     */
    public String isSupportTodayReceipt() {
        return isSupportTodayReceipt;
    }

    public void setSupportTodayReceipt(String supportTodayReceipt) {
        isSupportTodayReceipt = supportTodayReceipt;
    }

    /**
     * Pairs the same way as above: this getter and getIsSupportBatchPushReceipt share one field,
     * as do the two setters.
     */
    public String isSupportBatchPushReceipt() {
        return isSupportBatchPushReceipt;
    }

    public void setSupportBatchPushReceipt(String supportBatchPushReceipt) {
        isSupportBatchPushReceipt = supportBatchPushReceipt;
    }

    /**
     * The field has no initializer, so this returns null until something sets it. The http default
     * is recorded only in the annotation.
     */
    public String getFrontProxyProtocol() {
        return frontProxyProtocol;
    }

    public void setFrontProxyProtocol(String frontProxyProtocol) {
        this.frontProxyProtocol = frontProxyProtocol;
    }

    public String getIsSupportTodayReceipt() {
        return isSupportTodayReceipt;
    }

    public void setIsSupportTodayReceipt(String isSupportTodayReceipt) {
        this.isSupportTodayReceipt = isSupportTodayReceipt;
    }

    public String getIsSupportBatchPushReceipt() {
        return isSupportBatchPushReceipt;
    }

    public void setIsSupportBatchPushReceipt(String isSupportBatchPushReceipt) {
        this.isSupportBatchPushReceipt = isSupportBatchPushReceipt;
    }
}
