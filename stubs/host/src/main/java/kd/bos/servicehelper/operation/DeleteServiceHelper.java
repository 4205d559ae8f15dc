/*
 * Builds and runs DELETE statements: filtered rows through an fid subquery, keyed rows through an
 * IN list.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.HostDatabase;
import kd.bos.host.SqlBuilder;
import kd.bos.orm.query.QFilter;

/**
 * Stands in for the host platform's deletion of rows: those the filters match, or those with the
 * given primary keys.
 */
public class DeleteServiceHelper {

    public static void delete(String entity, QFilter[] filters) {
        SqlBuilder sql = new SqlBuilder(entity);
        List<Object> params = new ArrayList<>();
        String where = sql.where(filters, params);
        HostDatabase.execute("DELETE FROM " + sql.getRoot().getTableName()
                + " WHERE fid IN (SELECT t0.fid FROM " + sql.from() + where + ")", params);
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        if (pks == null || pks.length == 0) {
            return;
        }
        List<Object> params = new ArrayList<>();
        HostDatabase.execute("DELETE FROM " + HostDatabase.table(type.getName()).getTableName()
                + " WHERE fid IN " + SqlBuilder.inList(pks, params), params);
    }
}
