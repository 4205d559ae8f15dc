package kd.bos.form.events;

/**
 * Stands in for the host platform's argument of the page's custom-control event (the callers only
 * pass it on).
 */
public class LoadCustomControlMetasArgs {
}
