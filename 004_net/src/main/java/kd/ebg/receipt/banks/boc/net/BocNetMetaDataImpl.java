/*
 * Describes one bank version to the receipt framework. The template calls baseConfigInit and
 * metaDataInit to set transport and identity values, and the other overrides return the login
 * fields, the receipt service classes, empty sequence-ID creator lists and a property config. The
 * login key constants match BOCNETCommConfig's field names, except grpidt, which has no field
 * there.
 */
package kd.ebg.receipt.banks.boc.net;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.boc.net.constants.BocNetConstants;
import kd.ebg.receipt.banks.boc.net.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.boc.net.service.receipt.BankReceiptFetchListImpl;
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

public class BocNetMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * 客户号
     */
    public static final String custid = "custid";
    /**
     * 操作员
     */
    public static final String cusopr = "cusopr";
    /**
     * 密码
     */
    public static final String cipher = "oprpwd";
    /**
     * 集团号
     */
    public static final String grpidt = "grpidt";
    /**
     * 终端号
     */
    public static final String TERMID = "termid";


    @Override
    public void baseConfigInit() {
        // HTTP with UTF-8, the same charset that BOCNETCommConfig uses as its default.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName("中国银行");
        // Taken from BocNetConstants so it equals the bankVersionID on BOCNETCommConfig's
        // annotation.
        setBankVersionID(BocNetConstants.VERSION_ID);
        setBankShortName("BOC");
        setBankVersionName("中国银行直联版");
        setDescription("中行银行");
        setKeyNames(Lists.newArrayList("中国银行", "中行"));
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The password entry uses the longer overload with three flags, while the group and
        // terminal numbers use a shorter one with an empty default.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig(custid, "企业在中行网银系统的客户编码(由银行提供)"),
                BankLoginConfigUtil.getBankLoginConfig(cusopr, "企业操作员代码(由银行提供)"),
                BankLoginConfigUtil.getBankLoginConfig(cipher, "登录密码(由银行提供,当日输错5次锁定；累计输错15次锁定当日输错5次锁定；累计输错15次锁定)", "", false, false, true),
                BankLoginConfigUtil.getBankLoginConfig(grpidt, "集团号(由银行提供，联动支付和划拨业务需要填写)", "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(TERMID, "中行报文头终端号（测试环境下使用，如E127000000001,正式环境留空）", "", false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Three receipt services are registered, and the last is shared code outside this bank's
        // package.
        return Lists.newArrayList(BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class, FileReceiptImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // These lists are empty rather than null, so no batch or detail sequence-ID creators are
        // registered.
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


    public Map<String/*ruleKey*/, Map<String, String>> getDetailNoRule() {//获取该银行唯一码的相关规则
        // Both rules map each key of the shared array to itself, and the trade rule then maps the
        // sixth key to vchnum. With keys k0..k5, the receipt rule keeps k5->k5 and the trade rule
        // holds k5->vchnum. The array needs at least six entries.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(8);
        Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(8);
        Map<String, String> tradeMap = Maps.newHashMapWithExpectedSize(8);
        //形成两个规则：回单默认规则和交易明细默认规则
        for (String name : CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY) {
            ruleMap.put(name, name);
            tradeMap.put(name, name);
        }
        result.put("receipt_default", ruleMap);
        // This must follow the loop, or the loop would overwrite it, and the separate maps keep
        // the receipt rule unchanged.
        tradeMap.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], "vchnum");
        result.put("trade_default", tradeMap);
        return result;
    }

    /**
     * 中国银行版本银行独有配置
     */
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // One yes/no option, defaulting to no; according to its text, yes makes same-day receipts
        // be created automatically.
        return Lists.newArrayList(BankLoginConfigUtil.getBankLoginConfig("is_support_today_receipt",
                "是否支持当日回单",
                "1.如果支持，则会自动创建当日回单",
                Lists.newArrayList("是", "否"),
                "否",//默认否
                false,
                false,
                false
        ));
    }
}
