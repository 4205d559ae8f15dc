/*
 * Describes the CEB_DC bank version to the receipt framework: default transport settings, display
 * names, the login fields an operator fills in, receipt and reconciliation options, the service
 * classes that do the work, and the rules for matching bank serial numbers. The init methods set
 * base values and names, and the getters return lists for the framework to read.
 * BankBusinessConfig supplies the business properties, and both classes use the literal "CEB_DC".
 * No batch or detail sequence ID creators are provided, so both creator lists are empty.
 */
package kd.ebg.receipt.banks.ceb.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ceb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.BankReconciliationDownloadImpl;
import kd.ebg.receipt.banks.ceb.dc.service.reconciliation.BankReconciliationFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.business.receipt.query.FileReconciliationImpl;
import kd.ebg.receipt.common.constant.CosmicConstants;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class CEBDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Same literal that BankBusinessConfig.getBankVersionID returns.
     */
    public static final String BANK_VERSION_ID = "CEB_DC";
    /**
     * These constants are the keys passed to getBankLoginConfig in getBankLoginExtraConfig, and
     * they name the login values stored under them.
     */
    public static final String CIF_NO = "CifNo";
    public static final String USER_ID = "UserID";
    public static final String USER_CIPHER = "UserPassword";
    public static final String OPERATOR_ID = "OperatorID";
    public static final String SIGNDATE4Test = "SignDate4Test";
    public static final String FRONT_PROXY_PROTOCOL = "FrontProxyProtocol";
    public static final String FRONT_PROXY_IP = "FrontProxyIP";
    public static final String FRONT_PROXY_PORT = "FrontProxyPort";
    public static final String FRONT_PROXY_TIMEOUT = "FrontProxyTimeout";

    @Override
    public void baseConfigInit() {
        // These defaults match the defaults given below to the exchangeProtocol, timeout and
        // charset login fields ("http", "3", "GBK"), so the two places start out in agreement.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("GBK");
        // Marks the version as able to reconcile. Whether a login asks for statements is the
        // separate isSupportReconciliation choice in getReconciliationConfig, which defaults to
        // "否".
        setSupportReconciliation(true);
    }

    @Override
    public void metaDataInit() {
        this.setBankName("中国光大银行");
        this.setBankVersionID(BANK_VERSION_ID);
        this.setBankShortName("CEB");
        this.setBankVersionName("中国光大银行直连版");
        this.setDescription("中国光大银行");
        this.setKeyNames(Lists.newArrayList("光大银行", "中国光大银行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Covers credentials, operator and customer numbers, and a test-environment date in
        // yyyyMMdd form. It also holds the CsiiProxy host and port, the transport settings, and a
        // second block for the front proxy. FRONT_PROXY_PORT defaults to "2302" and is flagged as
        // an integer port by set2IntegerPort. The front proxy timeout defaults to "5", while the
        // main timeout defaults to "3".
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(USER_ID, "用户号元素/企业编号"),
                BankLoginConfigUtil.getBankLoginConfig(USER_CIPHER, "用户密码", "", false, false, true),
                BankLoginConfigUtil.getBankLoginConfig(OPERATOR_ID, "操作员号/提交人号/审核IC卡的卡号", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(CIF_NO, "来源客户号/所属客户号", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(SIGNDATE4Test, "光大银行测试环境时间，格式：yyyyMMdd", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("ip", "部署CsiiProxy的服务器的IP地址", "", false,false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "CsiiProxy服务端口号", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http", true),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK", true),
                //附加的代理服务配置
                BankLoginConfigUtil.getBankLoginConfig(FRONT_PROXY_IP, "星桥代理服务器ip", "代理服务器ip，一般与部署CsiiProxy的服务器的ip地址相同", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(FRONT_PROXY_PORT, "星桥代理服务端口", "2302", false, false).set2IntegerPort(),
                BankLoginConfigUtil.getBankLoginConfig(FRONT_PROXY_PROTOCOL, "星桥代理服务协议", "http", true),
                BankLoginConfigUtil.getBankLoginConfig(FRONT_PROXY_TIMEOUT, "星桥代理服务超时设置", "5")
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // A single choice field for the receipt file format: PDF or OFD, with PDF as the default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("receiptFileType",
                        "回单文件格式",
                        "支持PDF和OFD两种回单文件格式，默认是PDF格式",
                        Lists.newArrayList("PDF", "OFD"),
                        "PDF", false, false, false));

    }

    @Override
    public List<BankLoginConfig> getReconciliationConfig() {
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("isSupportReconciliation",
                "是否需要对账单",
                "是否需要对账单，默认为否", Lists.newArrayList("是", "否"), "否", false, false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Lists fetch and download services for both receipts and reconciliation statements. It
        // adds FileReceiptImpl and FileReconciliationImpl from the common business query package.
        return Lists.newArrayList(BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class,
                BankReconciliationFetchListImpl.class,
                BankReconciliationDownloadImpl.class,
                FileReceiptImpl.class,
                FileReconciliationImpl.class);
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
        // Each call builds a new BankBusinessConfig, but its items are static fields, so every
        // instance exposes the same PropertyConfigItem objects.
        return new BankBusinessConfig();
    }

    /**
     * 获取电子回单配置中的银行流水单号规则
     *
     * @return key: 交易类型（默认配置：trade_default、receipt_default）
     * value: 匹配规则参数与对应字段名
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Holds two rule maps, keyed "trade_default" and "receipt_default". Each maps a match
        // parameter key to the field name that supplies its value.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);
        Map<String, String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8);
        // Indexes 0 to 5 of DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY are read here and below, so that
        // array needs at least six entries or this throws ArrayIndexOutOfBoundsException.
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        // Only the sixth parameter differs between the two maps: trade rows match on transSeqNo,
        // receipts on serialNo. The other five map to the same field names in both.
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "transSeqNo");
        result.put("trade_default", tradeRuleMap);
        Map<String, String> receiptRuleMap = new HashMap<>();
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        // Example: for a receipt, the key at index 5 resolves to "serialNo" and the key at index 3
        // to "Amount", with the capital A as written.
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "serialNo");
        result.put("receipt_default", receiptRuleMap);
        return result;
    }
}
