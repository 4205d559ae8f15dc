package kd.ebg.receipt.banks.zrc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.zrc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.zrc.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.model.BankLoginConfig;

/**
 * Bank metadata for the ZRC_DC version (张家港农商行): HTTP, UTF-8 to the bank's front machine; the
 * login keys the receipt request reads (userid, user_password, receiptFilePath) and the receipt
 * services.
 */
public class ZrcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Login keys read by ReceiptCreateImpl (request field userID and the URL's userPassword).
     */
    public static final String USER_ID = "userid";

    public static final String USER_PASSWORD = "user_password";

    @Override
    public void baseConfigInit() {
        // ReceiptCreateImpl writes and reads UTF-8 XML over HTTP.
        this.setExchangeProtocol("http");
        this.setTimeOut(3);
        this.setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        this.setBankName("张家港农商行");
        // Must equal ZRCDCCommConfig's bankVersionID.
        this.setBankVersionID("ZRC_DC");
        this.setBankShortName("ZRC");
        this.setBankVersionName("张家港农商行直联版");
        this.setDescription("张家港农商行");
        this.setKeyNames(Lists.newArrayList("张家港农商行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(USER_ID, "用户号（银行提供）", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(USER_PASSWORD, "用户密码（银行提供）").set2password());
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // Mutable: getBankLoginConfig may append the today-receipt option.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig(
                "receiptFilePath", "回单文件生成目录", "银行前置机生成电子回单文件的目录，回单文件从该目录获取", "", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }
}
