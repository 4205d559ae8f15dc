package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

/**
 * Stands in for the host platform's metadata service; the same lookup as {@link EntityMetadataCache}.
 */
public class MetadataServiceHelper {

    public static IDataEntityType getDataEntityType(String entity) {
        return EntityMetadataCache.getDataEntityType(entity);
    }
}
