/*
 * Declares the CMBC_DC bank's configurable options and provides static helpers that read their
 * current values. Each option is a PropertyConfigItem built once as a static constant, and
 * getAllPropertyConfigItems hands the full set to the BankPropertyConfig framework. Global
 * switches are read with getCurrentValue, while the items marked isAccNo are read per account with
 * getCurrentValueWithObjectID. Each boolean helper compares the stored string with one of the
 * listed sourceValues, so any value outside those options reads as false.
 */
package kd.ebg.receipt.banks.cmbc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    
    /**
     * Marked isAccNo, so the value is looked up for a given account; isVirtualAccount reads it
     * that way.
     */
    private static final PropertyConfigItem CMBC_DC_ISVIRTUALACCOUNT = PropertyConfigItem.builder()
            .key("CMBC_DC_ISVIRTUALACCOUNT").name("虚拟账户").
                    desc("是否为虚拟账户")
            .sourceNames(Lists.newArrayList("是" , "否"))
            .sourceValues(Lists.newArrayList("true" , "false")).
                    defaultValues(Lists.newArrayList("false"))
            .isAccNo(true).
                    build();
    
    /**
     * No options or default are given, so this is a free-form per-account value that getUpAccNo
     * returns unchanged.
     */
    private static final PropertyConfigItem CMBC_DC_UPACCNO = PropertyConfigItem.builder()
            .key("CMBC_DC_UPACCNO").name("资金池账户母账户").
                    desc("资金池账户的母账户")
            .defaultValues(null)
            .isAccNo(true).
                    build();
    
    private static final PropertyConfigItem CMBC_DC_ISMARGINACCOUNT = PropertyConfigItem.builder()
            .key("CMBC_DC_ISMARGINACCOUNT").name("保证金账户").
                    desc("是否为保证")
            .sourceNames(Lists.newArrayList("是" , "否"))
            .sourceValues(Lists.newArrayList("true" , "false")).
                    defaultValues(Lists.newArrayList("false"))
            .isAccNo(true).
                    build();
    
    /**
     * The stored values are "linkpayToCompany" and "linkpay"; only the first makes
     * islinkpayToCompanyPay return true.
     */
    private static final PropertyConfigItem cmbc_dc_isLinkpayToCompany = PropertyConfigItem.builder()
            .key("cmbc_dc_isLinkpayToCompany")
            .name("联动支付是否需要走对公支付").
                    desc(
                    "联动支付是否需要走对公支付:\n"
                            + "1)是 ：联动支付走对公支付(Xfer)，客户和银行之间有联动支付协议的\n"
                            + "2)否 ：联动支付不走对公支付，分为下拨和对外支付两笔支付，默认方式\n").
                    
            
            
            sourceNames(Lists.newArrayList("是" , "否"))
            .sourceValues(Lists.newArrayList("linkpayToCompany" , "linkpay")).
                    defaultValues(Lists.newArrayList("linkpay")).build();
    
    /**
     * Only the stored value "addKDFlag" makes isAddKDFlagToPay true; "normal" and any other value
     * read as false.
     */
    private static final PropertyConfigItem cmbc_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("cmbc_dc_isAddKDFlagToPay")
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)").
                    desc(
                    "支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):\n"
                            + "1)是 ：摘要加入KD标记\n"
                            + "2)否 ：摘要不加入KD标记，默认方式\n").
                    
            
            
            sourceNames(Lists.newArrayList("是" , "否"))
            .sourceValues(Lists.newArrayList("addKDFlag" , "normal")).
                    defaultValues(Lists.newArrayList("normal")).build();
    
    /**
     * The default is a single list element holding one comma-separated string. getPayeeAcctType
     * reads it with getCurrentValue and splits it on ASCII or full-width commas.
     */
    private static final PropertyConfigItem inner_bank_cardno_prefix_list = PropertyConfigItem.builder()
            .key("inner_bank_cardno_prefix_list").name("民生行内卡号前缀列表").
                    desc("支持添加多个值，值之间使用逗号','分隔，不支持换行分隔\n配置后，如果'收款账号'值与该列表中的前缀匹配，同行对私单笔费用报销(CostReimb,CostReimbGroup)\n" +
                            "交易认为是对卡号支付‘1’；不匹配则处理为对折支付‘2’\n").
            minValueNum(0).maxValueNum(200).sourceNames(null).sourceValues(null).
            defaultValues(Lists.newArrayList("415599,622622,622615,622616,622617,622618,622619,622620,421393,427570,427571,421865,472067,472068,488888,621691")).
                    build();
    
    /**
     * Read with getCurrentValues, and each element is split again on commas. Values can therefore
     * be entered as separate entries or as comma-joined text.
     */
    private static final PropertyConfigItem inner_bank_subac_list = PropertyConfigItem.builder()
            .key("inner_bank_subac_list").name("民生行公司子账户池").
                    desc("支持添加多个值，值之间使用逗号','分隔，支持换行分隔\n配置后，如果付款账号能匹配，则认为是公司子账号\n" +
                            "在对行内付款时，将调用操作子公司账户单笔费用报销(CostReimbGroup)接口").
            minValueNum(0).maxValueNum(200).sourceNames(null).sourceValues(null).
            defaultValues(Lists.newArrayList()).
                    build();
    
    /**
     * Read by isCompany2Batch, which accepts "true" in any letter case.
     */
    private static final PropertyConfigItem cmbc_dc_is2BatchPay = PropertyConfigItem.builder()
            .key("cmbc_dc_is2BatchPay")
            .name("对公支付是否使用批量接口")
            .desc("对公支付(Xfer)是否使用批量接口(batchXfer):\n"
                    + "1)是 ：对公支付走批量支付接口.默认方式;\n"
                    + "2)否 ：对公支付不走批量支付接口.\n").
                    sourceNames(Lists.newArrayList("是" , "否"))
            .sourceValues(Lists.newArrayList("true" , "false")).
                    defaultValues(Lists.newArrayList("true"))
            .build();
    
    
    
    /**
     * Read by isUseOnlinePay through Boolean.parseBoolean, so anything but "true" (ignoring case)
     * counts as false.
     */
    private static final PropertyConfigItem cmbc_dc_useOnline = PropertyConfigItem.builder()
            .key("cmbc_dc_useOnline")
            .name("对公对私是否使用制单转账交易接口")
            .desc("对公对私是否使用制单转账交易接口(TransferXfer)\n"
                    + "1)是 ：使用制单转账交易接口,网银审批接口\n"
                    + "2)否 ：不使用制单转账交易接口，默认方式"
            ).
                    sourceNames(Lists.newArrayList("是" , "否"))
            .sourceValues(Lists.newArrayList("true" , "false")).
                    defaultValues(Lists.newArrayList("false"))
            .build();
    
    
    /**
     * Read by isDiffBankIndividual2Batch; the default "true" sends cross-bank single payments to
     * the batch interface.
     */
    private static final PropertyConfigItem cmbc_dc_isDiffBankIndividual2BatchPay = PropertyConfigItem.builder()
            .key("cmbc_dc_isDiffBankIndividual2BatchPay")
            .name("跨行对私支付是否使用批量接口")
            .desc("跨行对私支付是否使用批量接口:\n"
                    + "1)是 ：跨行对私支付走批量支付接口(batchXfer)，默认方式\n"
                    + "2)否 ：跨行对私支付不走批量支付接口，走转账接口(Xfer)")
            .
                    sourceNames(Lists.newArrayList("是" , "否"))
            .sourceValues(Lists.newArrayList("true" , "false")).
                    defaultValues(Lists.newArrayList("true"))
            .build();
    
    
    /**
     * Read by isCyberFlag; true selects the online-banking route and false the small-amount route.
     */
    private static final PropertyConfigItem cmbc_dc_localflag = PropertyConfigItem.builder()
            .key("cmbc_dc_localflag")
            .name("汇款路由")
            .desc("1)是：使用网银互联汇路(虚账户批量付款(B2EVirtualBatchXfer)和批量付款(batchXfer)字段 fileContent中汇路字段为11)\n"
                    + "2)否：使用小额汇路(虚账户批量付款(B2EVirtualBatchXfer)和批量付款(batchXfer)字段 fileContent中汇路字段为6)，默认方式;\n"
                    + "当使用网银互联汇路时，若付款金额小于五万元，虚账户对外转账(B2EVirtualAcctTransToEntAcct)的PayChannel字段为3，联动支付交易(topXfer)、网银审批转账交易(TransferXfer)和转账交易(Xfer)的localFlag字段为5；\n"
                    + "若付款大于五万元，虚账户对外转账(B2EVirtualAcctTransToEntAcct)的PayChannel字段为1，联动支付交易(topXfer)、网银审批转账交易(TransferXfer)和转账交易(Xfer)的localFlag字段为3\n"
                    + "当使用小额汇路时，若付款金额小于五万元，虚账户对外转账(B2EVirtualAcctTransToEntAcct)的PayChannel字段为2，联动支付交易(topXfer)、网银审批转账交易(TransferXfer)和转账交易(Xfer)的localFlag字段为2；\n"
                    + "若付款大于五万元，虚账户对外转账(B2EVirtualAcctTransToEntAcct)的PayChannel字段为1，联动支付交易(topXfer)、网银审批转账交易(TransferXfer)和转账交易(Xfer)的localFlag字段为3\n")
            .
                    sourceNames(Lists.newArrayList("是" , "否"))
            .sourceValues(Lists.newArrayList("true" , "false")).
                    defaultValues(Lists.newArrayList("false"))
            .build();
    
    @Override
    public String getBankVersionID() {
        // Version identifier that the base config class uses to tie these items to the CMBC_DC
        // bank.
        return "CMBC_DC";
    }
    
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // An item declared above but left out of this list would not be handed to the framework.
        return Lists.newArrayList(
                CMBC_DC_ISVIRTUALACCOUNT ,
                CMBC_DC_UPACCNO,
                CMBC_DC_ISMARGINACCOUNT,
                cmbc_dc_isLinkpayToCompany,
                cmbc_dc_isAddKDFlagToPay ,
                inner_bank_cardno_prefix_list ,
                inner_bank_subac_list ,
                cmbc_dc_is2BatchPay ,
                cmbc_dc_useOnline,
                cmbc_dc_isDiffBankIndividual2BatchPay ,
                cmbc_dc_localflag);
    }
    
    public static boolean islinkpayToCompanyPay() throws EBServiceException {
        // equalsIgnoreCase on the literal also makes a null current value read as false.
        return "linkpayToCompany".equalsIgnoreCase(cmbc_dc_isLinkpayToCompany.getCurrentValue());
    }
    
    public static boolean isUseOnlinePay() throws EBServiceException {
        // Boolean.parseBoolean returns false for null or for any text other than "true".
        return Boolean.parseBoolean(cmbc_dc_useOnline.getCurrentValue());
    }
    
    public static  boolean isAddKDFlagToPay() throws EBServiceException {
        // Null or "normal" reads as false; only "addKDFlag" in any case reads as true.
        return "addKDFlag".equalsIgnoreCase(cmbc_dc_isAddKDFlagToPay.getCurrentValue());
    }
    
    
    public static boolean isCompany2Batch() throws EBServiceException {
        // Case-insensitive compare against "true", which gives the same result as
        // Boolean.parseBoolean.
        return  "true".equalsIgnoreCase(cmbc_dc_is2BatchPay.getCurrentValue());
    }
    
    /**
     * 是否走跨行单笔接口
     * true: 跨行单笔走批量支付接口
     * false: 跨行单笔走转账交易接口
     */
    public static boolean isDiffBankIndividual2Batch() {
        // A null or unrecognized value reads as false, which means the transfer interface is used.
        return Boolean.parseBoolean(cmbc_dc_isDiffBankIndividual2BatchPay.getCurrentValue());
    }
    
    /**
     * 是否走网银互联汇路
     * true: 走网银互联汇路
     * false: 不走网银互联汇路
     */
    public static boolean isCyberFlag() {
        // A null or unrecognized value reads as false, which means the small-amount route.
        return Boolean.parseBoolean(cmbc_dc_localflag.getCurrentValue());
    }
    //判断银行内卡号前缀
    public static String getPayeeAcctType(String oppAccNo)
    {
        // A null or empty payee account falls straight to "2", the passbook type.
        if (EBGStringUtils.isEmpty(oppAccNo)) {
            return "2";
        }
        // Prefix matching is done here with startsWith. The first matching prefix returns "1"
        // (card); no match returns "2".
        String values = inner_bank_cardno_prefix_list.getCurrentValue();
        if(null != values) {
            // Splits on either ASCII ',' or full-width '，'. Example: "415599，622622" becomes
            // ["415599","622622"], and payee "6226221234" matches the second entry, returning "1".
            String[] lines = values.split(",|，");
            for (int i = 0; i < lines.length; i++) {
                // Empty entries, such as those from ",,", are skipped, because startsWith("")
                // would match every account.
                if (!EBGStringUtils.isEmpty(lines[i])) {
                    // trim lets entries written as "415599, 622622" still match.
                    if (oppAccNo.startsWith(lines[i].trim())) {
                        return "1";
                    }
                }
            }
        }
        // Reached when the list is unset or no prefix matches.
        return "2";
        
    }
    
    //对行内付款判断是否是子公司账户
    public static boolean isCompanySubAc(String accNo)
    {
        // Each configured value may itself be a comma-joined list, hence the two nested loops.
        List<String> values = inner_bank_subac_list.getCurrentValues();
        if(null != values) {
            for (int j = 0; j < values.size(); j++) {
                String[] lines = values.get(j).split(",|，");
                for (int i = 0; i < lines.length; i++) {
                    if (!EBGStringUtils.isEmpty(lines[i])) {
                        // Exact equality after trimming the entry, not prefix matching. Example:
                        // entry " 6001 " matches accNo "6001", but "60011" does not.
                        if (accNo.equals(lines[i].trim())) {
                            return true;
                        }
                    }
                }
            }
        }
        // No entry equal to accNo, or no list configured, means the account is not a subsidiary
        // account.
        return false;
        
    }
    
    //判断是否是虚账户
    public static boolean isVirtualAccount(String accNo) {
        // The value is looked up for this specific account, because the item is marked isAccNo.
        String flag = CMBC_DC_ISVIRTUALACCOUNT.getCurrentValueWithObjectID(accNo);
        // Case-sensitive compare, unlike isCompany2Batch, so "TRUE" would read as false; null
        // reads as false.
        return "true".equals(flag);
    }
    
    //获取资金池账户的母账户
    public static String getUpAccNo(String accNo) {
        // Returns the per-account value as stored.
        return CMBC_DC_UPACCNO.getCurrentValueWithObjectID(accNo);
    }
    
    //判断是否是保证金账户
    public static boolean isMarginAccount(String accNo){
        String flag = CMBC_DC_ISMARGINACCOUNT.getCurrentValueWithObjectID(accNo);
        // Same case-sensitive "true" check as isVirtualAccount.
        return "true".equals(flag);
    }
}
