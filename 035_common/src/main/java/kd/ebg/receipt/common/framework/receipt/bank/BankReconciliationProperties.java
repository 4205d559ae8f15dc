/*
 * Holds two reconciliation-statement flags under the BANKLOGIN config type and the banklogin
 * version ID. Both are yes/no text with getter and setter pairs, and the class has no logic of its
 * own.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

import kd.ebg.receipt.common.framework.receipt.constant.ConfigType;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMark;
import kd.ebg.receipt.common.framework.receipt.mark.EBConfigMarkType;

@EBConfigMarkType(configType = ConfigType.BANKLOGIN,bankVersionID = "banklogin")
public class BankReconciliationProperties {

    /**
     * The default text is 否 (no), and the field is marked required.
     */
    @EBConfigMark(
            name = "isSupportReconciliation",
            defaultValue = "否",
            configName = "是否支持对账单",
            desc = "是否支持对账单,默认为否",
            required = true
    )
    private String isSupportReconciliation;

    /**
     * Shares its key, its default 是 and its label with the field in BankBusinessProperties, but is
     * declared under a different config type.
     */
    @EBConfigMark(
            name = "isMonthReconciliation",
            defaultValue = "是",
            configName = "是否是月度对账单",
            desc = "是否是月度对账单",
            required = true
    )
    private String isMonthReconciliation;

    public String getIsSupportReconciliation() {
        return isSupportReconciliation;
    }

    public void setIsSupportReconciliation(String isSupportReconciliation) {
        this.isSupportReconciliation = isSupportReconciliation;
    }

    public String getIsMonthReconciliation() {
        return isMonthReconciliation;
    }

    public void setIsMonthReconciliation(String isMonthReconciliation) {
        this.isMonthReconciliation = isMonthReconciliation;
    }
}
