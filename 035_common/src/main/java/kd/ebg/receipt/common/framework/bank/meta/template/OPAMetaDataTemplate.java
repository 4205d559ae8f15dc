/*
 * Supplies a bank version's metadata and its list of login settings for banks reached directly
 * through an API. getBankVersionMetaInfo runs metaDataInit and then copies the protected fields
 * into a BankVersionMetaInfo; getBankLoginConfig runs baseConfigInit and then gathers the extra,
 * receipt and optional reconciliation settings, stamping each with its group. The init hooks must
 * therefore set the fields before these getters read them, and each call reruns its hook. The hook
 * methods return fresh lists that subclasses override to add entries.
 */
package kd.ebg.receipt.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

/**
 * Default metadata for banks reached through their open-platform API (no front machine). The
 * connection entries come from getBankLoginExtraConfig; there is no front-machine group and no
 * receipt fetch-way group. Subclasses set the concurrency themselves in metaDataInit.
 */
public abstract class OPAMetaDataTemplate extends BankMetaDataInfo implements BankMetaDataCollector {

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Runs on every call, so the values below reflect the latest metaDataInit; concurrentCount
        // stays 0 if the subclass never sets it.
        metaDataInit();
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

    /**
     * Group order: extra (connection and account settings), receipt, then reconciliation when
     * supported. Each entry is stamped with its group name.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Runs before the lists are built, so hook overrides that read host, port or timeout see
        // the values it sets.
        baseConfigInit();
        List<BankLoginConfig> bankLoginConfig = new ArrayList<>(16);

        List<BankLoginConfig> configs = getBankLoginExtraConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.EXTRA_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        configs = getBankLoginReceiptBaseConfig();
        // Set when the subclass already supplies the today-receipt entry, so no second copy is
        // appended; the match is on the exact bank config id.
        boolean isContainTodayReceiptConfig = false;
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.RECEIPT_CONFIG.getName());
            if (Objects.equals(config.getKey().getBankConfigId(), "is_support_today_receipt")) {
                isContainTodayReceiptConfig = true;
            }
        }
        // Example: a subclass with an empty receipt list that keeps isSupportTodayReceipt true
        // gets one added entry with options 是/否, defaulting to 否; if it overrides
        // isSupportTodayReceipt to return false, nothing is added.
        if (isSupportTodayReceipt() && !isContainTodayReceiptConfig) {
            BankLoginConfig todayReceiptConfig = BankLoginConfigUtil.getBankLoginConfig(
                    "is_support_today_receipt",
                    "是否支持当日回单",
                    "1.如果支持，则会自动创建当日回单",
                    Lists.newArrayList("是", "否"),
                    "否",
                    false, false, false);
            todayReceiptConfig.setType(MetaDataConfigType.RECEIPT_CONFIG.getName());
            configs.add(todayReceiptConfig);
        }
        bankLoginConfig.addAll(configs);

        // Reads the flag as the init hooks last set it; when it is false the list ends after the
        // receipt group.
        if (isSupportReconciliation) {
            configs = getReconciliationConfig();
            for (BankLoginConfig config : configs) {
                config.setType(MetaDataConfigType.RECONCILIATION_CONFIG.getName());
            }
            bankLoginConfig.addAll(configs);
        }
        return bankLoginConfig;
    }

    /**
     * Connection and account settings of the API. Returns a new mutable list.
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList();
    }

    /**
     * Returns a new mutable list, since getBankLoginConfig may append the today-receipt option.
     */
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList();
    }

    /**
     * Two yes/no entries: whether reconciliation statements are wanted (default 否) and whether
     * they are monthly (default 是); a subclass may override this to change or extend them.
     */
    public List<BankLoginConfig> getReconciliationConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(
                        "isSupportReconciliation",
                        "是否需要对账单",
                        "是否需要对账单，默认为否",
                        Lists.newArrayList("是", "否"),
                        "否",
                        false, false, false),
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
     * Returns null rather than an empty list unless a subclass overrides it.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return null;
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Also null by default; a subclass that has property settings overrides it.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return null;
    }

    /**
     * Returns false, so versions on this template opt out of showInJdy unless they override it.
     */
    @Override
    public boolean showInJdy() {
        return false;
    }
}
