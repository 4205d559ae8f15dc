/*
 * Holds the bank-business configuration for each login of this bank version. Its one required
 * password field is filled from the "userPassword" config entry. The fetch-list handler stores it
 * in the running parameters, where the request classes add it to their URIs.
 */
package kd.ebg.receipt.banks.zzb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 银企前置机的公共配置
 **/
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "ZZB_DC")
public class ZzbDcCommConfig {

    /**
     * 操作用户密码
     */
    @EBConfigMark(name = "userPassword",
            configName = "userPassword",
            dataType = ConfigDataType.PASSWORD,
            desc = "用户密码，银行提供",
            defaultValue = "",
            required = true)
    public String cipher;


    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }
}
