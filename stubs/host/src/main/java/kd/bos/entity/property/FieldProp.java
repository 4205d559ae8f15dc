package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stands in for the host platform's property (field) of an entity: its name and caption.
 */
public class FieldProp {

    private String name;
    private LocaleString displayName;

    public FieldProp() {
    }

    public FieldProp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return name;
    }
}
