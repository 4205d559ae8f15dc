/*
 * Defines the business properties for the HFB_DC bank version: two fixed items, an authorization
 * switch and an account category, followed by any extra items the parent class supplies.
 */
package kd.ebg.receipt.banks.hfb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class  BankBusinessConfig extends BankPropertyConfig
{
	public BankBusinessConfig()
	{
		super();
	}
	/**
	 * Returns the same version ID that HfbDcMateDataImpl.metaDataInit sets, so both classes refer
	 * to one bank version.
	 */
	@Override
	public String getBankVersionID(){
		return "HFB_DC";
	}
	
	/**
	 * Required two-way choice whose labels map to the stored values "0" and "1", defaulting to
	 * "0".
	 */
	private static final PropertyConfigItem HFB_DC_AUTHER   = PropertyConfigItem.builder()
			.key("HFB_DC_AUTHER")
			.name("是否需要企业网银授权")
			.desc("是否需要企业网银授权\n1：不需要,直接支付 （默认方式）\n2：需要网银授权支付")
			.sourceNames(Lists.newArrayList("不需要","需要"))
			.sourceValues(Lists.newArrayList("0","1"))
			.defaultValues(Lists.newArrayList("0"))
			.mustInput(Boolean.TRUE)
			.build();
	
	/**
	 * Account-level item with one allowed value, "normal", which is also its default.
	 */
	private static final PropertyConfigItem BANK_ACC_TYPE = PropertyConfigItem.builder()
            .key("bank_accType")
            .name("账户类别")
            .desc("银行账户类别")
            .sourceNames(Lists.newArrayList("普通类"))
            .sourceValues(Lists.newArrayList("normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .isAccNo(true)
            .mustInput(true)
            .build();
	
    /**
     * The two fixed items always come first, followed by the parent's additional items.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems(){
        List<PropertyConfigItem> propertyConfigItems =  Lists.newArrayList(HFB_DC_AUTHER,BANK_ACC_TYPE);
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems());
        return propertyConfigItems;
    }
    
    @Override
    public String getConfigName(){
        return "恒丰银行业务配置";
    }
    
    @Override
    public String getConfigDesc(){
        return "恒丰商业银行业务配置";
    }
	
	
}
