/*
 * Adds the combo's items to the field's description as "value=caption" texts, in order.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the host platform's designed combo field: its items, in order.
 */
public class ComboField extends Field {

    private final List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> describe() {
        Map<String, Object> settings = super.describe();
        List<String> values = new ArrayList<>();
        for (ComboItem item : items) {
            values.add(item.getValue() + "=" + item.getCaption());
        }
        settings.put("items", values);
        return settings;
    }
}
