/*
 * Binds the two per-login settings of GHB_DC to fields. The mark names reuse the login keys from
 * GhbDcMetaDataImpl, so values entered for those keys fill custNo and userId. RequestPack.head
 * builds this object for the login on each request and copies both values into CUSTNO and USERID.
 */
package kd.ebg.receipt.banks.ghb.dc.service.receipt;

import kd.ebg.receipt.banks.ghb.dc.GhbDcMetaDataImpl;
import kd.ebg.receipt.banks.ghb.dc.constants.GhbDcConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 华兴银行直联版通讯配置：每个请求带上的企业客户号与操作员号。
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = GhbDcConstants.VERSION_ID)
public class GhbDcCommConfig {

    /**
     * Both settings are required and default to empty, so their values must come from the login's
     * own configuration.
     */
    @EBConfigMark(name = GhbDcMetaDataImpl.CUSTNO, configName = "企业客户号", dataType = ConfigDataType.TEXT,
            defaultValue = "", desc = "华兴银行银企直联的企业客户号（银行提供）", required = true)
    public String custNo;

    @EBConfigMark(name = GhbDcMetaDataImpl.USERID, configName = "操作员号", dataType = ConfigDataType.TEXT,
            defaultValue = "", desc = "华兴银行银企直联的操作员号（银行提供）", required = true)
    public String userId;

    public String getCustNo() {
        return custNo;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
