/*
 * Bank-business configuration bound to this version's VERSION_ID. Its USERID is read per bank
 * login by BankReceiptFetchListImpl and sent as "userId" in both bank queries.
 */
package kd.ebg.receipt.banks.gzrcb.dc.service.receipt;

import kd.ebg.receipt.banks.gzrcb.dc.constants.GzrcbDcConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = GzrcbDcConstants.VERSION_ID)
public class GzrcbDcCommConfig {

    /**
     * USERID is required, entered as text, and has no default, so it must be set for each login.
     */
    @EBConfigMark(name = "USERID", configName = "用户登录ID", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "用户登录ID（USERID），银行提供", required = true)
    public String USERID;

    public String getUSERID() {
        return USERID;
    }

    public void setUSERID(String USERID) {
        this.USERID = USERID;
    }
}
