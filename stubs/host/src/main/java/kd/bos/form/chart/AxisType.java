package kd.bos.form.chart;

/**
 * Stands in for the host platform's kinds of chart axis.
 */
public enum AxisType {
    category,
    value
}
