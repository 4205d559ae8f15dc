package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * Stands in for the host platform's list control of a list page: the filters the user set in the
 * filter container, and the listeners of hyperlinks in the list.
 */
public class BillList extends Control {

    private FilterParameter clientQueryFilterParameter = new FilterParameter(new ArrayList<>());
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public FilterParameter getClientQueryFilterParameter() {
        return clientQueryFilterParameter;
    }

    public void setClientQueryFilterParameter(FilterParameter parameter) {
        this.clientQueryFilterParameter = parameter;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }
}
