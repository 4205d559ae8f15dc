/*
 * Registers the bank version's property configuration under Constants.BANK_VERSION_ID, offering
 * exactly the items the base class's getBankAddtionalPropertyConfigItems returns.
 */
package kd.ebg.receipt.banks.adbc.dc;

import java.util.List;

import kd.ebg.receipt.banks.adbc.dc.constants.Constants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 中国农业发展银行直联版银行配置：只有公共附加配置项。
 */
public class AdbcDcBankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return Constants.BANK_VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems();
    }
}
