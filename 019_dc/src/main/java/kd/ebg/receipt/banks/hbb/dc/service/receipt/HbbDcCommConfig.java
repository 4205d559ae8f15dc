/*
 * Carries the HBB_DC bank-business setting that BankReceiptFetchListImpl loads through
 * EBConfigBuilder. Its one value is placed into the userPassword parameter of both request URLs.
 */
package kd.ebg.receipt.banks.hbb.dc.service.receipt;

import kd.ebg.receipt.banks.hbb.dc.constant.HbbDcContants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 河北银行直连版回单下载需要用到的统一配置信息
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = HbbDcContants.VERSION_ID)
public class HbbDcCommConfig {

    /**
     * Stored under the name userPassword but held in the field cipher; it is required, with an
     * empty default.
     */
    @EBConfigMark(name = "userPassword", configName = "用户密码", dataType = ConfigDataType.TEXT, required = true, defaultValue = "", desc = "银行提供（请求地址中的userPassword的值）")
    public String cipher;

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }
}
