package kd.ebg.receipt.banks.hzyq.dc;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.hzyq.dc.constants.HzyqDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 *
 * DESC:银行配置信息
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * This version adds no entries of its own to the property list; its per-bank settings come
     * from HzyqDcCommConfig, which is bound to the same version ID.
     */
    @Override
    public String getBankVersionID() {
        return HzyqDcConstants.VERSION_ID;
    }

    @Override
    public String getConfigName() {
        return HzyqDcConstants.VERSION_NAME;
    }

    @Override
    public String getConfigDesc() {
        return HzyqDcConstants.VERSION_NAME;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return new ArrayList<>(16);
    }

}
