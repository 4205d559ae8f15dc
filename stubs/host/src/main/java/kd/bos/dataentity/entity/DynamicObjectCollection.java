package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stands in for the host platform's list of data objects: a list of {@link DynamicObject} of one
 * entity type.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final transient IDataEntityType type;

    public DynamicObjectCollection(IDataEntityType type) {
        this.type = type;
    }

    /** Appends a new empty object of the collection's type and returns it. */
    public DynamicObject addNew() {
        DynamicObject object = new DynamicObject(type);
        add(object);
        return object;
    }
}
