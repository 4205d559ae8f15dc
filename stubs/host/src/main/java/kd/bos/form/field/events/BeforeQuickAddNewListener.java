package kd.bos.form.field.events;

/**
 * Stands in for the host platform's listener told before a row is added from an F7 field.
 */
public interface BeforeQuickAddNewListener {

    void beforeQuickAddNew(BeforeQuickAddNewEvent e);
}
