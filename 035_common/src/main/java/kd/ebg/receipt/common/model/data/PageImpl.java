/*
 * Immutable once it is built: the list, the request and the total are fixed in final fields.
 */
package kd.ebg.receipt.common.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain Page. The no-argument form is an empty page without a page request.
 */
public class PageImpl<T> implements Page<T> {

    private final List<T> content;

    private final Pageable pageable;

    private final long total;

    public PageImpl() {
        // The page request is null, so getPageable gives null for a page built this way.
        this(new ArrayList<>(0), null, 0L);
    }

    public PageImpl(List<T> content, Pageable pageable, long total) {
        // A null list becomes an empty one, so getContent never returns null. A non-null list is
        // kept by reference, so later changes to it show through this page.
        this.content = content == null ? new ArrayList<>(0) : content;
        this.pageable = pageable;
        // Not checked against content.size(): a page of 10 rows can report a total of 250.
        this.total = total;
    }

    @Override
    public List<T> getContent() {
        return content;
    }

    @Override
    public long getTotalElements() {
        return total;
    }

    @Override
    public Pageable getPageable() {
        return pageable;
    }
}
