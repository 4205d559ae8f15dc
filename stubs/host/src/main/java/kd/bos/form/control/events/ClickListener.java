package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Stands in for the host platform's listener of clicks on a button or label (the source).
 */
public interface ClickListener {

    void click(EventObject evt);
}
