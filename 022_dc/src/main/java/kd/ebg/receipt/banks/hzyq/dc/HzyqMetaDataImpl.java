/*
 * Describes this bank channel to the receipt framework: fixed base settings, name and version data
 * from HzyqDcConstants, the extra login fields a user fills in, and the handler classes that do
 * the work. The framework calls these hooks itself. baseConfigInit and getBankLoginExtraConfig
 * carry the same protocol, timeout and charset values, so a change to one should be made in both.
 * Three service classes are registered, and no sequence ID creators.
 */
package kd.ebg.receipt.banks.hzyq.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.hzyq.dc.constants.HzyqDcConstants;
import kd.ebg.receipt.banks.hzyq.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.hzyq.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class HzyqMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(HzyqDcConstants.BANK_NAME);
        setBankVersionID(HzyqDcConstants.VERSION_ID);
        setBankShortName(HzyqDcConstants.SHORT_NAME);
        setBankVersionName(HzyqDcConstants.VERSION_NAME);
        setDescription(HzyqDcConstants.DESCRIPTION);
        setKeyNames(HzyqDcConstants.BANK_NAMES);

    }


    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // IP and port start blank. Protocol and charset are shown but read-only, so among the
        // preset values only the timeout can be changed by the user.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "前置机IP地址", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "通信端口", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {

        return Lists.newArrayList();

    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {


        // Fetch-list handles tasks in PROCESSING status and download handles DOWNLOADING, so both
        // must stay registered for a task to go from a zip name to renamed PDFs.
        return Lists.newArrayList(
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class,
                FileReceiptImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {

        // Empty lists: this channel creates no batch or detail sequence IDs.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {

        return Lists.newArrayList();
    }


    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

}
