package kd.ebg.receipt.banks.jsb.cmp;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * Property config of JSB_CMP. It adds no items of its own; the bank's settings (客户号, 用户号,
 * 机构号) are in JSBDCCommConfig, bound to the same version ID.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        // Must stay equal to the version id that JsbMetaDataImpl registers.
        return "JSB_CMP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return new ArrayList<>(16);
    }
}
