package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.host.HostDatabase;

/**
 * Stands in for the host platform's raw SQL access: runs the given SQL unchanged on the embedded
 * database ({@link HostDatabase}, PostgreSQL mode), values as parameters. Every route reaches it.
 */
public class DB {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        List<Object> values = params == null ? new ArrayList<>() : Arrays.asList(params);
        List<Map<String, Object>> rows = HostDatabase.select(sql, values);
        List<Row> result = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            result.add(new Row(row));
        }
        return new DataSet(result);
    }
}
