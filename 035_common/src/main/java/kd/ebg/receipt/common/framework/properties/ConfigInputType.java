package kd.ebg.receipt.common.framework.properties;

/**
 * Input widget of a setting, for property items and bank login entries alike.
 */
public enum ConfigInputType {

    PASSWORD("password"),
    TEXTAREA("textarea"),
    DATE("date"),
    SELECT("select"),
    INTEGER("integer");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
