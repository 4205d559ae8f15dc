package kd.ebg.receipt.banks.gzrcb.dc;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.gzrcb.dc.constants.GzrcbDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 *
 * DESC:银行配置信息
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * This version adds no entries of its own to the property list; its per-bank settings come
     * from GzrcbDcCommConfig, which is bound to the same version ID.
     */
    @Override
    public String getBankVersionID() {
        return GzrcbDcConstants.VERSION_ID;
    }

    @Override
    public String getConfigName() {
        return GzrcbDcConstants.VERSION_NAME;
    }

    @Override
    public String getConfigDesc() {
        return GzrcbDcConstants.VERSION_NAME;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return new ArrayList<>(16);
    }

}
