package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostDatabase;
import kd.bos.host.SqlBuilder;
import kd.bos.orm.query.QFilter;

/**
 * Stands in for the host platform's flat queries over an entity's table. Each select item
 * ({@code id}, {@code bank_login.number as bank_login_id}, {@code sum(receipt_num) as receipt_num},
 * {@code count(1) as count_num}) gives one value per row, under its alias or, without one, under the
 * item's text; a bare reference field gives the referenced row's id.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        SqlBuilder sql = new SqlBuilder(entity);
        List<Object> params = new ArrayList<>();
        List<Map<String, Object>> rows = HostDatabase.select(sql.query(fields, filters, null, params), params);
        DynamicObjectCollection result = new DynamicObjectCollection(sql.getRoot());
        for (Map<String, Object> row : rows) {
            DynamicObject object = result.addNew();
            for (Map.Entry<String, Object> value : row.entrySet()) {
                object.set(value.getKey(), value.getValue());
            }
        }
        return result;
    }

    /** The first row of the query, or null. */
    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        SqlBuilder sql = new SqlBuilder(entity);
        List<Object> params = new ArrayList<>();
        List<Map<String, Object>> rows = HostDatabase.select(sql.query(fields, filters, orderBy, params), params);
        List<Row> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            result.add(new Row(row));
        }
        return new DataSet(result);
    }
}
