package kd.bos.form.control.events;

/**
 * Stands in for the host platform's listener of toolbar item clicks.
 */
public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
