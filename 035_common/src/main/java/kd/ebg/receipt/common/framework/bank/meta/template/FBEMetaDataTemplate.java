/*
 * Builds a bank's version description and its grouped login configuration items from fields it
 * does not declare, as the collector interface asks. getBankVersionMetaInfo runs metaDataInit,
 * reads an optional per-bank concurrency count from a system property and assembles the result
 * through BankVersionMetaInfo's Builder. getBankLoginConfig runs baseConfigInit, pulls each group
 * from an overridable getter, stamps every item with its MetaDataConfigType name and appends the
 * groups in a fixed order. The achieve-way group is added only when showAchieveWay() is true, and
 * the reconciliation group only when isSupportReconciliation is set. Most getters here return
 * empty lists or null, so subclasses supply their bank's items by overriding them.
 */
package kd.ebg.receipt.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.util.StringUtils;
import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataInfo;
import kd.ebg.receipt.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.receipt.common.framework.bank.meta.MetaDataConfigType;
import kd.ebg.receipt.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

public abstract class FBEMetaDataTemplate extends BankMetaDataInfo implements BankMetaDataCollector {

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Runs metaDataInit before any field below is read, so values it sets are the ones copied
        // into the result.
        metaDataInit();
        // For a bank short name XYZ, the system property looked up is XYZ_concurrentCount.
        String dLockNum = bankShortName + "_concurrentCount";
        // Stays 0 unless the property parses as an integer. A value of 8 gives 8, while text such
        // as abc makes parseInt throw; that exception is swallowed below and 0 is kept.
        int concurrentCount = 0;
        try {
            if (!StringUtils.isEmpty(System.getProperty(dLockNum))) {
                int temp = Integer.parseInt(System.getProperty(dLockNum));
                if (temp != concurrentCount) {
                    concurrentCount = temp;
                }
            }
        } catch (Exception e) {
        }

        return BankVersionMetaInfo.builder()
                .bankShortName(bankShortName)
                .bankName(bankName)
                .bankVersionID(bankVersionID)
                .bankVersionName(bankVersionName)
                .description(description)
                .keyNames(keyNames)
                .concurrentCount(concurrentCount)
                .isSupportReconciliation(isSupportReconciliation)
                .build();
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        baseConfigInit();
        // Starts with room for 16 items and grows as groups are appended.
        List<BankLoginConfig> bankLoginConfig = new ArrayList<>(16);

