package kd.bos.form.field;

import kd.bos.form.control.Control;

/**
 * Stands in for the host platform's text field: whether the user may edit it.
 */
public class TextEdit extends Control {

    private boolean enable = true;

    /** Enables or locks the field ({@code styleKey} and {@code row} are the host's, kept as given). */
    public void setEnable(String styleKey, boolean enable, int row) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
