package kd.ebg.receipt.common.framework.properties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A group of property items stored for a tenant under one object id (getPropertyConfigID). The
 * constants are the option lists and checkers the implementations share.
 */
public interface PropertyConfig {

    List<String> trueFalseCN = Collections.unmodifiableList(Arrays.asList("是", "否"));

    List<String> trueFalseEN = Collections.unmodifiableList(Arrays.asList("true", "false"));

    List<String> falseTrueCN = Collections.unmodifiableList(Arrays.asList("否", "是"));

    List<String> falseTrueEN = Collections.unmodifiableList(Arrays.asList("false", "true"));

    List<String> defaultFalse = Collections.unmodifiableList(Collections.singletonList("false"));

    List<String> defaultTrue = Collections.unmodifiableList(Collections.singletonList("true"));

    /**
     * Every value is "true" or "false".
     */
    PropertyChecker trueFalseChecker = values -> values != null
            && values.stream().allMatch(value -> "true".equals(value) || "false".equals(value));

    /**
     * At least one value, and no value blank.
     */
    PropertyChecker notNull = values -> values != null && !values.isEmpty()
            && values.stream().allMatch(value -> value != null && !value.trim().isEmpty());

    List<PropertyConfigItem> getAllPropertyConfigItems();

    String getPropertyConfigID();

    PropertyName getPropertyName();

    String getConfigName();

    String getConfigDesc();
}
