package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.FieldProp;

/**
 * Stands in for the host platform's entity type of a page: its name and the properties registered
 * on it at run time.
 */
public class MainEntityType implements IDataEntityType, Cloneable {

    private final String name;
    private List<FieldProp> properties = new ArrayList<>();

    public MainEntityType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDBRouteKey() {
        return "host";
    }

    public void registerSimpleProperty(FieldProp property) {
        properties.add(property);
    }

    /** The properties registered at run time. */
    public List<FieldProp> getProperties() {
        return properties;
    }

    @Override
    public MainEntityType clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        copy.properties = new ArrayList<>(properties);
        return copy;
    }

    @Override
    public String toString() {
        return name;
    }
}
