package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/**
 * Stands in for the host platform's bar chart control: its axes and series, drawn on
 * {@link #refresh()}.
 */
public class HistogramChart extends Control {

    private final List<Axis> xAxes = new ArrayList<>();
    private final List<Axis> yAxes = new ArrayList<>();
    private final List<BarSeries> series = new ArrayList<>();
    private boolean showTooltip;
    private int refreshCount;

    public void clearData() {
        xAxes.clear();
        yAxes.clear();
        series.clear();
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        xAxes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        yAxes.add(axis);
        return axis;
    }

    public BarSeries createBarSeries(String name) {
        BarSeries bar = new BarSeries(name);
        series.add(bar);
        return bar;
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    /**
     * The margin is ignored in this stub, while the platform's chart applies it to its layout.
     */
    public void setMargin(Position position, String margin) {
    }

    /**
     * This stub only counts calls; the platform's chart sends its axes and series to the client.
     */
    public void refresh() {
        refreshCount++;
    }

    public List<Axis> getXAxes() {
        return xAxes;
    }

    public List<Axis> getYAxes() {
        return yAxes;
    }

    public List<BarSeries> getSeries() {
        return series;
    }

    /** How often the chart was drawn. */
    public int getRefreshCount() {
        return refreshCount;
    }
}
