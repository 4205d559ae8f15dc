/*
 * Declares the bank-business settings for the CITIC_DC bank version, read through the EBConfigMark
 * annotations: two text fields holding a bank-side client number and a login user. The getters and
 * setters only read and write the public fields, so setting either field directly has the same
 * effect.
 */
package kd.ebg.receipt.banks.citicb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * Ties both settings to the CITIC_DC bank version under the BANKBUSINESS configuration type.
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "CITIC_DC")
public class CITICBDCCommConfig {

    /**
     * Optional setting, since it is not marked required; it starts as an empty string.
     */
    @EBConfigMark(name ="clientId", configName = "中信银行号", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "中信银行号，需要银行提供。")
    public String receipFitchList_clientId;

    /**
     * Marked required, so unlike clientId it must be filled in even though its default is empty.
     */
    @EBConfigMark(name ="userId", configName = "登录用户", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "中信银行登录用户，参考银企平台前置机配置。", required = true)
    public String receipFitchList_userId;

    public CITICBDCCommConfig() {
    }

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
}
