/*
 * Describes this bank version to the receipt framework: its version ID, names and keywords,
 * default connection settings, the login fields a user fills in, and the service classes that
 * handle receipts. baseConfigInit and metaDataInit fill the template's settings through its
 * setters. The getters return the lists and the property config that go with them.
 */
package kd.ebg.receipt.banks.xmb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.xmb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.xmb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class XmbDcMetaImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * 版本id
     */
    private static final String BANK_VERSION_ID = "XMB_DC";

    /**
     * 客户编号
     */
    public static final String CUST_Id = "Cust_Id";

    /**
     * 基础设置信息
     */
    @Override
    public void baseConfigInit() {
        // These values are fixed here. The matching protocol and charset login fields are
        // read-only with the same defaults, while the timeout field stays editable as an integer.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");

    }

    /**
     * 设置元数据
     */
    @Override
    public void metaDataInit() {
        setBankName("厦门银行");
        setBankVersionID(BANK_VERSION_ID);
        setBankShortName("XMB");
        setBankVersionName("厦门银行直联版");
        setDescription("厦门银行");
        setKeyNames(Lists.newArrayList("厦门银行"));
    }

    /**
     * 设置银行登录配置
     *
     * @return 银行登录配置
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Ten login fields. The first three use the keys from BankBusinessConfig and the rest use
        // generic keys. The password field is masked, both ports are marked as integer ports, and
        // the two protocols and the charset are read-only with their defaults.
        return Lists.newArrayList(
            BankLoginConfigUtil.getBankLoginConfig(BankBusinessConfig.userID, "用户登录ID"),
            BankLoginConfigUtil.getBankLoginConfig(BankBusinessConfig.userCipher, "用户银企直联密码").set2password(),
            BankLoginConfigUtil.getBankLoginConfig(BankBusinessConfig.compNo, "代发工资业务的'单位编号'"),
            BankLoginConfigUtil.getBankLoginConfig("ip", "前置机IP地址"),
            BankLoginConfigUtil.getBankLoginConfig("exchangePort", "通讯端口号").set2IntegerPort(),
            BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http").set2ReadOnly(),
            BankLoginConfigUtil.getBankLoginConfig("signPort", "签名端口号").set2IntegerPort(),
            BankLoginConfigUtil.getBankLoginConfig("signProtocol", "签名协议", "http").set2ReadOnly(),
            BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3").set2Integer(),
            BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly()

            );
    }

    /**
     * This version adds no receipt-specific base login fields.
     */
    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList();
    }

    /**
     * 实现类列表
     *
     * @return 实现类列表
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Three handlers: FileReceiptImpl, plus this package's download and fetch-list handlers.
        // Those two split tasks between them by DOWNLOADING and PROCESSING status.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
            BankReceiptFetchListImpl.class
        );
    }

    /**
     * 批次ID生成类实现
     *
     * @return 批次ID生成类列表
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence ID creators are registered.
        return Lists.newArrayList();
    }

    /**
     * No detail sequence ID creators are registered either.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * A new BankBusinessConfig is built on each call.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
