/*
 * Describes this bank version to the receipt framework: its identity and search keywords, default
 * connection settings, the login fields a user fills in, the receipt download options, the service
 * classes that do the work and the rules for matching transaction details to receipts. The
 * framework calls these overrides; none of them keep state between calls, and each returns a newly
 * built list or map. The string constants are the keys of login fields, so other code can read
 * those fields by the same names.
 */
package kd.ebg.receipt.banks.ccb.ccip;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.ccb.ccip.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.ccb.ccip.service.receipt.BankReceiptFetchListImpl;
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

public class CcbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of login fields; each is passed as the key argument in getBankLoginExtraConfig, and the
     * field values are read under these same strings.
     */
    public static final String custid = "custid";
    public static final String cusopr = "cusopr";
    public static final String cusname = "cusname";
    public static final String grpid = "grpid";
    public static final String cstid = "cstid";
    public static final String primarno = "primarno";
    public static final String ccsttrid = "ccsttrid";
    public static final String ccsttrnddid = "ccsttrnddid";

    /**
     * Key of the file charset login field, whose preset value is "GBK", while the message charset
     * preset is "UTF-8".
     */
    public static final String FILE_ENCONDING = "fileEncoding";

    //公共配置信息
    @Override
    public void baseConfigInit() {
        //默认是http
        setExchangeProtocol("http");
        //设置超时时间
        setTimeOut(3);
        //设置字符集
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName("中国建设银行");
        setBankVersionID("CCB_CCIP");

        // 本版本与 CCB_DC 同属建设银行
        setBankShortName("CCB");
        setBankVersionName("中国建设银行企业现金管理直连版");
        setDescription("中国建设银行企业现金管理直连版");
        setKeyNames(Lists.newArrayList("建设银行", "中国建设银行", "建行", "企业现金管理直连"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        // The third argument is the preset value; it is empty for fields the bank supplies and
        // filled for protocol, timeout and charsets.
        List<BankLoginConfig> configList = Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip", "部署金蝶前置机(建行)的服务器的IP地址", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "金蝶前置机(建行)端口,通常是2333", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("frontProxy_Port", "金蝶前置机(建行)文件业务端口,通常是7777", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(custid, "电子银行合约号（长度30位,银行提供）", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(cusopr, "企业操作员代码（银行提供）", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(grpid, "集团编号（组织机构代码证号，长度10位，银行提供）", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(cstid, "客户编号（银行提供）", "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(primarno, "主合约号（银行提供）", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(ccsttrid, "现金客户树编号（银行提供）", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(ccsttrnddid, "现金客户树节点编号（银行提供）", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "http", true, false),//默认设置为http
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置", "3", false, false),//默认超时时间
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "UTF-8", true, false),
                BankLoginConfigUtil.getBankLoginConfig(FILE_ENCONDING, "文件字符集", "GBK", true, false)
        );

        return configList;
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("downloadReceiptMod", "回单下载接口选择",
                        "回单下载接口选择，当选择P1CCMW006时，银行参数配置中回单下载也应选择P1CCMW001接口",
                        Lists.newArrayList("P1CCMS006", "P1CCMS008", "P1CCMW006"), "P1CCMS006", false, false, false),
                BankLoginConfigUtil.getBankLoginConfig("ccipPushMode", "是否银行主动推送回单", "默认请选择否",
                        Lists.newArrayList("是", "否"), "否", false, false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The framework gets the list-fetching, downloading and file-receipt services only from
        // this list; a service class left out here is not registered.
        return Lists.newArrayList(BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class, FileReceiptImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Returns an empty list, so no batch sequence ID creator is registered for this version;
        // the same holds for detail IDs below.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new instance on each call; the static accessors of BankBusinessConfig still read the
        // shared static items.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);

        Map<String, String> tradeRuleMap = Maps.newHashMapWithExpectedSize(8);
        // Slots 0 to 4 use the same fields in both rules (account, counter-account, date, amount,
        // debit/credit flag), so the two rules agree on everything but the serial field.
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        tradeRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "CCBS_TxnSrlNo");
        result.put("trade_default", tradeRuleMap);

        Map<String, String> receiptRuleMap = Maps.newHashMapWithExpectedSize(8);
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], "accNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], "oppAccNo");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], "transDate");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], "Amount");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], "cdFlag");
        receiptRuleMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "serialNo");
        result.put("receipt_default", receiptRuleMap);

        return result;
    }


}
