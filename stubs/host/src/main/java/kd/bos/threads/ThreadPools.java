package kd.bos.threads;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the host platform's thread pool factory. It also counts the tasks of all its pools
 * that have been submitted and not yet finished, so that the host runner can wait for them
 * ({@link #awaitAllTasks(long, TimeUnit)}).
 */
public class ThreadPools {

    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final Object LOCK = new Object();

    private ThreadPools() {
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name, size);
    }

    /**
     * Waits until every task submitted to any pool has finished, including tasks submitted while
     * waiting. Returns false when the time ran out first.
     */
    public static boolean awaitAllTasks(long timeout, TimeUnit unit) throws InterruptedException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (LOCK) {
            while (PENDING.get() > 0) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    return false;
                }
                TimeUnit.NANOSECONDS.timedWait(LOCK, left);
            }
        }
        return true;
    }

    static void taskSubmitted() {
        PENDING.incrementAndGet();
    }

    static void taskFinished() {
        if (PENDING.decrementAndGet() == 0) {
            synchronized (LOCK) {
                LOCK.notifyAll();
            }
        }
    }
}
