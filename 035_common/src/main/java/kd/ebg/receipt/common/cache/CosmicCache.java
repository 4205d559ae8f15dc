/*
 * Wraps one shared distributed cache region, "customRegion", obtained from the platform cache
 * factory. Every read, write, removal or counter goes through appendAccountId, so each key is
 * stored as the current account id, a dot, then the caller's key, and accounts sharing the region
 * stay apart. The put-if-absent methods return null when they stored the value, or the value
 * already cached. The synchronized keyword only orders callers inside one JVM.
 */
package kd.ebg.receipt.common.cache;

import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.entity.cache.CacheKeyUtil;

/**
 * 缓存工具类
 */
public class CosmicCache {
    /**
     * Filled once when the class loads; cosmicCacheInit only rebuilds it if it has been set to
     * null.
     */
    public static DistributeSessionlessCache cosmicCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion");

    /**
     * Synchronized so two threads that find the field null do not both create the cache handle;
     * appendAccountId calls it before every cache access.
     */
    public synchronized static DistributeSessionlessCache cosmicCacheInit(){
        if (null == cosmicCache) {
            cosmicCache =
                    CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion");
        }
        return cosmicCache;
    }

    /**
     * @return return null if put successful, else return current cached value
     */
    public synchronized static String putIfAbsent(String key, String value) {
        // The prefixed key is what gets checked and stored, so callers must always pass the bare
        // key, never one that already has the account prefix.
        key = appendAccountId(key);
        // Check and put are two cache calls; the lock only makes them atomic among threads of this
        // process.
        if (cosmicCache.contains(key)) {
            return (String) cosmicCache.get(key);
        } else {
            cosmicCache.put(key, value);
        }
        return null;
    }

    public static boolean contains(String key) {
        key = appendAccountId(key);
        return cosmicCache.contains(key);
    }

    public static void remove(String key) {
        key = appendAccountId(key);
        cosmicCache.remove(key);
    }


    /**
     * @return return null if put successful, else return current cached value
     */
    public synchronized static String putIfAbsentWithExpire(String key, String value, int num,TimeUnit timeUnit) {
        key = appendAccountId(key);
        if (cosmicCache.contains(key)) {
            return (String) cosmicCache.get(key);
        } else {
            // The expiry is set only when the value is first stored; a hit leaves the existing
            // entry and its time to live unchanged.
            cosmicCache.put(key, value,num,timeUnit);
        }
        return null;
    }

    /**
     * Counts events under the prefixed key and returns the new count. Only the first increment,
     * count 1, rewrites the entry as "1" with the given expiry, so later calls return 2, 3 and so
     * on without extending that window.
     */
    public static long inc(String key,int num, TimeUnit timeUnit) {
        key = appendAccountId(key);
        long count = cosmicCache.inc(key);
        if (count == 1) {
            cosmicCache.put(key, String.valueOf(count), num, timeUnit);
        }
        return count;
    }


    /**
     * Expiry is given in seconds.
     * @return return null if put successful, else return current cached value
     */
    public synchronized static String putIfAbsentWithExpire(String key, String value, int num) {
        key = appendAccountId(key);
        if (cosmicCache.contains(key)) {
            return (String) cosmicCache.get(key);
        } else {
            cosmicCache.put(key, value,num, TimeUnit.SECONDS);
        }
        return null;
    }

    public static void delete(String key){
        cosmicCache.remove(appendAccountId(key));
    }
    public static String get(String key){
        return (String) cosmicCache.get(appendAccountId(key));
    }

    /**
     * Example: for account id 123 and key "lock", the stored key is "123.lock".
     */
    public static String appendAccountId(String key){
        cosmicCacheInit();
        return getParentKey(key);
    }

    /**
     * Prefixes the key with the current account id.
     */
    public static String getParentKey(String key){
        StringBuilder sb = new StringBuilder();
        sb.append(CacheKeyUtil.getAcctId());
        sb.append('.');
        sb.append(key);
        return sb.toString();
    }
}
