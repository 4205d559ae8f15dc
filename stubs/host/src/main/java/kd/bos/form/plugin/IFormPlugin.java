package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;

/**
 * Stands in for the host platform's form plug-in: bound to a view, and told when a page it opened
 * closes.
 */
public interface IFormPlugin {

    IFormView getView();

    void closedCallBack(ClosedCallBackEvent e);
}
