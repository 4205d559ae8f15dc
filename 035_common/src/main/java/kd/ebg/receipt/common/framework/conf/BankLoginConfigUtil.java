/*
 * Every public overload funnels into build, putting fixed values in the arguments it lacks and
 * returning a new BankLoginConfig on each call. Options are set only by the list overload, which
 * also sets the SELECT input type; the inputType overload sets the type it is given, and all other
 * overloads pass null for both. Password masking is applied only when the password flag is true.
 */
package kd.ebg.receipt.common.framework.conf;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.ConfigInputType;
import kd.ebg.receipt.common.model.BankLoginConfig;

/**
 * Builds bank login entries. The flags, where given, are in the order readOnly, nullable ("may be
 * left empty"), password (masked). Without a description the help text is empty; without a
 * default the default is "".
 */
public class BankLoginConfigUtil {

    /**
     * Only static factories; no instances.
     */
    private BankLoginConfigUtil() {
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name) {
        return build(key, name, "", null, "", false, false, false, null);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue) {
        return build(key, name, "", null, defaultValue, false, false, false, null);
    }

    /**
     * The fourth argument's type picks the overload: ("k", "n", "a", true) makes "a" a read-only
     * default, while ("k", "n", "a", "b") below makes "a" the description and "b" the default.
     */
    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly) {
        return build(key, name, "", null, defaultValue, readOnly, false, false, null);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue) {
        return build(key, name, desc, null, defaultValue, false, false, false, null);
    }

    /**
     * Same rule with five arguments: a boolean fourth means (defaultValue, readOnly, nullable), a
     * String fourth means (desc, defaultValue, readOnly).
     */
    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly,
                                                     boolean nullable) {
        return build(key, name, "", null, defaultValue, readOnly, nullable, false, null);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue,
                                                     boolean readOnly) {
        return build(key, name, desc, null, defaultValue, readOnly, false, false, null);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue,
                                                     boolean readOnly, boolean nullable) {
        return build(key, name, desc, null, defaultValue, readOnly, nullable, false, null);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly,
                                                     boolean nullable, boolean password) {
        return build(key, name, "", null, defaultValue, readOnly, nullable, password, null);
    }

    /**
     * @param inputType input widget, e.g. "upload" for a file whose content is the value
     */
    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean readOnly,
                                                     boolean nullable, String inputType) {
        // Password is always false here, so an upload or other typed entry cannot be masked
        // through this overload.
        return build(key, name, "", null, defaultValue, readOnly, nullable, false, inputType);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, String defaultValue,
                                                     boolean readOnly, boolean nullable, boolean password) {
        return build(key, name, desc, null, defaultValue, readOnly, nullable, password, null);
    }

    /**
     * A choice among the options; the default should be one of them.
     */
    public static BankLoginConfig getBankLoginConfig(String key, String name, String desc, List<String> options,
                                                     String defaultValue, boolean readOnly, boolean nullable,
                                                     boolean password) {
        // The options list and default are passed as given; build does not check that the default
        // is among them.
        return build(key, name, desc, options, defaultValue, readOnly, nullable, password,
                ConfigInputType.SELECT.getInputType());
    }

    private static BankLoginConfig build(String key, String name, String desc, List<String> options,
                                         String defaultValue, boolean readOnly, boolean nullable,
                                         boolean password, String inputType) {
        BankLoginConfig config = new BankLoginConfig(key, name);
        config.setDesc(desc);
        config.setOptions(options);
        config.setDefaultValue(defaultValue);
        config.setReadOnly(readOnly);
        config.setNullable(nullable);
        config.set2InputType(inputType);
        // With false nothing is called, so the entry keeps whatever password state BankLoginConfig
        // starts with.
        if (password) {
            config.set2password();
        }
        return config;
    }
}
