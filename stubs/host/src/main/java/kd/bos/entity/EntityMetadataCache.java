package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.HostDatabase;

/**
 * Stands in for the host platform's entity metadata: an entity's type is read from its table
 * {@code t_<entity>} in the embedded database.
 */
public class EntityMetadataCache {

    public static IDataEntityType getDataEntityType(String entity) {
        return HostDatabase.table(entity);
    }
}
