package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Stands in for the host platform's click on a toolbar item: the item's key.
 */
public class ItemClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String itemKey;

    public ItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
