/*
 * Registers this bank version with the framework. It sets the TCP, timeout and GBK communication
 * defaults and the display names, defines the extra fields on the login page, and names the three
 * service classes that handle receipt work. getBankVersionMetaInfo builds the same names into a
 * meta record, with a concurrency limit read from a JVM system property. The sequence ID and
 * receipt base config hooks return empty lists, and getPropertyConfig returns a new
 * BankBusinessConfig.
 */
package kd.ebg.receipt.banks.bcs.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.bcs.dc.constant.BcsDcConstants;
import kd.ebg.receipt.banks.bcs.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.bcs.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class BcsDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Used both as the key of the cross-bank login field and as that field's default value.
     */
    public static final String ACROSS = "ACROSS";
    public static final String TERMID = "termid";
    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("tcp");
        this.setTimeOut(3);
        this.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("长沙银行");
        setBankVersionID(BcsDcConstants.VERSION_ID);
        setBankShortName("BCS");
        setBankVersionName("长沙银行直联版");
        setDescription("长沙银行");
        setKeyNames(Lists.newArrayList("长沙银行"));
    }

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // The system property name is the version ID followed by "_concurrentCount", which here
        // gives "BCS_DC_concurrentCount".
        String cache = BcsDcConstants.VERSION_ID + "_concurrentCount";
        int concurrentCount = 0;
        try {
            if (!StringUtils.isEmpty(System.getProperty(cache))) {
                // An unset or empty property leaves the count at 0. A value such as "8" gives 8,
                // while a value such as "abc" throws inside the try, the exception is swallowed,
                // and the count stays 0.
                concurrentCount = Integer.parseInt(System.getProperty(cache));
            }
        } catch (Exception e) { }

        return BankVersionMetaInfo.builder().bankShortName("BCS")
                .bankName("长沙银行").bankVersionID(BcsDcConstants.VERSION_ID)
                .bankVersionName("长沙银行直联版").description("长沙银行")
                .keyNames(Lists.newArrayList("长沙银行"))
                .concurrentCount(concurrentCount)
                .build();
    }

    /**
     * 银企联登录界面支持参数配置
     *
     * @return
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        //支持跨行参数
        BankLoginConfig ACROSS_BankLoginConfig = BankLoginConfigUtil.getBankLoginConfig(ACROSS,
                "支持跨行代发标志", "正式环境填写ACROSS,测试环境填写1", "ACROSS", false, false);

        //金蝶代理服务器端口号
        BankLoginConfig frontProxy_Port_BankLoginConfig = BankLoginConfigUtil.getBankLoginConfig("frontProxy_Port",
                "金蝶代理服务器端口号", "批量付款和交易明细业务所需", "2359", false, false).set2Integer().set2MaxValueNum(65535);

        //金蝶代理服务器通讯协议
        BankLoginConfig frontProxyProtocol_BankLoginConfig = BankLoginConfigUtil.getBankLoginConfig("frontProxyProtocol",
                "金蝶代理服务器通讯协议", "http").set2ReadOnly();

        //金蝶代理服务器超时时间
        BankLoginConfig timeout_BankLoginConfig = BankLoginConfigUtil.getBankLoginConfig("timeout",
                "金蝶代理服务器超时时间(min)", "5").set2ReadOnly();

        // The port field accepts only integers up to 65535. Protocol and timeout are shown
        // read-only, with the fixed values "http" and "5".
        return Lists.newArrayList(ACROSS_BankLoginConfig, frontProxy_Port_BankLoginConfig,
                frontProxyProtocol_BankLoginConfig, timeout_BankLoginConfig);
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // No receipt base config fields are offered for this bank.
        return Lists.newArrayList();
    }

    /**
     * 获得业务实现类
     *
     * @return
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The fetch-list and download handlers pick their tasks by state in their match methods:
        // PROCESSING for listing and DOWNLOADING for fetching files.
        return Lists.newArrayList(BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class, FileReceiptImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence ID creators are needed for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A fresh object is returned each call, but its config item is static, so the current
        // value is shared by all of them.
        return new BankBusinessConfig();
    }
}
