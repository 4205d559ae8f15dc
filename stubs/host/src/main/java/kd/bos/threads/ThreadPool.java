/*
 * Runs tasks on a fixed pool of daemon threads, each task under the submitter's RequestContext,
 * which is restored afterwards; ThreadPools counts each task from submission until it finishes or
 * is rejected.
 */
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the host platform's thread pool: a fixed pool of daemon threads named after the
 * pool. Each task runs under the RequestContext of the thread that submitted it; a task that fails
 * is logged.
 */
public class ThreadPool {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadPool.class);

    private final String name;
    private final ExecutorService executor;

    ThreadPool(String name, int size) {
        this.name = name;
        AtomicInteger count = new AtomicInteger();
        this.executor = new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                runnable -> {
                    Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
    }

    public Future<?> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    public <T> Future<T> submit(Callable<T> task) {
        RequestContext context = RequestContext.getOrNull();
        ThreadPools.taskSubmitted();
        try {
            return executor.submit(() -> {
                RequestContext previous = RequestContext.getOrNull();
                RequestContext.set(context);
                try {
                    return task.call();
                } catch (Exception | Error e) {
                    LOGGER.error("Task failed in thread pool " + name, e);
                    throw e;
                } finally {
                    RequestContext.set(previous);
                    ThreadPools.taskFinished();
                }
            });
        } catch (RuntimeException e) {
            ThreadPools.taskFinished();
            throw e;
        }
    }
}
