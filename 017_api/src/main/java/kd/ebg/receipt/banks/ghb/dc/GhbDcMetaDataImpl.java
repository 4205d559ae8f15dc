package kd.ebg.receipt.banks.ghb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.ghb.dc.constants.GhbDcConstants;
import kd.ebg.receipt.banks.ghb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.ghb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.model.BankLoginConfig;

/**
 * Registers the GHB_DC bank version (华兴银行直联版): the gateway connection (ip, exchangePort, http,
 * UTF-8), the customer and user of every request, and the fetch-list and download handlers, which
 * call the bank's ZTSA63Q03 (receipt list) and ZTSA63Q24 (receipt content).
 */
public class GhbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of the login settings; GhbDcCommConfig reads the same names.
     */
    public static final String CUSTNO = "CUSTNO";
    public static final String USERID = "USERID";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName("华兴银行");
        setBankVersionID(GhbDcConstants.VERSION_ID);
        setBankShortName("GHB");
        setBankVersionName(GhbDcConstants.VERSION_NAME);
        setDescription("广东华兴银行");
        setKeyNames(Lists.newArrayList("华兴银行", "广东华兴银行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(CUSTNO, "华兴银行银企直联的'企业客户号'（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig(USERID, "华兴银行银企直联的'操作员号'（银行提供）")
        );
    }

    /**
     * Receipts come from the bank's gateway, not from pushed files.
     */
    @Override
    public boolean showAchieveWay() {
        return false;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(FileReceiptImpl.class, BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class);
    }
}
