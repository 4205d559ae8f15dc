/*
 * Declares the bank-business settings for this version ID, which the config framework collects
 * through the EBConfigMark annotations. There are two settings, a customer number and an ERP code,
 * and both are required free-text fields with an empty default. The getters and setters read and
 * write the public fields directly.
 */
package kd.ebg.receipt.banks.hzyq.dc.service.receipt;

import kd.ebg.receipt.banks.hzyq.dc.constants.HzyqDcConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 银行业务配置
 **/
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = HzyqDcConstants.VERSION_ID)
public class HzyqDcCommConfig {

    @EBConfigMark(name = "custNo", configName = "系统客户号", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "银行提供（可参考查询支付前置机配置）", required = true)
    public String custNo;
    @EBConfigMark(name = "erpSysCode", configName = "ERP标识", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "财资系统分配给该接入ERP的接入代号。为了区分一家企业有多个ERP接入的情况", required = true)
    public String erpSysCode;

    public String getCustNo() {
        return custNo;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getErpSysCode() {
        return erpSysCode;
    }

    public void setErpSysCode(String erpSysCode) {
        this.erpSysCode = erpSysCode;
    }


}
