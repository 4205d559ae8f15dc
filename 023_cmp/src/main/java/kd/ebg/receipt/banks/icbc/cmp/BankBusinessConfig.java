/*
 * Declares the configurable switches and lists for the ICBC CMP bank channel, each one built as a
 * PropertyConfigItem with a key, labels, allowed values and a default. The base class gets the
 * items through getAllPropertyConfigItems, under the version ID "ICBC_CMP". Payment, balance,
 * detail and receipt code then read the current settings through the static helpers below. Each
 * helper reads a shared static item and turns its current value into a boolean or returns the raw
 * string or list.
 */
package kd.ebg.receipt.banks.icbc.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Choice between two batch-debit interfaces; the stored values are "payment_normal" and
     * "payment_perdis", and isPaymetByPerdis tests for the second.
     */
    private static final PropertyConfigItem ICBC_CMP_payment_model = PropertyConfigItem.builder()
            .key("ICBC_CMP_payment_model")
            .name("对私扣款交易方式")
            .desc("对私扣款交易方式:\n1)批扣个人指令提交汇总记账：采用'批扣个人指令提交汇总记账'接口;默认方式\n2)批扣个人指令提交：采用'批扣个人指令提交'接口.\n")
            .sourceNames(Lists.newArrayList("批扣个人指令提交汇总记账(PERDISCOL)", "批扣个人指令提交(PERDIS)"))
            .sourceValues(Lists.newArrayList("payment_normal", "payment_perdis"))
            .defaultValues(Lists.newArrayList("payment_normal"))
            .build();
    private static final PropertyConfigItem icbc_cmp_isIndividualToCompany = PropertyConfigItem.builder()
            .key("icbc_cmp_isIndividualToCompany")
            .name("对私转对公接口付款")
            .desc("是否采用对私转对公接口付款方式:\n1)否:对私不转对公付款;默认采用.\n2)是:对私转为对公付款(即对私付款走对公接口).\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .build();
    private static final PropertyConfigItem icbc_cmp_DetailType = PropertyConfigItem.builder()
            .key("icbc_cmp_DetailType")
            .name("交易明细接口选择")
            .desc("工行提供了高级明细查询接口，使用该接口，可能需要另外开通:\n1)新:采用'高级明细查询'接口查询交易明细。如有条件，建议使用该接口。使用该接口，可能需要另外开通;默认采用.\n2)旧:采用'查询当日明细'和'查询历史明细'接口查询交易明细。\n")
            .sourceNames(Lists.newArrayList("新", "旧"))
            .sourceValues(Lists.newArrayList("senior", "basic"))
            .defaultValues(Lists.newArrayList("senior"))
            .build();
    private static final PropertyConfigItem icbc_cmp_payment_zip = PropertyConfigItem.builder()
            .key("icbc_cmp_payment_zip")
            .name("工行转账新接口")
            .desc("是否采用工行转账新接口:\n1)否:继续使用原来的接口(数据未压缩,一次最大提交150笔转账)\n2)是:使用工行新接口(压缩交易数据,一次最大提交1000笔转账)\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .build();
    private static final PropertyConfigItem icbc_cmp_isSinglePay = PropertyConfigItem.builder()
            .key("icbc_cmp_isSinglePay")
            .name("对公支付业务是否使用单笔付款")
            .desc("对公支付采用批量还是单笔支付方式:\n1)否:对公支付采用系统批量打包方式;默认采用.\n2)是:对公支付采用单笔提交银行方式.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .build();
    /**
     * The stored values are "linkpay" and "linkpayToCompany" rather than true/false, so
     * islinkpayToCommonPay compares strings instead of reading a boolean.
     */
    private static final PropertyConfigItem icbc_cmp_isLinkpayToCompany = PropertyConfigItem.builder()
            .key("icbc_cmp_isLinkpayToCompany")
            .name("联动支付是否需要走普通支付")
            .desc("联动支付是否需要走普通支付:\n1)否 ：联动支付不走普通支付,(分为下拨和对外支付两笔支付).默认方式;\n2)是 ：联动支付走普通支付,客户和银行之间有联动支付协议的.\n")
            .sourceNames(Lists.newArrayList("否", "是"))
            .sourceValues(Lists.newArrayList("linkpay", "linkpayToCompany"))
            .defaultValues(Lists.newArrayList("linkpay"))
            .build();
    /**
     * Three-way choice, of which QFACCTMEAS_ABALANCE is the default; only the other two values
     * have their own test methods, so callers take the default branch when neither test is true.
     */
    private static final PropertyConfigItem icbc_cmp_AvailableBalanceType = PropertyConfigItem.builder()
            .key("icbc_cmp_AvailableBalanceType")
            .name("资金池账户可用余额取值类型")
            .desc("可用余额取值类型:\n1)可用余额：高级全球现金管理流动性产品账户额度查询接口的'可用余额'\n2)可支付金额：高级全球现金管理流动性产品账户额度查询接口的'可支付金额'\n3)已借出款金额:高级全球现金管理流动性产品账户额度查询接口的'成员账户已借出款金额'\n")
            .sourceNames(Lists.newArrayList("可用余额", "可支付金额", "已借出款金额"))
            .sourceValues(Lists.newArrayList("QFACCTMEAS_ABALANCE", "QFACCTMEAS_AVAPAYAMT", "QFACCTMEAS_RESERVED2"))
            .defaultValues(Lists.newArrayList("QFACCTMEAS_ABALANCE"))
            .build();
    private static final PropertyConfigItem icbc_cmp_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("icbc_cmp_isAddKDFlagToPay")
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否需要进行KD标记(用于智能对账和识别星河的付款):\n1)否 ：摘要不加入KD标记.默认方式;\n2)是 ：摘要加入KD标记.\n")
            .sourceNames(Lists.newArrayList("否", "是"))
            .sourceValues(Lists.newArrayList("normal", "addKDFlag"))
            .defaultValues(Lists.newArrayList("normal"))
            .build();
    /**
     * Multi-value list (minValueNum 0, maxValueNum 200) of account numbers read through
     * getCurrentValues; isLoanAccountPool checks both payer and payee against it.
     */
    private static final PropertyConfigItem icbc_cmp_LoanAccount_Pool = PropertyConfigItem.builder()
            .key("icbc_cmp_LoanAccount_Pool")
            .name("委贷账户池")
            .desc("委贷账户进行付款，先与委贷账户池账号进行匹配来判断走哪个接口。如果付款方和收款方都是委贷账户则走委贷接口。")
            .minValueNum(0)
            .maxValueNum(200)
            .build();
    private static final PropertyConfigItem icbc_cmp_FundAccount_Pool = PropertyConfigItem.builder()
            .key("icbc_cmp_FundAccount_Pool")
            .name("公积金账户池")
            .desc("给工行公积金账户进行付款，需要按跨行付款处理。在此处配置公积金账号，每行一个账号")
            .minValueNum(0)
            .maxValueNum(200)
            .build();
    /**
     * The lookup key is the string "icbc_cmp_isMerge", not the field name; isEas, isSummary and
     * isFinance each test one of its three values.
     */
    private static final PropertyConfigItem ICBC_CMP_ISMERGE = PropertyConfigItem.builder()
            .key("icbc_cmp_isMerge")
            .name("是否需要并笔,如果未配置则不走委贷接口")
            .desc("是否需要并笔:\n1)默认 ：按EAS提交的结算方式，并笔支付时走汇总记账方式(PAYPERCOL)，否则走财务室指令方式(PAYPER)，默认方式\n2)汇总记账 ：汇总记账方式(PAYPERCOL).\n3)财务室指令：财务室指令方式(PAYPER)")
            .sourceNames(Lists.newArrayList("默认", "汇总记账", "财务室指令"))
            .sourceValues(Lists.newArrayList("eas", "summary", "finance"))
            .defaultValues(Lists.newArrayList("eas"))
            .build();
    private static final PropertyConfigItem ICBC_CMP_P_S_CHOOSE = PropertyConfigItem.builder()
            .key("ICBC_CMP_P_S_CHOOSE")
            .name("明细字段中优先获取摘要还是附言")
            .desc("明细字段中优先获取摘要还是附言:\n1)附言：优先获取附言字段(PostScript)\n2)摘要：优先获取摘要字段(Summary)，默认方式.\n")
            .sourceNames(Lists.newArrayList("附言", "摘要"))
            .sourceValues(Lists.newArrayList("PostScript", "Summary"))
            .defaultValues(Lists.newArrayList("Summary"))
            .build();
    private static final PropertyConfigItem ICBC_CMP_BIZREFNO_CHOOSE = PropertyConfigItem.builder()
            .key("ICBC_CMP_BIZREFNO_CHOOSE")
            .name("业务参考号取值")
            .desc("业务参考号取值:\n1)时间戳：查询交易明细时，字段bizRefNo使用银行返回的时间戳(Time字段)\n2)指令编号：查询交易明细时，字段bizRefNo使用银行返回的指令编号，默认方式.\n")
            .sourceNames(Lists.newArrayList("时间戳", "指令编号"))
            .sourceValues(Lists.newArrayList("timeStamp", "orderNo"))
            .defaultValues(Lists.newArrayList("orderNo"))
            .build();
    private static final PropertyConfigItem ICBC_CMP_RECEIPTMETHOD = PropertyConfigItem.builder()
            .key("ICBC_CMP_RECEIPTMETHOD")
            .name("回单获取方式")
            .desc("获取回单选用的方式:\n1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式\n2)文件：通过获取银行推送的回单zip文件包获取，需要使用星河银企电子回单系统.\n")
            .sourceNames(Lists.newArrayList("报文", "文件"))
            .sourceValues(Lists.newArrayList("XML", "FILE"))
            .defaultValues(Lists.newArrayList("FILE"))
            .build();
    /**
     * Boolean.parseBoolean in chooseAllocationMethod decides this setting, so only a stored value
     * equal to "true" in any case enables it.
     */
    private static final PropertyConfigItem ICBC_CMP_ALLOCATION_METHOD = PropertyConfigItem.builder()
            .key("ICBC_CMP_ALLOCATION_METHOD")
            .name("资金划拨是否开启结算功能")
            .desc("资金划拨(GCOLDIS)是否开启结算功能:\n1)结算：使用结算功能，字段DayCalFlag为1，默认方式\n2)不结算：不使用结算功能，字段DayCalFlag为空.\n")
            .sourceNames(Lists.newArrayList("结算", "不结算"))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .build();
    private static final PropertyConfigItem ICBC_CMP_POSTSCRIPT_INTERCEPT = PropertyConfigItem.builder()
            .key("ICBC_CMP_PostScript_Intercept")
            .name("工行附言是否需要截取")
            .desc("工行附言是否需要截取:\n1)是：附言进行截取，跨行截取长度为60，同行截取长度为100\n2)否：附言不进行截取，直接打包发送给银行，默认方式.\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .build();
    /**
     * Capped at one value (maxValueNum 1) and read as a single string by getPingAccNo.
     */
    private static final PropertyConfigItem ICBC_CMP_PING_ACCNO = PropertyConfigItem.builder()
            .key("ICBC_CMP_PING_ACCNO")
            .name("前置机连通性校验使用的账号")
            .desc("前置机连通性校验使用的账号")
            .minValueNum(0)
            .maxValueNum(1)
            .build();

    /**
     * Flagged isAccNo, so getAllocationNo reads it per account by passing the account number as
     * the object ID.
     */
    private static final PropertyConfigItem icbc_cmp_allocation_No = PropertyConfigItem.builder()
            .key("icbc_cmp_allocation_No")
            .name("工商银行委贷接口协议号,如果未配置则不走委贷接口")
            .desc("工商银行委贷接口协议号,在做资金归集或是下拨操作时需要提供委贷的协议号，如果该协议号不维护则代发走对公接口。")
            .minValueNum(0)
            .maxValueNum(200)
            .isAccNo(true)
            .build();


    /**
     * Names the bank version that this property set belongs to.
     */
    @Override
    public String getBankVersionID() {
        return "ICBC_CMP";
    }

    /**
     * Supplies the items that the base class exposes for this channel; an item that is declared
     * but not in this list is not returned here.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(icbc_cmp_AvailableBalanceType, icbc_cmp_isAddKDFlagToPay, icbc_cmp_LoanAccount_Pool,
                icbc_cmp_FundAccount_Pool, icbc_cmp_allocation_No, ICBC_CMP_ISMERGE, ICBC_CMP_P_S_CHOOSE, ICBC_CMP_BIZREFNO_CHOOSE, ICBC_CMP_RECEIPTMETHOD
                , ICBC_CMP_ALLOCATION_METHOD, ICBC_CMP_POSTSCRIPT_INTERCEPT, ICBC_CMP_PING_ACCNO,
                icbc_cmp_payment_zip, ICBC_CMP_payment_model, icbc_cmp_isSinglePay,
                icbc_cmp_isLinkpayToCompany, icbc_cmp_isIndividualToCompany);
    }

    /**
     * True only for "payment_perdis", compared without regard to case; any other value, including
     * the default "payment_normal", selects the other interface.
     */
    public static boolean isPaymetByPerdis() {
        return "payment_perdis".equalsIgnoreCase(ICBC_CMP_payment_model.getCurrentValue());
    }

    public static boolean isSinglePay() {
        return icbc_cmp_isSinglePay.getCurrentValueAsBoolean();
    }

    /**
     * Compares with the literal as receiver, so a null current value yields false rather than
     * throwing.
     */
    public static boolean islinkpayToCommonPay() {
        return "linkpayToCompany".equalsIgnoreCase(icbc_cmp_isLinkpayToCompany.getCurrentValue());
    }

    public static boolean isIndividualToCompany() {
        return icbc_cmp_isIndividualToCompany.getCurrentValueAsBoolean();
    }

    public static List<String> getLoanAccountPool() {
        return icbc_cmp_LoanAccount_Pool.getCurrentValues();
    }

    /**
     * Returns true only when both accounts are in the pool; for example, a pool of ["A","B"] gives
     * true for ("A","B") and false for ("A","C"), and an empty pool always gives false.
     */
    public static boolean isLoanAccountPool(String payAccNo, String payeeAccNo) {
        List<String> loanAccountPool = getLoanAccountPool();
        return loanAccountPool.contains(payAccNo) && loanAccountPool.contains(payeeAccNo);
    }

    public static List<String> getFundAccountPool() {
        return icbc_cmp_FundAccount_Pool.getCurrentValues();
    }

    /**
     * 可用余额取QFACCTMEAS_AVAPAYAMT字段值
     */
    public static boolean isAvailableBalanceFromQFACCTMEASAvaPayAmt() {
        return "QFACCTMEAS_AVAPAYAMT".equalsIgnoreCase(icbc_cmp_AvailableBalanceType.getCurrentValue());
    }

    /**
     * 可用余额取QFACCTMEAS_RESERVED2字段值即已借出款金额
     */
    public static boolean isAvailableBalanceFromQFACCTMEASReserved2() {
        return "QFACCTMEAS_RESERVED2".equalsIgnoreCase(icbc_cmp_AvailableBalanceType.getCurrentValue());
    }

    /**
     * Returns the value stored against the given account; what comes back for an account with no
     * entry depends on getCurrentValueWithObjectID.
     */
    public static String getAllocationNo(String accNO) {
        return icbc_cmp_allocation_No.getCurrentValueWithObjectID(accNO);
    }

    /**
     * Enabled only when the stored value is "true", compared without regard to case, so a null
     * value gives false; if reading the value throws, the method returns true and the zipped
     * interface is used.
     */
    public static boolean isUseZipInterface() {
        try {
            return "true".equalsIgnoreCase(icbc_cmp_payment_zip.getCurrentValue());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The stored values are "normal" and "addKDFlag"; only the latter returns true.
     */
    public static boolean isAddKDFlagToPay() {
        return "addKDFlag".equalsIgnoreCase(icbc_cmp_isAddKDFlagToPay.getCurrentValue());
    }

    /**
     * At most one of isEas, isSummary and isFinance is true for a given value; a value outside the
     * three makes all of them false.
     */
    public static boolean isEas() {
        return "eas".equalsIgnoreCase(ICBC_CMP_ISMERGE.getCurrentValue());
    }

    public static boolean isSummary() {
        return "summary".equalsIgnoreCase(ICBC_CMP_ISMERGE.getCurrentValue());
    }

    public static boolean isFinance() {
        return "finance".equalsIgnoreCase(ICBC_CMP_ISMERGE.getCurrentValue());
    }

    /**
     * Returns the raw value, "PostScript" or "Summary", so callers compare it themselves to decide
     * which detail field they read first.
     */
    public static String choosePS() {
        return ICBC_CMP_P_S_CHOOSE.getCurrentValue();
    }

    /**
     * Returns the raw value, "timeStamp" or "orderNo", and leaves it to the caller to pick the
     * source of bizRefNo.
     */
    public static String chooseBizRefNo() {
        return ICBC_CMP_BIZREFNO_CHOOSE.getCurrentValue();
    }

    /**
     * Unlike the other checks, this comparison is case-sensitive: only exactly "XML" returns true,
     * so the configured default "FILE" yields false.
     */
    public static boolean isReceiptMethod() {
        return ICBC_CMP_RECEIPTMETHOD.getCurrentValue().equals("XML");
    }

    /**
     * Returns a boxed Boolean that parseBoolean never makes null; an unset or unrecognised value
     * gives Boolean.FALSE.
     */
    public static Boolean chooseAllocationMethod() {
        return Boolean.parseBoolean(ICBC_CMP_ALLOCATION_METHOD.getCurrentValue());
    }

    /**
     * Returns true only when the stored value is "true", compared without regard to case; the
     * lengths that the truncation uses live in the calling code.
     */
    public static boolean isPostScriptIntercept() {
        return "true".equalsIgnoreCase(ICBC_CMP_POSTSCRIPT_INTERCEPT.getCurrentValue());
    }

    /**
     * Returns the single configured account as a string.
     */
    public static String getPingAccNo() {
        return ICBC_CMP_PING_ACCNO.getCurrentValue();
    }
}
