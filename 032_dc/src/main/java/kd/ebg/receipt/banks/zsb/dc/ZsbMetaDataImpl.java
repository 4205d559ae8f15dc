/*
 * Describes the ZSB_DC bank version to the receipt framework. It sets the fixed transport defaults
 * (HTTP, timeout 3, GBK), the bank's names and search keywords, and the login fields a user fills
 * in. It also registers the service classes that carry out receipt work and the property
 * configuration. The string constants are the keys of those login fields, so other code can look
 * the entered values up by the same names.
 */
package kd.ebg.receipt.banks.zsb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.zsb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.zsb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class ZsbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of bank-login fields declared in getBankLoginExtraConfig. CORP_NO, dataDir, httpUsed,
     * httpPort, filePath and waiting4Data are each used there as a field key.
     */
    public static final String CORP_NO = "CORP_NO";
    public static final String httpUsed = "httpUsed";
    public static final String httpPort = "httpPort";
    public static final String filePath = "filePath";
    public static final String waiting4Data = "waiting4Data";
    public static final String dataDir = "dataDir";


    @Override
    public void baseConfigInit() {
        // These values match the read-only "exchangeProtocol" and "charset" login fields and the
        // default "timeout" of "3" below, so the form and the runtime defaults agree.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("浙商银行");
        // The same ID is used by BankBusinessConfig and as the storage folder key in
        // BankReceiptDownloadImpl. Changing it here alone would split them apart.
        setBankVersionID("ZSB_DC");
        setBankShortName("ZSB");
        setBankVersionName("浙商银行直联版");
        setDescription("浙商银行");
        // Alternative names, presumably used to match this bank when searching by name.
        setKeyNames(Lists.newArrayList("浙商银行","浙江商业银行","浙商"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Each entry gives a key, a label, and for some a default value and two boolean flags.
        // Entries marked set2Nullable may be left blank, and set2ReadOnly entries show the fixed
        // values from baseConfigInit. httpUsed is the only field whose last flag is true.
        // waiting4Data defaults to 500 milliseconds between stream reads.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "前置服务器IP", "127.0.0.1", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "前置服务器HTTP端口,默认值(8080)", "8080", false, false),
                BankLoginConfigUtil.getBankLoginConfig(CORP_NO, "客户号/企业自身核心客户号（银行提供）", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("front_proxy_ip", "代理程序所在服务器IP").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig("front_proxy_port", "浙商银行代理程序服务中的端口").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig(dataDir, "浙商银行明细下载目录,不使用http文件服务时配置本地路径").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig(httpUsed, "是否采用http文件服务(true或者false)", "false", false, true),
                BankLoginConfigUtil.getBankLoginConfig(httpPort, "http文件服务端口").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig(filePath, "浙商银行明细下载目录(绝对路径)").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig(waiting4Data, "流读取过程中等待间隔(ms)", "500", false, false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // No receipt-specific base login fields are needed beyond the extra ones above.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These are the services run for this bank: the file receipt query, fetching the receipt
        // list, and BankReceiptDownloadImpl for downloading the files.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This bank defines no batch or detail sequence-ID creators, so both lists are empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new instance on each call. The property item itself is a static field, so
        // every instance shares it.
        return new BankBusinessConfig();
    }

}
