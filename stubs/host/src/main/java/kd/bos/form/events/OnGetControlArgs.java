package kd.bos.form.events;

import kd.bos.form.control.Control;

/**
 * Stands in for the host platform's request for a control the page does not hold; a plug-in may
 * supply it.
 */
public class OnGetControlArgs {

    private final String key;
    private Control control;

    public OnGetControlArgs(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
