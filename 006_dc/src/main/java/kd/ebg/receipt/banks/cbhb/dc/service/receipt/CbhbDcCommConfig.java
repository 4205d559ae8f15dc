/*
 * Declares the bank-business configuration for this bank version, which the list-fetch service
 * reads per bank login through EBConfigBuilder.
 */
package kd.ebg.receipt.banks.cbhb.dc.service.receipt;

import kd.ebg.receipt.banks.cbhb.dc.constants.CbhbDcConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = CbhbDcConstants.VERSION_ID)
public class CbhbDcCommConfig {

    /**
     * Required customer number with an empty default; the list-fetch service reads the public
     * field directly and sends it in every request.
     */
    @EBConfigMark(name = "CifNo", configName = "客户号", dataType = ConfigDataType.TEXT, required = true,
        defaultValue = "", desc = "客户号，银行提供")
    public String cifNo;

    public String getCifNo() {
        return cifNo;
    }

    public void setCifNo(String cifNo) {
        this.cifNo = cifNo;
    }
}
