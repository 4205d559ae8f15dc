package kd.bos.base;

import kd.bos.form.FormShowParameter;

/**
 * Stands in for the host platform's parameter for opening a basedata page.
 */
public class BaseShowParameter extends FormShowParameter {
}
