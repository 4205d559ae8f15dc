/*
 * Describes the ICBC_CMP bank channel to the receipt framework through template overrides that
 * only set or return fixed values. baseConfigInit sets the HTTP, timeout and charset defaults, and
 * metaDataInit sets the display names and match keywords. The login-config methods list the
 * parameters and receipt options a user fills in. getBizImplClasses names the service classes this
 * channel exposes. No state is kept here beyond what the setters store in FBEMetaDataTemplate.
 */
package kd.ebg.receipt.banks.icbc.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.icbc.cmp.service.detail.SeniorDetailImpl;
import kd.ebg.receipt.banks.icbc.cmp.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.icbc.cmp.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.icbc.cmp.service.receipt.ICBCCMPReceiptImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class IcbcCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * These constants are the keys that getBankLoginExtraConfig registers for login parameters, so
     * any code reading a parameter through the constant must stay in step if a value changes.
     */
    public static final String USER_ID = "userID";//用户名为集团CIS号(客户注册时的归属编码)
    public static final String AUTH_NO = "authNo";
    public static final String signDate4Test = "signDate4Test";// 测试环境专用的付款签名时间
    public static final String simplifyRspCode4Cpic = "simplifyRspCode4Cpic";

    @Override
    public void baseConfigInit() {
        // The timeout of 3 matches the default "3" offered for the timeout login parameter, and
        // http matches the exchangeProtocol default.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName("中国工商银行");
        // The version ID is the same string as ICBC_CMP_Contants.BANK_VERSION, so the two must be
        // kept equal.
        setBankVersionID("ICBC_CMP");
        setBankShortName("ICBC");
        setBankVersionName("中国工商银行推广版");
        setDescription("中国工商银行");
        setKeyNames(Lists.newArrayList("工商银行", "工行", "中国工商银行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Each entry passes a key, a display label, a default value and two flags to
        // BankLoginConfigUtil. The labels describe the NCSafeClient host, its exchange port
        // (usually 448) and signing port (usually 449), and a signing date in yyyyMMdd used only
        // in the test environment.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(USER_ID, "集团CIS号(客户注册时的归属编码)", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(AUTH_NO, "证书ID(无证书客户可上送空)", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("ip", "部署NCSafeClient的服务器的IP地址", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "安全HTTP服务端口号,通常是448", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("signPort", "签名服务端口号,通常是449", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(signDate4Test, "工行测试环境付款签名时间,格式:yyyyMMdd", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(simplifyRspCode4Cpic, "是否简化银行响应码(太保)(true/false)", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http", true, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeUri", "访问的url", "/servlet/ICBCCMPAPIReqServlet", true, false),
                BankLoginConfigUtil.getBankLoginConfig("signProtocol", "签名协议", "http", true, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK", true, false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // pushFileType picks one of four layouts, whose archive and PDF/OFD file-name patterns are
        // spelled out in its description. Its option strings equal the HEAD_OFFICE_OLD,
        // BEIJING_BRANCH, HEAD_OFFICE_NEW and ICBC_CMP_OFD constants, and the default is 总行新版.
        // isNSyncDownloadReceipt defaults to 开启 and only applies when receipts arrive as XML
        // messages. When it is on, receipts are read from the local database rather than requested
        // from the bank online.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("pushFileType", "推送的文件格式",
                        "1、总行旧版：压缩包文件名格式为040690000600123_20200604_1_00000.zip，PDF文件名为3602004409001385770_20201112_20317000085.PDF。" +
                                "需自己搭建sftp服务； \n" +
                                "2、总行新版：压缩包文件名格式为040690000600123_20200605_1_00001.zip，PDF文件名为3602004409001385770_20201112_20317000106_0000#0044#00307#72624768_00106.pdf。" +
                                "银行提供sftp服务；\n" +
                                "3、北京分行：压缩包文件名格式为20200604.zip，PDF文件名为00051_0200000319223500262_001_19360000003_2019-12-26_F796EE72D006.pdf。需自己搭建sftp服务;\n " +
                                "4、OFD：压缩包文件名格式为00004_20000000000000116_0200203009200070696_001_20211205_acc_1.zip，OFD文件名为0200203009200070696_001_21339000001_20211205_acc.ofd"
                        , Lists.newArrayList("总行旧版", "北京分行", "总行新版", "OFD"), "总行新版", false, false, false),
                BankLoginConfigUtil.getBankLoginConfig("isNSyncDownloadReceipt", "报文回单异步下载开关",
                        "xml报文格式回单开启异步下载时，直接从银企数据库查询回单，不可联机向银行请求下载回单，" +
                                "关闭异步下载时，每次查询电子回单都同步向银行联机查询，本参数仅当回单获取方式为报文时生效。",
                        Lists.newArrayList("开启", "关闭"), "开启", false, false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These five IBankService implementations are the whole service set this channel reports.
        // A new service class for this bank has to be added to this list to be included.
        return Lists.newArrayList(
                BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class, ICBCCMPReceiptImpl.class, SeniorDetailImpl.class
                , FileReceiptImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means no bank-specific batch sequence ID creator is supplied, and
        // getDetailSeqIDClasses does the same for detail IDs.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on every call, so callers never share one instance.
        return new BankBusinessConfig();
    }
}
