/*
 * Declares the bank-business configuration items for the CMB_OPA version, tied to
 * CmbCmpConstants.VERSION_ID by the class annotation. Each field's annotation gives the item's
 * key, label, type, default and whether it is required.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt;

import kd.ebg.receipt.banks.cmb.opa.constants.CmbCmpConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 招行无前置机版配置
 */
@EBConfigMarkType(configType = {ConfigType.BANKBUSINESS},
        bankVersionID = CmbCmpConstants.VERSION_ID)
public class CmbOpaCommConfig {
    // Stored under key "lgnnam" and required, with an empty default, so a value must be entered.
    @EBConfigMark(name = "lgnnam",
            configName = "用户ID",
            dataType = ConfigDataType.TEXT,
            defaultValue = "",
            desc = "招商银行银企直连的用户名，银行提供",
            required = true)
    public String LGNNAM;

    // Required, defaulting to "UTF-8" when not changed.
    @EBConfigMark(name = "charset",
            configName = "编码格式",
            dataType = ConfigDataType.TEXT,
            defaultValue = "UTF-8",
            desc = "编码格式",
            required = true)
    public String charset;

    public String getLGNNAM() {
        return LGNNAM;
    }

    public void setLGNNAM(String LGNNAM) {
        this.LGNNAM = LGNNAM;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
