/*
 * Holds the three required bank-business settings for the CCB_DC bank version: the online-banking
 * customer number, the operator number and the operator password. The framework binds each setting
 * by the name in its annotation, and each one defaults to an empty string.
 */
package kd.ebg.receipt.banks.ccb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "CCB_DC")
public class CCBDCCommConfig {
    /**
     * Bound by the key CUST_ID as plain text.
     */
    @EBConfigMark(name = "CUST_ID", configName = "建行外联版本的'网银客户号'", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "企业客户号，例如：2200001876。", required = true)
    public String receipFitchList_clientId;

    @EBConfigMark(name = "USER_ID", configName = "建行外联版本的'操作员号'", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "操作员号。", required = true)
    public String receipFitchList_userId;

    /**
     * Marked with the PASSWORD data type, unlike the two text settings, and bound by the key
     * PASSWORD.
     */
    @EBConfigMark(name = "PASSWORD", configName = "建行外联版本的'操作员密码'", dataType = ConfigDataType.PASSWORD, defaultValue = "", desc = "操作员密码。", required = true)
    public String receipFitchList_psd;

    public String getReceipFitchList_clientId() {
        return receipFitchList_clientId;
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
}
