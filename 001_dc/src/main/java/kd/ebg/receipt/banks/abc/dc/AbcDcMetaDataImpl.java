/*
 * Describes the ABC_DC bank version to the receipt framework. baseConfigInit sets the transport,
 * timeout and text charset, and metaDataInit sets the display names and the keywords used to
 * recognise the bank. getBankLoginReceiptBaseConfig offers a single login-level option,
 * abcPushMode, which chooses between bank-pushed files and downloading through the ERP interface.
 * getBizImplClasses names the services that carry out receipt work, and getPropertyConfig supplies
 * the business property holder.
 */
package kd.ebg.receipt.banks.abc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.abc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.abc.dc.service.receipt.BankReceiptFetchListImpl;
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
 * @ Description: 农行
 */
public class AbcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        //HTTP、TCP
        this.setExchangeProtocol("tcp");
        // The unit of this value is defined by the template, not here.
        this.setTimeOut(3);
        // 通讯文本报文字符编码格式
        this.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("中国农业银行");

        setBankVersionID("ABC_DC");
        setBankShortName("ABC");
        setBankVersionName("中国农业银行公网版");
        setDescription("中国农业银行");

        // These aliases are alternative names under which the bank can be matched, in addition to
        // the short name and version ID.
        this.setKeyNames(Lists.newArrayList("中国农业银行", "农业银行", "农行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList();
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {

        // The key abcPushMode is the same name carried by the EBConfigMark on
        // AbcDcCommonConfig.abcPushMode, with the same two options and the same default of "是".
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("abcPushMode", "是否银行主动推送回单", "默认请选择'是'，银行主动推送文件；若需要通过erp接口下载则选'否'，要求回单量小于50m每日，且不保存7天前的历史回单，且回单任务不展示每单的详情", Lists.newArrayList("是", "否"), "是", false, false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // FileReceiptImpl handles file-based receipts, while the fetch-list and download
        // implementations serve the interface path chosen when abcPushMode is "否".
        return Lists.newArrayList(
                FileReceiptImpl.class
                , BankReceiptFetchListImpl.class
                , BankReceiptDownloadImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This version supplies no batch or detail sequence ID creators.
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
