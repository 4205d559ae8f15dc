/*
 * Holds one switch for whether XML-message receipts are downloaded asynchronously. It is tagged
 * with the same BANKFTP type and bankloginftp version ID as BankFtpProperties.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigDataType;
import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKFTP,bankVersionID = "bankloginftp")
public class BankLoginReceiptProperties {

    /**
     * An option field with two values, 开启 (on) and 关闭 (off), defaulting to on. It is stored as
     * that text, so callers must compare strings.
     */
    @EBConfigMark(
            name = "isNSyncDownloadReceipt",
            configName = "报文格式回单是否异步下载",
            dataType = ConfigDataType.OPTON,
            optionValues = {"开启","关闭"},
            defaultValue = "开启",
            desc = "xml报文格式回单是否异步下载，默认采用异步下载xml报文格式回单",
            required = true
    )
    private String isNSyncDownloadReceipt;

    public String getIsNSyncDownloadReceipt() {
        return isNSyncDownloadReceipt;
    }

    public void setIsNSyncDownloadReceipt(String isNSyncDownloadReceipt) {
        this.isNSyncDownloadReceipt = isNSyncDownloadReceipt;
    }
}
