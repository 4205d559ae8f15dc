/*
 * Declares the CBHB_DC bank's properties: its version ID comes from CbhbDcConstants, and its item
 * list is just the inherited additional items.
 */
package kd.ebg.receipt.banks.cbhb.dc;

import java.util.List;

import kd.ebg.receipt.banks.cbhb.dc.constants.CbhbDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 渤海银行直连版银行配置：只有公共附加配置项；登录参数见 CbhbDcCommConfig。
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return CbhbDcConstants.VERSION_ID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems();
    }
}
