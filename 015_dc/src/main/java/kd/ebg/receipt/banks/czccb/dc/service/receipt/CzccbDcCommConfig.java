/*
 * Holds the bank-business settings for the CZCCB_DC version. EBConfigMarkType registers the class
 * so that EBConfigBuilder can build an instance of it. Each field is a required text item with an
 * empty default, and userId carries the explicit name user_id. In the code shown, only signPort is
 * read, by BankReceiptFetchListImpl.
 */
package kd.ebg.receipt.banks.czccb.dc.service.receipt;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 *
 * 公共信息
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = CzccbDcConstants.VERSION_ID)
public class CzccbDcCommConfig {

    /**
     * 企业客户号
     */
    @EBConfigMark(configName = "企业客户号", defaultValue = "", desc = "企业客户号（银行提供）", required = true, dataType = ConfigDataType.TEXT)
    public String customerId;

    /**
     * user_id
     */
    @EBConfigMark(name = "user_id", configName = "企业用户编号", defaultValue = "", desc = "企业用户编号（银行提供）", required = true, dataType = ConfigDataType.TEXT)
    public String userId;

    /**
     * 证件号
     */

    @EBConfigMark(configName = "证件号", defaultValue = "", desc = "证件号（企业自己的证件号）", required = true, dataType = ConfigDataType.TEXT)
    public String certNo;

    /**
     * 前置机签名请求的端口号
     */

    @EBConfigMark(configName = "签名端口", defaultValue = "", desc = "前置机签名请求的端口号", required = true, dataType = ConfigDataType.TEXT)
    public String signPort;


    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    /**
     * BankReceiptFetchListImpl puts this value after the host and a colon, so it should hold only
     * the port digits; for example, host H and port 9100 give H:9100.
     */
    public String getSignPort() {
        return signPort;
    }

    public void setSignPort(String signPort) {
        this.signPort = signPort;
    }

}
