/*
 * Describes the PSBC_DC receipt bank to the framework by overriding FBEMetaDataTemplate and
 * BankMetaDataCollector. It sets connection defaults and naming metadata, lists the login fields a
 * user fills in, and registers the receipt service classes and the BankBusinessConfig property
 * set. It also supplies the field-matching rules for linking transaction details and receipts. The
 * version ID "PSBC_DC" is used both here and in BankBusinessConfig.
 */
package kd.ebg.receipt.banks.psdc.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.psdc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.psdc.dc.service.receipt.BankReceiptFetchListImpl;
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

public class PsbcDcMetaDateImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Keys for login settings: OUT_SYS_CODE, GROUPNUM and TRANS_DATE are offered as fields in
     * getBankLoginExtraConfig.
     */
    public static final String OUT_SYS_CODE = "Outsys_Code";
    public static final String frontProxy_ip = "frontProxy_ip";
    public static final String frontProxy_port = "frontProxy_port";
    public static final String frontProxy_timeOut = "frontProxy_timeOut";
    public static final String GROUPNUM = "groupNum"; // 集团客户号(请填入签约时银行提供的集团客户号)
    public static final String TRANS_DATE = "transDate"; // 银行测试环境清算日期，用于测试环境，格式为yyyyMMdd

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("http");  // 系统中传http即可
        // Timeout 3 and charset GBK match the values that getBankLoginExtraConfig offers for its
        // timeout and charset fields.
        this.setTimeOut(3);
        this.setCharSet("GBK");  // 如果没有特殊性，传GBK即可
    }

    @Override
    public void metaDataInit() {

        this.setBankName("中国邮政储蓄银行");

        // Must equal BankBusinessConfig.getBankVersionID so that this metadata and the property
        // set refer to one version.
        this.setBankVersionID("PSBC_DC");

        this.setBankShortName("PSBC");

        this.setBankVersionName("中国邮政储蓄银行直联版");

        this.setDescription("中国邮政储蓄银行");

        this.setKeyNames(Lists.newArrayList("中国邮政储蓄银行", "邮政"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Eight fields; the optional third argument supplies the initial value. Group number,
        // external system code and test clearing date are marked nullable, protocol and charset
        // are read-only, and the ip, port and timeout fields carry neither mark.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "前置机IP地址"),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "通讯端口号"),
                BankLoginConfigUtil.getBankLoginConfig(GROUPNUM, "集团客户号(请填入签约时银行提供的集团客户号)", "").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig(OUT_SYS_CODE, "外系统代码（7位，银行方提供，可为空）").set2Nullable(),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "tcp").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3"),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "GBK").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig(TRANS_DATE, "银行测试环境清算日期，用于测试环境，格式为yyyyMMdd", "").set2Nullable()
        );

    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // No receipt-specific base login fields for this bank.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Pairs the shared FileReceiptImpl with this bank's own list-fetch and download services.
        return Lists.newArrayList(
                FileReceiptImpl.class,
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence-ID creators are registered for this bank.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new instance on each call, but its items are static, so all instances read the
        // same values.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {

        // Builds two rules keyed "trade_default" and "receipt_default" from the first six keys of
        // DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY, so that array needs at least six entries.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);

        Map<String, String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8); //交易明细
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        // The first five slots (accNo, oppAccNo, transDate, Amount, cdFlag) match the receipt
        // rule, while slot 5 here is EnterpriseID.
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "EnterpriseID");


        result.put("trade_default", tradeRuleMap);

        Map<String, String> receiptRuleMap = Maps.newHashMapWithExpectedSize(8);
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        // Slot 5 is the one difference: receipts use serialNo where trade details use
        // EnterpriseID.
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "serialNo");

        result.put("receipt_default", receiptRuleMap);
        return result;
    }


}
