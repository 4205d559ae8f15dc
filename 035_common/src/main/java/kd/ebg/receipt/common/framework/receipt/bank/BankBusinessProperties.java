/*
 * Holds four bank-business settings as plain strings. Each field carries an @EBConfigMark giving
 * its key, display name, default text and required flag, and the class is tagged with the
 * BANKBUSINESS config type. Values go in and out only through the getter and setter pairs. The
 * class does no parsing or checking, so callers must compare the yes/no text themselves.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

/**
 * 银行业务配置类
 *
 */
@EBConfigMarkType(configType = ConfigType.BANKBUSINESS)
public class BankBusinessProperties {
    /**
     * Key RECEIPT_FORMAT with default text FILE; the field is free text, so any other value
     * reaches callers unchanged.
     */
    @EBConfigMark(
            name = "RECEIPT_FORMAT",
            defaultValue = "FILE",
            configName = "回单文件获取方式",
            desc = "回单文件获取方式。",
            required = true
    )
    private String receiptFormat;
    /**
     * The yes/no flags default to the literal text 是 (yes) rather than a boolean, so callers must
     * compare strings. The field has no initializer, so it stays null until something sets it.
     */
    @EBConfigMark(
            name = "IS_RECEIPT_CHECK",
            defaultValue = "是",
            configName = "是否开启回单数完整度检查",
            desc = "默认开启,开启之后回单调度会检查回单数量和明细数量是否一致，如果回单数量小于明细数量会自动重新下载回单",
            required = true
    )
    private String isReceiptCheck;
    @EBConfigMark(
            name = "IS_AUTO_RETRY_DOWNLOAD",
            defaultValue = "是",
            configName = "是否开启失败自动重试下载电子回单",
            desc = "默认开启,开启之后回单任务失败后，判断是否存在交易流水，如果存在回单任务会自动重试",
            required = true
    )
    private String isReceiptAutoRetryDownload;
    /**
     * The same key isMonthReconciliation, with the same default, is also declared in
     * BankReconciliationProperties under the BANKLOGIN config type.
     */
    @EBConfigMark(
            name = "isMonthReconciliation",
            defaultValue = "是",
            configName = "是否是月度对账单",
            desc = "是否是月度对账单",
            required = true
    )
    private String isMonthReconciliation;
    public String getReceiptFormat() {
        return receiptFormat;
    }

    public void setReceiptFormat(String receiptFormat) {
        this.receiptFormat = receiptFormat;
    }

    public String getIsReceiptCheck() {
        return isReceiptCheck;
    }

    public void setIsReceiptCheck(String isReceiptCheck) {
        this.isReceiptCheck = isReceiptCheck;
    }

    public String getIsReceiptAutoRetryDownload() {
        return isReceiptAutoRetryDownload;
    }

    public void setIsReceiptAutoRetryDownload(String isReceiptAutoRetryDownload) {
        this.isReceiptAutoRetryDownload = isReceiptAutoRetryDownload;
    }

    public String getIsMonthReconciliation() {
        return isMonthReconciliation;
    }

    public void setIsMonthReconciliation(String isMonthReconciliation) {
        this.isMonthReconciliation = isMonthReconciliation;
    }

    
}
