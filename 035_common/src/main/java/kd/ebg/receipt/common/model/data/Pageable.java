package kd.ebg.receipt.common.model.data;

/**
 * Which page to load: page number, page size and the sort order.
 */
public interface Pageable {

    int getPageNumber();

    int getPageSize();

    Sort getSort();
}
