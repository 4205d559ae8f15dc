/*
 * Exercises TaskActuator's run through a Step subclass that records each hook it calls and the
 * thread it ran on. One test pushes a failing task and a normal one through a single-thread pool.
 * The other calls run directly to see match and preTask stop the rest.
 */
package kd.ebg.receipt.business.receipt.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The upload tasks set up the thread's context in preTask and take it down in afterTask, so the
 * two must run as a pair on one thread, whatever subProcess does, and a failing task must not
 * cost the pool its thread.
 */
class TaskActuatorTest {

    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    @AfterEach
    void stop() {
        pool.shutdownNow();
    }

    @Test
    void afterTaskFollowsAFailingSubProcessOnTheSameThreadAndTheThreadSurvives() throws Exception {
        // The arguments are match, prepared and fail, in that order.
        Step failing = new Step(true, true, true);
        Step next = new Step(true, true, false);

        // execute, not submit: an exception escaping run() would end the pool's only thread
        pool.execute(failing);
        pool.execute(next);
        pool.shutdown();
        // Waits for both queued tasks to finish before the recorded lists are read.
        pool.awaitTermination(10, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("match", "preTask", "subProcess", "afterTask"), failing.calls);
        assertEquals(Arrays.asList("match", "preTask", "subProcess", "afterTask"), next.calls);
        // Entries 1 and 3 are preTask and afterTask, which must share a thread.
        assertSame(failing.threads.get(1), failing.threads.get(3));
        // Both tasks' match calls ran on the same worker, so the failure did not replace it.
        assertSame(failing.threads.get(0), next.threads.get(0));
    }

    @Test
    void nothingRunsUnlessMatchAndPreTaskAgree() {
        Step notMatching = new Step(false, true, false);
        notMatching.run();
        // With match false, run stops before preTask.
        assertEquals(Collections.singletonList("match"), notMatching.calls);

        Step notPrepared = new Step(true, false, false);
        notPrepared.run();
        // With preTask false, neither subProcess nor afterTask runs.
        assertEquals(Arrays.asList("match", "preTask"), notPrepared.calls);
    }

    private static final class Step extends TaskActuator {
        /**
         * Synchronized because entries are added on the pool thread and read on the test thread.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        private final boolean match;
        private final boolean prepared;
        private final boolean fail;

        Step(boolean match, boolean prepared, boolean fail) {
            super(new ReceiptHandlerRequest());
            this.match = match;
            this.prepared = prepared;
            this.fail = fail;
        }

        private void record(String call) {
            calls.add(call);
            threads.add(Thread.currentThread());
        }

        @Override
        public boolean match() {
            record("match");
            return match;
        }

        @Override
        public boolean preTask() {
            record("preTask");
            return prepared;
        }

        @Override
        public void subProcess() {
            record("subProcess");
            if (fail) {
                // This exception escapes subProcess; the test expects afterTask to run anyway.
                throw new IllegalStateException("bank unreachable");
            }
        }

        @Override
        public boolean afterTask() {
            record("afterTask");
            return true;
        }
    }
}
