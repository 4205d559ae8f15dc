package kd.bos.form.field.events;

/**
 * Stands in for the host platform's listener told before an F7 selection list opens.
 */
public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent e);
}
