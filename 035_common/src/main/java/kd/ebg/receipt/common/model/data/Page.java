package kd.ebg.receipt.common.model.data;

import java.util.List;

/**
 * One page of a query result together with the total number of matching rows.
 */
public interface Page<T> {

    List<T> getContent();

    long getTotalElements();

    Pageable getPageable();
}
