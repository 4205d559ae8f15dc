package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the host platform's shared (distributed) cache: here an in-process map of one
 * region, with optional time to live. Values are kept as text; {@link #inc(String)} keeps its
 * counter as the text of a number.
 */
public class DistributeSessionlessCache {

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    DistributeSessionlessCache() {
    }

    public boolean contains(String key) {
        return live(key) != null;
    }

    public Object get(String key) {
        Entry entry = live(key);
        return entry == null ? null : entry.value;
    }

    public void put(String key, String value) {
        entries.put(key, new Entry(value, Long.MAX_VALUE));
    }

    public void put(String key, String value, int timeout, TimeUnit unit) {
        entries.put(key, new Entry(value, System.nanoTime() + unit.toNanos(timeout)));
    }

    public void remove(String key) {
        entries.remove(key);
    }

    /**
     * Adds one to the number stored under the key (an absent or expired key counts from 0) and
     * returns the new value; the entry keeps its expiry.
     */
    public long inc(String key) {
        Entry updated = entries.compute(key, (k, old) -> {
            if (old == null || old.expired()) {
                return new Entry("1", Long.MAX_VALUE);
            }
            long next = Long.parseLong(old.value) + 1;
            return new Entry(String.valueOf(next), old.expiresAt);
        });
        return Long.parseLong(updated.value);
    }

    private Entry live(String key) {
        Entry entry = entries.get(key);
        if (entry != null && entry.expired()) {
            entries.remove(key, entry);
            return null;
        }
        return entry;
    }

    private static final class Entry {
        final String value;
        /** System.nanoTime() deadline; Long.MAX_VALUE for no expiry. */
        final long expiresAt;

        Entry(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }

        boolean expired() {
            return expiresAt != Long.MAX_VALUE && System.nanoTime() - expiresAt >= 0;
        }
    }
}
