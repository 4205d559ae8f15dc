package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the host platform's distributed lock: in-process, one holder per key at a time.
 * The holder is the DLock object that took the key, not a thread, so a second DLock for a held key
 * fails to lock even on the same thread. {@link #unlock()} releases only this DLock's own hold, so
 * calling it after a failed {@link #tryLock()} does nothing.
 */
public class DLock {

    private static final Map<String, DLock> HOLDERS = new ConcurrentHashMap<>();

    private final String key;
    private final String description;

    private DLock(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public static DLock create(String key, String description) {
        return new DLock(key, description);
    }

    public boolean tryLock() {
        DLock holder = HOLDERS.putIfAbsent(key, this);
        return holder == null || holder == this;
    }

    public void unlock() {
        HOLDERS.remove(key, this);
    }

    @Override
    public String toString() {
        return "DLock{" + key + ", " + description + "}";
    }
}
