package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the host platform's id generator: ids rise strictly within the process and start
 * from the clock (milliseconds shifted left by 12 bits), so a later run does not reuse an earlier
 * run's ids.
 */
public class ID {

    private static final AtomicLong LAST = new AtomicLong();

    private ID() {
    }

    public static long genLongId() {
        long fromClock = System.currentTimeMillis() << 12;
        return LAST.updateAndGet(last -> Math.max(last + 1, fromClock));
    }
}
