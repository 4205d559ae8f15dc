package kd.bos.form.field;

import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Control;

/**
 * Stands in for the host platform's combo field: its property holds the items.
 */
public class ComboEdit extends Control {

    private ComboProp property;

    public ComboProp getProperty() {
        return property;
    }

    public void setProperty(ComboProp property) {
        this.property = property;
    }
}
