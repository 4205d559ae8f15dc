package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Stands in for the host platform's bill plug-in base: a form plug-in on a bill page (the stand-in's
 * form base already carries the bill events).
 */
public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
