package com.kingdee.bos.qing.util;

import java.util.Collection;

/**
 * Stands in for the host platform's collection helpers (the members the project calls).
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    /** Null or without elements. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
