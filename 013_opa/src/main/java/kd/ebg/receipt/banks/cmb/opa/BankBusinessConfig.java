/*
 * Defines the bank's customizable property settings, which hold one required item, CLOUD_TYPE,
 * with the choices SAAS and NORMAL. Its default is fixed once, when the class loads, from the
 * system property ebg.server.type. The value "private" gives NORMAL, and any other value, or no
 * value at all, gives SAAS. isSaasCloud reads the item's current value, and
 * getAllPropertyConfigItems appends the item to the inherited extra items.
 */
package kd.ebg.receipt.banks.cmb.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 定制化配置项
 */

public class BankBusinessConfig extends BankPropertyConfig {

    static String cloudType;

    static {
        if ("private".equals(System.getProperty("ebg.server.type"))) {
            // 私有云
            cloudType = "NORMAL";
        } else {
            // 共有云
            cloudType = "SAAS";
        }
    }

    /**
     * Declared below the static block on purpose, because static initializers run in text order;
     * moved above it, defaultValues would receive a null cloudType.
     */
    private static final PropertyConfigItem cloud_type = PropertyConfigItem.builder()
            .key("CLOUD_TYPE")
            .name("招商云直联模式")
            .desc("以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本")
            .sourceNames(Lists.newArrayList("saas模式云直联", "标准模式云直联"))
            .sourceValues(Lists.newArrayList("SAAS", "NORMAL"))
            .defaultValues(Lists.newArrayList(cloudType))
            .mustInput(true)
            .build();


    @Override
    public String getConfigDesc() {
        return "招行直联版配置类";
    }

    @Override
    public String getBankVersionID() {
        return "CMB_OPA";
    }

    public static boolean isSaasCloud() {
        // The match ignores case, so "saas" also counts, while NORMAL or any other value returns
        // false.
        return "SAAS".equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The inherited extra items come first, and CLOUD_TYPE is added last.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        list.addAll(Lists.newArrayList(cloud_type));
        return list;
    }

    @Override
    public String getConfigName() {
        return "招行直联版配置类";
    }

}
