/*
 * Gives the framework this bank version's property configuration: the version ID, plus a name and
 * a description that both come from CzccbDcConstants.VERSION_NAME. It declares no property items,
 * so getAllPropertyConfigItems returns an empty list with initial capacity 16.
 */
package kd.ebg.receipt.banks.czccb.dc;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 *
 * DESC:银行配置信息
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return CzccbDcConstants.VERSION_ID;
    }

    @Override
    public String getConfigName() {
        return CzccbDcConstants.VERSION_NAME;
    }

    @Override
    public String getConfigDesc() {
        return CzccbDcConstants.VERSION_NAME;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        ArrayList<PropertyConfigItem> itemArrayList = new ArrayList<>(16);

        return itemArrayList;
    }

}
