/*
 * Declares the property items for the "CCB_DC" bank version and exposes static readers for their
 * current values. Each item is a static PropertyConfigItem, built once when the class loads.
 * getAllPropertyConfigItems hands those same instances to the framework, and the static getters
 * read the values back from them. Yes/no items store strings such as "true"/"false" or
 * "addKDFlag"/"normal", which the getters turn into booleans by a case-insensitive comparison.
 * Items flagged isAccNo hold a value per account, and their getters take the account number.
 */
package kd.ebg.receipt.banks.ccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Must equal the version ID set in CcbDcMetaDataImpl.metaDataInit, so change both together.
     */
    public String getBankVersionID() {
        return "CCB_DC";
    }

    /**
     * A new list is built on each call, but its entries are the shared static items, so the
     * framework sees the same objects the static getters read. An item left out of this list can
     * still be read by its getter but is not handed over here.
     */
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(
                ccb_dc_isIndividualToCompany,
                ccb_dc_isBatchIndividualPay,
                ccb_dc_needPaymentConfirm,
                ccb_dc_needAcntValidate,
                ccb_dc_isAddKDFlagToPay,
                ccb_dc_IncomeBillCode,
                ccb_dc_IncomeUseofCode,
                ccb_dc_InnerSalaryBillCode,
                ccb_dc_OutterSalaryBillCode,
                ccb_dc_SalaryUseofCode,
                ccb_dc_BatchPayFileType,
                ccb_dc_TemplateType,
                ccb_dc_isShowLinkDetail,
                ccb_dc_MainAccount);
    }

    /**
     * The stored value is the entry of sourceValues that sits at the same position as the chosen
     * name in sourceNames. isIndividualToCompany compares that value to "true", so the default
     * "false" reads as false.
     */
    private static final PropertyConfigItem ccb_dc_isIndividualToCompany = PropertyConfigItem.builder()
            .name("对私转对公接口付款")
            .key("ccb_dc_isIndividualToCompany")
            .desc("是否采用对私(6W1303)转对公接口(6W8010)付款方式:\n" +
                    "1)是：对私转为对公付款(即对私付款将走对公接口进行付款)\n" +
                    "2)否：对私不转对公付款，默认方式\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    private static final PropertyConfigItem ccb_dc_isBatchIndividualPay = PropertyConfigItem.builder()
            .name("对私批量代发")
            .key("ccb_dc_isBatchIndividualPay")
            .desc("对私付款(6W1303)是否采用批量代发(6W1301)方式:\n" +
                    "1)是：批量代发(即对私付款将走批量代发接口)\n" +
                    "2)否：不批量代发，默认采用\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    private static final PropertyConfigItem ccb_dc_needPaymentConfirm = PropertyConfigItem.builder()
            .name("付款是否需要网银审批")
            .key("ccb_dc_needPaymentConfirm")
            .desc("付款是否需要网银审批:\n" +
                    "1)是：付款请求提交银行后，如果银行返回处理成功，则认为提交成功，之后需要进行付款状态查询.\n" +
                    "2)否：付款请求提交银行后，如果银行返回处理成功，则认为交易成功。默认方式\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    private static final PropertyConfigItem ccb_dc_needAcntValidate = PropertyConfigItem.builder()
            .name("同行付款是否校验账号户名")
            .key("ccb_dc_needAcntValidate")
            .desc("同行付款是否需要账号户名匹配校验:\n" +
                    "1)是：提交同行付款请求前，调用6W1101接口校验账号、户名是否匹配.\n" +
                    "2)否：不校验账号、户名是否匹配。默认方式\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * This switch stores "addKDFlag" or "normal" rather than "true"/"false". isAddKDFlagToPay
     * tests for "addKDFlag", so renaming these values means changing that check too.
     */
    private static final PropertyConfigItem ccb_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .key("ccb_dc_isAddKDFlagToPay")
            .desc("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):" +
                    "\n1)是 ：摘要加入KD标记" +
                    "\n2)否 ：摘要不加入KD标记，默认方式" +
                    "\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("addKDFlag", "normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .build();

    /**
     * Per-account item with no default list, read through getIncomeBillCode using the paying
     * account number.
     */
    private static final PropertyConfigItem ccb_dc_IncomeBillCode = PropertyConfigItem.builder()
            .name("建行'代扣BillCode'").key("ccb_dc_IncomeBillCode").desc("建行'代扣编码'BillCode配置")
            .isAccNo(true).defaultValues(null).build();

    /**
     * Per-account like the bill-code items, but unlike them it carries a default value list.
     */
    private static final PropertyConfigItem ccb_dc_IncomeUseofCode = PropertyConfigItem.builder()
            .name("建行'代扣useof_code'").key("ccb_dc_IncomeUseofCode")
            .desc("建行'代扣用途编号'useof_code配置")
            .isAccNo(true).defaultValues(Lists.newArrayList("99999999")).build();

    private static final PropertyConfigItem ccb_dc_InnerSalaryBillCode = PropertyConfigItem.builder()
            .name("建行'全国代发BillCode'").key("ccb_dc_InnerSalaryBillCode")
            .desc("建行'全国代发编码'BillCode配置").isAccNo(true).defaultValues(null).build();

    private static final PropertyConfigItem ccb_dc_OutterSalaryBillCode = PropertyConfigItem.builder()
            .name("建行'跨行代发BillCode'").key("ccb_dc_OutterSalaryBillCode")
            .desc("建行'跨行代发编码'BillCode配置")
            .isAccNo(true).defaultValues(null).build();

    private static final PropertyConfigItem ccb_dc_SalaryUseofCode = PropertyConfigItem.builder()
            .name("建行'代发useof_code'").key("ccb_dc_SalaryUseofCode")
            .desc("建行'代发用途编号'useof_code配置")
            .isAccNo(true).defaultValues(Lists.newArrayList("99999998")).build();

    /**
     * The only choice item with four options, and it is per account. The stored values "shanghai",
     * "sichuan", "guangdong" and "old" pair by position with the four region names, and
     * "guangdong" is the default.
     */
    private static final PropertyConfigItem ccb_dc_BatchPayFileType = PropertyConfigItem.builder()
            .name("建行批量代发文件格式")
            .key("ccb_dc_BatchPayFileType")
            .desc("建行批量代发文件格式)按省份地区划分")
            .sourceNames(Lists.newArrayList("上海", "四川", "广东", "旧版"))
            .sourceValues(Lists.newArrayList("shanghai", "sichuan", "guangdong", "old"))
            .defaultValues(Lists.newArrayList("guangdong"))
            .isAccNo(true)
            .build();

    /**
     * Global rather than per account, because there is no isAccNo. It is read as a boolean through
     * isUseOldTemplate.
     */
    private static final PropertyConfigItem ccb_dc_TemplateType = PropertyConfigItem.builder()
            .name("建行批量代发文件模板是否使用旧版")
            .key("ccb_dc_TemplateType")
            .desc("建行批量代发文件模板是否需要使用旧版，建行老客户无法升级到新模板，需要配置为‘是’")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .build();

    /**
     * Unlike the other yes/no items, this one takes its names, values and default from the
     * falseTrueCN, falseTrueEN and defaultFalse lists reached through this class. It is read with
     * getCurrentValueAsBoolean in isShowLinkDetail.
     */
    private static final PropertyConfigItem ccb_dc_isShowLinkDetail = PropertyConfigItem.builder()
            .name("建行财资类账户明细是否展示集团联动交易")
            .key("ccb_dc_isShowLinkDetail")
            .desc("建行财资类账户明细是否展示集团联动交易:\n" +
                    "1)是：\n" +
                    "2)否：默认采用\n")
            .sourceNames(BankBusinessConfig.falseTrueCN)
            .sourceValues(BankBusinessConfig.falseTrueEN)
            .defaultValues(BankBusinessConfig.defaultFalse)
            .build();

    private static final PropertyConfigItem ccb_dc_MainAccount = PropertyConfigItem.builder()
            .name("建行现金池主账号").key("ccb_dc_MainAccount").desc("建行现金池主账号")
            .isAccNo(true).defaultValues(null).build();

    /**
     * Reads through getCurrentValueAsBoolean instead of the string comparison the other switches
     * use.
     */
    public static boolean isUseOldTemplate() {
        return ccb_dc_TemplateType.getCurrentValueAsBoolean();
    }

    public static boolean isAddKDFlagToPay() throws EBServiceException {
        // Comparing from the literal side means a null current value gives false rather than a
        // NullPointerException. Case is ignored, so "ADDKDFLAG" also counts as set.
        return "addKDFlag".equalsIgnoreCase(ccb_dc_isAddKDFlagToPay.getCurrentValue());
    }

    public static boolean isIndividualToCompany() throws EBServiceException {
        // Only a stored value equal to "true", ignoring case, gives true; "false", null or any
        // other text gives false. The next three getters follow the same rule.
        return "true".equalsIgnoreCase(ccb_dc_isIndividualToCompany.getCurrentValue());
    }

    public static boolean isBatchIndividualPay() throws EBServiceException {
        return "true".equalsIgnoreCase(ccb_dc_isBatchIndividualPay.getCurrentValue());
    }

    public static boolean needPaymentConfirm() throws EBServiceException {
        return "true".equalsIgnoreCase(ccb_dc_needPaymentConfirm.getCurrentValue());
    }

    public static boolean needAcntValidate() throws EBServiceException {
        return "true".equalsIgnoreCase(ccb_dc_needAcntValidate.getCurrentValue());
    }

    public static String getIncomeBillCode(String payAccNo) throws EBServiceException {
        // The account number picks which per-account value is read. This getter and the five after
        // it return the stored string without conversion.
        return ccb_dc_IncomeBillCode.getCurrentValueWithObjectID(payAccNo);
    }

    public static String getInnerSalaryBillCode(String payAccNo) throws EBServiceException {
        return ccb_dc_InnerSalaryBillCode.getCurrentValueWithObjectID(payAccNo);
    }

    public static String getOutterSalaryBillCode(String payAccNo) throws EBServiceException {
        return ccb_dc_OutterSalaryBillCode.getCurrentValueWithObjectID(payAccNo);
    }

    public static String getIncomeUseofCode(String payAccNo) throws EBServiceException {
        return ccb_dc_IncomeUseofCode.getCurrentValueWithObjectID(payAccNo);
    }

    public static String getSalaryUseofCode(String payAccNo) throws EBServiceException {
        return ccb_dc_SalaryUseofCode.getCurrentValueWithObjectID(payAccNo);
    }

    public static String getBatchPayFileType(String payAccNo) throws EBServiceException {
        return ccb_dc_BatchPayFileType.getCurrentValueWithObjectID(payAccNo);
    }

    public static boolean isCaiZiAcnt(String accNo) throws EBServiceException {
    	// Not backed by an item in this class. It reads the account type from
    	// BankAcntPropertyConfig and tests it against "caizi" ignoring case, so a null type gives
    	// false.
    	return "caizi".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(accNo));
    }

    public static boolean isShowLinkDetail() {
        return ccb_dc_isShowLinkDetail.getCurrentValueAsBoolean();
    }

    public static String getMainAccount(String accNo) {
        // Per-account item with no default. Unlike the other per-account getters, this one
        // declares no EBServiceException.
        return ccb_dc_MainAccount.getCurrentValueWithObjectID(accNo);
    }
}
