/*
 * Describes the bank's receipt channel to the framework. It sets the bank's identity and
 * concurrency, the default gateway endpoint, the login fields shown to users, the key and
 * algorithm fields, and the service classes and property settings to load. baseConfigInit and
 * getBankLoginExtraConfig each choose the endpoint from the system property ebg.server.env. "prod"
 * gives HTTPS on port 443, and any other value gives HTTP on port 9080, so the two methods must
 * change together. getBankLoginConfig swaps the inherited PGP-type entries for this class's own
 * key entries.
 */
package kd.ebg.receipt.banks.cmb.opa;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.util.StringUtils;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.properties.ConfigInputType;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.MetaDataConfigType;
import kd.ebg.receipt.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class CmbOpaMetaDataImpl extends OPAMetaDataTemplate {
    /**
     * These are the login config keys for the AES key, the RSA private key and the chosen
     * algorithm, and SIGN_TYPE_SM and SIGN_TYPE_AES are the two algorithm options offered.
     */
    public static final String aesKey = "aes_key";
    public static final String rsaKey = "rsa_key";
    public static final String LGNNAM = "lgnnam";
    public static final String TESTDATE = "TESTDATE";
    public static final String signType = "sign_type";
    public static final String SIGN_TYPE_SM = "SM";
    public static final String SIGN_TYPE_AES = "AES";
    private static final String AES_KEY_NULL_MSG = "对称密钥文件内容为空";
    private static final String PLAT_KEY_NULL_MSG = "平台密钥文件内容为空";
    private static final String USER_KEY_NULL_MSG = "用户私钥文件内容为空";

    @Override
    public void metaDataInit() {
        setBankName("招商银行");
        setBankVersionID("CMB_OPA");
        setBankShortName("CMB");
        setBankVersionName("招商银行开放平台版");
        setDescription("招商银行");
        setKeyNames(Lists.newArrayList("招商银行", "招行"));

        // The concurrency limit comes from this system property.
        String cache = "CMB_OPA_concurrentCount";
        // A missing, empty or non-integer value leaves 0, because parse errors are swallowed; for
        // example "5" gives 5 and "abc" gives 0.
        int concurrentCount = 0;
        try {
            if (!StringUtils.isEmpty(System.getProperty(cache))) {
                concurrentCount = Integer.parseInt(System.getProperty(cache));
            }
        } catch (Exception ignored) {
        }
        setConcurrentCount(concurrentCount);
    }

    @Override
    public void baseConfigInit() {

        // The comparison is exact and case-sensitive, so "PROD" or a missing property selects the
        // test endpoint.
        if ("prod".equals(System.getProperty("ebg.server.env"))) {
            setHost("cdc.cmbchina.com");
            setPort(443);
            setExchangeProtocol("https");

        } else {
            setHost("183.62.66.60");
            setPort(9080);
            setExchangeProtocol("http");
        }
        setUri("/cdcserver/api/v2");

        // This matches the "3" default of the timeout login field, which that field labels as
        // minutes.
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // This repeats the endpoint choice in baseConfigInit so that the default values shown to
        // users match the built-in connection settings.
        String host;
        int port;
        String exchangeProtocol;
        if ("prod".equals(System.getProperty("ebg.server.env"))) {
            host = "cdc.cmbchina.com";
            port = 443;
            exchangeProtocol = "https";

        } else {
            host = "183.62.66.60";
            port = 9080;
            exchangeProtocol = "http";
        }
        // The port is limited to integers from 0 to 65535, the timeout to integers of at least 0,
        // and the charset field is read-only.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("CLOUD_TYPE", "招商云直联模式", "以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本\n如需切换模式，请到[银行参数配置]->[基础参数]->[招商云直联模式"
                        + "]修改", Arrays.asList("saas模式云直联", "标准模式云直联"), "", true, true, false),
                BankLoginConfigUtil.getBankLoginConfig("ip", "服务网关地址", "生产环境为cdc.cmbchina.com，测试环境为183.62.66.60", host, false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", "服务端口", "生产环境为443，测试环境为9080", String.valueOf(port), false, false)
                        .set2InputType(ConfigInputType.INTEGER.getInputType())
                        .set2MinValueNum(0).set2MaxValueNum(65535),
                BankLoginConfigUtil.getBankLoginConfig("exchangeUri", "服务uri地址", "固定为/cdcserver/api/v2", "/cdcserver/api/v2", false, true),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", "通讯协议", "生产环境选择https，测试环境选择http", Arrays.asList("https", "http"), exchangeProtocol, false, false, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", "超时设置(min)", "3")
                        .set2InputType(ConfigInputType.INTEGER.getInputType())
                        .set2MinValueNum(0),
                BankLoginConfigUtil.getBankLoginConfig(LGNNAM, "'招商银行企业银行直联系统'的'用户名'", "一般为N00开头", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset", "字符集", "UTF-8").set2ReadOnly()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Inherited PGP_CONFIG entries are removed before this class's entries are added, so each
        // key appears only once in the result.
        loginConfigs =  loginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType()))
                .collect(Collectors.toList());
        List<BankLoginConfig> configs = getUserBankPGPConfig().stream()
                .map(b -> {
                    // Each entry is tagged as PGP_CONFIG so it is grouped with the key settings.
                    b.setType(MetaDataConfigType.PGP_CONFIG.getName());
                    return b;
                }).collect(Collectors.toList());
        loginConfigs.addAll(configs);
        return loginConfigs;
    }

    private List<BankLoginConfig> getUserBankPGPConfig() {
        // The algorithm field offers SM or AES, and AES is the default.
        BankLoginConfig signTypeConfig = BankLoginConfigUtil.getBankLoginConfig(signType, "加解密算法", "存量客户可继续使用AES，新客户使用国密。如不清楚当前属于哪种算法，可咨询银行方。", Arrays.asList(SIGN_TYPE_SM, SIGN_TYPE_AES),SIGN_TYPE_AES,false,false,false);
        // The key fields are created with an empty description, which setDesc then replaces.
        BankLoginConfig aes = BankLoginConfigUtil.getBankLoginConfig(aesKey, "AES密钥", "", false, false, "upload");
        aes.setDesc("客户自己保存，用户报文加密、解密使用，请妥善保管，防止泄露。");
        BankLoginConfig rsa = BankLoginConfigUtil.getBankLoginConfig(rsaKey, "RSA私钥", "", false, false, "upload");
        rsa.setDesc("客户自己保存，对请求报文进行签名时使用，请妥善保管，防止泄露。");
        // The order is the AES key, then the RSA key, then the algorithm choice.
        return Lists.newArrayList(aes, rsa,signTypeConfig);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Three services are registered: file receipt query, receipt list fetching and receipt
        // download.
        return Lists.newArrayList(FileReceiptImpl.class,
                BankReceiptFetchListImpl.class,
                BankReceiptDownloadImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means no batch sequence ID creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // An empty list means no detail sequence ID creator is registered.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a new instance, but its CLOUD_TYPE item is static, so all instances
        // share one current value.
        return new BankBusinessConfig();
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // Same-day receipts are turned off by default ("否"); the field's own description says a
        // "是" setting makes the system create same-day receipts automatically.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("is_support_today_receipt", "是否支持当日回单"
                        , "1.如果支持，则会自动创建当日回单", Lists.newArrayList("是", "否"),
                        "否", false, false, false)
        );
    }

}
