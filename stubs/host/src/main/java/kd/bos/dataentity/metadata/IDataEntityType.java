package kd.bos.dataentity.metadata;

/**
 * Stands in for the host platform's entity type: the entity's name and the key of the database
 * route that holds its table. The stand-in keeps every entity in one database.
 */
public interface IDataEntityType {

    /** The entity key, e.g. {@code receipt_detail}; its table is {@code t_} + the key. */
    String getName();

    /** The key for {@link kd.bos.db.DBRoute}; the stand-in has one database, so any route reaches it. */
    String getDBRouteKey();
}
