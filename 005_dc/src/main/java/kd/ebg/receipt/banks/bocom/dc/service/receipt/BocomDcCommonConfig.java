/*
 * Holds the customer number that is required in the bank-business configuration for bank version
 * BOCOM_DC. The list-fetch step loads it per bank login and uses it to name the daily master zip
 * file.
 */
package kd.ebg.receipt.banks.bocom.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 交通银行直连版所需配置文件
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "BOCOM_DC")
public class BocomDcCommonConfig {

    @EBConfigMark(
            name = "customNo",
            configName = "交通银行客户号",
            required = true,
            desc = "客户号"
    )
    private String customNo;

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }
}
