package kd.bos.algo;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the host platform's result row: values by column label, any letter case.
 */
public class Row {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String field) {
        return values.get(field);
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }

    /** The value as an Integer; null when the column is null. */
    public Integer getInteger(String field) {
        Object value = values.get(field);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }
}
