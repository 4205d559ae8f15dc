/*
 * Registers the Guangzhou Rural Commercial Bank direct-connect version with the receipt framework.
 * baseConfigInit sets the transport defaults, and metaDataInit copies the identity strings from
 * GzrcbDcConstants. The remaining getters supply the login fields, the service classes that handle
 * receipt tasks, and the property config.
 */
package kd.ebg.receipt.banks.gzrcb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.gzrcb.dc.constants.GzrcbDcConstants;
import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.gzrcb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class GzrcbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // These defaults match the values in the login fields from getBankLoginExtraConfig:
        // protocol "tcp", timeout "3", and charset "UTF-8".
        setExchangeProtocol("tcp");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(GzrcbDcConstants.BANK_NAME);
        setBankVersionID(GzrcbDcConstants.VERSION_ID);
        setBankShortName(GzrcbDcConstants.SHORT_NAME);
        setBankVersionName(GzrcbDcConstants.VERSION_NAME);
        setDescription(GzrcbDcConstants.DESCRIPTION);
        // The key names list holds both the full bank name and the shorter alias from
        // GzrcbDcConstants.BANK_NAMES.
        setKeyNames(GzrcbDcConstants.BANK_NAMES);
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The IP address and port start empty. Protocol and charset are marked read-only, so they
        // keep the "tcp" and "UTF-8" values that baseConfigInit also sets. Timeout stays editable
        // with a default of "3".
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "前置机IP地址", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "通信端口", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "tcp").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "UTF-8").set2ReadOnly()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // This version declares no receipt base login fields.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // BankReceiptFetchListImpl handles tasks in PROCESSING status and builds the file list.
        // BankReceiptDownloadImpl handles tasks in DOWNLOADING status and fetches those files.
        return Lists.newArrayList(
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class,
                FileReceiptImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence ID creators are registered for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig instance is returned on every call.
        return new BankBusinessConfig();
    }

}
