/*
 * Declares the CEB_DC property items that switch payment and detail-query behaviour, and static
 * accessors that read their current values. Four choice items store "false" or "true" and are read
 * as booleans. The two items built with isAccNo(true) are read per payment account, with the
 * account number passed as the object ID. getAllPropertyConfigItems hands the items to the
 * framework, so an item left out of that list is not returned by this class.
 */
package kd.ebg.receipt.banks.ceb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    public static final PropertyConfigItem LINKPAY2COMPANY = PropertyConfigItem.builder()
            .key("ceb_dc_linkpay2company")
            .name("联动支付是否走对公支付")
            .desc("联动支付是否需要走对公支付：\n" +
                    "1）否：联动支付不走对公支付\n" +
                    "2）是：联动支付走对公支付")
            .sourceNames(Lists.newArrayList("否", "是"))
            .sourceValues(Lists.newArrayList("false", "true"))
            .defaultValues(Lists.newArrayList("false"))
            .build();
    public static final PropertyConfigItem ADD_KDTAG_ON_PAY = PropertyConfigItem.builder()
            .key("ceb_dc_addKDtagOnPay")
            .name("支付是否添加KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否添加KD标记（摘要中添加KD标记，为了区分付款）\n" +
                    "1）否：摘要不添加KD标记\n" +
                    "2）是：摘要添加KD标记")
            .sourceNames(Lists.newArrayList("否", "是"))
            .sourceValues(Lists.newArrayList("false", "true"))
            .defaultValues(Lists.newArrayList("false"))
            .build();
    /**
     * The values run against the labels: "新接口" stores "false" and "旧接口" stores "true". The default
     * "false" therefore selects the b2e004002 interface, and isOldDetailInterface returns true
     * only when the old interface is chosen.
     */
    public static final PropertyConfigItem INTERFACE_OF_DETAIL = PropertyConfigItem.builder()
            .key("ceb_dc_interfaceOfDetail")
            .name("光大银行交易明细接口")
            .desc("光大银行交易明细接口，\n" +
                    "1）采用新接口：b2e004002\n" +
                    "2）采用旧接口：itemsPreviousRequest/itemDailyRequest " +
                    "（部分客户有特殊要求可选择此接口）")
            .sourceNames(Lists.newArrayList("新接口", "旧接口"))
            .sourceValues(Lists.newArrayList("false", "true"))
            .defaultValues(Lists.newArrayList("false"))
            .build();
    /**
     * Unlike the other items this one is private, so callers reach it only through isAuditPay; it
     * is still listed in getAllPropertyConfigItems.
     */
    private static final PropertyConfigItem NEED_AUDIT_IN_NETBANK = PropertyConfigItem.builder()
            .key("ceb_dc_needAuditInNetBank")
            .name("付款是否需要在网银再审核")
            .desc("付款是否需要在网银再审核（目前只支持对公对私和划拨业务，不支持代发工资和委贷业务）\n" +
                    "1）否：无需审核，提交银行后执行付款\n" +
                    "2）是：需要审核，提交银行后需要再网银端审核后才能执行付款")
            .sourceNames(Lists.newArrayList("否", "是"))
            .sourceValues(Lists.newArrayList("false", "true"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    @Override
    public String getBankVersionID() {
        return "CEB_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The two per-account items are declared further down the source. Referencing them here
        // works because this instance method runs after all static initializers have finished.
        return Lists.newArrayList(
                LINKPAY2COMPANY,
                ADD_KDTAG_ON_PAY,
                INTERFACE_OF_DETAIL,
                NEED_AUDIT_IN_NETBANK,
                ceb_dc_ProtocolNum,ceb_dc_ModeCode
        );
    }

    /**
     * With the listed sourceValues, choosing "是" stores "true", which this and the next two
     * accessors read as true.
     */
    public static boolean islinkpayToCompanyPay() {
        return LINKPAY2COMPANY.getCurrentValueAsBoolean();
    }

    public static boolean isAuditPay() {
        return NEED_AUDIT_IN_NETBANK.getCurrentValueAsBoolean();
    }

    public static boolean isAddKDFlagToPay() {
        return ADD_KDTAG_ON_PAY.getCurrentValueAsBoolean();
    }

    public static boolean isOldDetailInterface() {
        return INTERFACE_OF_DETAIL.getCurrentValueAsBoolean();
    }


    /**
     * No sourceNames, sourceValues or defaults are given, so this item holds a free value per
     * account, read through getProtocolNum.
     */
    public static final PropertyConfigItem ceb_dc_ProtocolNum = PropertyConfigItem.builder()
            .key("ceb_dc_ProtocolNum")
            .name("光大银行'代发协议'ProtocolNum配置")
            .isAccNo(true)
            .build();

    /**
     * These non-final strings must stay above ceb_dc_ModeCode: static initializers run in textual
     * order, so declaring them below would put null into its sourceValues and defaultValues.
     */
    public static String PAYLLO_MODE_SALARY ="salary";
    public static String PAYLLO_MODE_OTHER ="other";

    public static final PropertyConfigItem ceb_dc_ModeCode = PropertyConfigItem.builder()
            .key("ceb_dc_ModeCode")
            .name("光大银行'代发模式'")
            .desc("根据账号不同选用不同的代发模式，可选代发工资与其他代发（默认其他代发）\n" +
                    "1）代发工资\n" +
                    "2）其他代发")
            .sourceNames(Lists.newArrayList("代发工资", "其他代发"))
            .sourceValues(Lists.newArrayList(PAYLLO_MODE_SALARY,PAYLLO_MODE_OTHER))
            .defaultValues(Lists.newArrayList(PAYLLO_MODE_SALARY))
            .isAccNo(true)
            .build();

    public static String getProtocolNum(String payAccNo) {
        return ceb_dc_ProtocolNum.getCurrentValueWithObjectID(payAccNo);
    }
    /**
     * When one of the listed choices is set for the account, this returns "salary" or "other", so
     * callers can compare the result against the two PAYLLO_MODE constants.
     */
    public static String getPaylloMode(String payAccNo) {
        return ceb_dc_ModeCode.getCurrentValueWithObjectID(payAccNo);
    }
}
