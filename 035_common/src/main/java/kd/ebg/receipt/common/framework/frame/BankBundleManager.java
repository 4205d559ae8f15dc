/*
 * Builds the plug-in registry once and lazily, then serves lookups from it. The first call to
 * ensureLoaded gathers the atom interfaces from the AtomicBizMetaCollectors, turns each
 * BankMetaDataCollector into a BankVersion, files it by id and under its Bank, and registers the
 * property configs' item owners. getImpl then picks the first implementation class of a version
 * that implements the asked interface and whose match accepts the request. Every public lookup
 * calls ensureLoaded first, so the order of calls does not matter to callers.
 */
package kd.ebg.receipt.common.framework.frame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.atomic.IBankServiceDesc;
import kd.ebg.receipt.common.framework.atomic.IMatch;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.receipt.common.framework.properties.BankPropertyFunItem;
import kd.ebg.receipt.common.framework.properties.PropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;
import kd.ebg.receipt.common.model.BankLoginConfig;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

/**
 * The plug-in registry. On first use it asks every BankMetaDataCollector (one per bank version)
 * for its description and builds a BankVersion from it, grouped into Banks by short name; the
 * AtomicBizMetaCollectors name the business interfaces the implementation classes are filed
 * under. It also tells each property config's items which config owns them.
 */
