/*
 * Registers this bank's receipt integration through the template hooks. The hooks set the HTTP
 * transport with GBK-encoded messages, the display metadata, the extra login fields and
 * receipt-download fields offered for configuration, the service and detail sequence-ID classes to
 * load, and the business property config. The string constants serve as the keys of the configured
 * fields, so each must stay in step with whatever reads those values back under the same names.
 */
package kd.ebg.receipt.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.cib.dc.services.CIB_DC_BankDetailSeqIdCreator;
import kd.ebg.receipt.banks.cib.dc.services.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.cib.dc.services.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.cib.dc.services.receipt.ReceiptImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class CIBDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Also returned by BankBusinessConfig.getBankVersionID, so the property config and this
     * metadata report the same version ID.
     */
    public static final String BANK_VERSION_ID = "CIB_DC";

    /**
     * Field keys passed to the login-config builder below; the stored key is the constant's value,
     * such as pwd for CIPHER, not its Java name.
     */
    public static final String CID = "CID";
    public static final String OPNO = "OpNo";
    public static final String CIPHER = "pwd";
    // 前置机配置上“推送文件端口”或“文件端口”
    public static final String receiptDownloadPort = "receiptDownloadPort";
    public static final String receiptDownloadIp = "receiptDownloadIp";
    public static final String fileReceivePath = "fileReceivePath";
    public static final String receiveType = "receiveType";


    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("http");
        // Timeout is set to 3 here; the unit is whatever the template's setTimeOut defines.
        setTimeOut(3);
        //配置报文编码
        this.setCharSet("GBK");
    }
    @Override
    public void metaDataInit() {

        setBankName("兴业银行");
        setBankVersionID(BANK_VERSION_ID);
        setBankShortName("CIB_DC");
        setBankVersionName("兴业银行直连版");
        setDescription("兴业银行");
        setKeyNames(Lists.newArrayList("兴业银行", "兴业"));
    }


    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        List<BankLoginConfig> extra = Lists.newArrayList();
        extra.add(BankLoginConfigUtil.getBankLoginConfig(CID, "企业代码/企业网银客户号"));
        extra.add(BankLoginConfigUtil.getBankLoginConfig(OPNO, "操作员/经办人"));
        // Unlike the two fields above, the password uses the six-argument overload, so it carries
        // its own flag settings.
        extra.add(BankLoginConfigUtil.getBankLoginConfig(CIPHER, "密码", "", false, false, true));
        return extra;
    }

    @Override
    public boolean showAchieveWay() {
        // The framework's achieve-way flag is off; receipt retrieval is instead chosen by the
        // format property in BankBusinessConfig.
        return false;
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig(){
        List<BankLoginConfig> extra = Lists.newArrayList();
        extra.add(BankLoginConfigUtil.getBankLoginConfig(receiptDownloadIp, "推送文件服务器IP", "推送文件服务器IP,使用网络代理模式需要设置，直连模式无需设置该值", "", false, true));
        // Only the port field is converted with set2IntegerPort; the IP and path fields stay plain
        // text.
        extra.add(BankLoginConfigUtil.getBankLoginConfig(receiptDownloadPort, "推送文件端口", "前置机配置上的“推送文件端口”或“文件端口”，银行前置机配置上需勾选“开通消息服务”", "", false, true).set2IntegerPort());
        extra.add(BankLoginConfigUtil.getBankLoginConfig(fileReceivePath, "文件接收路径", "回单原始文件将会下载到这里，需事先手动创建好文件夹，否则无法下载", "", false, true));
        // Uses a literal key, not a constant; the switch offers 开启 or 关闭, defaults to 开启, and by
        // its own description affects only the XML receipt format.
        extra.add(BankLoginConfigUtil.getBankLoginConfig("isNSyncDownloadReceipt", "报文回单异步下载开关", "xml报文格式回单开启异步下载时，直接从银企数据库查询回单，不可联机向银行请求下载回单，关闭异步下载时，每次查询电子回单都同步向银行联机查询，本参数仅当回单获取方式为报文时生效。", Lists.newArrayList("开启", "关闭"), "开启", false, false, false));
        return extra;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Both the XML-based ReceiptImpl and FileReceiptImpl are registered alongside the
        // fetch-list and download services, which matches both format choices.
        return Lists.newArrayList(ReceiptImpl.class,
                FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence-ID creator is registered, so an empty list is returned.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(CIB_DC_BankDetailSeqIdCreator.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on every call; it holds only the receipt-format item.
        return new BankBusinessConfig();
    }

}
