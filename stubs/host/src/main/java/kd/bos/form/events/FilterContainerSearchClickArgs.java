package kd.bos.form.events;

import kd.bos.entity.filter.FilterParameter;

/**
 * Stands in for the host platform's argument when the user searches in a list's filter container:
 * the filters set.
 */
public class FilterContainerSearchClickArgs {

    private final FilterParameter filterParameter;

    public FilterContainerSearchClickArgs(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }
}
