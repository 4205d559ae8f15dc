/*
 * Describes the CITIC direct-connect receipt bank to the framework. It supplies protocol, timeout
 * and charset defaults, names and aliases, login fields, the services that fetch, download and
 * file receipts, and the business property set. The version id set here matches the one returned
 * by BankBusinessConfig.
 */
package kd.ebg.receipt.banks.citicb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.citicb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.citicb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class CiticMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    public static final String USERNAME = "username";


    @Override
    public void baseConfigInit() {
        // These values match the defaults given for exchangeProtocol, timeout and charset in
        // getBankLoginExtraConfig, so change both places together.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("中信银行");
        setBankVersionID("CITIC_DC");
        setBankShortName("CITIC");
        setBankVersionName("中信银行直连版");
        setDescription("中信银行");
        // Alternative names for the bank, alongside the full name set above.
        setKeyNames(Lists.newArrayList("中信银行", "中信", "中信实业银行", "中信行"));
    }



    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The ip and exchangePort fields have empty defaults and must be filled in per login;
        // protocol and charset are built with an extra true flag that the other fields lack.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "前置服务器IP", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "前置服务器HTTP端口", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(USERNAME, "登录用户"),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http", true),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK", true)
        );
    }


    public boolean showAchieveWay() {
        return false;
    };



    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        String notSupport = "否";
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("clientId", "中信银行号", "中信银行号，需要银行提供。", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("userId", "登录用户", "中信银行登录用户，参考银企平台前置机配置。", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("is_support_today_receipt", "是否支持当日回单", "1.如果支持，则会自动创建当日回单", Lists.newArrayList("是", notSupport), notSupport, false, false, false)
        );
    }


    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers the services that list receipts and download them, plus the shared file
        // receipt handler.
        return Lists.newArrayList(BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class, FileReceiptImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence-id creators are registered for this bank, so both lists are
        // empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new config object on each call; the items it reads are static, so every
        // instance shares them.
        return new BankBusinessConfig();
    }


}
