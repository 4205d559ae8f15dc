package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * Stands in for the host platform's designed field on a page: its key, caption and field; it
 * describes itself for the client and builds its run-time control.
 */
public class FieldAp {

    private String key;
    private LocaleString name;
    private Field field;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /** The description the client draws: key, caption, field kind and its settings. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("name", name == null ? null : name.toString());
        if (field != null) {
            control.putAll(field.describe());
        }
        return control;
    }

    /** The run-time control: a combo field for a combo, else a text field. */
    public Control buildRuntimeControl() {
        Control control;
        if (field instanceof ComboField) {
            ComboProp property = new ComboProp(key);
            for (ComboItem item : ((ComboField) field).getItems()) {
                property.getComboItems().add(new ValueMapItem(item.getValue()));
            }
            ComboEdit combo = new ComboEdit();
            combo.setProperty(property);
            control = combo;
        } else {
            control = new TextEdit();
        }
        control.setKey(key);
        return control;
    }
}
