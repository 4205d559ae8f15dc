package kd.bos.form.events;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Stands in for the host platform's event before a list reads its data: plug-ins add filters to
 * the list.
 */
public class SetFilterEvent {

    private final List<QFilter> qFilters;

    public SetFilterEvent(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
