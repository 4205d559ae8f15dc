/*
 * Defines the PAB_DC bank's configurable business properties and offers static getters that read
 * their current values, either globally or per paying account. Five PropertyConfigItem definitions
 * are built once when the class loads: two in field initialisers and three in the static block.
 * The instance method getAllPropertyConfigItems returns all five as one list.
 */
package kd.ebg.receipt.banks.pab.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        // The version ID links this property set to the bank; PabDcMetaDateImpl sets the same
        // "PAB_DC" value.
        return "PAB_DC";
    }


    //交易明细摘要取值字段
    private static final PropertyConfigItem PAB_DC_DetailDesc = PropertyConfigItem.builder()
            .key("PAB_DC_DetailDesc")
            .name("交易明细摘要取值字段")
            .desc("交易明细摘要取值字段:\n1)摘要：交易明细的摘要取中文摘要字段.默认方式;\n" +
                    "2)用途：交易明细的摘要取用途、附言字段.\n" +
                    "3)摘要用途：交易明细的摘要用途合并字段")
            .sourceNames(Lists.newArrayList("摘要", "用途", "摘要用途合并"))
            .sourceValues(Lists.newArrayList("abstract", "purpose", "merge"))
            .defaultValues(Lists.newArrayList("abstract"))
            .build();

    //平安银行电子回单格式
    private static final PropertyConfigItem PAB_DC_RECEIPT_FORMAT = PropertyConfigItem.builder()
            .key("PAB_DC_RECEIPT_FORMAT")
            .name("平安银行电子回单格式")
            .desc("获取回单选用的方式：\n1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式; \n2)文件：通过获取银行推送的回单zip文件包获取，需要使用金蝶银企电子回单系统.\n")
            .sourceNames(Lists.newArrayList("报文", "文件"))
            .sourceValues(Lists.newArrayList("XML", "FILE"))
            .defaultValues(Lists.newArrayList("XML"))
            .build();

    //支付是否添加KD标记
    private static final PropertyConfigItem PAB_DC_isAddKDFlagToPay;


    //平安银行代收付的费项代码 代发/代扣 转出方账户维度 代收付商户个性配置
    private static final PropertyConfigItem pab_dc_SalaryBusiType;
    //平安银行委托单位协议号 代发/代扣 转出方账户维度 代收付商户个性配置
    private static final PropertyConfigItem pab_dc_SalaryAgreeNo;

    static {
        PAB_DC_isAddKDFlagToPay = PropertyConfigItem.builder()
                .key("PAB_DC_isAddKDFlagToPay")
                .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
                .desc("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款):\n1)否 ：摘要不加入KD标记.默认方式;\n" +
                        "2)是 ：摘要加入KD标记.\n")
                .sourceNames(falseTrueCN)
                .sourceValues(falseTrueEN)
                .defaultValues(defaultFalse)
                .build();
        // isAccNo(true) with no source lists makes this a value kept per account.
        // getSalaryBusiType looks it up by the payer account number.
        pab_dc_SalaryBusiType = PropertyConfigItem.builder()
                .key("pab_dc_SalaryBusiType")
                .name("平安银行'代收付的费项代码'")
                .desc("平安银行'代收付的费项代码'BusiType配置")
                .isAccNo(true)
                .build();
        pab_dc_SalaryAgreeNo = PropertyConfigItem.builder()
                .key("pab_dc_SalaryAgreeNo")
                .name("平安银行'委托单位协议号'")
                .desc("平安银行'委托单位协议号'AGREE_NO配置")
                .isAccNo(true)
                .build();
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Returns all five items defined above, in an order that differs from declaration; a new
        // item must be added here too or this method will not return it.
        return Lists.newArrayList(PAB_DC_DetailDesc, PAB_DC_isAddKDFlagToPay,
                pab_dc_SalaryBusiType, pab_dc_SalaryAgreeNo,
                PAB_DC_RECEIPT_FORMAT);
    }

    public static boolean isPurposeAsAbstract() {
        // The literal is the receiver, so a null current value gives false. A stored "abstract",
        // or any unknown value, makes both this check and isMergeAsAbstract false.
        return "purpose".equalsIgnoreCase(PAB_DC_DetailDesc.getCurrentValue());
    }
    public static boolean isMergeAsAbstract() {
        return "merge".equalsIgnoreCase(PAB_DC_DetailDesc.getCurrentValue());
    }

    public static String getSalaryBusiType(String payAccNo) {
        // The item was built with isAccNo(true), so the result depends on which payer account is
        // passed; getSalaryAgreeNo works the same way.
        return pab_dc_SalaryBusiType.getCurrentValueWithObjectID(payAccNo);
    }

    public static String getSalaryAgreeNo(String payAccNo) {
        return pab_dc_SalaryAgreeNo.getCurrentValueWithObjectID(payAccNo);
    }

    public static boolean isAddKDFlagToPay() {
        return PAB_DC_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    public static String getReceiptFormat() {
        // Returns the raw stored value, "XML" or "FILE", with no case folding, unlike the
        // detail-description checks above.
        return PAB_DC_RECEIPT_FORMAT.getCurrentValue();
    }

}
