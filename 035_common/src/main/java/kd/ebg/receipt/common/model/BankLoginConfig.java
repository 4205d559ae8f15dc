/*
 * Describes one login setting as data for an entry form. The two constructors and the chained
 * set2* calls fill it in, and the plain getters and setters then read it back. Some pairs of
 * fields hang together. set2password sets both password and inputType, and set2IntegerPort sets
 * the input type and then both bounds. None of the bounds or lengths are checked against each
 * other.
 */
package kd.ebg.receipt.common.model;

import java.util.List;

import kd.ebg.receipt.common.framework.properties.ConfigInputType;

/**
 * One setting of a bank login, as a bank version declares it: key, label, help text, group type
 * (a MetaDataConfigType name), default value, options and input constraints. The set2* methods
 * return the entry so that declarations can be chained.
 */
public class BankLoginConfig {

    private Key key;

    private String name;

    private String desc;

    /**
     * The MetaDataConfigType name of the group; the metadata templates stamp it.
     */
    private String type;

    private String defaultValue;

    /**
     * The list is stored by reference, so later edits to the caller's list show up here. A setting
     * with no options keeps null, not an empty list.
     */
    private List<String> options;

    private boolean readOnly;

    private boolean nullable;

    private boolean password;

    private String inputType;

    /**
     * Integer rather than int, so null means no lower bound was set. The int setters box their
     * argument.
     */
    private Integer minValueNum;

    private Integer maxValueNum;

    private Integer maxLength;

    /**
     * Leaves key null; the caller has to setKey before the id is of any use.
     */
    public BankLoginConfig() {
    }

    public BankLoginConfig(String bankConfigId, String name) {
        // The id is wrapped in a new Key, so each config gets its own Key object.
        this.key = new Key(bankConfigId);
        this.name = name;
    }

    public BankLoginConfig set2Nullable() {
        this.nullable = true;
        return this;
    }

    public BankLoginConfig set2ReadOnly() {
        this.readOnly = true;
        return this;
    }

    /**
     * The value is masked on entry.
     */
    public BankLoginConfig set2password() {
        this.password = true;
        // Any input type set earlier is overwritten. A later set2Integer would replace PASSWORD
        // but leave password true, so call order matters.
        this.inputType = ConfigInputType.PASSWORD.getInputType();
        return this;
    }

    public BankLoginConfig set2Integer() {
        this.inputType = ConfigInputType.INTEGER.getInputType();
        return this;
    }

    /**
     * A whole number from 0 to 65535.
     */
    public BankLoginConfig set2IntegerPort() {
        // set2Integer runs first so that the input type becomes INTEGER. The two lines that follow
        // overwrite any bounds set before, so set2MaxValueNum(100).set2IntegerPort() ends with a
        // maximum of 65535.
        set2Integer();
        this.minValueNum = 0;
        this.maxValueNum = 65535;
        return this;
    }

    /**
     * No check against minValueNum: set2MaxValueNum(10).set2MinValueNum(20) stores both as given.
     */
    public BankLoginConfig set2MaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
        return this;
    }

    public BankLoginConfig set2MinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
        return this;
    }

    public BankLoginConfig set2InputType(String inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * Unlike its name suggests, this still returns the entry, so it chains the same way the set2*
     * methods do.
     */
    public BankLoginConfig setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    /**
     * Stays null until set2password, set2Integer, set2IntegerPort or set2InputType runs; there is
     * no plain setter.
     */
    public String getInputType() {
        return inputType;
    }

    public Integer getMinValueNum() {
        return minValueNum;
    }

    public Integer getMaxValueNum() {
        return maxValueNum;
    }

    /**
     * Same effect as set2MaxValueNum, but it returns nothing, so it cannot be chained.
     */
    public void setMaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    /**
     * Identifies the setting; its id is the key the value is stored under.
     */
    public static class Key {

        /**
         * This is the only field. Nothing here keeps it non-null, and the no-argument constructor
         * leaves it null.
         */
        private String bankConfigId;

        public Key() {
        }

        public Key(String bankConfigId) {
            this.bankConfigId = bankConfigId;
        }

        public String getBankConfigId() {
            return bankConfigId;
        }

        public void setBankConfigId(String bankConfigId) {
            this.bankConfigId = bankConfigId;
        }
    }
}
