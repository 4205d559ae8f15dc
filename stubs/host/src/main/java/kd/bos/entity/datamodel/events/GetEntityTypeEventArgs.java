package kd.bos.entity.datamodel.events;

import kd.bos.entity.MainEntityType;

/**
 * Stands in for the host platform's argument of the page's entity-type event: a plug-in may hand
 * back a changed copy of the entity type (with properties added at run time).
 */
public class GetEntityTypeEventArgs {

    private final MainEntityType originalEntityType;
    private MainEntityType newEntityType;

    public GetEntityTypeEventArgs(MainEntityType originalEntityType) {
        this.originalEntityType = originalEntityType;
    }

    public MainEntityType getOriginalEntityType() {
        return originalEntityType;
    }

    public MainEntityType getNewEntityType() {
        return newEntityType;
    }

    public void setNewEntityType(MainEntityType newEntityType) {
        this.newEntityType = newEntityType;
    }
}
