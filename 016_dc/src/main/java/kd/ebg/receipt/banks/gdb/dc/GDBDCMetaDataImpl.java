/*
 * Registers the GDB_DC bank version with the receipt framework through the template's hooks. Those
 * hooks set the connection defaults, names and search keywords, the extra login fields an operator
 * fills in, the service classes that carry out receipt work, and the property config. The hooks
 * keep no state of their own beyond what the template setters store. The service classes listed
 * here include the download handler and the list fetcher that work together on receipt tasks.
 */
package kd.ebg.receipt.banks.gdb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.gdb.dc.constant.GdbDcConstants;
import kd.ebg.receipt.banks.gdb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.gdb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.gdb.dc.service.receipt.api.BankReceiptImpl;
import kd.ebg.receipt.banks.gdb.dc.service.receipt.api.DetailImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class GDBDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Mirrors the shared constant, so this value and GdbDcConstants.bankVersion always match.
     */
    public static final String BANK_VERSION_ID = GdbDcConstants.bankVersion;
    /**
     * CUST_NO, OPERATOR and TEST_DATE are the keys under which the matching login fields are
     * stored in getBankLoginExtraConfig.
     */
    public static final String CUST_NO = "CUST_NO";
    public static final String OPERATOR = "OPERATOR";
    public static final String TEST_DATE = "TEST_DATE";

    @Override
    public void baseConfigInit() {
        // These are template-level defaults: http, a timeout of 3 and GBK. The exchangeProtocol
        // login field below defaults to tcp instead, so the values an operator saves may differ
        // from these.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // The name, short name and version name all belong to the same GDB_DC version set on the
        // next line.
        setBankName("广东发展银行");
        setBankVersionID(GdbDcConstants.bankVersion);
        // "CMBC" (copied from 民生银行) filed GDB_DC under that bank and its CMBC_concurrentCount.
        setBankShortName("GDB");
        setBankVersionName("广发银行直联版");
        setDescription("广东发展银行");
        setKeyNames(Lists.newArrayList("广发银行", "广东发展银行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Each entry becomes a login field, shown with the given label and default. For example,
        // exchangePort defaults to "4331". The exchangeUri field is filled only when the protocol
        // is http, as its label says. TEST_DATE takes a yyyyMMdd value for the bank's test server.
        return Lists.newArrayList(
            BankLoginConfigUtil.getBankLoginConfig(CUST_NO, "客户号（标识企业身份，与网银的客户号一致）"),
                BankLoginConfigUtil.getBankLoginConfig(OPERATOR,
                "企业操作员（在网上银行的各种级别操作员的登录名，转账交易限定为'操作复核员'）"),
                BankLoginConfigUtil.getBankLoginConfig("ip", "部署NCSafeClient的服务器的IP地址", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "安全HTTP/TCP服务端口号", "4331", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "tcp", false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeUri", "url(通讯协议为http,填写/CGBClient/BankAction，否则不填)", "", false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK", true),
                BankLoginConfigUtil.getBankLoginConfig(TEST_DATE, "广发银行测试服务器日期,格式:yyyyMMdd", "", false, true)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only the classes listed here are registered as this version's services.
        // BankReceiptDownloadImpl handles tasks in DOWNLOADING status, and BankReceiptImpl is also
        // called directly by it for same-day receipts.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptImpl.class,
                DetailImpl.class);
    }
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means no batch sequence ID creators are supplied for this version, and the
        // same holds for detail IDs below.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }
    /**
     * 获取银行配置类
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is returned on each call. The option items themselves are static, so
        // every instance reads the same values.
        return new BankBusinessConfig();
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // Adds one yes/no field whose default is 否. Its label says that when it is set to 是,
        // same-day receipts are created automatically.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("is_support_today_receipt", "是否支持当日回单",
                        "1.如果支持，则会自动创建当日回单",
                        Lists.newArrayList("是","否"), "否",false,
                        false, false));
    }

}
