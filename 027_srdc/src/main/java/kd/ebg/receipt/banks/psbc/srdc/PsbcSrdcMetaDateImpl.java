/*
 * Describes one bank version to the receipt framework: connection defaults of tcp, a timeout of 3
 * and GBK, display names and search keywords, the login fields a user fills in, a same-day receipt
 * option, and the three service classes that do the receipt work. getBankVersionMetaInfo builds
 * its descriptor from its own literals rather than from what metaDataInit sets, and adds a
 * concurrency count read from a JVM system property. No batch or detail sequence ID creators are
 * registered.
 */
package kd.ebg.receipt.banks.psbc.srdc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.psbc.srdc.constant.PsbcdcConstant;
import kd.ebg.receipt.banks.psbc.srdc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.psbc.srdc.service.receipt.BankReceiptFetchListImpl;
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

public class PsbcSrdcMetaDateImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the optional seven-character login field built in getBankLoginExtraConfig.
     */
    public static final String OUT_SYS_CODE = "Outsys_Code";
    /**
     * Same text as the literal key "groupNum" used for the login field below.
     */
    public static final String GROUPNUM = "groupNum";
    public static final String TRANS_DATE = "transDate";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("tcp");
        // Matches the default "3" offered for the timeout login field, which is labelled in
        // minutes.
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("中国邮政储蓄银行");
        setBankVersionID(PsbcdcConstant.VERSION_ID);
        setBankShortName("PSBC");
        setBankVersionName("中国邮政储蓄银行直联2.0系统");
        setDescription("中国邮政储蓄银行");

        setKeyNames(Lists.newArrayList("中国邮政储蓄银行", "邮政"));
    }

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // The property name is "PSBC_SRDC_concurrentCount"; for example,
        // -DPSBC_SRDC_concurrentCount=5 gives 5, while a missing, empty or non-numeric value
        // leaves 0.
        String cacheName = "PSBC_SRDC" + "_" + "concurrentCount";
        int concurrentCount = 0;
        try {
            if (!StringUtils.isEmpty(System.getProperty(cacheName))) {
                concurrentCount = Integer.parseInt(System.getProperty(cacheName));
            }
        } catch (Exception e) {
            // 没有获取到平台参数或者是转换异常，则保持默认并发量
        }

        return BankVersionMetaInfo.builder().bankShortName("PSBC").bankName("中国邮政储蓄银行").bankVersionID("PSBC_SRDC").bankVersionName("中国邮政储蓄银行直联系统").description("中国邮政储蓄银行").keyNames(Lists.newArrayList("中国邮政储蓄银行", "邮政")).concurrentCount(concurrentCount).build();
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // exchangeUri is only read when the protocol is "http" (see DetailImpl.configFactory), so
        // it may stay blank for tcp; transDate is optional and takes yyyyMMdd.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "前置机IP地址"),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "通讯端口号").set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig("groupNum", "集团客户号", "请填入签约时银行提供的集团客户号", "").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig(OUT_SYS_CODE, "外系统代码", "（7位，银行方提供，可为空）", "").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig("exchangeUri", "URI路径", "通讯协议*选择http时填写/custagent/customer/msg，否则留空", "", false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "tcp"),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置（分钟）", "3", false, false).set2Integer(),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("transDate", "银行测试环境清算日期", "银行测试环境清算日期，用于测试环境，格式为yyyyMMdd", "").set2Nullable()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {

        // A yes/no choice that defaults to "否", the no option.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("is_support_today_receipt", "是否支持当日回单", "1.如果支持，则会自动创建当日回单", Lists.newArrayList("是", "否"), "否", false, false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The services this version offers: file receipt query, receipt list fetching and receipt
        // download.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty, so no batch sequence ID creator is supplied for this bank.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }


    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new BankBusinessConfig on every call.
        return new BankBusinessConfig();
    }

}
