/*
 * Defines the account-level settings (account category, whether receipts are enabled, and a
 * bank-supplied unit number for payroll) as static PropertyConfigItem constants. It exposes them
 * through PropertyConfig under the BANK_BUSINESS property name with a fixed config ID. Static
 * helpers read each item's current value for a given account number.
 */
package kd.ebg.receipt.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 账号级属性
 */
@Component
public class BankAcntPropertyConfig implements PropertyConfig {
    /**
     * Names and values are paired by position, so "普通类" maps to "normal"; exactly one value must
     * be chosen and it defaults to "normal".
     */
    static final PropertyConfigItem ACC_NO_TYPE = PropertyConfigItem.builder()
            .key("accType")
            .name("账户类别")
            .desc("账户类别(普通类、财资类、定期户等)")
            .sourceNames(Lists.newArrayList("普通类", "财资类", "虚拟现金池", "定期户", "实体现金池", "通知存款户", "虚拟户", "多级现金池账户"))
            .sourceValues(Lists.newArrayList("normal", "caizi", "vcp", "fixed", "cash_pool", "notice", "vitual", "multilevel"))
            .defaultValues(Lists.newArrayList("normal"))
            .minValueNum(1)
            .maxValueNum(1)
            .mustInput(true)
            .build();

    /**
     * Yes/no choice with exactly one value and a false default; trueFalseChecker validates the
     * chosen value.
     */
    static final PropertyConfigItem HAS_RECEIPT = PropertyConfigItem.builder()
            .key("has_receipt")
            .name("电子回单账号")
            .desc("是否启用该账号的回单功能")
            .sourceNames(BankAcntPropertyConfig.trueFalseCN)
            .sourceValues(BankAcntPropertyConfig.trueFalseEN)
            .defaultValues(BankAcntPropertyConfig.defaultFalse)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(new PropertyChecker[]{trueFalseChecker}))
            .mustInput(true)
            .build();

    /**
     * Free-text item with no source list and no default value.
     */
    static final PropertyConfigItem COMPNO = PropertyConfigItem.builder()
            .key("compNo")
            .name("代发工资业务的'单位编号'（银行提供）")
            .desc("代发工资业务的'单位编号'（银行提供）")
            .defaultValues(null)
            .build();

    /**
     * Order here is the order getAllPropertyConfigItems returns.
     */
    public static PropertyConfigItem[] CONFIG_ITEMS = {ACC_NO_TYPE, HAS_RECEIPT, COMPNO};

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Guava copies the array into a new ArrayList, so callers that change the returned list
        // leave CONFIG_ITEMS as it is.
        return Lists.newArrayList(BankAcntPropertyConfig.CONFIG_ITEMS);
    }

    @Override
    public String getPropertyConfigID() {
        return "NAN";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.BANK_BUSINESS;
    }

    @Override
    public String getConfigName() {
        return "账号配置";
    }

    @Override
    public String getConfigDesc() {
        return "账号通用配置";
    }


    public static String getAccType(String accNo) {
        return BankAcntPropertyConfig.ACC_NO_TYPE.getCurrentValueWithObjectID(accNo);
    }

    public static boolean isReceiptAccNo(String accNo) {
        // Compares the stored string with "true", so "false" or any other value gives false.
        return BankAcntPropertyConfig.HAS_RECEIPT.getCurrentValueWithObjectID(accNo).equals("true");
    }

    public static String getCompNO(String accNo) {
        return BankAcntPropertyConfig.COMPNO.getCurrentValueWithObjectID(accNo);
    }
}
