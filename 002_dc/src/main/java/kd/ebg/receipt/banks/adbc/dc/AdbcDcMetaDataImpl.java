/*
 * Registers this bank's direct-connect receipt integration with the framework by overriding its
 * template hooks. The hooks set the bank names and key names, the transport settings, one extra
 * login parameter and the service classes that handle details and receipts. The login parameter
 * key `userId` is shared with Packer, which reads its value as the sender field of every request
 * header. The sequence-ID creator lists are left empty, so no custom creators are registered.
 */
package kd.ebg.receipt.banks.adbc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.adbc.dc.constants.Constants;
import kd.ebg.receipt.banks.adbc.dc.service.detail.DetailImpl;
import kd.ebg.receipt.banks.adbc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.adbc.dc.service.receipt.BankReceiptFetchListImpl;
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
 * @description
 * 银行定制化接口配置
 */
public class AdbcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the extra login parameter. Packer.createHeadMessage looks up the value stored under
     * this exact key to fill the header sender, so the two must stay in step.
     */
    public static final String userId = "user_id";

    @Override
    public void metaDataInit() {
        setBankName(Constants.BANK_NAME);//中文名称
        setBankVersionID(Constants.BANK_VERSION_ID);//英文标识
        setBankShortName(Constants.SHORT_NAME);//短码
        setBankVersionName(Constants.BANK_VERSIOIN_NAME);//中文标识
        setDescription("中国农业发展银行");
        setKeyNames(Constants.BANK_KEY_NAMES);
    }

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("tcp");//通讯协议
        setTimeOut(3);//交互超时时间
        setCharSet("UTF-8");//银行交互的字符集
    }

    /**
     * 银行从接入参数。
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Declares the single extra login field under the `userId` key, with an empty default
        // value.
        List<BankLoginConfig> bankLoginConfigs =
                Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig(userId,
                        "企业用户编号", "", false, false));
        return bankLoginConfigs;
    }

    /**
     * Has no receipt-specific base parameters, so it returns an empty mutable list.
     */
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        List<BankLoginConfig> bankLoginConfigs =
                Lists.newArrayList();
        return bankLoginConfigs;
    }

    /**
     * Registers four services in this order: paged account details, file receipt query, receipt
     * list fetch and receipt download.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {
        List<Class<? extends IBankService>> bankServiceImplList = Lists.newArrayList();
        bankServiceImplList.add(DetailImpl.class);
        bankServiceImplList.add(FileReceiptImpl.class);
        bankServiceImplList.add(BankReceiptFetchListImpl.class);
        bankServiceImplList.add(BankReceiptDownloadImpl.class);
        return bankServiceImplList;
    }

    /**
     * Empty list: no bank-specific batch sequence ID creator is registered.
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDCreatorImplList = Lists.newArrayList();
        return batchSeqIDCreatorImplList;
    }

    /**
     * Empty list: no bank-specific detail sequence ID creator is registered.
     */
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDCreatorImplList = Lists.newArrayList();
        return detailSeqIDCreatorImplList;
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Builds a new config object on each call rather than caching one.
        return new AdbcDcBankBusinessConfig();
    }

}
