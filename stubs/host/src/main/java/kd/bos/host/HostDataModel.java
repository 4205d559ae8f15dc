package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;

/**
 * Stands in for the host platform's data model of an open page, in memory: one object holding the
 * page's fields, each entry a collection of rows under the entry's key. Field names are the
 * designer's keys, so they are matched without regard to case. Setting a field to a new value tells
 * the page's plug-ins through the view ({@code propertyChanged}); the host's own loading
 * ({@link #initValue}) does not.
 */
public class HostDataModel implements IDataModel {

    private final HostFormView view;
    private MainEntityType entityType;
    private final PageData data;
    private final Map<String, List<String>> entryFields = new LinkedHashMap<>();
    private final Map<String, Integer> currentRows = new LinkedHashMap<>();
    private boolean dataChanged;

    public HostDataModel(HostFormView view, String formKey) {
        this.view = view;
        this.entityType = new MainEntityType(formKey);
        this.data = new PageData(entityType);
    }

    /** Declares an entry of the page and its fields (from the page's layout). */
    public void declareEntry(String entryKey, List<String> fields) {
        List<String> names = new ArrayList<>();
        for (String field : fields) {
            names.add(lower(field));
        }
        entryFields.put(lower(entryKey), names);
        getEntryEntity(entryKey);
    }

    /** The entries declared, with their fields. */
    public Map<String, List<String>> getEntryFields() {
        return entryFields;
    }

    /** Adopts the entity type a plug-in handed back (properties added at run time). */
    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    /** Sets a field as the host loads it: no plug-in is told. Row -1 is the header. */
    public void initValue(String name, Object value, int row) {
        target(name, row).set(name, value);
    }

    /** Puts the user on a row of an entry. */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(lower(entryKey), row);
    }

    /** The entry holding a field, or null for a header field. */
    public String entryOf(String name) {
        for (Map.Entry<String, List<String>> entry : entryFields.entrySet()) {
            if (entry.getValue().contains(lower(name))) {
                return entry.getKey();
            }
        }
        return null;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public Object getValue(String name) {
        String entry = entryOf(name);
        if (entry != null) {
            DynamicObjectCollection rows = getEntryEntity(entry);
            int row = getEntryCurrentRowIndex(entry);
            return row < rows.size() ? rows.get(row).get(name) : null;
        }
        return data.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = entryOf(name);
        setValue(name, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject target = target(name, row);
        Object old = target.get(name);
        target.set(name, value);
        if (!Objects.equals(old, value)) {
            dataChanged = true;
            view.firePropertyChanged(new PropertyChangedArgs(property(name), new ChangeData[]{new ChangeData(value)}));
        }
    }

    private DynamicObject target(String name, int row) {
        if (row < 0 && entryOf(name) == null) {
            return data;
        }
        String entry = entryOf(name);
        if (entry == null) {
            if (entryFields.size() != 1) {
                throw new IllegalArgumentException("field " + name + " is in no entry of " + entityType.getName());
            }
            entry = entryFields.keySet().iterator().next();
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (row < 0 || row >= rows.size()) {
            throw new IllegalArgumentException("entry " + entry + " has no row " + row + " (" + rows.size() + " rows)");
        }
        return rows.get(row);
    }

    private FieldProp property(String name) {
        for (FieldProp property : entityType.getProperties()) {
            if (lower(name).equals(lower(property.getName()))) {
                return property;
            }
        }
        return new FieldProp(name);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return entityType;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        Object rows = data.get(entryKey);
        if (!(rows instanceof DynamicObjectCollection)) {
            rows = new DynamicObjectCollection(new MainEntityType(lower(entryKey)));
            data.set(entryKey, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(new PageData(new MainEntityType(lower(entryKey))));
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] created = new int[count];
        for (int i = 0; i < count; i++) {
            created[i] = createNewEntryRow(entryKey);
        }
        return created;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(lower(entryKey));
        return row == null ? 0 : row;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    private static String lower(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    /** The page's data (or an entry row): field names without regard to case. */
    static final class PageData extends DynamicObject {

        PageData(IDataEntityType type) {
            super(type);
        }

        @Override
        public Object get(String name) {
            return super.get(lower(name));
        }

        @Override
        public void set(String name, Object value) {
            super.set(lower(name), value);
        }
    }
}
