/*
 * Holds the communication settings for the GDB_DC version per bank login: customer number,
 * operator and operation password. The framework fills them from the fields marked with
 * EBConfigMark, and Packer reads them through the getters to fill the XML message head.
 */
package kd.ebg.receipt.banks.gdb.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 广发银行直连版通讯配置。
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "GDB_DC")
public class GDBDCCommConfig {
    public String getCUST_NO() {
        return CUST_NO;
    }

    public void setCUST_NO(String CUST_NO) {
        this.CUST_NO = CUST_NO;
    }

    @EBConfigMark(name = "CUST_NO", configName = "客户号", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "客户号", required = true)
    public String CUST_NO;
    @EBConfigMark(name = "OPERATOR", configName = "操作员", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "操作员。", required = true)
    public String OPERATOR;

    public String getOPERATOR() {
        return OPERATOR;
    }

    public void setOPERATOR(String OPERATOR) {
        this.OPERATOR = OPERATOR;
    }

    public String getCIPH() {
        return CIPH;
    }

    public void setCIPH(String CIPH) {
        this.CIPH = CIPH;
    }

    /**
     * The setting is named PASSWORD but is stored in the CIPH field; Packer writes it as a CDATA
     * password element.
     */
    @EBConfigMark(name = "PASSWORD", configName = "操作密码", dataType = ConfigDataType.TEXT, defaultValue = "", desc = "操作密码", required = true)
    public String CIPH;


}
