/*
 * Declares the six configurable properties of the PSBC_DC bank version and the static accessors
 * that read them. Each property is a static PropertyConfigItem built once, with a key, a display
 * name, help text, choice labels paired by position with stored values, and a default.
 * getAllPropertyConfigItems hands all six to the framework, while callers use the static accessors
 * to read the current values as booleans or strings. The accessors compare against the same
 * literals used in sourceValues, so a changed value string must be changed in both places.
 */
package kd.ebg.receipt.banks.psdc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Same ID that PsbcDcMetaDateImpl.metaDataInit sets, which ties this property set to that bank
     * version.
     */
    @Override
    public String getBankVersionID() {
        return "PSBC_DC";
    }

    /**
     * A new list on each call, in a fixed order; an item left out here is still readable through
     * its accessor but is not listed.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(psbc_dc_version, psbc_dc_payment_model, psbc_dc_isAddKDFlagToPay, PSBC_DC_CONTRACT_NO, psbc_dc_isNeedSubSummary, psbc_dc_detail_with_page);
    }

    /**
     * Labels and values pair by index, so "V3.x" stores "3", which is what isVersion3 tests; unset
     * means "2".
     */
    private static final PropertyConfigItem psbc_dc_version = PropertyConfigItem.builder()
            .key("psbc_dc_version").name("中国邮政储蓄银行直联版本")
            .desc("中国邮政储蓄银行直联版本:\n" +
                    "1)V3.x：对应中国邮政储蓄银行直联V3.0和以上的版本\n" +
                    "2)V2.x或以下：对应中国邮政储蓄银行直联V3.0以下的版本，默认方式\n")
            .sourceNames(Lists.newArrayList(
                    "V3.x",
                    "V2.x或以下"))
            .sourceValues(Lists.newArrayList(
                    "3",
                    "2"))
            .defaultValues(Lists.newArrayList("2"))
            .build();

    /**
     * Only "payment_authorized" makes isPaymetByAuthorized return true; the default is
     * "payment_normal".
     */
    private static final PropertyConfigItem psbc_dc_payment_model =  PropertyConfigItem.builder()
            .key("psbc_dc_payment_model").name("付款方式")
            .desc("付款方式分为两类:\n" +
                    "1)转账支付（2020）：普通的对公对私支付，默认方式\n" +
                    "2)生成支付指令（1080/2080）：授权支付，需要客户在银行的网银系统进行授权付款.\n")
            .sourceNames(Lists.newArrayList(
                    "转账支付（2020）",
                    "生成支付指令（1080/2080）"))
            .sourceValues(Lists.newArrayList(
                     "payment_normal",
                    "payment_authorized"))
            .defaultValues(Lists.newArrayList("payment_normal"))
            .build();

    /**
     * Storing "addKDFlag" turns isAddKDFlagToPay on; the default "normal", or any other value,
     * leaves it off.
     */
    private static final PropertyConfigItem psbc_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("psbc_dc_isAddKDFlagToPay").name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):\n" +
                    "1)是 ：摘要加入KD标记\n" +
                    "2)否 ：摘要不加入KD标记，默认方式\n")
            .sourceNames(Lists.newArrayList(
                    "是",
                    "否"))
            .sourceValues(Lists.newArrayList(
                    "addKDFlag",
                    "normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .build();

    /**
     * No choice lists or default: a free value kept separately per account because of isAccNo, and
     * read through getContractNo.
     */
    private static final PropertyConfigItem PSBC_DC_CONTRACT_NO = PropertyConfigItem.builder()
            .key("PSBC_DC_CONTRACT_NO")
            .name("借记卡扣款为委托扣款协议号或信用卡有效期")
            .desc("借记卡扣款为委托扣款协议号，信用卡为卡有效期---------需要示例企业提供和示例企业签约")
            .isAccNo(true)  // 按账号分别配置
            .build();

    /**
     * Uses the inherited false/true label and value lists with a false default, and is read as a
     * boolean by isNeedSubSummary.
     */
    private static final PropertyConfigItem psbc_dc_isNeedSubSummary = PropertyConfigItem.builder()
            .key("psbc_dc_isNeedSubSummary").name("付款摘要是否需要截取")
            .desc("付款摘要是否需要截取:\n" +
                    "1)否 ：不截取，默认方式;\n" +
                    "2)是 ：截取成长度不超过60的摘要\n")
            .sourceNames(BankBusinessConfig.falseTrueCN)
            .sourceValues(BankBusinessConfig.falseTrueEN)
            .defaultValues(BankBusinessConfig.defaultFalse)
            .build();

    /**
     * Same inherited false/true lists as the summary option, but it defaults to true.
     */
    private static final PropertyConfigItem psbc_dc_detail_with_page = PropertyConfigItem.builder()
            .key("psbc_dc_detail_with_page").name("交易明细查询是否走分页查询接口")
            .desc("交易明细查询是否走分页查询接口:\n" +
                    "1)否 ：走2108不分页查询;\n" +
                    "2)是 ：走3108分页查询，默认方式;\n")
            .sourceNames(BankBusinessConfig.falseTrueCN)
            .sourceValues(BankBusinessConfig.falseTrueEN)
            .defaultValues(BankBusinessConfig.defaultTrue)
            .build();

    public static boolean isAddKDFlagToPay() {
        // Calling equalsIgnoreCase on the literal means an unset (null) value gives false rather
        // than an exception.
        return "addKDFlag".equalsIgnoreCase(psbc_dc_isAddKDFlagToPay.getCurrentValue());
    }

    public static boolean isPaymetByAuthorized(){
        // False for "payment_normal" and for any value other than "payment_authorized".
        return "payment_authorized".equalsIgnoreCase(psbc_dc_payment_model.getCurrentValue());
    }

    public static boolean isVersion3() {
        // "3" gives true; the default "2", or anything else, gives false.
        return "3".equalsIgnoreCase(psbc_dc_version.getCurrentValue());
    }

    public static String getContractNo(String accNo) {//扩展字段
        // Looks up the value stored for this account number, for example the value entered for one
        // account but not another.
        return PSBC_DC_CONTRACT_NO.getCurrentValueWithObjectID(accNo);
    }

    public static boolean isNeedSubSummary() {
        return psbc_dc_isNeedSubSummary.getCurrentValueAsBoolean();
    }

    public static boolean isDetailWithPage() {
        return psbc_dc_detail_with_page.getCurrentValueAsBoolean();
    }
}
