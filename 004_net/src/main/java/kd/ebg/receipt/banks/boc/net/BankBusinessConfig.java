/*
 * Defines the configurable options of the BOC_NET bank channel and the static accessors that read
 * them. Each option is a static PropertyConfigItem built once with a key, display name,
 * description and, for choice options, parallel display names, stored values and defaults.
 * getAllPropertyConfigItems hands the registered items to the BankPropertyConfig framework. The
 * accessors then read the current values from those items. Some accessors return the raw string,
 * some look up a value per account number, and the rest turn the value into a boolean by comparing
 * it with one fixed stored value.
 */
package kd.ebg.receipt.banks.boc.net;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

/**
 * The names trueFalseCN, trueFalseEN, falseTrueCN, falseTrueEN, defaultTrue, defaultFalse and
 * notNull are not declared or imported here, so they come from BankPropertyConfig.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * isAccNo(true) makes this a per-account value, read back by getCntNumByAcnt through
     * getCurrentValueWithObjectID. Per its description it must be filled only when the collecting
     * card belongs to another bank and the account is used for batch debit.
     */
    private static final PropertyConfigItem CNT_NUMBER = PropertyConfigItem.builder()
            .key("cnt_number").
                    name("扣款合同编号")
            .desc("代收卡类型为他行卡时, 此项必填；如果不做为批扣账号，则不填。")
            .isAccNo(true)
            .build();

    /**
     * Stores AllocationToCompany or Allocation, with Allocation as the default.
     * isAllocationToCompanyPay and isAllocationToCompany both read it, so by default both report
     * false.
     */
    private static final PropertyConfigItem BOC_NET_ISALLOCATION2COMPANY = PropertyConfigItem.builder()
            .key("BOC_NET_isAllocation2Company")
            .name("划拨是否需要走对公支付")
            .desc("划拨(b2e0038)是否需要走对公支付(b2e0009)：\n" +
                    "1)是:划拨走对公支付\n" +
                    "2)否:划拨不走对公支付，默认方式")
            .sourceNames(trueFalseCN)
            .sourceValues(Lists.newArrayList("AllocationToCompany", "Allocation"))
            .defaultValues(Lists.newArrayList("Allocation"))
            .build();

    /**
     * Has three stored values. isLinkpayToCompanyPay tests for linkpayToCompany and
     * isLinkpayToCommonPay tests for linkpayToCommonpay. The default, linkpay, makes both of them
     * false.
     */
    private static final PropertyConfigItem BOC_NET_ISLINKPAYTOCOMPANY = PropertyConfigItem.builder()
            .key("BOC_NET_isLinkpayToCompany")
            .name("联动支付是否需要走普通支付")
            .desc("联动支付是否需要走普通支付：\n" +
                    "1)否:联动支付走银行提供的联动支付接口(trn-b2e0020),默认方式\n" +
                    "2)走对公:联动支付走对公支付(b2e0009),客户和银行之间有联动支付协议的\n" +
                    "3）走普通付款:联动支付走普通支付，有银企平台判断走对公或走私")
            .sourceNames(Lists.newArrayList("否", "走对公", "走普通付款"))
            .sourceValues(Lists.newArrayList("linkpay", "linkpayToCompany", "linkpayToCommonpay"))
            .defaultValues(Lists.newArrayList("linkpay"))
            .build();

    /**
     * Read by both getLinkPayType and getBocNetLinkPayType. isB2e0017LinkpayType derives its
     * answer from this item as well.
     */
    private static final PropertyConfigItem BOC_NET_LINKPAY_TYPE = PropertyConfigItem.builder()
            .key("BOC_NET_LINKPAY_TYPE")
            .name("联动支付接口选择")
            .desc("联动支付接口选择：\n" +
                    "1)联动支付新接口b2e0017：中行新上线用户使用，默认方式 \n" +
                    "2)联动支付老接口b2e0020：供已上线的用户使用，新上线用户不可使用。")
            .sourceNames(Lists.newArrayList("联动支付新接口b2e0017", "联动支付老接口b2e0020"))
            .sourceValues(Lists.newArrayList("b2e0017", "b2e0020"))
            .defaultValues(Lists.newArrayList("b2e0017"))
            .build();

    /**
     * The stored value is bank or system, defaulting to bank. isLinkpayDoBySystem is true only for
     * system, which per the description splits a linked payment into parent-to-subsidiary and then
     * subsidiary-to-supplier.
     */
    private static final PropertyConfigItem BOC_NET_LINKPAY_SYSTEMORBANK = PropertyConfigItem.builder()
            .key("boc_net_linkpay_systemlorbank")
            .name("联动支付选择系统实现还是银行实现")
            .desc("联动支付选择系统实现还是银行实现：\n" +
                    "1)中国银行联动支付接口b2e0017：联动支付无需母公司同意即可完成，默认方式 \n" +
                    "2)系统实现联动：支付将分为两步，母公司到子公司，子公司到供应商。")
            .sourceNames(Lists.newArrayList("中国银行联动支付接口b2e0017", "系统实现联动支付"))
            .sourceValues(Lists.newArrayList("bank", "system"))
            .defaultValues(Lists.newArrayList("bank"))
            .build();

    /**
     * Defaults to false. isIndividual2Salary returns true only when the value is the string true,
     * compared without regard to case.
     */
    private static final PropertyConfigItem BOC_NET_INDIVIDUAL2SALARY = PropertyConfigItem.builder()
            .key("BOC_NET_Individual2Salary")
            .name("对私是否走快捷代发接口")
            .desc("对私是否走快捷代发接口：\n" +
                    "1)是 ：对私走快捷代发接口(b2e0078) \n" +
                    "2)否 ：对私接口方式(b2e0061)，默认方式")
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .build();

    /**
     * The description says a change takes effect only after a restart. isUseB2E0048 checks for
     * b2e0048, so the default b2e0019 gives false.
     */
    private static final PropertyConfigItem BOC_NET_ALLOCATION_SELECT = PropertyConfigItem.builder()
            .key("BOC_NET_allocation_select")
            .name("划拨接口选择")
            .desc("中行划拨接口选择(修改后重启银企才能生效):\n" +
                    "1)b2e0048 ：新接口，但是可能银行不支持了 \n" +
                    "2)b2e0019 ：老接口，默认方式")
            .sourceNames(Lists.newArrayList("b2e0048", "b2e0019"))
            .sourceValues(Lists.newArrayList("b2e0048", "b2e0019"))
            .defaultValues(Lists.newArrayList("b2e0019"))
            .build();

    /**
     * isAllShow parses the value with Boolean.parseBoolean. Any value other than true, in any
     * case, gives false, and so does null. The default true keeps the full comma-joined summary.
     */
    private static final PropertyConfigItem BOC_NET_SUMMARY_FORMART = PropertyConfigItem.builder()
            .key("BOC_NET_summary_formart")
            .name("摘要是否全拼")
            .desc("摘要是否全拼:\n" +
                    "1)是 ：默认将附言，摘要，用途，备注用逗号分隔拼接(F:附言、A:摘要、U:用途、R:备注 )，默认方式 \n" +
                    "2)否 ：只显示附言")
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .build();

    /**
     * Defaults to true. isOtherAcntToProxyAcnt parses the value the same way as isAllShow, so any
     * value other than true gives false.
     */
    private static final PropertyConfigItem BOC_NET_OTHERACNT_TO_PROXYACNT = PropertyConfigItem.builder()
            .key("BOC_NET_otherAcnt_to_proxyAcnt")
            .name("是否将对方账号放在代理账号中")
            .desc("是否将对方账号放在代理账号中:\n" +
                    "1)是 ：将对方账号放在代理账号字段中，默认方式 \n" +
                    "2)否 ：将对方账号放在对方账号字段中")
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .build();

    /**
     * receiptInterface returns the stored code as is, so callers get either 0500 or 0377,
     * defaulting to 0500.
     */
    private static final PropertyConfigItem BOC_NET_RECEIPT_INTERFACE = PropertyConfigItem.builder()
            .key("BOC_NET_RECEIPT_INTERFACE")
            .name("下载回单银行接口选择")
            .desc("银行提供两个下载接口:\n" +
                    "1)b2e0500接口下载回单\n" +
                    "2)b2e0377接口下载回单")
            .sourceNames(Lists.newArrayList("0500", "0377"))
            .sourceValues(Lists.newArrayList("0500", "0377"))
            .defaultValues(Lists.newArrayList("0500"))
            .build();

    /**
     * getReceiptMode is true only for true. The default false means receipt data is taken from
     * files rather than from message responses.
     */
    private static final PropertyConfigItem BOC_NET_RECEIPT_MODE = PropertyConfigItem.builder()
            .key("BOC_NET_RECEIPT_MODE")
            .name("是否通过明细生成回单")
            .desc("是否使用中行交易信息接口获取回单信息:\n" +
                    "1)是 ：通过报文获取回单信息\n" +
                    "2)否 ：默认方式，通过文件获取回单信息")
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .build();

    /**
     * The choice lists are in the false-first order, unlike most items here. isKDBizRefNo is true
     * only when the value equals true, ignoring case.
     */
    private static final PropertyConfigItem BOC_NET_IS_KDBIZREFNO = PropertyConfigItem.builder()
            .key("BOC_NET_IS_KDBIZREFNO")
            .name("业务参考号是否要取银企平台的kd码")
            .desc("业务参考号是否要取银企平台的kd码:\n" +
                    "1)否 ：使用银行返回的凭证号（vchnum）\n" +
                    "2)是 ：使用银企平台返回的KD标志")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(Lists.newArrayList(defaultFalse))
            .build();

    /**
     * A free-text item with no choice list. minValueNum 0 and maxValueNum 1 allow it to be empty
     * or hold one code, which getFurinfoMessage returns unchanged.
     */
    private static final PropertyConfigItem BOC_NET_FURINFO = PropertyConfigItem.builder()
            .key("BOC_NET_FURINFO")
            .name("B2E0078接口上传的摘要值选择")
            .desc("从以下值中选择一个，将其对应的英文编码填入:\n" +
                    "E1还款，E8奖金，E9缴费，EA医保，EB保险，EC报销，ED补偿，\n" +
                    "EE补贴，EF差旅，EG冲正，EH代，EJ电费，EK电信，EL短信，ES房租，ET分红，EU个税，EV工资，EW公积，EZ户费，F4有线\n" +
                    "FA扣费，FB扣划，FD理财，FK年费，FO社保，FQ水费，FR税款，FZ学费，GB收费，GG捐赠，G1药费，K4福利，G8保费\n" +
                    "GH基养，KB过节，KD劳保，KK电话，KO安置，KQ权益，FC劳务，NC低保，Ed过渡，Ec冬春，JF退款，f9 借款，fa贷款，IN 年金")
            .minValueNum(0)
            .maxValueNum(1)
            .build();

    //中行境内理内外币版组织机构代码存储
    private static final PropertyConfigItem BOC_NET_ORG_CODE = PropertyConfigItem.builder()
            .key("BOC_NET_ORG_CODE")
            .name("中行境内外币汇款组织机构代码")
            .desc("中行境内外币汇款组织机构代码,10位,格式XXXXXXXX-X")
            .isAccNo(true)
            .build();

    /**
     * Per-account value read by getBocNetExactAccNo. Per the description, either this or the
     * purchase account is filled for an account, not both.
     */
    private static final PropertyConfigItem BOC_NET_Exact_Acnt = PropertyConfigItem.builder()
            .key("BOC_NET_Exact_Acnt")
            .name("中行境内外币汇款现汇账号")
            .desc("中行境内外币汇款现汇账号或购汇账号选填其一")
            .isAccNo(true)
            .build();

    /**
     * Per-account value read by getBocNetPuractAccNo. It pairs with the exact-account item above.
     */
    private static final PropertyConfigItem BOC_NET_Puract_Acnt = PropertyConfigItem.builder()
            .key("BOC_NET_Puract_Acnt")
            .name("中行境内外币汇款购汇账号")
            .desc("中行境内外币汇款现汇账号或购汇账号选填其一")
            .isAccNo(true)
            .build();

    /**
     * Per-account choice between exact and puract, defaulting to exact. isBocNetB2e0062ExactPay
     * reads it for a given account number.
     */
    private static final PropertyConfigItem BOC_NET_B2e0062_PayType = PropertyConfigItem.builder()
            .key("BOC_NET_B2e0062_PayType")
            .name("中行境内外币汇款外币支付方式")
            .desc("中行境内外币汇款外币支付方式,购汇或现汇中选择对应关联的账号。")
            .isAccNo(true)
            .sourceNames(Lists.newArrayList("现汇", "购汇"))
            .sourceValues(Lists.newArrayList("exact", "puract"))
            .defaultValues(Lists.newArrayList("exact"))
            .build();

    /**
     * Per-account fee-bearing code: OUR for remitter, BEN for beneficiary and SHA for shared,
     * defaulting to OUR. getBocNetB2e0062FeeMode returns it unchanged.
     */
    private static final PropertyConfigItem BOC_NET_B2e0062_FeeMode = PropertyConfigItem.builder()
            .key("BOC_NET_B2e0062_FeeMode")
            .name("中行境内外币汇款外币中间费用方式")
            .desc("中行境内外币汇款外币中间费用方式从汇款人、收款人、共同承担中选择其一")
            .isAccNo(true)
            .sourceNames(Lists.newArrayList("汇款人承担", "收款人承担", "共同承担"))
            .sourceValues(Lists.newArrayList("OUR", "BEN", "SHA"))
            .defaultValues(Lists.newArrayList("OUR"))
            .build();

    //支付摘要是否加入KD标记
    private static final PropertyConfigItem BOC_NET_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("BOC_NET_isAddKDFlagToPay")
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款):\n" +
                    "1)否 ：摘要不加入KD标记,默认方式;\n" +
                    "2)是 ：摘要加入KD标记.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .checkers(Lists.newArrayList(notNull))
            .build();

    //定向支付账户列表
    private static final PropertyConfigItem BOC_NET_DIRECTION_ACNT = PropertyConfigItem.builder()
            .key("BOC_NET_DIRECTION_ACNT")
            .name("定向支付列表配置")
            .desc("配置项格式为付款账号:收款账号,协议号\n" +
                    "支持多个定向支付配置,每行一个配置.\n" +
                    "配置后,如果'付款账号'和'收款账号'成对在此配置列表中,则走定向支付接口b2e0010.")
            .minValueNum(0)
            .maxValueNum(200)
            .build();

    //是否5s间隔
    private static final PropertyConfigItem BOC_NET_has_5s_interval = PropertyConfigItem.builder()
            .key("BOC_NET_has_5s_interval")
            .name("接口调用是否有5s间隔")
            .desc("接口调用是否有5s间隔:\n" +
                    "1)是 ：默认方式，银行的限制\n" +
                    "2)否 ：可以跟银行沟通取消限制;.\n")
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .checkers(Lists.newArrayList(notNull))
            .build();

    //中行内部结算账号池
    private static final PropertyConfigItem BOC_NET_InnerAcntPool = PropertyConfigItem.builder()
            .key("BOC_NET_InnerAcntPool")
            .name("中行内部结算账号池")
            .desc("中行内部结算账号池，结算账号对此类账号付款时,即使同是中行也需要设置跨行标识。")
            .minValueNum(0)
            .maxValueNum(200)
            .build();

    //付款方式
    private static final PropertyConfigItem BOC_NET_payment_model = PropertyConfigItem.builder()
            .key("BOC_NET_payment_model")
            .name("付款方式")
            .desc("付款方式分为两类:\n" +
                    "1)普通转账汇划交易:该付款方式为普通转账汇划;\n" +
                    "2)委托待授权交易:该付款方式为业务系统的支付指令提交银行后需要客户在网银端进行授权支付。\n")
            .sourceNames(Lists.newArrayList("普通转账汇划交易", "委托待授权交易"))
            .sourceValues(Lists.newArrayList("payment_normal", "payment_authorized"))
            .defaultValues(Lists.newArrayList("payment_normal"))
            .build();

    private static final PropertyConfigItem BOC_NET_isAllocation2Company = PropertyConfigItem.builder()
            .key("BOC_NET_isAllocation2Company")
            .name("划拨是否需要走对公支付")
            .desc("划拨(b2e0048)是否需要走对公支付(b2e0009):\n" +
                    "1)是 ：划拨走对公支付\n" +
                    "2)否 ：划拨不走对公支付，默认方式;\n")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("AllocationToCompany", "Allocation"))
            .defaultValues(Lists.newArrayList("Allocation"))
            .build();

    @Override
    public String getBankVersionID() {
        // The same prefix as the item keys. It identifies which bank this configuration set
        // belongs to.
        return "BOC_NET";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Only the items in this list are returned to the framework. Each call builds a new list
        // from the static items, 23 of them, in the order shown.
        List<PropertyConfigItem> items = Lists.newArrayList(CNT_NUMBER,
                BOC_NET_ORG_CODE, BOC_NET_Exact_Acnt, BOC_NET_Puract_Acnt, BOC_NET_B2e0062_PayType,
                BOC_NET_B2e0062_FeeMode, BOC_NET_isAddKDFlagToPay, BOC_NET_DIRECTION_ACNT,
                BOC_NET_has_5s_interval, BOC_NET_InnerAcntPool, BOC_NET_payment_model,
                BOC_NET_ISALLOCATION2COMPANY, BOC_NET_ISLINKPAYTOCOMPANY, BOC_NET_LINKPAY_TYPE,
                BOC_NET_LINKPAY_SYSTEMORBANK, BOC_NET_INDIVIDUAL2SALARY, BOC_NET_ALLOCATION_SELECT,
                BOC_NET_SUMMARY_FORMART, BOC_NET_OTHERACNT_TO_PROXYACNT, BOC_NET_RECEIPT_INTERFACE,
                BOC_NET_RECEIPT_MODE, BOC_NET_IS_KDBIZREFNO, BOC_NET_FURINFO);
        return items;
    }

    /**
     * Because the literal is the receiver, a null current value gives false instead of throwing.
     */
    public static boolean isAllocationToCompanyPay() {
        // Reads the same upper-case item as isAllocationToCompany and matches case-insensitively.
        return "AllocationToCompany".equalsIgnoreCase(BOC_NET_ISALLOCATION2COMPANY.getCurrentValue());
    }

    public static String getCntNumByAcnt(String accNo) {
        // Looks up the contract number stored for accNo under the per-account item CNT_NUMBER.
        return CNT_NUMBER.getCurrentValueWithObjectID(accNo);

    }

    public static Boolean isAllocationToCompany() {
        // Guava Objects.equal is null-safe and case-sensitive, unlike the equalsIgnoreCase check
        // above. The boxed Boolean it returns is never null.
        return Objects.equal("AllocationToCompany", BOC_NET_ISALLOCATION2COMPANY.getCurrentValue());
    }

    public static boolean isLinkpayToCompanyPay() {
        // True only for linkpayToCompany. The other two stored values fall to false here.
        return "linkpayToCompany".equalsIgnoreCase(BOC_NET_ISLINKPAYTOCOMPANY.getCurrentValue());
    }

    public static boolean isLinkpayToCommonPay() {
        // The literal differs in case from the stored value linkpayToCommonpay, and
        // equalsIgnoreCase is what makes them match.
        return "linkpayToCommonPay".equalsIgnoreCase(BOC_NET_ISLINKPAYTOCOMPANY.getCurrentValue());
    }


    public static String getLinkPayType() {
        // Returns the raw stored code, b2e0017 or b2e0020. getBocNetLinkPayType reads the same
        // item.
        return BOC_NET_LINKPAY_TYPE.getCurrentValue();
    }

    public static boolean isIndividual2Salary() {
        // False for the default false, for any other value and for null.
        return "true".equalsIgnoreCase(BOC_NET_INDIVIDUAL2SALARY.getCurrentValue());
    }

    public static boolean isLinkpayDoBySystem() {
        // bank, null or any other value gives false.
        return "system".equalsIgnoreCase(BOC_NET_LINKPAY_SYSTEMORBANK.getCurrentValue());
    }

    public static boolean isUseB2E0048() {
        // Case-insensitive, so B2E0048 also selects the newer allocation interface.
        return "b2e0048".equalsIgnoreCase(BOC_NET_ALLOCATION_SELECT.getCurrentValue());
    }

    public static boolean isAllShow() {
        return Boolean.parseBoolean(BOC_NET_SUMMARY_FORMART.getCurrentValue());
    }

    public static boolean isOtherAcntToProxyAcnt() {
        return Boolean.parseBoolean(BOC_NET_OTHERACNT_TO_PROXYACNT.getCurrentValue());
    }

    /**
     * Callers compare the returned code themselves. The result is not turned into a boolean.
     */
    public static String receiptInterface() {
        return BOC_NET_RECEIPT_INTERFACE.getCurrentValue();
    }

    /**
     * Despite the getter name, it returns a flag: true selects building receipts from transaction
     * messages.
     */
    public static boolean getReceiptMode() {
        return "true".equalsIgnoreCase(BOC_NET_RECEIPT_MODE.getCurrentValue());
    }

    public static boolean isKDBizRefNo() {
        // Only the exact text true, in any case, selects the platform KD code over the bank
        // voucher number.
        return "true".equalsIgnoreCase(BOC_NET_IS_KDBIZREFNO.getCurrentValue());
    }

    public static String getFurinfoMessage() {
        return BOC_NET_FURINFO.getCurrentValue();
    }

    public static String getBocNetOrgCode(String accNo) {
        // Per-account lookup of the organisation code. The description expects the 10-character
        // form XXXXXXXX-X, but nothing here checks that format.
        return BOC_NET_ORG_CODE.getCurrentValueWithObjectID(accNo);
    }

    public static String getBocNetExactAccNo(String accNo) {
        return BOC_NET_Exact_Acnt.getCurrentValueWithObjectID(accNo);
    }

    public static String getBocNetPuractAccNo(String accNo) {
        return BOC_NET_Puract_Acnt.getCurrentValueWithObjectID(accNo);
    }

    public static String getBocNetB2e0062FeeMode(String accNo) {
        return BOC_NET_B2e0062_FeeMode.getCurrentValueWithObjectID(accNo);
    }

    public static boolean isBocNetB2e0062ExactPay(String accNo) {
        // The per-account pay-type value, stored as exact or puract.
        String value = BOC_NET_B2e0062_PayType.getCurrentValueWithObjectID(accNo);
        return "exact".endsWith(value);
    }

    public static boolean has5sInterval() {
        // The conversion to boolean is done inside PropertyConfigItem. The item carries a notNull
        // checker and defaults to true.
        return BOC_NET_has_5s_interval.getCurrentValueAsBoolean();
    }

    public static List<String> getInnerAcntPool() {
        // Returns the configured pool entries, up to 200 by the item's limit. isInnerPoolTransfer
        // scans this list.
        return BOC_NET_InnerAcntPool.getCurrentValues();
    }

    public static boolean isInnerPoolTransfer(String payAccount, String payeeAccount) {
        //中行支付流水结算账号过滤
        List<String> innerAcntPool = getInnerAcntPool();
        // With pool [A, B], paying A to B hits this branch and returns false, because both
        // accounts are inside the pool.
        if (matchFromArray(innerAcntPool, payAccount) && matchFromArray(innerAcntPool, payeeAccount)) {
            //同是
            return false;//不是跨行(中行内部)
        }
        // With pool [A, B], paying C to B returns true. Paying A to C falls through to false, as
        // does any payment when the pool is empty.
        if (matchFromArray(innerAcntPool, payeeAccount)) {
            //仅收款账号在账号池中
            return true;
        }
        return false;

    }

    //目标账号是否在列表中，精确匹配
    private static boolean matchFromArray(List<String> array, String target) {
        // A linear scan using exact, case-sensitive equals. A null target matches no non-null
        // entry.
        for (String key : array) {
            if (key.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAddKDFlagToPay() {
        // Defaults to false. When true, per the item description, payment summaries carry the KD
        // mark and become longer.
        return BOC_NET_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    public static boolean isPaymetByAuthorized() {
        // Any value other than payment_authorized, including the default payment_normal and null,
        // means a normal transfer.
        return "payment_authorized".equalsIgnoreCase(BOC_NET_payment_model.getCurrentValue());
    }

    public static String getBocNetLinkPayType() {
        // Same item and result as getLinkPayType.
        return BOC_NET_LINKPAY_TYPE.getCurrentValue();
    }

    public static boolean isB2e0017LinkpayType() {
        String linkpayType = getBocNetLinkPayType();
        // Only b2e0020, in any case, selects the old interface. Null or any other value counts as
        // b2e0017, which matches the item's default.
        if ("b2e0020".equalsIgnoreCase(linkpayType)) {
            return false;
        }
        return true;
    }
}
