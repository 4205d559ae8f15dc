package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

/**
 * Stands in for the host platform's cache key helper: cache keys are scoped by the current account.
 */
public class CacheKeyUtil {

    private CacheKeyUtil() {
    }

    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
