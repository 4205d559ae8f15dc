/*
 * Supplies the PSBC_SRDC business configuration: the bank version id, and an empty list of
 * property items, since this bank adds no settings of its own.
 */
package kd.ebg.receipt.banks.psbc.srdc;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.psbc.srdc.constant.PsbcdcConstant;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 中国邮政储蓄银行直联2.0系统的业务配置：没有自己的配置项。
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return PsbcdcConstant.VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A fresh empty list on each call; 16 is only the initial capacity.
        return new ArrayList<>(16);
    }
}
