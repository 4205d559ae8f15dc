package kd.bos.form.chart;

/**
 * Stands in for the host platform's sides of a chart.
 */
public enum Position {
    top
}
