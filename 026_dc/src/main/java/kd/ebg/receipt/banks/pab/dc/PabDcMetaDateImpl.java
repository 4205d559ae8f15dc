/*
 * Registers the Ping An Bank direct-connect receipt module, PAB_DC, describing its identity,
 * connection defaults, login fields, receipt interface choice, service classes, business
 * properties and record-matching rules. The two init overrides set fixed values. Each getter
 * builds a fresh list or map on every call. The connection defaults set in baseConfigInit repeat
 * the defaults offered in getBankLoginExtraConfig, so the two must change together.
 */
package kd.ebg.receipt.banks.pab.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.pab.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.pab.dc.service.receipt.BankReceiptFetchListImpl;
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

public class PabDcMetaDateImpl extends FBEMetaDataTemplate implements
        BankMetaDataCollector {


    /**
     * These key names for the bank-issued codes are repeated as string literals in
     * getBankLoginExtraConfig, so both places must keep the same spelling.
     */
    public static final String EnterpriseCode = "EnterpriseCode";
    public static final String OperatorCode = "OperatorCode";

    @Override
    public void baseConfigInit() {
        // Protocol "tcp", timeout 3 and charset "GBK" match the defaults of the exchangeProtocol,
        // timeout and charset login fields; protocol and charset are read-only there.
        setExchangeProtocol("tcp");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName("平安银行");
        // Must equal the ID that BankBusinessConfig.getBankVersionID returns.
        setBankVersionID("PAB_DC");
        setBankShortName("PAB");
        setBankVersionName("平安银行直联版");
        setDescription("平安银行");
        setKeyNames(Lists.newArrayList("中国平安银行","平安银行","平安"));
    }


    public List<BankLoginConfig> getBankLoginExtraConfig() {

        // ip and exchangePort start empty. Protocol and charset are locked with set2ReadOnly,
        // while timeout stays editable with default "3".
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip",
                        "部署平安银行前置机的机器的IP地址", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "通信端口", "",false, false),
                BankLoginConfigUtil.getBankLoginConfig("EnterpriseCode", "企业代码（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig("OperatorCode", "操作员代码（银行提供）"),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "前置机通讯协议","tcp")
                        .set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置",
                        "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集",
                        "GBK").set2ReadOnly()

        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        String desc = "平安银行电子回单查询接口";
        // The options array becomes the choice list and "F00101" the default. Per trParam, F00101
        // gives one daily PDF and must first be arranged with the bank, while ELC002 gives a zip
        // with one PDF per transaction.
        String[] options = new String[]{"F00101", "ELC002"};
        String trParam = "F00101：默认不提供，需要联系银行客户经理申请配置才可以提供，银行提供的是PDF结尾的整日汇总回单，交易生成的回单放一个文件里。\n"
                + "ELC002：用于下载单笔回单（一笔交易生成一个PDF），银行提供的是一个zip压缩包。";
        BankLoginConfig bankLoginConfig = BankLoginConfigUtil.getBankLoginConfig("queryReceiptInt",
                desc, trParam, Lists.newArrayList(options), "F00101", false, false,
                false);
        return Lists.newArrayList(bankLoginConfig);
    }


    public List<Class<? extends IBankService>> getBizImplClasses() {
        // FileReceiptImpl comes from the shared business package; the fetch-list and download
        // services belong to this bank's own package.
        return Lists.newArrayList(FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }


    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // This bank has no batch or detail sequence-ID creators, so both lists are empty.
        return Lists.newArrayList();
    }


    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    public BankPropertyConfig getPropertyConfig() {
        // A new config object is made on each call, but its items are static fields, so every
        // instance reads and shares the same values.
        return new BankBusinessConfig();
    }

    /**
     * 明细匹配规则：trade_default 用于交易明细，receipt_default 用于回单。
     */
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);
        Map<String, String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8);
        // Slots 0 to 5 of the shared key array are read by index, so that array must hold at least
        // six keys or an ArrayIndexOutOfBoundsException is thrown.
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        // The literal "e" is stored in slots 1 and 3; in the same slots the receipt rule uses
        // oppAccNo and Amount.
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "e");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "e");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "DcFlag");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "HostTrace");
        result.put("trade_default", tradeRuleMap);

        //回单明细匹配字段
        Map<String, String> receiptRuleMap = Maps.newHashMapWithExpectedSize(8);
        // The field names differ from the trade rule in spelling and case: acctNo against accNo,
        // cdFlag against DcFlag, and serialNo against HostTrace.
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "acctNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "serialNo");
        result.put("receipt_default", receiptRuleMap);

        // The result holds exactly two entries, under trade_default and receipt_default.
        return result;
    }
}
