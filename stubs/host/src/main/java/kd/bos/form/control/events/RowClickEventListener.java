package kd.bos.form.control.events;

/**
 * Stands in for the host platform's listener of grid row clicks.
 */
public interface RowClickEventListener {

    void entryRowClick(RowClickEvent evt);
}
