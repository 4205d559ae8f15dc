/*
 * Declares the bank's receipt module to the framework. It sets the connection defaults (http,
 * timeout 3, GBK) and the bank names and aliases, and lists the login and receipt-query fields
 * shown to users. It also names the handler classes that do the work. The fetch-list handler and
 * the download handler run in turn on the same task, linked by its status and task id. No batch or
 * detail sequence-ID creators are registered.
 */
package kd.ebg.receipt.banks.cmbc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.cmbc.dc.constants.CmbcDcConstants;
import kd.ebg.receipt.banks.cmbc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.cmbc.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class CmbcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    public static final String clientId = "clientId";
    public static final String userId = "userId";
    public static final String userPswd = "userPswd";
    public static final String url = "URL";

    @Override
    public void baseConfigInit() {
        // The login form below repeats "http" and "GBK" as read-only defaults, so a change here
        // needs the matching change there.
        this.setExchangeProtocol("http");
        this.setTimeOut(3);
        this.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        this.setBankName("民生银行");
        this.setBankVersionID(CmbcDcConstants.VERSION_ID);
        this.setBankShortName("CMBC");
        this.setBankVersionName("民生银行直连版");
        this.setDescription("民生银行");

        List<String> keyNames = Lists.newArrayList("民生银行", "民行", "民生行");
        this.setKeyNames(keyNames);
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The password field is masked, protocol and charset cannot be edited, and URL may be left
        // empty; its default is the servlet path given here.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "民生银行银企直联服务器的IP"),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "民生银行银企直联服务器的'端口'"),
                BankLoginConfigUtil.getBankLoginConfig(clientId, "民生银行银企直联的'企业客户号'（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig(userId, "民生银行银企直联的'登录用户号'（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig(userPswd, "民生银行银企直联的'登录密码'（银行提供）").set2password(),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig(url, "银行前置机URL地址", "/weblogic/servlets/EService/CSM/E2B/E2BSignServlet").set2Nullable()
        );
    }

    @Override
    public boolean showAchieveWay() {
        return false;
    }

    /**
     * 查询回单信息配置
     * 这个属性主要用于查询的时候，额外的自定义控制
     * 不要与 getBankLoginExtraConfig混合
     */
    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // Offers the same three print-state options, with the same default "全部", as the
        // print_state field in CMBCDCCommConfig and the PRINT_STATE_* constants.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("print_state", "下载的回单的打印状态", "下载的回单的打印状态，默认只下载未打印的回单。",
                Lists.newArrayList("全部", "已打印", "未打印"), "全部", false, false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // BankReceiptFetchListImpl takes PROCESSING tasks and builds the file-detail list;
        // BankReceiptDownloadImpl takes DOWNLOADING tasks and reads that list back by task id.
        return Lists.newArrayList(BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class
                , FileReceiptImpl.class);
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
