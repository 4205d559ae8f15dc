/*
 * Abstract base for bank-plugin business settings, where each subclass supplies its bank version.
 * That version becomes the config ID and appears in the config name. It declares per-account items
 * for account category, receipt flag, area code, CNAP number, SWIFT code and the new-account
 * search-limit flag, plus a non-account date item that limits history queries.
 * getBankAddtionalPropertyConfigItems returns all seven items to subclasses and callers, and
 * getAccnoSearchLimit reads the limit flag for one account.
 */
package kd.ebg.receipt.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Subclasses implement getBankVersionID and the remaining PropertyConfig members.
 */
public abstract class BankPropertyConfig implements PropertyConfig {

    /**
     * Key strings below are the keys of the items built further down.
     */
    public static final String EnterpriseCode = "EnterpriseCode";
    public static final String bankAccType = "bank_accType";
    public static final String bankIsReceipt = "bank_isReceipt";
    public static final String bankAreaCode = "bank_area_code";

    public static final String bankCnap = "bank_cnap";

    public static final String bankSwiftCode = "bank_swift_code";

    public static final String detailSearchDate = "detail_search_date";

    public static final String accnoSearchLimit = "accno_search_limit";

    public static final String CLOUD_TYPE_S = "SAAS";
    public static final String CLOUD_TYPE_N = "NORMAL";
    public static final String CLOUD_TYPE = "CLOUD_TYPE";

    public static final String CLOUD_TYPE_KEY_S = "saas模式云直联";

    public static final String CLOUD_TYPE_KEY_N = "标准模式云直联";

    public abstract String getBankVersionID();

    /**
     * Final, so every bank version reports BANK_BUSINESS and a subclass cannot change it.
     */
    @Override
    public final PropertyName getPropertyName() {
        return PropertyName.BANK_BUSINESS;
    }


    /**
     * Final, so the config ID always equals the bank version; two subclasses that return the same
     * version share one ID.
     */
    @Override
    public final String getPropertyConfigID() {
        return this.getBankVersionID();
    }

    @Override
    public String getConfigName() {
        // With version "V1" this yields "银行业务配置，银行版本号:V1".
        return "银行业务配置，银行版本号:" + this.getBankVersionID();
    }

    @Override
    public String getConfigDesc() {
        return "银行插件层面业务配置";
    }

    /**
     * isAccNo(true) marks the item as set per account. Source names and values pair by position,
     * and the default is "normal".
     */
    private static final PropertyConfigItem BANK_ACC_TYPE = PropertyConfigItem.builder()
            .key(bankAccType)
            .name("账户类别")
            .desc("银行账户类别")
            .sourceNames(Lists.newArrayList("普通类", "财资类", "虚拟现金池", "定期户", "实体现金池", "通知存款户", "虚拟户", "多级现金池账户"))
            .sourceValues(Lists.newArrayList("normal", "caizi", "vcp", "fixed", "cashpool", "notice", "vitual", "mutilevel"))
            .defaultValues(Lists.newArrayList("normal"))
            .isAccNo(true)
            .mustInput(true)
            .build();

    /**
     * Names "是"/"否" map to "true"/"false", defaulting to "false".
     */
    private static final PropertyConfigItem BANK_IS_RECEIPT = PropertyConfigItem.builder()
            .key(bankIsReceipt)
            .name("电子回单账号")
            .desc("是否设置为电子回单账号")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .isAccNo(true)
            .mustInput(true)
            .build();

    /**
     * The area code, CNAP and SWIFT items have no choice list or default, so they take free input
     * per account.
     */
    private static final PropertyConfigItem BANK_AREA_CODE = PropertyConfigItem.builder()
            .key(bankAreaCode)
            .name("地区码")
            .desc("设置地区码")
            .isAccNo(true)
            .build();
    private static final PropertyConfigItem BANK_CNAP = PropertyConfigItem.builder()
            .key(bankCnap)
            .name("联行号")
            .desc("设置联行号")
            .isAccNo(true)
            .build();

    private static final PropertyConfigItem BANK_SWIFT_CODE = PropertyConfigItem.builder()
            .key(bankSwiftCode)
            .name("swift码")
            .desc("设置swift码")
            .isAccNo(true)
            .build();

    //银行字段配置 交易明细限制查询日期
    public static final PropertyConfigItem DETAIL_SEARCH_DATE = PropertyConfigItem.builder()
            .key(detailSearchDate)
            .name("交易明细限制查询日期")
            .desc("旧银企云切换苍穹银企云时设置，避免历史交易明细重复。为空时不限制历史交易明细查询，当有值时，限制当前设置日期之前的交易明细不再查询。")
            .isAccNo(false)
            .inputType(ConfigInputType.DATE.getInputType())
            .build();

    /**
     * Read-only per-account yes/no flag defaulting to "false". Its description sets the rule: true
     * lifts the history limit for accounts new to this system.
     */
    public static final PropertyConfigItem ACCNO_SEARCH_LIMIT = PropertyConfigItem.builder()
            .key(accnoSearchLimit)
            .name("全新苍穹银企云账户")
            .desc("1)旧银企云切换苍穹银企云时，对于原本不在旧版银企云，但是需要在苍穹版银企云新增的账户，不限制此账户历史交易明细及回单查询。\n" +
                    "2)对于原本就在旧版银企云的账户，为避免业务系统交易明细及回单重复，不允许查询切换日期之前的交易明细及回单。\n" +
                    "3)非新旧切换忽略此配置。")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .readonly(true)
            .isAccNo(true)
            .build();


    //此处为银行插件开发时的 通用属性定义方法
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        // Returns a new list on each call, in this fixed order of the seven items.
        return Lists.newArrayList(BANK_ACC_TYPE, BANK_IS_RECEIPT, BANK_AREA_CODE, BANK_CNAP, BANK_SWIFT_CODE, DETAIL_SEARCH_DATE, ACCNO_SEARCH_LIMIT);
    }

    public static String getAccnoSearchLimit(String accNo) {
        // Looks up the flag's current value using the account number as the object ID; the result
        // is the raw stored string such as "true".
        return ACCNO_SEARCH_LIMIT.getCurrentValueWithObjectID(accNo);
    }


}
