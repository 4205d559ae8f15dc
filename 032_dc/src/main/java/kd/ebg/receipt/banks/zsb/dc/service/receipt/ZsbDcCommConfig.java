/*
 * Holds the bank-business configuration for the ZSB_DC bank version: one customer number, declared
 * through marker annotations and read and written through a plain getter and setter.
 */
package kd.ebg.receipt.banks.zsb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "ZSB_DC")
public class ZsbDcCommConfig {

    /**
     * Declared required with an empty-string default, and CORP_NO is the key under which this
     * field is configured.
     */
    @EBConfigMark(
            name = "CORP_NO",
            configName = "客户号/企业自身核心客户号（银行提供）",
            dataType = ConfigDataType.TEXT,
            defaultValue = "",
            required = true,
            desc = "客户号/企业自身核心客户号（银行提供）"
    )
    private String corpNo;//客户号

    public String getCorpNo() {
        return corpNo;
    }

    public void setCorpNo(String corpNo) {
        this.corpNo = corpNo;
    }
}