@Component
public class BankBundleManager {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankBundleManager.class);

    /**
     * The three providers are only streamed inside load, so the collector and config beans are not
     * fetched when this bean is constructed.
     */
    private final ObjectProvider<BankMetaDataCollector> metaDataCollectors;

    private final ObjectProvider<AtomicBizMetaCollector> atomicBizMetaCollectors;

    private final ObjectProvider<PropertyConfig> propertyConfigs;

    /**
     * Volatile so the unlocked check in ensureLoaded sees the finished load; it is written after
     * the three maps are assigned, so a thread that reads true also sees the filled maps.
     */
    private volatile boolean loaded = false;

    /**
     * Read and written only while holding this object's monitor. Because the monitor is reentrant,
     * only the loading thread itself can get past the lock while this is true; other threads wait
     * until the load ends.
     */
    private boolean loading = false;

    /**
     * The three maps stay empty until a load completes and are then replaced whole, never filled
     * in place.
     */
    private Map<String, BankVersion> bankVersions = Collections.emptyMap();

    private Map<String, Bank> banks = Collections.emptyMap();

    /**
     * Keyed by bank version id and kept so that getDetailNoRule can ask the version's own
     * collector.
     */
    private Map<String, BankMetaDataCollector> collectors = Collections.emptyMap();

    public BankBundleManager(ObjectProvider<BankMetaDataCollector> metaDataCollectors,
                             ObjectProvider<AtomicBizMetaCollector> atomicBizMetaCollectors,
                             ObjectProvider<PropertyConfig> propertyConfigs) {
        this.metaDataCollectors = metaDataCollectors;
        this.atomicBizMetaCollectors = atomicBizMetaCollectors;
        this.propertyConfigs = propertyConfigs;
    }

    public static BankBundleManager getInstance() {
        return SpringContextUtil.getBean(BankBundleManager.class);
    }

    /**
     * @return the registered version, or null when no plug-in provides it
     */
    public BankVersion getBankVersionInfo(String bankVersionId) {
        ensureLoaded();
        if (bankVersionId == null) {
            return null;
        }
        return bankVersions.get(bankVersionId);
    }

    /**
     * Banks by short name, each with its versions.
     */
    public List<Bank> getBanks() {
        ensureLoaded();
        return new ArrayList<>(banks.values());
    }

    /**
     * The version's match rules (see BankMetaDataCollector.getDetailNoRule); empty when unknown.
     */
    public Map<String, Map<String, String>> getDetailNoRule(String bankVersionId) {
        ensureLoaded();
        // A null id, an unknown id, or a collector returning null all give an empty map. For
        // example, for a version that is not registered, get("trade_default") on the result is
        // null, and callers fall back to defaults.
        BankMetaDataCollector collector = bankVersionId == null ? null : collectors.get(bankVersionId);
        Map<String, Map<String, String>> rules = collector == null ? null : collector.getDetailNoRule();
        return rules == null ? Collections.emptyMap() : rules;
    }

    /**
     * A new instance of the version's implementation class that implements bizInterface and whose
     * match(request) is true. Classes are tried in the order the version lists them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T getImpl(String bankVersionId, Class<T> bizInterface, Object request) {
        BankVersion bankVersion = getBankVersionInfo(bankVersionId);
        if (bankVersion == null) {
            throw EBExceiptionUtil.preCheckException("根据bankVersionId:" + bankVersionId + "未找到实现");
        }
        // The precomputed list only exists for atom interfaces that extend IBankServiceDesc. Any
        // other interface is answered by scanning the version's classes on every call, keeping
        // their listed order.
        List<Class<? extends IBankService>> candidates = bankVersion.getImplMap().get(bizInterface);
        if (candidates == null) {
            candidates = new ArrayList<>(4);
            for (Class<? extends IBankService> implClass : bankVersion.getBizImplClasses()) {
                if (bizInterface.isAssignableFrom(implClass)) {
                    candidates.add(implClass);
                }
            }
        }
        for (Class<? extends IBankService> implClass : candidates) {
            Object impl;
            try {
                // A fresh instance is made on each call, through the no-argument constructor. Any
                // reflective failure, such as a missing or inaccessible constructor, becomes a
                // service exception rather than a skip.
                impl = implClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw EBExceiptionUtil.serviceException("实例化实现类" + implClass.getName() + "失败：" + e.getMessage(), e);
            }
            boolean matched;
            try {
                // A class that does not implement IMatch also lands in the catch below and simply
                // counts as not matching.
                matched = ((IMatch) impl).match(request);
            } catch (ClassCastException e) {
                // The implementation takes another request type.
                matched = false;
            }
            if (matched) {
                return (T) impl;
            }
        }
        // Reached when there are no candidates or none of them matched.
        throw EBExceiptionUtil.preCheckException("银行版本" + bankVersionId + "未找到匹配的" + bizInterface.getSimpleName() + "实现");
    }

    /**
     * Builds the registry on first use; later calls return at once.
     */
    public void ensureLoaded() {
        // Lock-free fast path once loading has succeeded.
        if (loaded) {
            return;
        }
        synchronized (this) {
            // A collector or property read that comes back here while loading sees the empty
            // registry instead of loading again.
            if (loaded || loading) {
                return;
            }
            loading = true;
            try {
                // If load throws, loaded stays false and loading is reset, so the next call tries
                // to load again.
                load();
                loaded = true;
            } finally {
                loading = false;
            }
        }
    }

    private void load() {
        // Atom interfaces in collector order, with each interface listed once even when several
        // collectors declare it.
        List<Class<?>> atomInterfaces = new ArrayList<>(8);
        atomicBizMetaCollectors.orderedStream().forEach(collector -> {
            // Only BIZ collectors with a non-null list contribute.
            if (collector.type() != AtomicMetaType.BIZ || collector.getAtomicBizMeta() == null) {
                return;
            }
            for (AtomicBizMeta meta : collector.getAtomicBizMeta()) {
                if (meta.getBizInterface() != null && !atomInterfaces.contains(meta.getBizInterface())) {
                    atomInterfaces.add(meta.getBizInterface());
                }
            }
        });

        // Insertion-ordered, so getBanks lists each bank in the order its first version was
        // loaded.
        Map<String, BankVersion> versionMap = new LinkedHashMap<>(64);
        Map<String, Bank> bankMap = new LinkedHashMap<>(64);
        Map<String, BankMetaDataCollector> collectorMap = new HashMap<>(64);
        metaDataCollectors.orderedStream().forEach(collector -> {
            try {
                BankVersion bankVersion = buildBankVersion(collector, atomInterfaces);
                String id = bankVersion.getBankVersionID();
                // The first collector for an id wins; a later one with the same id, or one with a
                // null id, is logged and dropped.
                if (id == null || versionMap.containsKey(id)) {
                    logger.warn("银行版本{}重复或为空，忽略{}", id, collector.getClass().getName());
                    return;
                }
                versionMap.put(id, bankVersion);
                collectorMap.put(id, collector);
                BankVersionMetaInfo metaInfo = bankVersion.getBankVersionMetaInfo();
                // The bank's name and description come from the first version loaded for that
                // short name; later versions only add keywords and themselves.
                Bank bank = bankMap.computeIfAbsent(metaInfo.getBankShortName(), shortName -> {
                    Bank newBank = new Bank();
                    newBank.setBankShortName(shortName);
                    newBank.setBankName(metaInfo.getBankName());
                    newBank.setBankDescription(metaInfo.getDescription());
                    return newBank;
                });
                if (metaInfo.getKeyNames() != null) {
                    bank.addBankNameKeyWord(metaInfo.getKeyNames());
                }
                bank.addBankVersion(bankVersion);
                if (bankVersion.getPropertyConfig() != null) {
                    // Owner ids are kept in a set per item, so registering a config here and again
                    // as a bean below records its id once.
                    PropertyConfigItem.registerOwner(bankVersion.getPropertyConfig());
                }
            } catch (RuntimeException e) {
                // A failing plug-in is logged and skipped, so the other bank versions still load.
                logger.error("加载银行插件" + collector.getClass().getName() + "失败", e);
            }
        });
        propertyConfigs.orderedStream().forEach(PropertyConfigItem::registerOwner);

        // Published only after every collector has been processed.
        this.bankVersions = versionMap;
        this.banks = bankMap;
        this.collectors = collectorMap;
        logger.info("已加载银行版本{}个", versionMap.size());
    }

    @SuppressWarnings("unchecked")
    private BankVersion buildBankVersion(BankMetaDataCollector collector, List<Class<?>> atomInterfaces) {
        BankVersionMetaInfo metaInfo = collector.getBankVersionMetaInfo();
        List<BankLoginConfig> bankLoginConfigs = collector.getBankLoginConfig();
        // The templates run metaDataInit for the version info and baseConfigInit for the login
        // entries; a bank may set a version field (e.g. reconciliation support) in either, so the
        // info is read again once both have run.
        metaInfo = collector.getBankVersionMetaInfo();
        List<Class<? extends IBankService>> bizImplClasses = collector.getBizImplClasses();
        // A version without implementation classes gets an empty list, and getImpl then fails with
        // "not found" for it.
        if (bizImplClasses == null) {
            bizImplClasses = new ArrayList<>(0);
        }

        // Example: given atoms A, which extends IBankServiceDesc, and B, which does not, with
        // classes X implementing A and Y implementing both, the map is {A: [X, Y]}. B is absent
        // and is found by scanning in getImpl.
        Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap = new HashMap<>(8);
        for (Class<?> atomInterface : atomInterfaces) {
            if (!IBankServiceDesc.class.isAssignableFrom(atomInterface)) {
                continue;
            }
            for (Class<? extends IBankService> implClass : bizImplClasses) {
                if (atomInterface.isAssignableFrom(implClass)) {
                    implMap.computeIfAbsent((Class<? extends IBankServiceDesc>) atomInterface,
                            k -> new ArrayList<>(4)).add(implClass);
                }
            }
        }

        BankVersion bankVersion = new BankVersion();
        bankVersion.setBankVersionID(metaInfo.getBankVersionID());
        bankVersion.setBankVersionName(metaInfo.getBankVersionName());
        bankVersion.setBankName(metaInfo.getBankName());
        bankVersion.setBankVersionDescription(metaInfo.getDescription());
        // Every loaded version is marked available and starts with empty bank configs and function
        // items.
        bankVersion.setAvailable(true);
        bankVersion.setShowInJdy(collector.showInJdy());
        bankVersion.setConcurrentCount(metaInfo.getConcurrentCount());
        bankVersion.setBankLoginConfigs(bankLoginConfigs == null ? new ArrayList<>(0) : bankLoginConfigs);
        bankVersion.setBankConfigs(new ArrayList<>(0));
        bankVersion.setBizImplClasses(bizImplClasses);
        // A null sequence-class list throws NullPointerException with this label; load catches it
        // and skips the plug-in.
        bankVersion.setBatchSeqIDClasses(Objects.requireNonNull(collector.getBatchSeqIDClasses(), "batchSeqIDClasses"));
        bankVersion.setDetailSeqIDClasses(Objects.requireNonNull(collector.getDetailSeqIDClasses(), "detailSeqIDClasses"));
        bankVersion.setPropertyConfig(collector.getPropertyConfig());
        bankVersion.setBankVersionMetaInfo(metaInfo);
        // Read from the re-fetched info, so a value set during baseConfigInit is kept.
        bankVersion.setSupportReconciliation(metaInfo.isSupportReconciliation());
        bankVersion.setImplMap(implMap);
        bankVersion.setBankPropertyFunItems(new ArrayList<BankPropertyFunItem>(0));
        return bankVersion;
    }
}
