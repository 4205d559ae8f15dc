package kd.bos.entity.datamodel.events;

/**
 * Stands in for the host platform's one change of a field: its new value.
 */
public class ChangeData {

    private final Object newValue;

    public ChangeData(Object newValue) {
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
