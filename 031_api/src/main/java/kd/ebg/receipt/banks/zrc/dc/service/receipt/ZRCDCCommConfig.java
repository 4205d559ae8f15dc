/*
 * Binds the ZRC_DC bank-business setting receiptFilePath to a field through the EBConfigMark
 * annotations; it is marked required with an empty default, so each login's value has to be
 * entered rather than left to the default.
 */
package kd.ebg.receipt.banks.zrc.dc.service.receipt;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 获取银行录入相关配置
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS, bankVersionID = "ZRC_DC")
public class ZRCDCCommConfig {

    /**
     * 回单生成请求（BSElecReceiptListCreate）的FilePath：银行前置机生成回单文件的目录
     */
    @EBConfigMark(name = "receiptFilePath", defaultValue = "", configName = "回单文件生成目录", desc = "银行前置机生成电子回单文件的目录", required = true)
    private String receiptFilePath;

    public String getReceiptFilePath() {
        return receiptFilePath;
    }

    public void setReceiptFilePath(String receiptFilePath) {
        this.receiptFilePath = receiptFilePath;
    }
}
