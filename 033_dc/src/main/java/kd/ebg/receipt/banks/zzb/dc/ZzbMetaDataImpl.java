/*
 * Registers the ZZB_DC bank version with the receipt framework through template hooks. It supplies
 * the bank and version names, the base connection defaults and the login fields shown for the
 * front-end server. It also lists the service classes to load and the property settings to use. It
 * declares no sequence-id creators and no receipt-specific base login fields, so those hooks
 * return empty lists. The class keeps no state of its own beyond the constant key for the password
 * field.
 */
package kd.ebg.receipt.banks.zzb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.receipt.banks.zzb.dc.constant.ZzbDcConstants;
import kd.ebg.receipt.banks.zzb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.zzb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public class ZzbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key under which the user password login field is stored; the same key is used when the field
     * is built below.
     */
    public static final String USERCipher = "userPassword"; //用户密码


    @Override
    public void baseConfigInit() {
        // These defaults match the login fields below: protocol "http" and charset "UTF-8" are
        // read-only there, and the timeout default is "3". Changing one side without the other
        // leaves the two out of step.
        setExchangeProtocol("http");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {

        setBankName("郑州银行"); //银行名
        setBankVersionID(ZzbDcConstants.VERSION_ID); //版本号
        setBankShortName("ZZB"); //银行名简写
        setBankVersionName("郑州银行直联版"); //上送版本名称
        setDescription("郑州银行"); //描述
        // Key names are the match terms for this bank; only the Chinese bank name is given.
        setKeyNames(Lists.newArrayList("郑州银行"));

    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Protocol and charset fields are read-only, so users cannot move them off http and UTF-8.
        // The password field is masked with set2password.
        List<BankLoginConfig> configs = Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig("ip",
                        "前置服务器IP",
                        "127.0.0.1", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort",
                        "前置服务器HTTP端口,默认值(8080)",
                        "8080", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol",
                        "通讯协议",
                        "http").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig("timeout",
                        "超时设置",
                        "3", false, false),
                BankLoginConfigUtil.getBankLoginConfig("charset",
                        "字符集",
                        "UTF-8").set2ReadOnly(),
                BankLoginConfigUtil.getBankLoginConfig(USERCipher,
                        "用户密码（银行提供，前置机默认为111111）").set2password()
        );

        return configs;
    }

    @Override
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        // No extra receipt-specific login fields are needed, so an empty list is returned.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The generic file receipt service is loaded together with this version's receipt download
        // and receipt list fetch services.
        return Lists.newArrayList(
                FileReceiptImpl.class,

                //回单
                BankReceiptDownloadImpl.class,
                BankReceiptFetchListImpl.class

        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Both sequence-id hooks return empty lists, so no batch or detail id creators are
        // registered.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new settings object is made on each call, but the switch it declares is static, so
        // every instance reads the same item.
        return new BankBusinessConfig();
    }
}
