/*
 * Declares this bank version's own property settings: one common parameter that picks where a
 * transaction detail's summary text comes from, offered as the choices "purpost" and "postscript".
 * The parameter is added to the base class's extra items, and a static check reads its current
 * value.
 */
package kd.ebg.receipt.banks.bcs.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.bcs.dc.constant.BcsDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfigType;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return BcsDcConstants.VERSION_ID;
    }

    /**
     * Static, so every instance of this class shares the one item. The default "purpost" applies
     * until another value is chosen.
     */
    private static final PropertyConfigItem HRXJB_CMP_DETAIL_EXP = PropertyConfigItem.builder()
            .key("HRXJB_CMP_DETAIL_EXP")
            .name("交易明细摘要字段取值")
            .desc("交易明细摘要取值\n" +
                    "1)摘要：获取银行摘要(purpost)，默认方式 +\n" +
                    "2)附言：获取银行附言(postscript)\n")
            .sourceNames(Lists.newArrayList("摘要", "附言"))
            .sourceValues(Lists.newArrayList("purpost", "postscript"))
            .defaultValues(Lists.newArrayList("purpost"))
            .type(BankPropertyConfigType.COMMON_PARAM.getName()).build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        // Appends to whatever list the base class returns, so this item comes after the inherited
        // extra items.
        list.add(HRXJB_CMP_DETAIL_EXP);
        return list;
    }

    /**
     * True only when the current value is "postscript" in any letter case. Null, "purpost" or any
     * other value gives false.
     */
    public static boolean isPostscript2Exp() {
        return "postscript".equalsIgnoreCase(HRXJB_CMP_DETAIL_EXP.getCurrentValue());
    }
}
