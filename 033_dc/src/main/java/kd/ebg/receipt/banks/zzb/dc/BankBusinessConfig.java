/*
 * Declares the ZZB_DC property settings and some response constants. It adds one yes/no switch,
 * for voucher number and type in payment info, to the list of additional items from the base
 * class. It also holds static response codes, a transaction code and a batch-query delay.
 * isSupportVoucherInfosInPayment reads the switch's current value on each call, so a changed
 * setting takes effect without a restart.
 */
package kd.ebg.receipt.banks.zzb.dc;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.zzb.dc.constant.ZzbDcConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * 业务配置类
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Package-visible instance field holding the shared version id; getBankVersionID returns it so
     * the settings bind to the same version as the metadata class.
     */
    String BANKVERSIONID = ZzbDcConstants.VERSION_ID;

    //是否支持支付信息中的凭证号码、凭证类型(50003支付接口)
    private static final PropertyConfigItem SZSRCB_ISSUPPORTVOUCHERINFOSINPAYMENT = PropertyConfigItem.builder()
            .key("SZSRCB_ISSUPPORTVOUCHERINFOSINPAYMENT")
            .name("是否支持支付信息中的凭证号码、凭证类型")
            .desc("是否支持支付(50003支付接口)信息中的凭证号码(VoucherNo)、凭证类型(VoucherType)：\n1)是：凭证类型为102，凭证号码为用途\n2)否：凭证类型和凭证号码为空，默认方式")
            .sourceNames(trueFalseEN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .build();


    @Override
    public String getBankVersionID() {
        return this.BANKVERSIONID;
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> propertyConfigItems = getBankAddtionalPropertyConfigItems();

        // The switch is appended after the base items, so it always comes last in the returned
        // list.
        propertyConfigItems.addAll(Lists.newArrayList(SZSRCB_ISSUPPORTVOUCHERINFOSINPAYMENT));
        return propertyConfigItems;
    }

    public static boolean isSupportVoucherInfosInPayment(){
        // Objects.equals tolerates a null current value and yields false, so an unset switch
        // behaves like the default "false".
        return Objects.equals("true", SZSRCB_ISSUPPORTVOUCHERINFOSINPAYMENT.getCurrentValue());
    }
    public static final String SUCCESS_CODE = "000000";
    public static final String TIMEOUT_CODE = "000001";

    public static final int DELAYBATCHQUERYTIME = 2;

    public static final String SALARY_TRANSCODE = "B2EAgentPayeeSalary";
    public static final String FAIL_CODE = "999999";

    public static final String OUT_TIME_CODE = "validation.errormsg";


}
