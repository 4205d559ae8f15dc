package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * Stands in for the host platform's parameter for opening a bill page.
 */
public class BillShowParameter extends FormShowParameter {
}
