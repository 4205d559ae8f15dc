package kd.ebg.receipt.common.framework.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.services.ObjectPropertyService;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * One declared property. Its current value is the tenant's stored value (entity
 * aqap_object_properties, read through ObjectPropertyService) under the owning config's id, or the
 * defaults when nothing is stored.
 *
 * <p>Items are static fields and do not know their owner, so the owners register here
 * (registerOwner, called by BankBundleManager for every bank version's config and every property
 * config bean). An item several configs share (the common items of BankPropertyConfig) is read
 * under the bank version of the current EBContext.
 */
public class PropertyConfigItem {

    private static final Map<PropertyConfigItem, Set<String>> OWNERS = new ConcurrentHashMap<>();

    private String key;

    private String name;

    private String desc;

    private List<String> sourceNames;

    private List<String> sourceValues;

    private List<String> defaultValues;

    private int minValueNum;

    private int maxValueNum;

    private boolean mustInput;

    private boolean readonly;

    private boolean isAccNo;

    private String type;

    private String inputType;

    private List<PropertyChecker> checkers;

    /**
     * Values set in memory by setCurrentValues; they take precedence over the stored value.
     */
    private volatile List<String> currentValues;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Records the config as owner of its items, so that their values are read under its id.
     */
    public static void registerOwner(PropertyConfig config) {
        List<PropertyConfigItem> items = new ArrayList<>();
        if (config.getAllPropertyConfigItems() != null) {
            items.addAll(config.getAllPropertyConfigItems());
        }
        if (config instanceof BankPropertyConfig) {
            items.addAll(((BankPropertyConfig) config).getBankAddtionalPropertyConfigItems());
        }
        String configId = config.getPropertyConfigID();
        for (PropertyConfigItem item : items) {
            if (item != null && configId != null) {
                OWNERS.computeIfAbsent(item, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(configId);
            }
        }
    }

    /**
     * The stored values, or the default values when none is stored.
     */
    public List<String> getCurrentValues() {
        List<String> values = currentValues;
        if (values != null) {
            return values;
        }
        return valuesOf(readStored(resolveObjectId()));
    }

    public void setCurrentValues(List<String> values) {
        this.currentValues = values == null ? null : new ArrayList<>(values);
    }

    /**
     * The first current value, or null.
     */
    public String getCurrentValue() {
        return first(getCurrentValues());
    }

    /**
     * The value stored for one object (an account number for the account-level items), or the
     * first default value.
     */
    public String getCurrentValueWithObjectID(String objectId) {
        return first(valuesOf(readStored(objectId)));
    }

    /**
     * True for "true" (any case) and "是".
     */
    public boolean getCurrentValueAsBoolean() {
        String value = getCurrentValue();
        return "true".equalsIgnoreCase(value) || "是".equals(value);
    }

    /**
     * The value as a whole number; 0 when blank.
     */
    public int getCurrentValueAsInt() {
        String value = getCurrentValue();
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        return Integer.parseInt(value.trim());
    }

    private String resolveObjectId() {
        Set<String> owners = OWNERS.get(this);
        if (owners == null) {
            BankBundleManager bankBundleManager = BankBundleManager.getInstance();
            if (bankBundleManager != null) {
                bankBundleManager.ensureLoaded();
            }
            owners = OWNERS.get(this);
        }
        String contextVersion = EBContext.getContext().getBankVersionID();
        if (owners == null || owners.isEmpty()) {
            // An item its config does not list: read it under the current bank version.
            return contextVersion;
        }
        synchronized (owners) {
            if (owners.size() == 1 || contextVersion == null || !owners.contains(contextVersion)) {
                return owners.iterator().next();
            }
        }
        return contextVersion;
    }

    private String readStored(String objectId) {
        if (objectId == null) {
            return null;
        }
        ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
        if (objectPropertyService == null) {
            return null;
        }
        return objectPropertyService.getPropertyValue(objectId, key);
    }

    private List<String> valuesOf(String stored) {
        if (stored != null) {
            List<String> values = new ArrayList<>(1);
            values.add(stored);
            return values;
        }
        return defaultValues == null ? new ArrayList<>(0) : new ArrayList<>(defaultValues);
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getSourceNames() {
        return sourceNames;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public int getMinValueNum() {
        return minValueNum;
    }

    public int getMaxValueNum() {
        return maxValueNum;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isAccNo() {
        return isAccNo;
    }

    public String getType() {
        return type;
    }

    public String getInputType() {
        return inputType;
    }

    public List<PropertyChecker> getCheckers() {
        return checkers;
    }

    public static class Builder {

        private final PropertyConfigItem item = new PropertyConfigItem();

        public Builder key(String key) {
            item.key = key;
            return this;
        }

        public Builder name(String name) {
            item.name = name;
            return this;
        }

        public Builder desc(String desc) {
            item.desc = desc;
            return this;
        }

        public Builder sourceNames(List<String> sourceNames) {
            item.sourceNames = sourceNames;
            return this;
        }

        public Builder sourceValues(List<String> sourceValues) {
            item.sourceValues = sourceValues;
            return this;
        }

        public Builder defaultValues(List<String> defaultValues) {
            item.defaultValues = defaultValues;
            return this;
        }

        public Builder minValueNum(int minValueNum) {
            item.minValueNum = minValueNum;
            return this;
        }

        public Builder maxValueNum(int maxValueNum) {
            item.maxValueNum = maxValueNum;
            return this;
        }

        public Builder mustInput(boolean mustInput) {
            item.mustInput = mustInput;
            return this;
        }

        public Builder readonly(boolean readonly) {
            item.readonly = readonly;
            return this;
        }

        /**
         * The item holds one value per account.
         */
        public Builder isAccNo(boolean isAccNo) {
            item.isAccNo = isAccNo;
            return this;
        }

        /**
         * Group name (a BusinessPropertyConfigType or BankPropertyConfigType name).
         */
        public Builder type(String type) {
            item.type = type;
            return this;
        }

        public Builder inputType(String inputType) {
            item.inputType = inputType;
            return this;
        }

        public Builder set2Integer() {
            item.inputType = ConfigInputType.INTEGER.getInputType();
            return this;
        }

        public Builder checkers(List<PropertyChecker> checkers) {
            item.checkers = checkers;
            return this;
        }

        public PropertyConfigItem build() {
            return item;
        }
    }
}
