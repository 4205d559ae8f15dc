/*
 * Describes the NBCB direct-link receipt adapter to the framework's metadata template.
 * metaDataInit and baseConfigInit push identity and transport settings into the template through
 * its setters. The other overrides return newly built lists: the login fields shown to users and
 * the service classes that do the receipt work. The field-key constants are the strings looked up
 * as bank parameters; for example, "customerId" here is the key NBCBEBankDataHelper reads when
 * filling request headers.
 */
package kd.ebg.receipt.banks.nbcb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.nbcb.dc.constants.NBCB_DC_Constants;
import kd.ebg.receipt.banks.nbcb.dc.services.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.nbcb.dc.services.receipt.BankReceiptFetchListImpl;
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
 * 宁波银企直连扩展实现
 */
public class NbcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * These are the keys of the extra login fields, not their values; renaming one breaks any
     * lookup by the old string, such as the literal "customerId" used when building requests.
     */
    public static final String customerId = "customerId";
    public static final String userID = "userID";
    /**
     * The stored key is "userPWD" even though the constant is named userPD, so lookups must use
     * the string value.
     */
    public static final String userPD = "userPWD";

    @Override
    public void metaDataInit() {
        this.setBankName("宁波银行");
        this.setBankVersionID(NBCB_DC_Constants.NBCB_DC);
        this.setBankShortName("NBCB");
        this.setBankVersionName("宁波银行直联版");
        this.setDescription("宁波银行直联版");
        this.setKeyNames(Lists.newArrayList("宁波银行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // The only base receipt setting: the prefix from which receipt-file download addresses are
        // formed, with a bank-supplied default the user can edit.
        BankLoginConfig urlPre = BankLoginConfigUtil.getBankLoginConfig("urlPre", "回单文件下载地址前缀", "银行提供", "https://mybank.nbcb.com.cn/", false, false);
        // Caps the entered value at 200 characters.
        urlPre.setMaxLength(200);
        urlPre.setMaxValueNum(200);
        return Lists.newArrayList(urlPre);
    }

    @Override
    public boolean showAchieveWay() {
        return false;
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        // Five extra login fields. The password field is masked through set2password, and the
        // signing protocol defaults to "tcp" and is read-only, so users cannot change it.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(customerId, "网银客户号", "银行提供", ""),
                BankLoginConfigUtil.getBankLoginConfig(userID, "用户登录ID", "银行提供", ""),
                BankLoginConfigUtil.getBankLoginConfig(userPD, "用户银企直连密码", "银行提供", "").set2password(),
                BankLoginConfigUtil.getBankLoginConfig("signPort", "签名端口号"),
                BankLoginConfigUtil.getBankLoginConfig("signProtocol", "签名通讯协议", "tcp").set2ReadOnly()
        );
    }

    /**
     * 所有的业务实现类
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers the three receipt services for this bank: the shared file-receipt query plus
        // this bank's download and list-fetch classes.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty list, so no batch sequence-ID creator is registered for this bank.
        return Lists.newArrayList();
    }


    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Likewise, no detail sequence-ID creator is registered.
        return Lists.newArrayList();
    }


    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig from this package is created on every call.
        BankBusinessConfig bankBusinessConfig = new BankBusinessConfig();
        return bankBusinessConfig;
    }

    @Override
    public void baseConfigInit() {
        // Transport is plain HTTP with UTF-8, the same charset as NBCB_DC_Constants.ENCODING used
        // to parse replies; 3 * 1 evaluates to a timeout of 3.
        setExchangeProtocol("http");
        setTimeOut(3 * 1);
        setCharSet("UTF-8");
    }
}
