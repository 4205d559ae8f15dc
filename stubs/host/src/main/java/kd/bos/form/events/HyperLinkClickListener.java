package kd.bos.form.events;

/**
 * Stands in for the host platform's listener of hyperlink clicks in a grid or list.
 */
public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
