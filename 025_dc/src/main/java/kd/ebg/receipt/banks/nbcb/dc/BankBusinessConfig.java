/*
 * Binds the property configuration to the version ID from NBCB_DC_Constants.
 */
package kd.ebg.receipt.banks.nbcb.dc;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.nbcb.dc.constants.NBCB_DC_Constants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 宁波银行直联版的业务配置：没有自己的配置项，回单下载地址前缀在 NBCBDcCommConfig 中。
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return NBCB_DC_Constants.NBCB_DC;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // A fresh empty list on each call; the capacity of 16 only presizes it.
        return new ArrayList<>(16);
    }
}
