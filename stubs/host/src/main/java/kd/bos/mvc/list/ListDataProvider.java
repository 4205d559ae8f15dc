package kd.bos.mvc.list;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostDatabase;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stands in for the host platform's data provider of a list page. By default it reads a page of the
 * list's entity with the list's filters and fields (set by the host before it asks for data); a
 * plug-in may install its own provider that computes the rows instead.
 */
public class ListDataProvider {

    private final QueryResult queryResult = new QueryResult();
    private String entityId;
    private String fields;
    private QFilter[] filters = new QFilter[0];

    /** What the default provider reads: the entity, its fields (comma separated) and the filters. */
    public void setQuery(String entityId, String fields, List<QFilter> filters) {
        this.entityId = entityId;
        this.fields = fields;
        this.filters = filters.toArray(new QFilter[0]);
    }

    /** Rows {@code start} to {@code start + limit - 1} of the entity, in id order. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityId, fields, filters, "id",
                limit <= 0 ? 0 : start / limit, limit);
        DynamicObjectCollection collection = new DynamicObjectCollection(HostDatabase.table(entityId));
        collection.addAll(Arrays.asList(rows));
        queryResult.setCollection(collection);
        queryResult.setDataCount(getRealCount());
        return collection;
    }

    /** The number of rows the filters match. */
    public int getRealCount() {
        DynamicObject count = QueryServiceHelper.queryOne(entityId, "count(1) as count_num", filters);
        return count == null ? 0 : count.getInt("count_num");
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }
}
