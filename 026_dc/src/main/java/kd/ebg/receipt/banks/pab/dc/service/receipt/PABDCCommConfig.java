/*
 * Holds the per-login bank settings for this bank version. EBConfigBuilder fills an instance keyed
 * by bank login id, and the class annotation registers it as bank business configuration for the
 * PAB_DC version. Each field's annotation gives the key, label, description and input type shown
 * on the configuration screen.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import kd.ebg.receipt.banks.pab.dc.constants.Constants;
import kd.ebg.receipt.banks.pab.dc.constants.PABDCConstants;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 配置参数
 *
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = Constants.bankVersionId)
public class PABDCCommConfig {
    // EBConfigMark在config界面显示的时候使用
    @EBConfigMark(
            name = "EnterpriseCode",
            configName = "直连码",
            desc = "企业银企直连标准代码。",
            dataType = ConfigDataType.TEXT)
    private String enterpriseCode;

    /**
     * The operator code is entered as free text and, like the enterprise code, is supplied by the
     * bank.
     */
    @EBConfigMark(
            name = "OperatorCode",
            configName = "操作员码",
            desc = "操作员代码，由银行提供。",
            dataType = ConfigDataType.TEXT)
    private String operatorCode;

    /**
     * The default of GBK is the same value as the encoding constant in PABDCConstants.
     */
    @EBConfigMark(
            name = "charset",
            defaultValue = "GBK",
            configName = "编码",
            desc = "编码集",
            dataType = ConfigDataType.TEXT)
    private String charset;

    /**
     * This required option chooses the list query code sent by the list handler, ELC002 by
     * default. ELC002 yields a zip per the description, and such names pass the download handler's
     * ".zip" or ".rar" name check; a PDF name does not.
     */
    @EBConfigMark(name = "queryReceiptInt", configName = "平安银行电子回单查询接口", dataType = ConfigDataType.OPTON, optionValues = {PABDCConstants.TRANSCODE_F00101,
            PABDCConstants.TRANSCODE_ELC002}, defaultValue = PABDCConstants.TRANSCODE_ELC002, required = true, desc = "F00101：默认不提供，需要联系银行客户经理申请配置才可以提供，银行提供的是PDF结尾的整日汇总回单，交易生成的回单放一个文件里。\n"
            + "ELC002：用于下载单笔回单（一笔交易生成一个PDF），银行提供的是一个zip压缩包。")
    private String queryReceiptInt;

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getQueryReceiptInt() {
        return queryReceiptInt;
    }

    public void setQueryReceiptInt(String queryReceiptInt) {
        this.queryReceiptInt = queryReceiptInt;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
