/*
 * Describes the HXB_DC bank version to the receipt framework: its connection settings, display
 * metadata, the login fields a user fills in, and the service classes the framework should load.
 * baseConfigInit sets the same protocol, timeout and charset values that getBankLoginExtraConfig
 * offers as field defaults. Business settings come from a new BankBusinessConfig on each
 * getPropertyConfig call.
 */
package kd.ebg.receipt.banks.hxb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.hxb.dc.service.receipt.ReceiptImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

/**
 * @Description: 回单元数据定义 HXB_DC
 */
public class HxbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Used as the keys of two of the login fields built in getBankLoginExtraConfig.
     */
    public static final String CUST_NO = "CUST_NO";
    public static final String TEST_TIME = "TEST_TIME";

    public HxbMetaDataImpl() {
    }

    @Override
    public void baseConfigInit() {
        // These values, tcp, 3 and GBK, match the defaults of the exchangeProtocol, timeout and
        // charset login fields below.
        setExchangeProtocol("tcp");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("华夏银行");
        setBankVersionID("HXB_DC");
        setBankShortName("HXB");
        setBankVersionName("华夏银行直连版本");
        // 描述
        setDescription("华夏银行");
        setKeyNames(Lists.newArrayList("华夏银行","华夏"));
    }


    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // ip and exchangePort have empty defaults, and CUST_NO and TEST_TIME use the two-argument
        // form. timeout stays editable, while protocol and charset are locked with set2ReadOnly.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "前置机IP地址", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "通信端口", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(CUST_NO, "网银客户号（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig(TEST_TIME,"银行测试环境时间，格式:yyyyMMdd"),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "tcp").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // A single switch that defaults to 开启. Its description limits it to the XML message
        // receipt format.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("isNSyncDownloadReceipt", "报文回单异步下载开关", "xml报文格式回单开启异步下载时，直接从银企数据库查询回单，不可联机向银行请求下载回单，关闭异步下载时，每次查询电子回单都同步向银行联机查询，本参数仅当回单获取方式为报文时生效。", Lists.newArrayList("开启", "关闭"), "开启", false, false, false)
        );
    }


    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Two service classes: this bank's ReceiptImpl and the shared FileReceiptImpl.
        return Lists.newArrayList(ReceiptImpl.class, FileReceiptImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence-ID creators. getDetailSeqIDClasses likewise returns an empty list.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }


    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new instance on each call. Its accessors are static, so every instance reads the same
        // items.
        return new BankBusinessConfig();
    }

    @Override
    public boolean showAchieveWay()
    {
        return false;
    }
}
