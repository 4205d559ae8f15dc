/*
 * Describes one bank version to the receipt framework: transport defaults, display names, the
 * names used to recognise the bank, the login settings users fill in, the property config and the
 * receipt services to run. The public string constants are the keys of those login settings. No
 * batch or detail sequence-ID creators are supplied, so both of those lists are empty.
 */
package kd.ebg.receipt.banks.cmb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.cmb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.cmb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class CmbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of the extra login settings. Each BUSMOD4 key holds the business-mode number for one
     * business type, with LGNNAM for the direct-link user name and TESTDATE for a test date.
     */
    public static final String BUSMOD4Allocation = "BUSMOD4Allocation";
    public static final String BUSMOD4Agent = "BUSMOD4Agent";
    public static final String BUSMOD4Salary = "BUSMOD4Salary";
    public static final String BUSMOD4INCOME = "BUSMOD4INCOME";
    public static final String BUSMOD4AgentPay = "BUSMOD4AgentPay";
    public static final String LGNNAM = "LGNNAM";
    public static final String TESTDATE = "TESTDATE";

    /**
     * These keys are the same strings as the field names and config names in CMBDCCommConfig, so
     * the two receipt settings line up by name.
     */
    public static final String receiptBankClientUserName = "receiptBankClientUserName";
    public static final String receiptTypeList = "receiptTypeList";

    @Override
    public void baseConfigInit() {
        // Messages go over HTTP and are encoded as GBK; the timeout value of 3 takes whatever unit
        // the template uses.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("招商银行");
        setBankVersionID("CMB_DC");
        setBankShortName("CMB");
        setBankVersionName("招商银行直联版");
        setDescription("招商银行");
        //用于自动识别银行
        setKeyNames(Lists.newArrayList("招商银行", "招行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Each entry gives key, label, default value and two flags. The business-mode settings
        // default to 00001 or 00002, and LGNNAM defaults to empty with both flags false. The
        // TESTDATE entry uses the overload with an extra description, which asks for a yyyyMMdd
        // date.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(LGNNAM, "'招商银行企业银行直连系统'的'用户名'", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(BUSMOD4Allocation, "资金划拨（N02020）业务模式编号", "00001", false, true),
                BankLoginConfigUtil.getBankLoginConfig(BUSMOD4Salary, "代发工资（N03010）业务模式编号", "00001", false, true),
                BankLoginConfigUtil.getBankLoginConfig(BUSMOD4Agent, "代发其他（N03020）业务模式编号", "00002", false, true),
                BankLoginConfigUtil.getBankLoginConfig(BUSMOD4INCOME, "批扣业务（N03030）业务模式编号", "00002", false, true),
                BankLoginConfigUtil.getBankLoginConfig(BUSMOD4AgentPay, "代理支付(清算)'业务模式编号'", "00001", false, true),
                BankLoginConfigUtil.getBankLoginConfig(TESTDATE, "银行系统测试时间", "用于同步付款的时候发送的时间,格式为yyyyMMdd", "", false, true)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // receiptTypeList takes receipt codes separated by semicolons; by its description, leaving
        // it empty queries every receipt type.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(receiptBankClientUserName, "前置机登录用户名", "前置机登录用户名", "", false, true),

                BankLoginConfigUtil.getBankLoginConfig(receiptTypeList, "电子回单打印标志", "电子回单代码列表（以;分隔），例如:HD000148;HD000150; " +
                        "如果为空则默认查询所有类型的回单", "", false, true)
        );
    }


    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is built on each call.
        return new BankBusinessConfig();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The file-query, list-fetch and file-download services; the download service accepts only
        // tasks in the downloading status.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class

        );
    }


    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList(

        );
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(

        );
    }
}
