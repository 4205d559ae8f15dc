package kd.bos.entity;

/**
 * Stands in for the host platform's item of a combo field: the value it stores.
 */
public class ValueMapItem {

    private final String value;

    public ValueMapItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
