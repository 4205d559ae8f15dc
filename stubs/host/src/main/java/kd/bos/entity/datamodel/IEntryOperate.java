package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stands in for the host platform's operations on the entry (grid) rows of a page's data.
 */
public interface IEntryOperate {

    DynamicObject getEntryRowEntity(String entryKey, int row);

    /** The row the user is on in the entry (0 when none was chosen). */
    int getEntryCurrentRowIndex(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void deleteEntryData(String entryKey);

    /** Appends an empty row; returns its index. */
    int createNewEntryRow(String entryKey);
}
