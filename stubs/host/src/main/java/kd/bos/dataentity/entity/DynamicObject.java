package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stands in for the host platform's data object: the values of one row of an entity, by field name.
 * A reference field holds the referenced row as a DynamicObject (or its id); a dotted name such as
 * {@code bank_version.number} reads through it. Flat query rows keep their select keys as given,
 * dots included, and are read by that key first.
 */
public class DynamicObject {

    private final IDataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(IDataEntityType type) {
        this.type = type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    /** The value of a field; {@code a.b} reads field b of the object in field a. Null when unset. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = values.get(name.substring(0, dot));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).get(name.substring(dot + 1));
            }
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    /** The value as a long; 0 when unset or empty text, a reference gives its id. */
    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    /** The value as an int; 0 when unset or empty text. */
    public int getInt(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    /** The fields this object holds and their values, in the order they were set (read-only). */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
