package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.FieldAp;

/**
 * Stands in for the host platform's designed field-set panel: a captioned group of fields that a
 * plug-in may build at run time.
 */
public class FieldsetPanelAp {

    private String key;
    private LocaleString name;
    private boolean collapsible;
    private int grow;
    private int shrink;
    private Style style;
    private final List<FieldAp> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public List<FieldAp> getItems() {
        return items;
    }

    /** The description the client draws: key, caption and the fields'. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        control.put("type", "fieldsetpanel");
        control.put("name", name == null ? null : name.toString());
        control.put("collapsible", collapsible);
        List<Map<String, Object>> fields = new ArrayList<>();
        for (FieldAp item : items) {
            fields.add(item.createControl());
        }
        control.put("items", fields);
        return control;
    }

    /** The run-time panel: a container holding each field's control. */
    public Object buildRuntimeControl() {
        Container container = new Container();
        container.setKey(key);
        for (FieldAp item : items) {
            container.getItems().add(item.buildRuntimeControl());
        }
        return container;
    }
}
