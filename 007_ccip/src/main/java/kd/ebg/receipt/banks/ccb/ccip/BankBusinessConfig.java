/*
 * Declares the configurable business options of this bank version and gives static accessors that
 * read their current values. getAllPropertyConfigItems exposes all five option items to the
 * framework, and payment and receipt code then reads them through the boolean or string accessors.
 * One accessor reads its flag from a separate config object built on each call, not from these
 * items.
 */
package kd.ebg.receipt.banks.ccb.ccip;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.CCBCCIPCommConfig;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

/**
 * 建行企业现金管理直连版的业务参数
 */
public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "CCB_CCIP";
    }

    /**
     * Returns a fresh list on each call; these static fields are declared below this method, but
     * they are already set once the class is initialised, so the list never holds nulls.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(
                CCB_CCIP_ENTRST_PRJ_ID,
                CCB_CCIP_ISLINKPAYTOCOMPANY,
                CCB_CCIP_IS_AUTHORITY,
                CCB_CCIP_IndividualToCompany,
                CCB_CCIP_RECEIPT_PUSH_WAY
        );
    }

    /**
     * Marked per-account, so its value is stored against each payer account and read back through
     * getPrjofCode.
     */
    private static final PropertyConfigItem CCB_CCIP_ENTRST_PRJ_ID = PropertyConfigItem.builder()
            .key("CCB_CCIP_ENTRST_PRJ_ID")
            .name("委托项目编号").desc("代发委托项目编号")
            .isAccNo(true)
            .build();

    /**
     * The stored value is "linkpayToCompany" or "linkpay", not the displayed 是/否, and
     * islinkpayToCompanyPay compares against the former.
     */
    private static final PropertyConfigItem CCB_CCIP_ISLINKPAYTOCOMPANY = PropertyConfigItem.builder()
            .key("CCB_CCIP_ISLINKPAYTOCOMPANY").name("联动支付是否需要走普通支付")
            .desc("联动支付是否需要走普通支付:\n"
                    + "1)是 ：联动支付走普通支付(P1CMSET35)，客户和银行之间有联动支付协议的\n"
                    + "2)否 ：联动支付不走普通支付，分为下拨和对外支付两笔支付，默认方式\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("linkpayToCompany", "linkpay"))
            .defaultValues(Lists.newArrayList("linkpay")).build();

    private static final PropertyConfigItem CCB_CCIP_IS_AUTHORITY = PropertyConfigItem.builder()
            .key("CCB_CCIP_IS_AUTHORITY").name("普通付款是否选择二次审核支付")
            .desc("普通付款是否选择二次审核支付：\n"
                    + "1)是：使用二次审核支付接口（P1CMSETB0）\n"
                    + "2)否：不使用二次审核，使用普通付款接口（P1CMSET35），默认方式\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false")).build();

    private static final PropertyConfigItem CCB_CCIP_IndividualToCompany = PropertyConfigItem.builder()
            .key("CCB_CCIP_IndividualToCompany").name("代发转普通转账接口付款")
            .desc("是否采用代发转普通转账接口付款方式：\n"
                    + "1)是：代发(P1CLP1051)转为普通转账付款(即对私付款将走普通转账接口(P1CMSET35)进行付款)\n"
                    + "2)否：代发不转普通转账付款，默认方式\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false")).build();

    /**
     * Stored under the key "RECEIPT_PUSH_WAY" without the "CCB_CCIP_" prefix that the other items
     * carry; callers that look it up must use that exact key.
     */
    public static final PropertyConfigItem CCB_CCIP_RECEIPT_PUSH_WAY = PropertyConfigItem.builder()
            .name("回单是否主动推送模式").key("RECEIPT_PUSH_WAY")
            .desc("回单是否主动推送模式：\n"
                    + "1)是：银行开设主动推送回单通通道，一般用于大客户\n"
                    + "2)否：发送请求到银行，使用文件流下载回单，默认方式\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false")).build();


    public static boolean isIndividualToCompany() {
        return CCB_CCIP_IndividualToCompany.getCurrentValueAsBoolean();
    }

    // 普通付款是否选择使用二次审核支付 true使用p1cmsetb0接口，false不使用二次审核
    public static boolean isAuthority() {
        return CCB_CCIP_IS_AUTHORITY.getCurrentValueAsBoolean();
    }

    /**
     * The comparison ignores case; any other value, including the default "linkpay" or null, gives
     * false.
     */
    public static boolean islinkpayToCompanyPay() {
        return "linkpayToCompany".equalsIgnoreCase(CCB_CCIP_ISLINKPAYTOCOMPANY.getCurrentValue());
    }

    /**
     * Looks up the project number set for this one payer account; accounts with no value of their
     * own get whatever getCurrentValueWithObjectID returns for them.
     */
    public static String getPrjofCode(String payAccNo) {
        return CCB_CCIP_ENTRST_PRJ_ID.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * The comparison is exact and case-sensitive with the literal first, so null or "TRUE" gives
     * false.
     */
    public static boolean isPushWay() {
        return ("true").equals(CCB_CCIP_RECEIPT_PUSH_WAY.getCurrentValue());
    }

    /**
     * Builds the common config object anew on each call instead of reading a static item, so a
     * changed setting is seen on the next call.
     */
    public static boolean isUserNewApi() {
        CCBCCIPCommConfig bankBusinessProperties = EBConfigBuilder.getInstance()
                .buildBusinessConfig(CCBCCIPCommConfig.class, "CCB_CCIP");
        String value = bankBusinessProperties.getIsUserNewApi();
        // 此项的选项为 是/否（CCBCCIPCommConfig）
        return Objects.equals(value, "是");
    }
}
