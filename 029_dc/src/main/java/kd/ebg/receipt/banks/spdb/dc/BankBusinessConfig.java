/*
 * Declares the bank-level settings for the SPDB_DC receipt channel as static PropertyConfigItem
 * constants, exposes them as one list through getAllPropertyConfigItems, and offers static getters
 * that read each setting's current value. Items built with isAccNo(true) are read per account
 * through getCurrentValueWithObjectID(accNo); the others are read once for the whole bank through
 * getCurrentValue. Callers get raw strings except for the three boolean helpers, which turn the
 * stored text into true or false.
 */
package kd.ebg.receipt.banks.spdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Returns the fixed version key that the settings declared below are grouped under.
     */
    @Override
    public String getBankVersionID() {
        return "SPDB_DC";
    }

    //浦发代发单位编号
    private static final PropertyConfigItem spdb_dc_unitNo = PropertyConfigItem.builder()
            .key("spdb_dc_unitNo")
            .name("浦发代发'单位编号'")
            .desc("浦发代发'单位编号'配置")
            .isAccNo(true)
            .build();

    //国际收支编码01
    private static final PropertyConfigItem INTER_BANPAYCODE01 = PropertyConfigItem.builder()
            .key("INTER_BANPAYCODE01")
            .name("国际收支编码1")
            .desc("国际收支编码1配置")
            .isAccNo(true)
            .build();

    //联系方式
    private static final PropertyConfigItem SPDB_DC_CONTACTNO = PropertyConfigItem.builder()
            .key("SPDB_DC_CONTACTNO")
            .name("浦发跨境支付（境内外币）联系方式")
            .desc("浦发跨境支付（境内外币）联系方式配置")
            .isAccNo(true)
            .build();

    //外管局批件/备案表号
    private static final PropertyConfigItem SPDB_DC_REGISTRATIONNNO = PropertyConfigItem.builder()
            .key("SPDB_DC_REGISTRATIONNNO")
            .name("外管局批件/备案表号")
            .desc("外管局批件/备案表号配置")
            .isAccNo(true)
            .build();

    //代发使用，是否指定唯一渠道
    private static final PropertyConfigItem SPDB_DC_UNIQUE_CHANNELNO = PropertyConfigItem.builder()
            .key("SPDB_DC_UNIQUE_CHANNELNO")
            .name("是否指定唯一渠道(代发使用)")
            .desc("是否指定唯一渠道")
            .sourceNames(falseTrueCN)
            .sourceValues(Lists.newArrayList("0", "1"))
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .build();

    //支付渠道编号
    private static final PropertyConfigItem SPDB_DC_PAYCHANNELNO = PropertyConfigItem.builder()
            .key("SPDB_DC_PAYCHANNELNO")
            .name("支付渠道编号(代发使用)")
            .desc("支付渠道编号")
            .isAccNo(true)
            .build();

    //客户号
    private static final PropertyConfigItem SPDB_DC_TRANSMASTERID = PropertyConfigItem.builder()
            .key("SPDB_DC_TRANSMASTERID")
            .name("客户号")
            .desc("客户号配置")
            .isAccNo(true)
            .build();

    //代发使用(签约时确定)
    private static final PropertyConfigItem SPDB_DC_PROJECTNUMBER = PropertyConfigItem.builder()
            .key("SPDB_DC_PROJECTNUMBER")
            .name("项目编号(代发使用,签约时确定)")
            .desc("项目编号(代发使用,签约时确定)")
            .isAccNo(true)
            .build();

    //代发使用(签约时确定)
    private static final PropertyConfigItem SPDB_DC_FEENO = PropertyConfigItem.builder()
            .key("SPDB_DC_FEENO")
            .name("费项代码(代发使用,签约时确定)")
            .desc("费项代码(代发使用,签约时确定)")
            .isAccNo(true)
            .build();

    //代发使用(签约时确定)
    private static final PropertyConfigItem SPDB_DC_PROJECTNAME = PropertyConfigItem.builder()
            .key("SPDB_DC_PROJECTNAME")
            .name("项目名称(代发使用,签约时确定)")
            .desc("费项代码(代发使用,签约时确定)")
            .isAccNo(true)
            .build();

    //划拨是否需要转对公支付
    private static final PropertyConfigItem TRANSFERTOCOMPANY = PropertyConfigItem.builder()
            .key("transferToCompany")
            .name("划拨是否需要转对公支付")
            .desc("划拨(4605)是否需要转对公支付(8801)：\n"
                    + "1)是 ：划拨转对公支付\n"
                    + "2)否 ：划拨不走对公支付，默认方式.\n")
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .build();

    //单笔跨境外币汇款申请，费用承担者
    private static final PropertyConfigItem ForeignCurrencyPaymentCostBurden = PropertyConfigItem.builder()
            .key("ForeignCurrencyPaymentCostBurden")
            .name("单笔跨境外币汇款申请，费用承担者")
            .desc("单笔跨境外币汇款申请，费用承担者:\n"
                    + "1)收款人承担 ：;\n"
                    + "2)发报行承担 ：默认方式.\n"
                    + "3)双方各自承担：")
            .sourceNames(Lists.newArrayList("对公对私支付[N02031/N03020交易]", "网银授权付款[N02030交易]"))
            .sourceValues(Lists.newArrayList("payment_normal", "payment_authorized"))
            .defaultValues(Lists.newArrayList("payment_normal"))
            .build();

    //对公对私付款同城异地汇路选择
    private static final PropertyConfigItem SPDB_DC_TIMES_LIMITED = PropertyConfigItem.builder()
            .key("SPDB_DC_TIMES_LIMITED")
            .name("对公对私付款同城异地汇路配置")
            .desc("汇路选择方式:\n"
                    + "1)跨行同城付款2点后走异地（浦发银行2点后不受理同城交易）;默认方式\n"
                    + "2)跨行同城付款2点后走同城\n"
                    + "3)现代支付汇路选项")
            .sourceNames(Lists.newArrayList("2点后走异地", "2点后走同城", "人行现代支付汇路"))
            .sourceValues(Lists.newArrayList("1", "2", "3"))
            .defaultValues(Lists.newArrayList("1"))
            .build();

    //添加KD标志
    private static final PropertyConfigItem SPDB_DC_IS_ADDKDFLAG = PropertyConfigItem.builder()
            .key("SPDB_DC_IS_ADDKDFLAG")
            .name("支付是否需要KD标记")
            .desc("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款):\n"
                    + "1)否 ：摘要不加入KD标记.默认方式;\n"
                    + "2)是 ：摘要加入KD标记.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultTrue)
            .build();

    //定期明细查询方式
    private static final PropertyConfigItem SPDB_DC_FIX_DETAIL = PropertyConfigItem.builder()
            .key("SPDB_DC_FIX_DETAIL")
            .name("定期明细查询方式")
            .desc("查询定期明细方式\n"
                    + "1)利多多通知存款明细查询FB21\n"
                    + "2)定期存款查询FT20;默认方式")
            .sourceNames(Lists.newArrayList("FB21利多多通知存款查询", "FT20普通定期存款查询"))
            .sourceValues(Lists.newArrayList("FB21", "FT20"))
            .defaultValues(Lists.newArrayList("FT20"))
            .build();

    /**
     * Every constant declared in this class must appear in this list, since its getter reads the
     * same constant object.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Holds all 15 declared items; SPDB_DC_UNIQUE_CHANNELNO is declared fifth but placed last
        // here.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(spdb_dc_unitNo,
                INTER_BANPAYCODE01,
                SPDB_DC_CONTACTNO,
                SPDB_DC_REGISTRATIONNNO,
                SPDB_DC_PAYCHANNELNO,
                SPDB_DC_TRANSMASTERID,
                SPDB_DC_PROJECTNUMBER,
                SPDB_DC_FEENO,
                SPDB_DC_PROJECTNAME,
                TRANSFERTOCOMPANY,
                ForeignCurrencyPaymentCostBurden,
                SPDB_DC_TIMES_LIMITED,
                SPDB_DC_IS_ADDKDFLAG,
                SPDB_DC_FIX_DETAIL,
                SPDB_DC_UNIQUE_CHANNELNO
        );
        return propertyConfigItems;
    }

    /**
     * Bank-wide flag read as a boolean rather than a string; the item has no per-account value, so
     * no account number is taken.
     */
    public static boolean isAddKDFlagToPay() {
        return SPDB_DC_IS_ADDKDFLAG.getCurrentValueAsBoolean();
    }

    /**
     * Per-account lookup; the item is built with isAccNo(true), so the value is keyed by the
     * account number passed in.
     */
    public static String getUnitNo(String accNo) {
        return spdb_dc_unitNo.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Despite the "is" prefix, returns the raw choice string, one of "1", "2" or "3" from the
     * item's sourceValues, with "1" as the declared default.
     */
    public static String isSameCityTimeLimitOn() {
        return SPDB_DC_TIMES_LIMITED.getCurrentValue();
    }

    /**
     * Per-account contact value for cross-border payments, looked up by account number.
     */
    public static String getContactNo(String accNo) {
        return SPDB_DC_CONTACTNO.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Bank-wide setting whose stored values are "payment_normal" or "payment_authorized",
     * defaulting to "payment_normal"; callers compare against those strings.
     */
    public static String getCostBurden() {
        return ForeignCurrencyPaymentCostBurden.getCurrentValue();
    }

    /**
     * Per-account international balance-of-payments code, read by account number like the other
     * isAccNo items.
     */
    public static String getInterBanPayCode01(String accNo) {
        return INTER_BANPAYCODE01.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account approval or filing number, keyed by the account number given.
     */
    public static String getRegistrationnNo(String accNo) {
        return SPDB_DC_REGISTRATIONNNO.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account pay channel number, used for payroll-style payments.
     */
    public static String getPayChannelNo(String accNo) {
        return SPDB_DC_PAYCHANNELNO.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account customer number, read from the SPDB_DC_TRANSMASTERID item.
     */
    public static String getPayMasterID(String accNo) {
        return SPDB_DC_TRANSMASTERID.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account project number, fixed at signing and used for payroll-style payments.
     */
    public static String getProjectNumber(String accNo) {
        return SPDB_DC_PROJECTNUMBER.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account project name, fixed at signing.
     */
    public static String getProjectName(String accNo) {
        return SPDB_DC_PROJECTNAME.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Per-account fee item code, fixed at signing.
     */
    public static String getFeeNo(String accNo) {
        return SPDB_DC_FEENO.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Bank-wide choice of fixed-deposit detail query, returning "FB21" or "FT20", with "FT20" as
     * the declared default.
     */
    public static String getFixDetailModel() {
        return SPDB_DC_FIX_DETAIL.getCurrentValue();
    }

    /**
     * Boolean.parseBoolean yields true only for the text "true" in any letter case; any other
     * value, including null, becomes false, so a stored "1" reads as false here.
     */
    public static Boolean isTransferToCompany() {
        return Boolean.parseBoolean(TRANSFERTOCOMPANY.getCurrentValue());
    }

    /**
     * Accepts both encodings of "yes": "1" returns true through the first test and "true" through
     * the second, while "0", "false", an empty value or null all return false.
     */
    public static boolean isUniqueChannelno(String accNo) {
        String value = SPDB_DC_UNIQUE_CHANNELNO.getCurrentValueWithObjectID(accNo);
        // 可选值为"0"/"1"，"1"表示指定唯一渠道
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
