/*
 * Registers the test bank version: channel settings, the names it is shown under, and the two
 * service classes that answer its fetch-list and download calls.
 */
package kd.ebg.receipt.business.receipt.testbank;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;

/**
 * A bank version for the tests (TEST_DC): a fetch-list and a download handler answering from
 * {@link TestBank}.
 */
public class TestBankMetaImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName("测试银行");
        // TestBankFileParser reports the same TestBank.VERSION_ID, so parsed files and this
        // metadata name one version.
        setBankVersionID(TestBank.VERSION_ID);
        setBankShortName("TEST");
        setBankVersionName("测试银行直联版");
        setDescription("测试银行");
        setKeyNames(Lists.newArrayList("测试银行"));
        // Marks the version as supporting reconciliation as well as receipts.
        setSupportReconciliation(true);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these two service classes are registered for this version.
        return Lists.newArrayList(TestBankFetchListImpl.class, TestBankDownloadImpl.class);
    }
}
