package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/**
 * Stands in for the host platform's data model of a page: the values of its fields and entry rows.
 * Setting a value to something new tells the page's plug-ins ({@code propertyChanged}). The
 * stand-in's one implementation is {@link kd.bos.host.HostDataModel}.
 */
public interface IDataModel extends IEntryOperate {

    Object getValue(String name);

    void setValue(String name, Object value);

    /** Sets a field of an entry row. */
    void setValue(String name, Object value, int row);

    /** The page's data: one object holding every field, each entry as a collection of rows. */
    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    int[] batchCreateNewEntryRow(String entryKey, int count);

    int getEntryRowCount(String entryKey);

    void setDataChanged(boolean changed);
}
