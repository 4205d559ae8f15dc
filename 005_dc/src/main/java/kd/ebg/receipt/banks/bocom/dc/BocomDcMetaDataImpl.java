/*
 * Registers the BOCOM_DC bank with the receipt framework by supplying its name and version id, its
 * default transport settings, the extra login fields shown for it, the receipt service classes it
 * uses and its business property config. The framework template calls the init methods and
 * getters; this class keeps no state of its own beyond what those setters store.
 */
package kd.ebg.receipt.banks.bocom.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.bocom.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.bocom.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class BocomDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Public so that other code can look up these login fields by the same keys used in
     * getBankLoginExtraConfig.
     */
    public static final String corp_no = "corp_no";
    public static final String user_no = "user_no";

    @Override
    public void baseConfigInit() {
        // These defaults match the "http", "3" and "GBK" login defaults below.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("交通银行");
        setBankVersionID("BOCOM_DC");
        setBankShortName("BOCOM");
        setBankVersionName("中国交通银行直联版");
        setDescription("交通银行");
        setKeyNames(Lists.newArrayList("交行","交通银行","交通行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Protocol and charset are read-only, so they cannot drift from the values set in
        // baseConfigInit; timeout defaults to "3" and stays editable, while ip and exchangePort
        // start empty.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("ip", "'交通银行网银企业端通讯机'的IP", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "'交通银行网银企业端通讯机'的'本机HTTP端口'", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(corp_no, "企业代码（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig(user_no, "企业用户号（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // Adds the bank customer number as the one receipt-specific login field.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("customNo", "交通银行客户号", "交通银行客户号", "", false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These three classes are the only services this bank registers: file receipts, receipt
        // download and receipt list fetching.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty lists: this bank registers no batch or detail sequence-id creators.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is created on each call, but the property items it exposes are
        // static, so every instance shares the same items.
        return new BankBusinessConfig();

    }

}
