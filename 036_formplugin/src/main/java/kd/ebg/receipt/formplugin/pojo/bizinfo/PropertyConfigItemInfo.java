/*
 * Carries one setting of a PropertyConfig in the form the screens render; InfoService fills it
 * field by field from a PropertyConfigItem. FieldUtil's builders take the same pieces (caption,
 * key, description, flags and option lists) to make the matching input field.
 */
package kd.ebg.receipt.formplugin.pojo.bizinfo;

import java.util.List;

/**
 * One setting as the screens show it: key, label, description, group (type), input type, options
 * (sourceNames shown, sourceValues stored), defaults and limits.
 */
public class PropertyConfigItemInfo {
    private String key;
    private String name;
    private String desc;
    private String type;
    /**
     * Holds the setting's input type, a text such as the names FieldType gives its constants.
     */
    private String inputType;
    private List<String> defaultValues;
    /**
     * Paired by index with sourceValues: the entry at i is the caption of the option whose stored
     * value is sourceValues at i. createComboField falls back to the value where a name is
     * missing.
     */
    private List<String> sourceNames;
    private List<String> sourceValues;
    /**
     * Both bounds stay 0 when never set, as ints default to 0; they fit the min and max of
     * setIntegerFieldApDataScope.
     */
    private int minValueNum;
    private int maxValueNum;
    /**
     * Both flags stay false until set, and the lists stay null.
     */
    private boolean mustInput;
    private boolean readonly;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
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

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public List<String> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<String> defaultValues) {
        this.defaultValues = defaultValues;
    }

    public List<String> getSourceNames() {
        return sourceNames;
    }

    public void setSourceNames(List<String> sourceNames) {
        this.sourceNames = sourceNames;
    }

    public List<String> getSourceValues() {
        return sourceValues;
    }

    public void setSourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
    }

    public int getMinValueNum() {
        return minValueNum;
    }

    public void setMinValueNum(int minValueNum) {
        this.minValueNum = minValueNum;
    }

    public int getMaxValueNum() {
        return maxValueNum;
    }

    public void setMaxValueNum(int maxValueNum) {
        this.maxValueNum = maxValueNum;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }
}