        // Each group's items get their type overwritten in place before being appended, so any
        // type a getter set is replaced. Groups go in base, proxy, extra, achieve-way, receipt,
        // reconciliation order.
        List<BankLoginConfig> configs = getBankFrontConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.BASE_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);


        // Empty by default, so base items are followed directly by extra items unless
        // getFrontProxyConfig is overridden.
        configs = getFrontProxyConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.PROXY_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        configs = getBankLoginExtraConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.EXTRA_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        if (showAchieveWay()) {
            configs = getBankLoginReceiptAchieveWayConfig();
            for (BankLoginConfig config : configs) {
                config.setType(MetaDataConfigType.RECEIPT_ACHIEVEWAY_CONFIG.getName());
            }
            bankLoginConfig.addAll(configs);
        }

        configs = getBankLoginReceiptBaseConfig();
        // Looks for an item with id is_support_today_receipt among the subclass's receipt items.
        // Every item must have a non-null key, or the getKey() chain throws.
        boolean isContainTodayReceiptConfig = false;
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.RECEIPT_CONFIG.getName());
            if (Objects.equals(config.getKey().getBankConfigId(), "is_support_today_receipt")) {
                isContainTodayReceiptConfig = true;
            }
        }

        // Adds a default item only when the bank supports same-day receipts and no subclass item
        // already uses that id, so the id never appears twice. For example, a subclass that lists
        // is_support_today_receipt itself suppresses this default.
        if (isSupportTodayReceipt() && !isContainTodayReceiptConfig) {
            BankLoginConfig todayReceiptConfig = BankLoginConfigUtil.getBankLoginConfig(
                    "is_support_today_receipt",
                    "是否支持当日回单",
                    "1.如果支持，则会自动创建当日回单",
                    Lists.newArrayList("是", "否"),
                    "否",
                    false, false, false);
            todayReceiptConfig.setType(MetaDataConfigType.RECEIPT_CONFIG.getName());
            // Appends to the list returned by getBankLoginReceiptBaseConfig, so an override must
            // return a mutable list or this add can throw UnsupportedOperationException.
            configs.add(todayReceiptConfig);
        }


        // Added after the check, so the default item sits last within the receipt group.
        bankLoginConfig.addAll(configs);

        // Reconciliation items are appended only when the same flag that is put into
        // BankVersionMetaInfo is set.
        if (isSupportReconciliation) {
            configs = getReconciliationConfig();
            for (BankLoginConfig config : configs) {
                config.setType(MetaDataConfigType.RECONCILIATION_CONFIG.getName());
            }
            bankLoginConfig.addAll(configs);
        }
        return bankLoginConfig;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public boolean showInJdy() {
        // Defaults to false; a subclass can override it.
        return false;
    }

    /**
     * Builds the base group from host, port, protocol, timeout and charset. Port is limited to
     * integers up to 65535, timeout is an integer in minutes turned into text with String.valueOf,
     * and protocol and charset are read-only.
     */
    public List<BankLoginConfig> getBankFrontConfig() {
        return Lists.newArrayList(
                //前置机IP地址
                BankLoginConfigUtil.getBankLoginConfig(
                        "ip",
                        "前置机IP地址",
                        host,
                        false,
                        false
                ),
                //端口号
                BankLoginConfigUtil.getBankLoginConfig(
                        "exchangePort",
                        "端口号",
                        port,
                        false,
                        false)
                        .set2Integer()
                        .set2MaxValueNum(65535),
                //通讯协议
                BankLoginConfigUtil.getBankLoginConfig(
                        "exchangeProtocol",
                        "通讯协议",
                        protocol).set2ReadOnly(),
                //超时
                BankLoginConfigUtil.getBankLoginConfig(
                        "timeout",
                        "超时设置(min)",
                        String.valueOf(timeout)).set2Integer(),
                //字符集
                BankLoginConfigUtil.getBankLoginConfig(
                        "charset",
                        "字符集",
                        charset).set2ReadOnly()

        );
    }

    /**
     * Returns a new, empty, mutable list on each call.
     */
    public List<BankLoginConfig> getFrontProxyConfig() {
        return Lists.newArrayList();
    }

    /**
     * Two yes/no selectors: whether statements are needed, defaulting to no, and whether they are
     * monthly, defaulting to yes.
     */
    public List<BankLoginConfig> getReconciliationConfig() {
        return Lists.newArrayList(
                //是否需要对账单
                BankLoginConfigUtil.getBankLoginConfig(
                        "isSupportReconciliation",
                        "是否需要对账单",
                        "是否需要对账单，默认为否",
                        Lists.newArrayList("是", "否"),
                        "否",
                        false, false, false),
                //是否月对账单
                BankLoginConfigUtil.getBankLoginConfig(
                        "isMonthReconciliation",
                        "是否是月度对账单",
                        "是否是月度对账单，默认是",
                        Lists.newArrayList("是", "否"),
                        "是",
                        false, false, false)

        );
    }

    /**
     * The first selector chooses between fetching receipts through the front-end proxy program
     * (the default) and remote SFTP. It is followed by the SFTP fields and then the proxy fields.
     * Both ports accept integers up to 65535, and the proxy save path is capped at 200 characters.
     */
    public List<BankLoginConfig> getBankLoginReceiptAchieveWayConfig() {
        return Lists.newArrayList(

                //回单获取方式
                BankLoginConfigUtil.getBankLoginConfig(
                        "receipt_achieve_way",
                        "回单获取方式",
                        "1.通过前置机代理程序获取，前置机代理程序须部署在银行推送文件所在的服务器上；\r" +
                                "2.如果银行提供公网sftp服务，可以通过远程sftp获取",
                        Lists.newArrayList("前置机代理获取", "远程SFTP获取"),
                        "前置机代理获取",
                        false, false, false)
                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "bank_ftp_ip",
                        "银行SFTP服务器IP地址",
                        "银行SFTP服务器IP地址。如测试连接失败，在回单程序服务器上安装winscp，再测试连接，具体参考文档",
                        "",
                        false,
                        true,
                        false
                )
                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "bank_ftp_port",
                        "银行SFTP端口",
                        "",
                        false,
                        true)
                        .set2Integer()
                        .set2MaxValueNum(65535)


                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "ftp_path",
                        "银行SFTP文件保存子路径",
                        "一般银行使用SFTP传输文件时默认为空即可，如果填入则使用分隔符/，例如：/download",
                        "",
                        false,
                        true
                )
                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "ftp_user_name",
                        "登录SFTP服务器使用的用户名",
                        "",
                        false,
                        true)
                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "ftp_password",
                        "登录SFTP服务器使用的密码",
                        "",
                        false,
                        true,
                        true)
                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "ftp_cert_path",
                        "SFTP本机证书文件路径",
                        "",
                        false,
                        true)
                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "front_proxy_ip",
                        "前置机代理程序IP",
                        "前置机代理程序IP",
                        "",
                        false,
                        true)
                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "front_proxy_port",
                        "前置机代理程序电子回单文件服务端口",
                        "金蝶代理程序中的电子回单文件服务端口，需要首先在前置机上安装金蝶代理程序",
                        "",
                        false,
                        true)
                        .set2Integer()
                        .set2MaxValueNum(65535)
                ,

                BankLoginConfigUtil.getBankLoginConfig(
                        "front_proxy_path",
                        "文件保存路径",
                        "银行把回单文件推送到的目录",
                        "",
                        false,
                        true)
                        .setMaxLength(200)

        );
    }

    /**
     * Empty by default; items a subclass returns are stamped extra_config.
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList();
    }

    /**
     * Empty by default. The list returned here may have the today-receipt item appended, so
     * overrides must return a mutable list.
     */
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList();
    }

    /**
     * Empty by default, so no batch sequence id creators are listed unless this is overridden.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Likewise empty for detail sequence id creators.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns null, so callers must handle a missing property config.
        return null;
    }

}
