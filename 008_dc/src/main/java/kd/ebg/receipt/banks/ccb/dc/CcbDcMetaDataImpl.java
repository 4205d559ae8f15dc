/*
 * Describes the "CCB_DC" bank version to the receipt framework through the hooks of
 * FBEMetaDataTemplate and BankMetaDataCollector. It covers base exchange settings, display names
 * and search keywords, the login fields a user fills in, the receipt service classes, and the
 * property config. Beyond the constant key names, the class keeps no state of its own.
 */
package kd.ebg.receipt.banks.ccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.ccb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.ccb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class CcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys under which login values are stored, used in getBankLoginExtraConfig. Code that reads
     * these values must use the same strings; note that CIPHER maps to the key "PASSWORD".
     */
    public final static String CUST_ID = "CUST_ID";
    public final static String USER_ID = "USER_ID";
    public final static String CIPHER = "PASSWORD";

    public final static String frontProxy_protocol = "front_proxy_protocol";
    public final static String frontProxy_ip = "front_proxy_ip";
    public final static String frontProxy_port = "front_proxy_port";
    public final static String frontProxy_timeOut = "front_proxy_timeOut";
    public final static String TEST_DATE = "TEST_DATE";

    @Override
    public void baseConfigInit() {
        // These values match the defaults of the exchangeProtocol, timeout and charset login
        // fields below ("tcp", "3", "GB18030"), so keep the two places in step.
        setExchangeProtocol("tcp");
        setTimeOut(3);
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName("建设银行");
        // Must equal BankBusinessConfig.getBankVersionID.
        setBankVersionID("CCB_DC");
        setBankShortName("CCB");
        setBankVersionName("中国建设银行外联版");
        setDescription("中国建设银行外联版");
        setKeyNames(Lists.newArrayList("建设银行", "中国建设银行", "建行", "外联版"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Each entry pairs a stored key with a label and a default. The front-proxy port defaults
        // to "2302", its protocol to "http" and its timeout to "5", while ip, exchangePort,
        // customer number, operator and password start empty. The password entry alone passes a
        // sixth boolean argument.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "建行外联版本前置机IP", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "建行外联版本端口", "", false, false).set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig(CUST_ID, "建行外联版本的'网银客户号'(银行提供)", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(USER_ID, "建行外联版本的'操作员号'(银行提供)", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(CIPHER, "建行外联版本的'操作员密码'(银行提供)）", "", false, true, true),
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_port, "金蝶代理服务器端口号(批量代发6W2102,6w0111接口需要搭建)", "2302", false, false),
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_protocol, "金蝶代理服务器通讯协议", "http", true, true),
                BankLoginConfigUtil.getBankLoginConfig(frontProxy_timeOut, "金蝶代理服务器超时设置", "5", false, true),
                BankLoginConfigUtil.getBankLoginConfig(TEST_DATE, "银行测试服务器时间，格式yyyyMMdd", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "tcp", true, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GB18030", true, false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // No receipt-specific login fields are added for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The services this version provides. FileReceiptImpl comes from the shared business
        // package, while the download and list-fetch implementations belong to this bank package.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence-ID creators are registered; both hooks return empty lists.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new instance is returned on each call, but its items are static, so every instance
        // shares the same settings.
        return new BankBusinessConfig();
    }
}
