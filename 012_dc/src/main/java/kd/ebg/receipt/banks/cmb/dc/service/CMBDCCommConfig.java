/*
 * Declares the two bank-business receipt settings for the CMB_DC version as annotated public
 * fields, so the config framework can describe and fill them. The getters and setters only read
 * and write those fields.
 */
package kd.ebg.receipt.banks.cmb.dc.service;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(
        configType = ConfigType.BANKBUSINESS,
        bankVersionID = "CMB_DC"
)
public class CMBDCCommConfig {
    /**
     * Required setting with an empty default; it holds the user name for logging in to the
     * front-end machine.
     */
    @EBConfigMark(name = "receiptBankClientUserName",
            configName = "招商银行前置机登录用户名",
            dataType = ConfigDataType.TEXT,
            defaultValue = "",
            desc = "前置机登录用户名。",
            required = true)
    public String receiptBankClientUserName;

    /**
     * Optional multi-line setting; a blank value means no filter on receipt type.
     */
    @EBConfigMark(name = "receiptTypeList",
            configName = "招商银行电子回单打印标志",
            dataType = ConfigDataType.TEXTAREA,
            defaultValue = "",
            desc = "电子回单代码列表（以;分隔），例如:HD000148;HD000150; 如果为空则默认查询所有类型的回单")
    public String receiptTypeList;

    public String getReceiptBankClientUserName() {
        return receiptBankClientUserName;
    }

    public void setReceiptBankClientUserName(String receiptBankClientUserName) {
        this.receiptBankClientUserName = receiptBankClientUserName;
    }

    public String getReceiptTypeList() {
        return receiptTypeList;
    }

    public void setReceiptTypeList(String receiptTypeList) {
        this.receiptTypeList = receiptTypeList;
    }
}
