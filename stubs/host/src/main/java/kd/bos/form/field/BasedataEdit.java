package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;

/**
 * Stands in for the host platform's basedata (F7) field: the entity it picks rows of, and the
 * listeners told before its selection list opens or before a row is added from it.
 */
public class BasedataEdit extends Control {

    private String entityId;
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<BeforeQuickAddNewListener> quickAddListeners = new ArrayList<>();

    /** The basedata entity the field picks (from the page's layout). */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        quickAddListeners.add(listener);
    }

    /** The user opens the selection list: each listener gets {@code beforeF7Select}. */
    public void beforeF7Select(BeforeF7SelectEvent event) {
        for (BeforeF7SelectListener listener : new ArrayList<>(f7Listeners)) {
            listener.beforeF7Select(event);
        }
    }

    /** The user adds a row from the field: each listener gets {@code beforeQuickAddNew}. */
    public void beforeQuickAddNew(BeforeQuickAddNewEvent event) {
        for (BeforeQuickAddNewListener listener : new ArrayList<>(quickAddListeners)) {
            listener.beforeQuickAddNew(event);
        }
    }
}
