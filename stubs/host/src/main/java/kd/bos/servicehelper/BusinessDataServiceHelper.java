package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostDatabase;
import kd.bos.host.SqlBuilder;
import kd.bos.orm.query.QFilter;

/**
 * Stands in for the host platform's data loading: reads rows of an entity's table into
 * {@link DynamicObject}s. The field list names the fields to read ({@code "number,bank_version.number"});
 * {@code a.b} gives field a a DynamicObject holding b (and its id), a bare reference field gives the
 * whole referenced row, and {@code id} is always read. A blank field list reads every field.
 */
public class BusinessDataServiceHelper {

    /** How deep a whole referenced row brings its own references along. */
    private static final int MAX_DEPTH = 4;

    /** A new object of the entity, id 0 until it is saved. */
    public static DynamicObject newDynamicObject(String entity) {
        DynamicObject object = new DynamicObject(HostDatabase.table(entity));
        object.set("id", 0L);
        return object;
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return select(entity, fields, filters, null, "");
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return select(entity, fields, filters, orderBy, "");
    }

    /** One page, counted from 0: rows {@code pageIndex * pageSize} to {@code pageIndex * pageSize + pageSize - 1}. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        return select(entity, fields, filters, orderBy,
                " LIMIT " + pageSize + " OFFSET " + ((long) pageIndex * pageSize));
    }

    /** The first row the filters match, or null. */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] objects = select(entity, fields, filters, null, " LIMIT 1");
        return objects.length == 0 ? null : objects[0];
    }

    /** The whole row with this primary key, or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadWhole(entity, HostDatabase.toJdbc(pk), new HashMap<>(), 0);
    }

    private static DynamicObject[] select(String entity, String fields, QFilter[] filters, String orderBy, String limit) {
        SqlBuilder sql = new SqlBuilder(entity);
        List<String> requested = new ArrayList<>();
        if (fields == null || fields.trim().isEmpty()) {
            requested.addAll(sql.getRoot().fields());
        } else {
            for (String field : SqlBuilder.splitList(fields)) {
                requested.add(field.toLowerCase(Locale.ROOT));
            }
        }
        // Every path and its reference prefixes, shorter first, so a prefix's object exists before
        // its fields are placed.
        Set<String> paths = new LinkedHashSet<>();
        paths.add("id");
        for (String path : requested) {
            String[] parts = path.split("\\.");
            for (int i = 1; i <= parts.length; i++) {
                paths.add(String.join(".", Arrays.copyOf(parts, i)));
            }
        }
        StringBuilder select = new StringBuilder();
        for (String path : paths) {
            select.append(select.length() == 0 ? "" : ", ").append(sql.column(path)).append(" AS ")
                    .append(SqlBuilder.quote(path));
        }
        List<Object> params = new ArrayList<>();
        String where = sql.where(filters, params);
        String order = sql.orderBy(orderBy);
        List<Map<String, Object>> rows = HostDatabase.select(
                "SELECT " + select + " FROM " + sql.from() + where + order + limit, params);

        Map<String, DynamicObject> loaded = new HashMap<>();
        DynamicObject[] result = new DynamicObject[rows.size()];
        for (int r = 0; r < rows.size(); r++) {
            DynamicObject object = new DynamicObject(sql.getRoot());
            for (String path : paths) {
                place(object, path, rows.get(r).get(path), sql, requested.contains(path), loaded);
            }
            result[r] = object;
        }
        return result;
    }

    private static void place(DynamicObject object, String path, Object value, SqlBuilder sql, boolean whole,
                              Map<String, DynamicObject> loaded) {
        String[] parts = path.split("\\.");
        DynamicObject parent = object;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = parent.get(parts[i]);
            if (!(child instanceof DynamicObject)) {
                return; // the reference is empty
            }
            parent = (DynamicObject) child;
        }
        String field = parts[parts.length - 1];
        String reference = sql.reference(path);
        if (reference == null || value == null) {
            parent.set(field, value);
        } else if (whole) {
            parent.set(field, loadWhole(reference, value, loaded, 1));
        } else if (!(parent.get(field) instanceof DynamicObject)) {
            DynamicObject referenced = new DynamicObject(HostDatabase.table(reference));
            referenced.set("id", value);
            parent.set(field, referenced);
        }
    }

    /** A whole row with its references as whole rows (to a few levels), each row read once per call. */
    private static DynamicObject loadWhole(String entity, Object id, Map<String, DynamicObject> loaded, int depth) {
        String key = entity + "#" + id;
        if (loaded.containsKey(key)) {
            return loaded.get(key);
        }
        HostDatabase.Table table = HostDatabase.table(entity);
        StringBuilder select = new StringBuilder();
        for (String field : table.fields()) {
            select.append(select.length() == 0 ? "" : ", ").append(table.column(field)).append(" AS ")
                    .append(SqlBuilder.quote(field));
        }
        List<Map<String, Object>> rows = HostDatabase.select(
                "SELECT " + select + " FROM " + table.getTableName() + " WHERE fid = ?", Collections.singletonList(id));
        DynamicObject object = null;
        if (!rows.isEmpty()) {
            object = new DynamicObject(table);
            loaded.put(key, object);
            for (Map.Entry<String, Object> column : rows.get(0).entrySet()) {
                String reference = table.reference(column.getKey());
                Object value = column.getValue();
                if (reference != null && value != null) {
                    if (depth < MAX_DEPTH) {
                        value = loadWhole(reference, value, loaded, depth + 1);
                    } else {
                        DynamicObject referenced = new DynamicObject(HostDatabase.table(reference));
                        referenced.set("id", column.getValue());
                        value = referenced;
                    }
                }
                object.set(column.getKey(), value);
            }
        }
        loaded.put(key, object);
        return object;
    }
}
