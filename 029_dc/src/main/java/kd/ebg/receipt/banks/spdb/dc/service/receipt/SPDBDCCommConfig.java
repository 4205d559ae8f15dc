/*
 * Holds the SPDB_DC receipt settings for one bank login. The class-level mark files them as
 * bank-business configuration for bank version SPDB_DC. Each field's EBConfigMark gives its
 * storage key, label, default, option list and required flag. Callers get a filled instance from
 * EBConfigBuilder.buildConfig with the current bank login. SPDBDCFileParser reads pushWay to pick
 * its file-name layout, and DY47Impl reads biSafeIP and biSafeFilePort to reach the file transfer
 * service.
 */
package kd.ebg.receipt.banks.spdb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 获取银行录入相关配置
 *
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "SPDB_DC")
public class SPDBDCCommConfig {

    /**
     * Readers compare this against the exact string "API". The default and any other value make
     * SPDBDCFileParser use the SFTP/local file-name layout.
     */
    @EBConfigMark(
            name="pushWay",
            configName = "银行文件推送通道",
            dataType = ConfigDataType.OPTON,
            optionValues = {"SFTP推送或本机获取","API"},
            defaultValue = "SFTP推送或本机获取",
            required = true,
            desc = "浦发银行主动推送文件通过的方式。默认通过sftp服务，可以选择银行提供的API服务,WJ01接口获取电子回单"
    )
    private String pushWay;

    /**
     * Stored under the key masterId, not under the field name: the login field the metadata
     * declares (and the screen stores) is SpdbDcMetaDataImpl.masterId.
     */
    @EBConfigMark(name = "masterId", defaultValue = "", configName = "企业客户号", desc = "企业的唯一客户号，在岸客户号为10位，离岸客户号为8位（不含OSA前缀）,仅使用AIP方式需要设置该值", required = true)
    private String masterNo;

    /**
     * The keys biSignIp and biSignPort differ from the field names singIP and singPort, so any
     * lookup by key must use the annotation names.
     */
    @EBConfigMark(name = "biSignIp", defaultValue = "", configName = "bisafe签名服务地址", desc = "bisafe签名服务地址,仅使用AIP方式需要设置该值", required = true)
    private String singIP;

    @EBConfigMark(name = "biSignPort", defaultValue = "", configName = "bisafe签名服务端口", desc = "bisafe签名服务端口,仅使用AIP方式需要设置该值", required = true)
    private Integer singPort;

    /**
     * DY47Impl uses this as the connection IP, with biSafeFilePort as the port and /fileTransfer/
     * as the path, for every DY47 page request.
     */
    @EBConfigMark(name = "biSafeIP", defaultValue = "", configName = "bisafe服务IP地址", desc = "bisafe所在IP地址,仅使用AIP方式需要设置该值", required = true)
    private String biSafeIP;

    @EBConfigMark(name = "biSafeFilePort", defaultValue = "", configName = "bisafe文件传输服务监听端口", desc = "bisafe文件传输服务监听端口,仅使用AIP方式需要设置该值", required = true)
    private Integer biSafeFilePort;

    @EBConfigMark(name = "biSafeTestTime", defaultValue = "", configName = "测试日期", desc = "回单下载测试日期", required = true)
    private String biSafeTestTime;

    public String getPushWay() {
        return pushWay;
    }

    public void setPushWay(String pushWay) {
        this.pushWay = pushWay;
    }

    public String getMasterNo() {
        return masterNo;
    }

    public void setMasterNo(String masterNo) {
        this.masterNo = masterNo;
    }

    public String getSingIP() {
        return singIP;
    }

    public void setSingIP(String singIP) {
        this.singIP = singIP;
    }

    public Integer getSingPort() {
        return singPort;
    }

    public void setSingPort(Integer singPort) {
        this.singPort = singPort;
    }

    public String getBiSafeIP() {
        return biSafeIP;
    }

    public void setBiSafeIP(String biSafeIP) {
        this.biSafeIP = biSafeIP;
    }

    public Integer getBiSafeFilePort() {
        return biSafeFilePort;
    }

    public void setBiSafeFilePort(Integer biSafeFilePort) {
        this.biSafeFilePort = biSafeFilePort;
    }

    public String getBiSafeTestTime() {
        return biSafeTestTime;
    }

    public void setBiSafeTestTime(String biSafeTestTime) {
        this.biSafeTestTime = biSafeTestTime;
    }
}
