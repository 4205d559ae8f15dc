/*
 * Registers the SPDB direct-connect receipt bank with the framework. It sets the HTTP/GBK
 * transport defaults and the bank's identity, and declares the login and receipt-download settings
 * a user fills in. It also lists the three receipt services and supplies the field mapping used to
 * match trade and receipt records. The framework calls these overridden hooks. The pushWay option
 * labels declared here must stay equal to the constants in SpdbDcConstants, because the fetch-list
 * service compares the saved value against them with equals.
 */
package kd.ebg.receipt.banks.spdb.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.spdb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.spdb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.constant.CosmicConstants;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class SpdbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {


    /**
     * Key of the customer-number login setting, reused when the login fields are declared below.
     */
    public static final String masterId = "masterId";

    /**
     * Key of the payroll unit-number login setting; its field is marked nullable with
     * set2Nullable, unlike masterId's.
     */
    public static final String UNITNO = "unitNo";

    /**
     * 基础模板采用的是HTTP协议
     */
    @Override
    public void baseConfigInit() {
        // The protocol, timeout 3 and charset GBK match the defaults given to the
        // exchangeProtocol, timeout and charset login fields below.
        this.setExchangeProtocol("http");
        this.setTimeOut(3);
        this.setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        /**************************************************
         * 银行基本信息初始化配置
         *************************************************/
        this.setBankName("浦发银行");
        // SPDB_DC equals SpdbDcConstants.VERSION_ID, which the download service uses to build
        // backup paths, so the two must change together.
        this.setBankVersionID("SPDB_DC");
        this.setBankShortName("SPDB");
        this.setBankVersionName("浦发银行直联版");
        this.setDescription("浦发银行");
        this.setKeyNames(Lists.newArrayList("浦东发展银行", "浦发", "上海浦东发展银行", "浦发银行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // ip, exchangePort and signPort take empty or port-number defaults. exchangeProtocol,
        // signProtocol and charset are marked read-only so they keep the values set in
        // baseConfigInit, while timeout stays editable.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "部署NCSafeClient的服务器的IP地址", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "安全HTTP服务端口号,通常是5775", "5775", false, false),
                BankLoginConfigUtil.getBankLoginConfig("signPort", "签名服务端口号,通常是4437", "4437", false, false),
                BankLoginConfigUtil.getBankLoginConfig(masterId, "企业客户号（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig(UNITNO, "代发工资的‘单位编号’（银行提供）").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("signProtocol", "签名协议", "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly());
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // pushWay offers two labels and defaults to API. The saved label is compared verbatim with
        // PUSH_WAY_SFTP and PUSH_WAY_API when receipts are listed, so renaming an option here
        // without its constant makes neither branch run and the task fails with an empty list. The
        // bisafe ports are marked as integer ports, and biSafeTestTime expects yyyymmdd.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig(
                        "pushWay", "银行文件推送通道", "浦发银行主动推送文件通过的方式。默认通过sftp服务，可以选择银行提供的API服务,WJ01接口获取电子回单",
                        Lists.newArrayList("SFTP推送或本机获取", "API"), "API", false, false, false),
                BankLoginConfigUtil.getBankLoginConfig("biSignIp", "bisafe签名服务地址", "bisafe签名服务地址,仅使用AIP方式需要设置该值", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("biSignPort", "bisafe签名服务端口", "bisafe签名服务端口,仅使用AIP方式需要设置该值", "", false, false).set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig("biSafeIP", "bisafe服务IP地址", "bisafe所在IP地址,仅使用AIP方式需要设置该值", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("biSafeFilePort", "bisafe文件传输服务监听端口", "bisafe文件传输服务监听端口,仅使用AIP方式需要设置该值", "", false, false).set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig("biSafeTestTime", "回单下载测试日期", "回单下载测试日期，格式为yyyymmdd", "", false, true)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The fetch-list service accepts PROCESSING tasks and the download service accepts
        // DOWNLOADING tasks, each through its own match check.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence-number creators are registered; both this hook and the next
        // return empty lists.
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

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Builds two rule maps, each from the first six keys of
        // DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY, so that array must hold at least six entries.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);

        Map<String, String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8);
        String[] keyArray = CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY;
        // 本方银行账号
        tradeRuleMap.put(keyArray[0], "accNo");
        // 对方银行账号
        tradeRuleMap.put(keyArray[1], "oppAccNo");
        // 记账日期
        tradeRuleMap.put(keyArray[2], "transDate");
        // 交易金额
        tradeRuleMap.put(keyArray[3], "Amount");
        // 借贷标志
        tradeRuleMap.put(keyArray[4], "cdFlag");
        // 银行流水号
        tradeRuleMap.put(keyArray[5], "seqNo");
        // Trade records take the bank sequence from seqNo, while receipt records below take it
        // from serialNo; the other five fields map identically.
        result.put("trade_default", tradeRuleMap);

        Map<String, String> receiptRuleMap = Maps.newHashMapWithExpectedSize(8);
        String[] receiptKeyArray = CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY;
        // 本方银行账号
        receiptRuleMap.put(receiptKeyArray[0], "accNo");
        // 对方银行账号
        receiptRuleMap.put(receiptKeyArray[1], "oppAccNo");
        // 记账日期
        receiptRuleMap.put(receiptKeyArray[2], "transDate");
        // 交易金额
        receiptRuleMap.put(receiptKeyArray[3], "Amount");
        // 借贷标志
        receiptRuleMap.put(receiptKeyArray[4], "cdFlag");
        // 银行流水号
        receiptRuleMap.put(receiptKeyArray[5], "serialNo");
        result.put("receipt_default", receiptRuleMap);
        return result;
    }
}
