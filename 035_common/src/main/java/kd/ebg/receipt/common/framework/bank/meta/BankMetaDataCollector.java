package kd.ebg.receipt.common.framework.bank.meta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.framework.atomic.IBankBatchSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankDetailSeqIDCreator;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.model.BankLoginConfig;

/**
 * A bank version's description of itself. BankBundleManager collects every implementation (the
 * Spring scan takes them in without an annotation) and builds one BankVersion from each.
 */
public interface BankMetaDataCollector {

    BankVersionMetaInfo getBankVersionMetaInfo();

    List<BankLoginConfig> getBankLoginConfig();

    List<Class<? extends IBankService>> getBizImplClasses();

    List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses();

    List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses();

    BankPropertyConfig getPropertyConfig();

    boolean showInJdy();

    /**
     * Match rules by rule name ("trade_default", "receipt_default"): match parameter key to the
     * field name in the bank's data. A bank without rules returns an empty map.
     */
    default Map<String, Map<String, String>> getDetailNoRule() {
        return new HashMap<>(2);
    }
}
