/*
 * Registers the CZCCB_DC bank version with the framework by filling in the metadata template. It
 * sets the connection basics, the bank names and the version from CzccbDcConstants, and the login
 * fields an operator enters. It also lists the service classes that run receipt tasks. The ip and
 * exchangePort login values are what BankReceiptFetchListImpl later reads as host and port, and
 * getPropertyConfig returns BankBusinessConfig, which declares no extra items.
 */
package kd.ebg.receipt.banks.czccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.czccb.dc.constant.CzccbDcConstants;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.czccb.dc.service.receipt.BankReceiptFetchListImpl;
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
 * 银行配置信息
 */
public class CzCcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Sets HTTP as the exchange protocol, a timeout value of 3, and GBK as the character set,
     * which matches CzccbDcConstants.ENCODING.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("沧州银行");
        setBankVersionID(CzccbDcConstants.VERSION_ID);
        setBankShortName("CZCCB");
        setBankVersionName(CzccbDcConstants.VERSION_NAME);
        setDescription("沧州银行");
        setKeyNames(Lists.newArrayList("沧州银行"));
    }

    /**
     * Declares two login fields, ip and exchangePort, both with empty defaults; set2IntegerPort
     * turns the port entry into an integer field.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "河北银行直连系统'的IP", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "河北银行直连系统服务端口号", "", false, false).set2IntegerPort()
        );
    }

    /**
     * The two local services split tasks by status: tasks in PROCESSING go to the fetch step, and
     * tasks in DOWNLOADING go to the download step.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(FileReceiptImpl.class,BankReceiptDownloadImpl.class,BankReceiptFetchListImpl.class);
    }

    /**
     * No batch or detail sequence ID creators are registered for this version, so both lists are
     * empty.
     */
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
        return new BankBusinessConfig();
    }
}
