/*
 * Describes the JSB_CMP receipt channel to the framework. baseConfigInit sets the transport to
 * tcp, a timeout of 3 and GBK encoding, and metaDataInit sets the bank names, version ID and
 * search keys. The other overrides hand over the service classes and the property config. No login
 * fields or sequence-ID creators are declared, so those lists come back empty.
 */
package kd.ebg.receipt.banks.jsb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.jsb.cmp.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.jsb.cmp.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class JsbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    //客户号
    public static final String USER_NO = "user_no";
    /**
     * These keys are reused as the EBConfigMark names in JSBDCCommConfig, so renaming one changes
     * the setting key for that field.
     */
    public static final String ORG_CODE = "org_code";
    public static final String CMS_CORP_NO = "cms_corp_no";

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // A fresh empty list on each call, since this channel asks for no extra login fields.
        List<BankLoginConfig> bankLoginConfigList = Lists.newArrayList();
        return bankLoginConfigList;
    }

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("tcp");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("江苏银行");
        // The version ID JSB_CMP must stay equal to the bankVersionID on JSBDCCommConfig, the
        // value returned by JsbCmpFileParser.getBankVersion and the folder key used by
        // BankReceiptDownloadImpl.
        setBankVersionID("JSB_CMP");

        setBankShortName("JSB");
        setBankVersionName("江苏银行现金管理平台");
        setDescription("江苏银行");
        setKeyNames(Lists.newArrayList("江苏银行"));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // BankReceiptFetchListImpl accepts only tasks in PROCESSING state, and
        // BankReceiptDownloadImpl accepts only tasks in DOWNLOADING state.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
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
