/*
 * Declares the configurable business properties for the BOCOM_DC bank and the static accessors
 * that the rest of the bank code reads them through. Items built with isAccNo(true) hold one value
 * per account and are read with getCurrentValueWithObjectID(accNo). The payment-model, link-pay,
 * summary-cut and KD-flag items have no such flag and are read with getCurrentValue or
 * getCurrentValueAsBoolean, so one setting applies to every account. Each item is a static final
 * built once when the class loads, and getAllPropertyConfigItems hands the whole set to the
 * property framework.
 */
package kd.ebg.receipt.banks.bocom.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Returns the same id that BocomDcMetaDataImpl.metaDataInit sets as the bank version, which
     * ties these properties to that bank.
     */
    public String getBankVersionID() {
        return "BOCOM_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Builds a fresh list holding each of the twelve items declared in this class on every
        // call.
        return Lists.newArrayList(ContractNo, payroll_salary, payroll_other,
                payroll_pay, payroll_ticket,
                bocom_mailflg,bocom_dc_isAddKDFlagToPay,
                is_secondary_account, up_account,
                bocom_dc_payment_model,
                boocm_dc_isLinkpayToCompany,
                boocm_dc_isNeedSubSummary);
    }

    /**
     * Per-account collection contract number, read by getContractNo; it has no source or default
     * values, so an account left unconfigured has no contract number of its own.
     */
    private static final PropertyConfigItem ContractNo = PropertyConfigItem.builder()
            .key("contract_no")
            .name("银企直联批量代收业务'合约号'")
            .desc("交行银企直联批量代收业务'合约号'配置。一个收款账号的对应一个合约号。")
            .isAccNo(true)
            .build();

    /**
     * The four payroll items below are all per-account and are chosen between only by getPayrollNo
     * according to the business type.
     */
    private static final PropertyConfigItem payroll_salary = PropertyConfigItem.builder()
            .key("payroll_salary")
            .name("银企直联批量代发工资/佣金业务'合约号'")
            .desc("交行银企直联批量代发工资/佣金业务'合约号'配置。一个收款账号的对应多个不同业务的合约号。")
            .isAccNo(true)
            .build();

    private static final PropertyConfigItem payroll_other = PropertyConfigItem.builder()
            .key("payroll_other")
            .name("银企直联批量其他代发类型业务'合约号'")
            .desc("交行银企直联批量其他代发类型业务'合约号'配置。一个收款账号的对应多个不同业务的合约号。")
            .isAccNo(true)
            .build();

    private static final PropertyConfigItem payroll_pay = PropertyConfigItem.builder()
            .key("payroll_pay")
            .name("银企直联批量业务支付（保险收益）业务'合约号'")
            .desc("交行银企直联批量业务支付（保险收益）业务'合约号'配置。一个收款账号的对应多个不同业务的合约号。")
            .isAccNo(true)
            .build();

    private static final PropertyConfigItem payroll_ticket = PropertyConfigItem.builder()
            .key("payroll_ticket")
            .name("银企直联批量代报销（网上报销）业务'合约号'")
            .desc("交行银企直联批量代报销（网上报销）业务'合约号'配置。一个收款账号的对应多个不同业务的合约号。")
            .isAccNo(true)
            .build();
    /**
     * Source values are "Y" and "N" with default "N"; getMailFlg returns the raw string, so
     * callers compare against these codes themselves.
     */
    private static final PropertyConfigItem bocom_mailflg = PropertyConfigItem.builder()
            .key("bocom_mailflg")
            .name("银企直联批量代传票汇总标志,即多笔付款只有一笔交易明细。")
            .desc("银企直联批量代传票汇总标志,即多笔付款只有一笔交易明细。")
            .isAccNo(true)
            .sourceNames(Lists.newArrayList("汇总记账","不汇总"))
            .sourceValues(Lists.newArrayList("Y","N"))
            .defaultValues(Lists.newArrayList("N"))
            .build();

    /**
     * "1" means yes and "2" means no, with default "2"; isSecondaryAccount tests for "1" only, so
     * both the default and any unset value read as false.
     */
    private static final PropertyConfigItem is_secondary_account = PropertyConfigItem.builder()
            .key("is_secondary_account")
            .name("该账号是否为蕴通现金池二级虚拟账户")
            .desc("交行蕴通现金池二级虚拟账户")
            .isAccNo(true)
            .sourceNames(Lists.newArrayList("是","否"))
            .sourceValues(Lists.newArrayList("1","2"))
            .defaultValues(Lists.newArrayList("2"))
            .build();
    /**
     * Mother-account number, meaningful together with is_secondary_account; getUpAccount returns
     * whatever is stored for the given account with no check on that flag.
     */
    private static final PropertyConfigItem up_account=PropertyConfigItem.builder()
            .key("up_account")
            .name("蕴通现金池二级虚拟账户母账户账号")
            .desc("交行蕴通现金池二级虚拟账户对应的母账户账号")
            .isAccNo(true)
            .build();
    /**
     * Not per-account, so one payment model covers all accounts; isPaymetByAuthorized turns it
     * into a boolean.
     */
    private static final PropertyConfigItem bocom_dc_payment_model=PropertyConfigItem.builder()
            .key("bocom_dc_payment_model")
            .name("付款方式")
            .desc("付款方式分为两类:\n1)直接交易：普通的支付(对外转账交易【210201】，实时支付【330002】，非实时支付【330003】)，默认方式\n2)网银授权交易：使用网银授权交易接口(实时网银审核【330009】，非实时网银审核【330010】，网银授权交易【210205】)，提交付款后需在网银授权后方可支付\n")
            .sourceNames(Lists.newArrayList("直接交易","网银授权交易"))
            .sourceValues(Lists.newArrayList("payment_normal","payment_authorized"))
            .defaultValues(Lists.newArrayList("payment_normal"))
            .build();

    /**
     * Of the three source values, the default "linkpay" makes both this method and
     * isLinkpayToCommonPay return false; the match ignores case, and a null current value also
     * gives false.
     */
    public static boolean islinkpayToCompanyPay(){
        return "linkpayToCompany".equalsIgnoreCase(boocm_dc_isLinkpayToCompany.getCurrentValue());
    }

    public static boolean isLinkpayToCommonPay(){
        return "linkpayToCommonPay".equalsIgnoreCase(boocm_dc_isLinkpayToCompany.getCurrentValue());
    }

    /**
     * True only for "payment_authorized"; the default "payment_normal" gives false.
     */
    public static boolean isPaymetByAuthorized(){
        return "payment_authorized".equalsIgnoreCase(bocom_dc_payment_model.getCurrentValue());
    }

    private static final PropertyConfigItem boocm_dc_isLinkpayToCompany = PropertyConfigItem.builder()
            .key("boocm_dc_isLinkpayToCompany")
            .name("联动支付是否需要走普通支付")
            .desc("联动支付是否需要走普通支付:\n1)否 ：联动支付不走普通支付，(分为下拨和对外支付两笔支付)，默认方式;\n2)走对公 ：联动支付走对公支付(210201)，客户和银行之间有联动支付协议的.\n3)走普通付款 ：联动支付走普通支付，由银企平台判断走对公或对私.\n")
            .sourceNames(Lists.newArrayList("否","走对公","走普通付款"))
            .sourceValues(Lists.newArrayList("linkpay","linkpayToCompany","linkpayToCommonPay"))
            .defaultValues(Lists.newArrayList("linkpay"))
            .build();

    /**
     * Global yes/no item that shares its source names, source values and default with
     * bocom_dc_isAddKDFlagToPay and is read through isNeedSubSummary.
     */
    private static final PropertyConfigItem boocm_dc_isNeedSubSummary = PropertyConfigItem.builder()
            .key("boocm_dc_isNeedSubSummary")
            .name("付款摘要是否需要截取")
            .desc("付款摘要是否需要截取:\n1)否 ：不截取，默认方式;\n2)是 ：截取成长度不超过60的摘要\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .build();

    public static String getUpAccount(String accNo){
        return up_account.getCurrentValueWithObjectID(accNo);
    }
    public static boolean isSecondaryAccount(String accNo){
        return "1".equals(is_secondary_account.getCurrentValueWithObjectID(accNo));
    }
    /**
     * Reads the account type from the account-level property config rather than from any item in
     * this class.
     */
    public static boolean isVcpAcnt(String accNo){
        return "vcp".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(accNo));
    }

    public static String getMailFlg(String accNo){
        return bocom_mailflg.getCurrentValueWithObjectID(accNo);
    }

    public static String getContractNo(String payAccNo){
        return ContractNo.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Any business type other than "0", "1" or "5", null included, falls through to payroll_other;
     * for example "0" reads payroll_salary, "1" reads payroll_ticket and "3" reads payroll_other.
     */
    public static String getPayrollNo(String payAccNo, String businessType){
        if("0".equals(businessType)){
            return payroll_salary.getCurrentValueWithObjectID(payAccNo);
        }else  if("1".equals(businessType)){
            return payroll_ticket.getCurrentValueWithObjectID(payAccNo);
        }else  if("5".equals(businessType)){
            return payroll_pay.getCurrentValueWithObjectID(payAccNo);
        }else{
            return payroll_other.getCurrentValueWithObjectID(payAccNo);
        }
    }


    /**
     * Global yes/no item read through isAddKDFlagToPay; it does not vary per account.
     */
    private static final PropertyConfigItem bocom_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("bocom_dc_isAddKDFlagToPay")
            .name("支付是否需要进行KD标记(影响:电子回单摘要会附带KD标记，付款摘要长度增加)")
            .desc("支付是否需要进行KD标记(摘要中加入KD标记,为了区分付款):\n1)否 ：摘要不加入KD标记.默认方式;\n2)是 ：摘要加入KD标记.\n")
            .sourceNames(falseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .build();

    public static boolean isAddKDFlagToPay(){
        return bocom_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    public static boolean isNeedSubSummary(){
        return boocm_dc_isNeedSubSummary.getCurrentValueAsBoolean();
    }
}
