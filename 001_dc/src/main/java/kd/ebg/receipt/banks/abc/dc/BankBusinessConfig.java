/*
 * Declares the ABC_DC bank's configurable properties as static PropertyConfigItem builders and
 * exposes typed static accessors over their current values. getAllPropertyConfigItems hands the
 * whole set to the BankPropertyConfig parent. Each accessor reads a shared static item, so its
 * result follows the item's current value at call time. Most accessors compare that value against
 * one of the item's sourceValues strings, so renaming a sourceValue means changing the matching
 * accessor too. The two account-pool helpers test exact string membership in list-valued items to
 * decide which transfer route applies.
 */
package kd.ebg.receipt.banks.abc.dc;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Used only by getBankChargeConfig, to log each parsed record and each malformed one.
     */
    private static final Logger logger = LoggerFactory.getLogger(BankBusinessConfig.class);

    @Override
    public String getBankVersionID() {
        // Overrides the parent's version ID with a fixed string for this bank.
        return "ABC_DC";
    }

    /**
     * ABC_EB_FRONT and ABC_DC_FRONT equal the two sourceValues of ABC_DC_FRONTSWITCH, so callers
     * can compare getABC_DC_Front() against them.
     */
    public static final String ABC_EB_FRONT = "front_abc_eb";
    public static final String ABC_DC_FRONT = "front_abc_dc";
    public static final String SHANGHAISALARY = "shanghaisalary";
    public static final String BATHSALARY = "bathsalary";
    /**
     * NORMALPAY equals the "no" sourceValue of ABC_DC_ISSHANGHAIPAYBATCH, which is also that
     * item's default.
     */
    public static final String NORMALPAY = "normalpay";
    /**
     * Same string as the key of ABC_DC_PUSH_WAY.
     */
    public static final String IS_PUSHED_FROM_MASTER = "isPushedFromMaster";

    /**
     * List-valued item bounded by minValueNum 0 and maxValueNum 200; isGroupAcntPoolTransfer
     * compares each value whole against account numbers.
     */
    private static final PropertyConfigItem ABC_DC_GroupAcntPool = PropertyConfigItem.builder()
            .key("ABC_DC_GroupAcntPool")
            .name("集团账户池")
            .desc("集团账户进行付款，先与集团账户池账号进行匹配来判断走哪个接口。")
            .minValueNum(0)
            .maxValueNum(200)
            .build();

    /**
     * isInnerPoolTransfer compares each current value whole, with equals, against the payer and
     * payee accounts.
     */
    private static final PropertyConfigItem ABC_DC_InnerAcntPool = PropertyConfigItem.builder()
            .key("ABC_DC_InnerAcntPool")
            .name("农行内部结算账号池")
            .desc("农行内部结算账号池，结算账号对此类账号付款时,即使同是农行也需要设置跨行标识,多个账号配置时以;分割。")
            .minValueNum(0)
            .maxValueNum(200)
            .build();

    /**
     * getNotePoolInfo looks entries up by member-name prefix, and setNotePoolMembersInfo replaces
     * the whole list.
     */
    private static final PropertyConfigItem ABC_DC_NotePoolInfo = PropertyConfigItem.builder()
            .key("ABC_DC_NotePoolInfo")
            .name("农行电票集团成员信息池")
            .desc("配置农行持票成员名称与id，在做票据池交易时需要。与农行签约票据池业务农行提供id")
            .minValueNum(0)
            .maxValueNum(200)
            .build();

    //前置机切换字段特殊
    private static final PropertyConfigItem ABC_DC_FRONTSWITCH = PropertyConfigItem.builder()
            .key("ABC_DC_FRONTSWITCH")
            .name("农行前置机配置")
            .desc("当银行前置机切换时需要,将此配置成相应的前置机。")
            .sourceNames(Lists.newArrayList("农行公网版前置机（ABC_DC）", "农行直连版前置机（ABC_EB）"))
            .sourceValues(Lists.newArrayList("front_abc_dc", "front_abc_eb"))
            .defaultValues(Lists.newArrayList("front_abc_dc"))
            .build();


    /**
     * isUseCQRT71 is true only for the value "CQRT71"; the default "CQRT04" and any other value
     * give false.
     */
    private static final PropertyConfigItem abc_dc_payStateTrans = PropertyConfigItem.builder()
            .key("abc_dc_payStateTrans")
            .name("同步接口选择")
            .desc("同步接口选择 " +
                    "1. CQRT04  " +
                    "2. CQRT71:\n" +
                    "1)否 ：CQRT04.默认方式;\n"
                    + "2)是 ：CQRT71 .\n")
            .sourceNames(Lists.newArrayList("CQRT04", "CQRT71"))
            .sourceValues(Lists.newArrayList("CQRT04", "CQRT71"))
            .defaultValues(Lists.newArrayList("CQRT04"))
            .build();

    /**
     * falseTrueCN, falseTrueEN and defaultFalse are inherited from BankPropertyConfig;
     * isAddKDFlagToPay reads this item through getCurrentValueAsBoolean rather than by string
     * comparison.
     */
    private static final PropertyConfigItem abc_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("abc_dc_isAddKDFlagToPay")
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否需要进行KD标记(用于智能对账和识别云帆的付款):\n" +
                    "1)否 ：摘要不加入KD标记，默认方式;\n"
                    + "2)是 ：摘要加入KD标记.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .build();

    /**
     * getBankChargeConfig parses each value as ';'-separated records of four comma-separated
     * columns, in the order of these sourceNames.
     */
    private static final PropertyConfigItem ABC_DC_BankChargeConfig = PropertyConfigItem.builder()
            .key("ABC_DC_BankChargeConfig")
            .name("农行主动扣款的标识")
            .desc("农行主动扣款的标识")
            .minValueNum(0)
            .maxValueNum(200)
            .sourceNames(Lists.newArrayList("来源编码", "来源名称", "付款标示", "是否生成付款单"))
            .sourceValues(Lists.newArrayList("text", "text", "text", "checkbox"))
            .build();

    /**
     * trueFalseCN pairs its first name with the first sourceValue "AllocationToCompany", which
     * isAllocationToCompanyPay tests case-insensitively.
     */
    private static final PropertyConfigItem ABC_DC_ISALLOCATIONTOCOMPANY = PropertyConfigItem.builder()
            .key("abc_dc_isAllocationToCompany")
            .name("划拨是否需要走普通支付")
            .desc("划拨(自主归集 (CFRT00交易))是否需要走普通支付(汇兑-单笔对公 (CFRT02交易)，汇兑-单笔对私 (CFRT21交易)):\n" +
                    "1)是 ：划拨走普通支付;\n"
                    + "2)否 ：划拨不走普通支付，默认方式.\n")
            .sourceNames(trueFalseCN)
            .sourceValues(Lists.newArrayList("AllocationToCompany", "Allocation"))
            .defaultValues(Lists.newArrayList("Allocation"))
            .build();

    /**
     * The first sourceValue "linkpayToCompany" is the one islinkpayToCompanyPay tests for; the
     * default "linkpay" makes it false.
     */
    private static final PropertyConfigItem ABC_DC_ISLINKPAYTOCOMPANY = PropertyConfigItem.builder()
            .key("abc_dc_isLinkpayToCompany")
            .name("联动支付是否需要走普通支付")
            .desc("联动支付是否需要走普通支付:\n" +
                    "1)是 ：联动支付走普通支付(汇兑-单笔对公 (CFRT02交易)，汇兑-单笔对私 (CFRT21交易))，客户和银行之间有联动支付协议的;\n"
                    + "2)否 ：联动支付不走普通支付，(分为下拨(CFRT00交易)和对外支付(汇兑-单笔对公 (CFRT02交易)，汇兑-单笔对私 (CFRT21交易))两笔支付)，默认方式")
            .sourceNames(trueFalseCN)
            .sourceValues(Lists.newArrayList("linkpayToCompany", "linkpay"))
            .defaultValues(Lists.newArrayList("linkpay"))
            .build();

    /**
     * isShangHaiPaybatch is true only for "shanghaiPayBatch"; the default "normalpay" matches the
     * NORMALPAY constant.
     */
    private static final PropertyConfigItem ABC_DC_ISSHANGHAIPAYBATCH = PropertyConfigItem.builder()
            .key("abc_dc_isShangHaiPaybatch")
            .name("是否需要走上海农行批量代发接口")
            .desc("是否需要走上海农行批量代发接口:\n" +
                    "1)是 ：上海农行批量代发[SH04]，该接口只支持上海农行的同行支付;\n"
                    + "2)否 ：普通支付，默认方式")
            .sourceNames(trueFalseCN)
            .sourceValues(Lists.newArrayList("shanghaiPayBatch", "normalpay"))
            .defaultValues(Lists.newArrayList("normalpay"))
            .build();

    /**
     * isTrans2Batch tests for "batch" case-insensitively; the default "single" gives false.
     */
    private static final PropertyConfigItem ABC_DC_ISTRANS2BATCHPAY = PropertyConfigItem.builder()
            .key("abc_dc_istrans2batchpay")
            .name("普通支付是否需要走批量接口")
            .desc("普通支付是否需要走批量接口(IBBF02、IBBF01)，批量接口需要与银行开通:\n" +
                    "1)是 ：走批量支付接口;\n"
                    + "2)否 ：不走批量支付，默认方式")
            .sourceNames(trueFalseCN)
            .sourceValues(Lists.newArrayList("batch", "single"))
            .defaultValues(Lists.newArrayList("single"))
            .build();

    /**
     * isUseCFRB18 uses Guava's Objects.equal, so a null current value yields false rather than
     * throwing.
     */
    private static final PropertyConfigItem ABC_DC_INCOMEINTERFACE = PropertyConfigItem.builder()
            .key("ABC_DC_INCOMEINTERFACE")
            .name("代扣接口选择")
            .desc("代扣接口选择:\n" +
                    "1)CFRT73：单笔代扣 (CFRT73交易)，默认方式\n" +
                    "2)CFRB18：CFRB18交易")
            .sourceNames(Lists.newArrayList("CFRT73", "CFRB18"))
            .sourceValues(Lists.newArrayList("CFRT73", "CFRB18"))
            .defaultValues(Lists.newArrayList("CFRT73"))
            .build();

    /**
     * isCheckThePhoneNumber is true only when the current value is exactly the string "true", with
     * case sensitivity, so it depends on the inherited trueFalseEN values.
     */
    private static final PropertyConfigItem ABC_DC_INCOMERECINDWAY = PropertyConfigItem.builder()
            .key("ABC_DC_INCOMERECINDWAY")
            .name("代扣接口是否需要校验手机号")
            .desc("CFRB18代扣接口付款是否需要校验手机号:\n" +
                    "1)是 ：校验，字段RecInd为1，默认方式\n" +
                    "2)否 ：不校验，字段RecInd为0")
            .sourceNames(trueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .build();

    /**
     * Values are strings, and getSalaryBatchSize returns them unparsed, so callers must convert
     * "500", "1000" or "2000" to a number themselves.
     */
    private static final PropertyConfigItem ABC_DC_SALARYBATCHSIZE  = PropertyConfigItem.builder()
            .key("ABC_DC_SALARYBATCHSIZE")
            .name("代发工资业务单笔付款笔数上限")
            .desc("代发工资业务单笔付款笔数上限，默认500:\n" +
                    "1)是 ：校验，字段RecInd为1，默认方式\n" +
                    "2)否 ：不校验，字段RecInd为0")
            .sourceNames(Lists.newArrayList("500", "1000", "2000"))
            .sourceValues(Lists.newArrayList("500", "1000", "2000"))
            .defaultValues(Lists.newArrayList("500"))
            .build();

    /**
     * isAccNo(true) makes the value per account; it is read with
     * getCurrentValueWithObjectID(accNo) in getNVoucherType.
     */
    private static final PropertyConfigItem ABC_DC_INCOME_NVOUCHERTYPE = PropertyConfigItem.builder()
            .key("ABC_DC_INCOME_NVOUCHERTYPE")
            .name("CFRB18代扣合约类型")
            .desc("CFRB18代扣合约类型")
            .isAccNo(true)
            .build();

    /**
     * Also per account, read by getNFAccNo through getCurrentValueWithObjectID.
     */
    private static final PropertyConfigItem ABC_DC_INCOME_NFACCNO = PropertyConfigItem.builder()
            .key("ABC_DC_INCOME_NFACCNO")
            .name("CFRB18合约账号")
            .desc("CFRB18合约账号")
            .isAccNo(true)
            .build();

    /**
     * isTransCode is case-sensitive, so "CCTransCode", null or any other value gives false.
     */
    private static final PropertyConfigItem ABC_DC_PAYTRANSCODE = PropertyConfigItem.builder()
            .key("abc_dc_payTransCode")
            .name("付款交易接口方式code选择")
            .desc("付款交易接口方式code选择,不同的业务返回的code字段不一样:\n" +
                    "1)TransCode，默认方式 \n" +
                    "2)CCTransCode")
            .sourceNames(Lists.newArrayList("TransCode", "CCTransCode"))
            .sourceValues(Lists.newArrayList("TransCode", "CCTransCode"))
            .defaultValues(Lists.newArrayList("TransCode"))
            .build();

    /**
     * Both names and values are Chinese strings; isPushedFromMaster tests for the first value,
     * which is also the default.
     */
    private static final PropertyConfigItem ABC_DC_PUSH_WAY = PropertyConfigItem.builder()
            .key("isPushedFromMaster")
            .name("回单是否从总行推送")
            .desc("总行推送和分行推送文件名不一样:\n" +
                    "1)是，默认方式 \n" +
                    "2)否")
            .sourceNames(Lists.newArrayList("是", "否"))
            .sourceValues(Lists.newArrayList("是", "否"))
            .defaultValues(Lists.newArrayList("是"))
            .build();


    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Each item declared above appears here once; an item added above is left out of the
        // returned set unless it is also listed here.
        return Lists.newArrayList(
                ABC_DC_GroupAcntPool,
                ABC_DC_InnerAcntPool,
                ABC_DC_NotePoolInfo,
                ABC_DC_FRONTSWITCH,
                abc_dc_isAddKDFlagToPay,
                ABC_DC_BankChargeConfig,
                abc_dc_payStateTrans,
                ABC_DC_ISALLOCATIONTOCOMPANY,
                ABC_DC_ISLINKPAYTOCOMPANY,
                ABC_DC_ISSHANGHAIPAYBATCH,
                ABC_DC_ISTRANS2BATCHPAY,
                ABC_DC_INCOMEINTERFACE,
                ABC_DC_INCOMERECINDWAY,
                ABC_DC_SALARYBATCHSIZE,
                ABC_DC_INCOME_NVOUCHERTYPE,
                ABC_DC_INCOME_NFACCNO,
                ABC_DC_PAYTRANSCODE,
                ABC_DC_PUSH_WAY
        );

    }

    /**
     * 附言是否增加KD标志
     */
    public static boolean isAddKDFlagToPay() {
        return abc_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    /**
     * 获取集团账户池
     */
    public static List<String> getCompanyAccountPool() {
        return ABC_DC_GroupAcntPool.getCurrentValues();
    }

    /**
     * 获取内部账户池
     */
    public static List<String> getInnerAcntPool() {
        return ABC_DC_InnerAcntPool.getCurrentValues();
    }

    /**
     * 获取成员信息池
     */
    public static List<String> getNotePoolMembersInfo() {
        return ABC_DC_NotePoolInfo.getCurrentValues();
    }

    public static void setNotePoolMembersInfo(String[] temp) {
        // Arrays.asList wraps temp without copying, so later writes to the array's elements show
        // through unless setCurrentValues copies them; a null array throws NullPointerException.
        ABC_DC_NotePoolInfo.setCurrentValues(Arrays.asList(temp));
    }

    /**
     * 根据成员名称获取对应的成员信息池
     */
    public static String getNotePoolInfo(String memberName){
        // Matching is by prefix. The first entry where memberName is followed by the end or by a
        // character that is not a letter or digit wins; otherwise the last entry starting with
        // memberName wins. The result is "" when nothing matches, and an empty memberName
        // matches every entry.
        String result = "";
        // Remembers the first entry with a clean boundary after the prefix, while result keeps
        // being overwritten by every later prefix match.
        String exact = null;
        List<String> membersInfos = ABC_DC_NotePoolInfo.getCurrentValues();
        for(String info : membersInfos){
            // A null memberName throws NullPointerException here whenever the list is non-empty.
            if(info.startsWith(memberName)){
                result = info;
                // Example with entries ["AB Co;1", "ABC;2"] and memberName "AB": both start with
                // "AB". The space after the prefix makes "AB Co;1" the exact match. 'C' is a
                // letter, so "ABC;2" only overwrites result, and the method returns "AB Co;1".
                // charAt stays in range because the length check short-circuits first.
                if (exact == null && (info.length() == memberName.length()
                        || !Character.isLetterOrDigit(info.charAt(memberName.length())))) {
                    exact = info;
                }
            }
        }
        return exact != null ? exact : result;
    }

    public static String getABC_DC_Front() {
        // Returns one of the FRONTSWITCH sourceValues, which callers can compare against
        // ABC_DC_FRONT or ABC_EB_FRONT.
        return ABC_DC_FRONTSWITCH.getCurrentValue();
    }

    public static boolean isUseCQRT71() {
        // The literal goes on the left, so a null current value returns false rather than
        // throwing.
        return "CQRT71".equals(abc_dc_payStateTrans.getCurrentValue());
    }

    /**
     * 获取银行主动扣款的配置（来源编码 -> 来源名称），仅取付款标示为YHKK且生成付款单为true的项
     */
    public static Map<String, String> getBankChargeConfig() {
        // The expected size is only a capacity hint; the map grows with however many records
        // qualify.
        Map<String, String> absMap = Maps.newHashMapWithExpectedSize(8);
        List<String> bankChargeFlags = ABC_DC_BankChargeConfig.getCurrentValues();
        for (String bankChargeFlag : bankChargeFlags) {
            // One stored value can hold several records, for example
            // "A1,Fee,YHKK,true;A2,Tax,YHKK,false", which adds only A1 mapped to Fee.
            String[] configArr = bankChargeFlag.split(";");
            for (String config : configArr) {
                // String.split drops trailing empty strings, so "A1,Fee,YHKK," gives three columns
                // and is skipped as malformed.
                String[] columns = config.split(",");

                logger.debug("非银行主动扣划的配置项:" + config);

                // Malformed records are logged and skipped, so one bad record does not stop the
                // rest from parsing.
                if (columns.length != 4) {
                    logger.error("农行代扣配置格式错误");
                    continue;
                }

                // Both flags match case-insensitively; if a source code appears twice, the later
                // qualifying record overwrites the earlier name.
                if ("YHKK".equalsIgnoreCase(columns[2]) && "true".equalsIgnoreCase(columns[3])) {
                    absMap.put(columns[0], columns[1]);
                }
            }
        }
        return absMap;
    }

    /**
     * 是否是内部账户池转账
     */
    public static boolean isInnerPoolTransfer(String payAccount, String payeeAccount) {
        List<String> innerAcntPool = getInnerAcntPool();

        // Payer and payee both in the pool gives false; payee in the pool with the payer outside
        // gives true; a payee outside the pool always gives false.
        if (matchFromArray(innerAcntPool, payAccount) && matchFromArray(innerAcntPool, payeeAccount)) {
            return false;
        }

        if(matchFromArray(innerAcntPool, payeeAccount)){
            return true;
        }

        return false;
    }

    private static boolean matchFromArray(List<String> array, String target) {
        // Exact, case-sensitive comparison with no trimming; a null target never matches, because
        // key.equals(null) is false.
        for (String key : array) {
            if (key.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 划拨是否需要走普通支付
     */
    public static boolean isAllocationToCompanyPay() {
        // Case-insensitive match, and a null current value gives false.
        return "AllocationToCompany".equalsIgnoreCase(ABC_DC_ISALLOCATIONTOCOMPANY.getCurrentValue());
    }

    /**
     * 联动支付是否需要走普通支付
     */
    public static boolean islinkpayToCompanyPay() {
        return "linkpayToCompany".equalsIgnoreCase(ABC_DC_ISLINKPAYTOCOMPANY.getCurrentValue());
    }

    /**
     * 是否需要走上海农行批量代发接口
     */
    public static boolean isShangHaiPaybatch() {
        return "shanghaiPayBatch".equalsIgnoreCase(ABC_DC_ISSHANGHAIPAYBATCH.getCurrentValue());
    }

    /**
     * 普通支付是否需要走批量接口
     */
    public static boolean isTrans2Batch() {
        return "batch".equalsIgnoreCase(ABC_DC_ISTRANS2BATCHPAY.getCurrentValue());
    }

    /**
     * 代扣是否走CFRB18
     */
    public static boolean isUseCFRB18() {
        // Exact match on "CFRB18"; the default "CFRT73" selects the single-debit path.
        return Objects.equal("CFRB18", ABC_DC_INCOMEINTERFACE.getCurrentValue());
    }

    /**
     * CFRB18交易校验手机号 true or false
     */
    public static boolean isCheckThePhoneNumber() {
        return "true".equals(ABC_DC_INCOMERECINDWAY.getCurrentValue());
    }

    /**
     * 代发工资业务单笔付款笔数上限，默认500
     */
    public static String getSalaryBatchSize() {
        // Returned as the raw string, defaulting to "500".
        return ABC_DC_SALARYBATCHSIZE.getCurrentValue();
    }

    /**
     * CFRB18代扣合约类型
     */
    public static String getNVoucherType(String accNo) {
        // accNo selects the per-account value of this isAccNo item.
        return ABC_DC_INCOME_NVOUCHERTYPE.getCurrentValueWithObjectID(accNo);
    }

    /**
     * CFRB18合约账号
     */
    public static String getNFAccNo(String accNo) {
        // accNo selects the per-account value of this isAccNo item.
        return ABC_DC_INCOME_NFACCNO.getCurrentValueWithObjectID(accNo);
    }

    /**
     * 付款交易接口方式code选择,不同的业务返回的code字段不一样
     */
    public static boolean isTransCode() {
        return "TransCode".equals(ABC_DC_PAYTRANSCODE.getCurrentValue());
    }

    /**
     * 是否是集团账户池转账
     */
    public static boolean isGroupAcntPoolTransfer(String payAccount, String payeeAccount) {
        List<String> companyAccounts = getCompanyAccountPool();
        // Unlike isInnerPoolTransfer, this returns true only when both accounts are in the pool;
        // if either is missing, it returns false.
        if (matchFromArray(companyAccounts, payAccount) && matchFromArray(companyAccounts, payeeAccount)) {
            return true;
        }
        return  false;
    }

    /**
     * 回单是否从总行推送
     */
    public static boolean isPushedFromMaster() {
        // Compares against the Chinese "yes" value exactly, so the default makes this true.
        return "是".equals(ABC_DC_PUSH_WAY.getCurrentValue());
    }
}
