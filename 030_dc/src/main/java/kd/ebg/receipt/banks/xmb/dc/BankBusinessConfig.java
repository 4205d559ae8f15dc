/*
 * Supplies this bank version's ID and its property configuration, and names the keys of three
 * login fields that XmbDcMetaImpl uses.
 */
package kd.ebg.receipt.banks.xmb.dc;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

import org.apache.commons.compress.utils.Lists;

public class BankBusinessConfig extends BankPropertyConfig {
    public static final String userID = "userID";
    public static final String userCipher = "userPWD";
    public static final String compNo = "compNo";
    /**
     * 获取版本ID
     *
     * @return 版本ID
     */
    @Override
    public String getBankVersionID() {
        return "XMB_DC";
    }

    /**
     * 获得所有配置项
     *
     * @return 所有配置项
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Returns a new empty list, so this version offers no extra property items.
        return Lists.newArrayList();
    }
}
