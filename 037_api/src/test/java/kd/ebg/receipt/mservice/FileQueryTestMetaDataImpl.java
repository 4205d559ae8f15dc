package kd.ebg.receipt.mservice;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.business.receipt.query.FileReconciliationImpl;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;

/**
 * A bank version for the service tests that registers only the two stored-file queries; the Spring
 * scan takes it in like the banks' own collectors.
 */
public class FileQueryTestMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    static final String BANK_VERSION_ID = "I3FILE_DC";

    @Override
    public void metaDataInit() {
        setBankName("文件查询测试银行");
        setBankVersionID(BANK_VERSION_ID);
        setBankShortName("I3FILE");
        setBankVersionName("文件查询测试银行直联版");
        setDescription("文件查询测试银行");
        setKeyNames(Lists.newArrayList("文件查询测试银行"));
    }

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(FileReceiptImpl.class, FileReconciliationImpl.class);
    }
}
