package kd.bos.entity.datamodel.events;

/**
 * Stands in for the host platform's argument of the page's create-data event (the callers only pass
 * it on).
 */
public class BizDataEventArgs {
}
