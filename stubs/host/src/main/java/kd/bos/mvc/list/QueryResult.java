package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stands in for the host platform's result of a list query: the rows of the page shown and the
 * number of rows in all.
 */
public class QueryResult {

    private DynamicObjectCollection collection;
    private int dataCount;

    public DynamicObjectCollection getCollection() {
        return collection;
    }

    public void setCollection(DynamicObjectCollection collection) {
        this.collection = collection;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }
}
