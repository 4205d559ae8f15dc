package kd.ebg.receipt.banks.cmb.dc;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 *
 * DESC:银行配置信息
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * This version adds no entries of its own to the property list; its per-bank settings come
     * from CMBDCCommConfig, which is bound to the same version ID.
     */
    @Override
    public String getBankVersionID() {
        return "CMB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Always returns an empty list.
        return new ArrayList<>(16);
    }

}
