/*
 * Declares the business properties for the HBB_DC bank version: one required yes/no item that
 * controls whether a KD mark is added to payments, plus any extra items the base class supplies.
 * isAddKDFlagToPay reads that item's current value. getAllPropertyConfigItems hands the framework
 * the full list, with this item first.
 */
package kd.ebg.receipt.banks.hbb.dc;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfigType;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * HbbMetaDataImpl.getPropertyConfig returns a new instance of this class for the version.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * 支付是否需要进行KD标记
     */
    private static final PropertyConfigItem hbb_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
                                                                                        .key("abc_dc_isAddKDFlagToPay")
                                                                                        .name("支付是否需要进行KD标记")
                                                                                        .desc("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):\n1)否 ：摘要不加入KD标记，默认方式;\n2)是 ：摘要加入KD标记.\n")
                                                                                        .sourceNames(falseTrueCN)
                                                                                        .sourceValues(falseTrueEN)
                                                                                        .defaultValues(defaultFalse)
                                                                                        .type(BankPropertyConfigType.COMMON_PARAM.getName())
                                                                                        .mustInput(true)
                                                                                        .build();

    /**
     * Only a current value equal to "true", in any letter case, gives true; "false", null or any
     * other text gives false. The value is cast to String, so the item must hold text.
     */
    public static boolean isAddKDFlagToPay() throws EBServiceException {
        String value = (String)hbb_dc_isAddKDFlagToPay.getCurrentValue();
        return "true".equalsIgnoreCase(value);
    }


    /**
     * 获取版本ID
     */
    @Override
    public String getBankVersionID() {
        // Must equal the version ID set in HbbMetaDataImpl and HbbDcContants.VERSION_ID.
        return "HBB_DC";
    }

    /**
     * 获取配置名称
     */
    @Override
    public String getConfigName() {
        return "河北银行直连配置";
    }

    /**
     * 获取详细描述
     */
    @Override
    public String getConfigDesc() {
        return "河北银行直连配置";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The list starts with the KD-mark item and then appends the base class's additional
        // items, so its order is fixed.
        ArrayList<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(hbb_dc_isAddKDFlagToPay);
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems());
        return propertyConfigItems;
    }
}
