/*
 * Supplies the receipt framework with the HFB_DC bank version's metadata: transport defaults,
 * identity, the login fields for the receipt server, the service classes that query, list and
 * download receipts, and the business property config. The four key constants name the login
 * fields and use the same strings as the field names in HFBDcCommConfig, so both describe one set
 * of settings. No batch or detail sequence-ID creators are registered, and no login fields beyond
 * the receipt-server ones.
 */
package kd.ebg.receipt.banks.hfb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.hfb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.hfb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class HfbDcMateDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    public static final String RECEIPT_IP="RECEIPT_IP";
    public static final String RECEIPT_PORT="RECEIPT_PORT";
    public static final String SIGN_CIPHER="SIGN_CIPHER";
    public static final String RECEIPT_URI="RECEIPT_URI";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
    	setBankName("恒丰银行");
    	setBankVersionID("HFB_DC");
    	setBankShortName("HFB");
    	setBankVersionName("恒丰银行直联版");
    	setDescription("恒丰银行");
    	setKeyNames(Lists.newArrayList("恒丰银行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList();
    }

    /**
     * Builds four receipt-server login entries. All have empty defaults except the URI, which
     * defaults to "/api/electronReceipt/search". The port entry is also marked with
     * set2IntegerPort, and the signing-key entry passes one extra true argument.
     */
    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return  Lists.newArrayList(
        		BankLoginConfigUtil.getBankLoginConfig(RECEIPT_IP,"回单服务器IP","回单服务器IP,银行提供","",false,false),
        		BankLoginConfigUtil.getBankLoginConfig(RECEIPT_PORT,"回单服务器端口","回单服务器端口,银行提供","",false,false).set2IntegerPort(),
        		BankLoginConfigUtil.getBankLoginConfig(SIGN_CIPHER,"回单接口签名密钥","回单接口签名密钥,银行提供","",false,false,true),
        		BankLoginConfigUtil.getBankLoginConfig(RECEIPT_URI,"回单接口URI","回单接口URI,银行提供","/api/electronReceipt/search",false,false)
        	 );
    }

    /**
     * Registers FileReceiptImpl and the two HFB_DC handlers. As their match methods check,
     * BankReceiptFetchListImpl takes tasks in PROCESSING status and BankReceiptDownloadImpl takes
     * tasks in DOWNLOADING status.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(FileReceiptImpl.class,BankReceiptFetchListImpl.class,BankReceiptDownloadImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Each call creates a new BankBusinessConfig.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
    @Override
    public boolean showAchieveWay(){
        return false;
    }
}
