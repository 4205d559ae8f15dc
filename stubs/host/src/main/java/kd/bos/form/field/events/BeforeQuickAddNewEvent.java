package kd.bos.form.field.events;

import java.util.EventObject;

/**
 * Stands in for the host platform's event before a row is added from an F7 field; a plug-in may
 * cancel the host's own quick-add.
 */
public class BeforeQuickAddNewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeQuickAddNewEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
