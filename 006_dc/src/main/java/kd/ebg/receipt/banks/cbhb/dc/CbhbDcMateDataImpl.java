/*
 * Describes this bank integration to the receipt framework: fixed connection defaults, display
 * metadata, the extra login fields a user fills in, and the service classes that may run for it.
 * The receipt work itself happens in the registered services, and each one claims tasks by status
 * in its match method. No batch or detail sequence-ID creator classes are supplied, and the
 * property config is delegated to BankBusinessConfig.
 */
package kd.ebg.receipt.banks.cbhb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.cbhb.dc.constants.CbhbDcConstants;
import kd.ebg.receipt.banks.cbhb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.cbhb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class CbhbDcMateDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key names for the login fields; the CifNo string is the same name that CbhbDcCommConfig
     * marks for the customer number.
     */
    public static final String userID = "userID";
    public static final String CifNo = "CifNo";

    @Override
    public void baseConfigInit() {
        // Connection defaults: protocol http, timeout 3, and GBK, the same charset as
        // CbhbDcConstants.ENCODING.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("渤海银行");
        // The version ID comes from the shared constant, which also keys the bank-business config
        // annotation, so the two stay tied to one version.
        setBankVersionID(CbhbDcConstants.VERSION_ID);
        setBankShortName("CBHB");
        setBankVersionName("渤海银行直连版");
        setDescription("渤海银行");
        setKeyNames(Lists.newArrayList("渤海银行"));
    }



    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        // Login fields in display order; only the user ID is marked nullable, while protocol and
        // charset are shown read-only with their defaults.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(userID, "用户ID").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig(CifNo, "企业客户号"),
                BankLoginConfigUtil.getBankLoginConfig("ip", "银行前置机IP地址"),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "银行前置机服务端口号"),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "tcp").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly()
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {

        // FileReceiptImpl plus the list-fetch service, which claims PROCESSING tasks, and the
        // download service, which claims DOWNLOADING tasks.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class
        );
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
        return new BankBusinessConfig();
    }

}
