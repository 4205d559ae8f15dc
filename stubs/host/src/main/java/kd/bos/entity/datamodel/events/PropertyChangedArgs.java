package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.FieldProp;

/**
 * Stands in for the host platform's argument of a field change: the field and its changes.
 */
public class PropertyChangedArgs {

    private final FieldProp property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(FieldProp property, ChangeData[] changeSet) {
        this.property = property;
        this.changeSet = changeSet;
    }

    public FieldProp getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
