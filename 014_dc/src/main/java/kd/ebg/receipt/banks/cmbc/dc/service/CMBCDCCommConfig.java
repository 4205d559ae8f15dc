/*
 * Holds the bank-business settings for this bank version, filled by the framework from the
 * @EBConfigMark annotations. There is one field per setting: client number, login user, password
 * and print state. The settings are matched to the login fields in CmbcMetaDataImpl through the
 * shared key constants. The getters and setters only read and write those public fields.
 */
package kd.ebg.receipt.banks.cmbc.dc.service;

import kd.ebg.receipt.banks.cmbc.dc.CmbcMetaDataImpl;
import kd.ebg.receipt.banks.cmbc.dc.constants.CmbcDcConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * Binds this class to the BANKBUSINESS config type of VERSION_ID, the same ID that
 * CmbcMetaDataImpl sets. Settings stored under that ID are therefore mapped onto these fields.
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = CmbcDcConstants.VERSION_ID)

public class CMBCDCCommConfig {
    //receipt query  银行额外配置信息
    @EBConfigMark(name = CmbcMetaDataImpl.clientId, configName = "民生银行银企直联的'企业客户号'", defaultValue = "",
            desc = "企业客户号，例如：2200001876,参考银企平台前置机配置。", required = true, dataType = ConfigDataType.TEXT)
    public String receipFitchList_clientId;
    /**
     * Required and keyed by CmbcMetaDataImpl.userId, so it shares its entry with the login field
     * of that name.
     */
    @EBConfigMark(name = CmbcMetaDataImpl.userId, configName = "民生银行银企直联的'登录用户号'", defaultValue = "",
            desc = "登录用户号,参考银企平台前置机配置。", required = true, dataType = ConfigDataType.TEXT)
    public String receipFitchList_userId;
    /**
     * Typed PASSWORD, which pairs with the masked login field that CmbcMetaDataImpl marks with
     * set2password on the same key.
     */
    @EBConfigMark(name = CmbcMetaDataImpl.userPswd, configName = "民生银行银企直联的'登录密码'", defaultValue = "",
            desc = "登录密码,参考银企平台前置机配置。", required = true, dataType = ConfigDataType.PASSWORD)
    public String receipFitchList_psd;

    /**
     * Offers the same option list and default as getBankLoginReceiptBaseConfig; adding an option
     * means changing both places and the PRINT_STATE_* constants.
     */
    @EBConfigMark(name = "print_state", configName = "下载的回单的打印状态", dataType = ConfigDataType.OPTON,
            optionValues = {"全部", "已打印", "未打印"}, defaultValue = "全部", desc = "下载的回单的打印状态，默认只下载未打印的回单。", required = true )
    public String print_state;


    /**
     * Plain accessors over the public fields; they hold no logic or checks.
     */
    public String getReceipFitchList_clientId() {
        return this.receipFitchList_clientId;
    }

    public void setReceipFitchList_clientId(String receipFitchList_clientId) {
        this.receipFitchList_clientId = receipFitchList_clientId;
    }

    public String getReceipFitchList_userId() {
        return receipFitchList_userId;
    }

    public void setReceipFitchList_userId(String receipFitchList_userId) {
        this.receipFitchList_userId = receipFitchList_userId;
    }

    public String getReceipFitchList_psd() {
        return receipFitchList_psd;
    }

    public void setReceipFitchList_psd(String receipFitchList_psd) {
        this.receipFitchList_psd = receipFitchList_psd;
    }

    public String getPrint_state() {
        return print_state;
    }

    public void setPrint_state(String print_state) {
        this.print_state = print_state;
    }
}
