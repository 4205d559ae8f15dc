package kd.bos.entity.filter;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Stands in for the host platform's filter of a list: the filters the user set.
 */
public class FilterParameter {

    private final List<QFilter> qFilters;

    public FilterParameter(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
