package kd.bos.form.chart;

import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the host platform's bar series of a chart: its name, colour and values (one per
 * category).
 */
public class BarSeries {

    private final String name;
    private String color;
    private String barWidth;
    private int animationDuration;
    private Number[] data = new Number[0];

    public BarSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public List<Number> getData() {
        return Arrays.asList(data);
    }

    public void setData(Number[] data) {
        this.data = data.clone();
    }
}
