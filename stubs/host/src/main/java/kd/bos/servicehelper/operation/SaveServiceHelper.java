package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostDatabase;

/**
 * Stands in for the host platform's saving of data objects. An object writes the fields it holds
 * that are columns of its entity's table (a reference as the referenced id); an object with id 0
 * gets a new id and is inserted, one with an id updates its row (or inserts it when there is none).
 */
public class SaveServiceHelper {

    /** Saves the objects; returns them, ids filled in, as a DynamicObject[]. */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            store(object.getDataEntityType().getName(), object);
        }
        return objects;
    }

    /** Saves the objects (DynamicObjects) as rows of the given entity; returns them as a DynamicObject[]. */
    public static Object[] save(IDataEntityType type, Object[] objects) {
        DynamicObject[] saved = new DynamicObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            saved[i] = (DynamicObject) objects[i];
            store(type.getName(), saved[i]);
        }
        return saved;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }

    public static void update(DynamicObject object) {
        save(new DynamicObject[]{object});
    }

    /** Saves the objects as rows of the entity; a failure is thrown, so the result is a success. */
    public static OperationResult saveOperate(String entity, DynamicObject[] objects, OperateOption option) {
        for (DynamicObject object : objects) {
            store(entity, object);
        }
        return new OperationResult(true);
    }

    private static void store(String entity, DynamicObject object) {
        HostDatabase.Table table = HostDatabase.table(entity);
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> field : object.getValues().entrySet()) {
            if (!"id".equals(field.getKey()) && table.hasField(field.getKey())) {
                columns.add(table.column(field.getKey()));
                values.add(table.columnValue(field.getKey(), field.getValue()));
            }
        }
        long id = object.getLong("id");
        if (id != 0L) {
            StringBuilder sql = new StringBuilder("UPDATE ").append(table.getTableName()).append(" SET fid = fid");
            for (String column : columns) {
                sql.append(", ").append(column).append(" = ?");
            }
            List<Object> params = new ArrayList<>(values);
            params.add(id);
            if (HostDatabase.execute(sql.append(" WHERE fid = ?").toString(), params) > 0) {
                return;
            }
        } else {
            id = HostDatabase.newId();
            object.set("id", id);
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table.getTableName()).append(" (fid");
        StringBuilder marks = new StringBuilder("?");
        for (String column : columns) {
            sql.append(", ").append(column);
            marks.append(", ?");
        }
        List<Object> params = new ArrayList<>();
        params.add(id);
        params.addAll(values);
        HostDatabase.execute(sql.append(") VALUES (").append(marks).append(')').toString(), params);
    }
}
