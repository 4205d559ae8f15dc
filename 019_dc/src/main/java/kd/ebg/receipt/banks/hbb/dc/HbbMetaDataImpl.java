/*
 * Registers the HBB_DC bank version with the framework: base transport settings, names, login
 * fields, the service classes that do the receipt work, and the property config. Of the three
 * services, BankReceiptFetchListImpl takes tasks in PROCESSING status and BankReceiptDownloadImpl
 * takes those in DOWNLOADING status; each decides in its own match method. No batch or detail
 * sequence ID creators are provided.
 */
package kd.ebg.receipt.banks.hbb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.hbb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.hbb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class HbbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {


    @Override
    public void baseConfigInit() {
        // Protocol and charset here match the read-only defaults declared in
        // getBankLoginExtraConfig.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName("河北银行");
        // The same version ID appears in BankBusinessConfig, HbbDcContants and the config
        // annotation of HbbDcCommConfig.
        setBankVersionID("HBB_DC");
        setBankShortName("HBB");
        setBankVersionName("河北银行直连版");
        setDescription("河北银行");
        setKeyNames(Lists.newArrayList("河北银行"));
    }

    /**
     * Login fields are the IP, the port (typed as an integer), a user password, the fixed protocol
     * and charset, and a timeout labelled in minutes. The fetch-list handler builds its request
     * URLs from the login's IP and port.
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        /**
         *  此处可扩展银行相关的配置信息，便于在配置银行信息的时候使用
         */
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("ip", "河北银行直连系统'的IP", "",
                false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "河北银行直连系统服务端口号", "",
                                false, false)
                        .set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig("userPassword", "用户密码", "用户密码", "",
                        false, false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http")
                        .set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置（分钟）", "", false,
                        false).set2Integer(),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "UTF-8").set2ReadOnly()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList();
    }

    /**
     * 此接口是核心的服务接口，也是企业实现银企连接的主要功能
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A fresh BankBusinessConfig is built on every call.
        return new BankBusinessConfig();
    }

}
