/*
 * Starts one in-process ZooKeeper server for the class and points ClusterManager at it through a
 * system property, which is restored or cleared when the class ends. Each test makes its
 * ClusterManager instances through newManager so that closeManagers can destroy them, then clears
 * the EBContext and RequestContext that the access tests set on the test thread. The first test
 * takes leases from two managers on one key. The other two drive DistributedAccessManager accesses
 * built on a stub BankBundleManager whose only version is LOCK_TEST: they check that
 * concurrentCount caps how many holders run at once, and that a count of 0 still leaves one
 * permit.
 */
package kd.ebg.receipt.common.core.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.common.exception.EBLoginAccessException;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.lock.DistributedAccessManager;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.framework.lock.FEPAccessUtil;

import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreV2;
import org.apache.curator.framework.recipes.locks.Lease;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cluster semaphores against an in-process ZooKeeper: the permits of a key hold across
 * ClusterManager instances (servers), and the lock path of the bank-login accesses honours them.
 */
class ClusterSemaphoreTest {

    private static TestingServer zookeeper;

    /**
     * The value held before this class ran, so that stopZookeeper can put it back and later test
     * classes see the same setting.
     */
    private static String previousConnectString;

    private final List<ClusterManager> managers = new ArrayList<>();

    @BeforeAll
    static void startZookeeper() throws Exception {
        // Passing true starts the server at once, so its connect string is ready on the next line.
        zookeeper = new TestingServer(true);
        previousConnectString = System.getProperty(ClusterManager.CONNECT_STRING_PROPERTY);
        // Set in BeforeAll, before any test builds a ClusterManager.
        System.setProperty(ClusterManager.CONNECT_STRING_PROPERTY, zookeeper.getConnectString());
    }

    @AfterAll
    static void stopZookeeper() throws Exception {
        if (previousConnectString == null) {
            System.clearProperty(ClusterManager.CONNECT_STRING_PROPERTY);
        } else {
            System.setProperty(ClusterManager.CONNECT_STRING_PROPERTY, previousConnectString);
        }
        zookeeper.close();
    }

    @AfterEach
    void closeManagers() {
        // The list is an instance field and JUnit makes a fresh instance per test method, so only
        // this test's managers are destroyed here.
        managers.forEach(ClusterManager::destroy);
        EBContext.destroy();
        RequestContext.set(null);
    }

    private ClusterManager newManager() {
        ClusterManager manager = new ClusterManager();
        managers.add(manager);
        return manager;
    }

    @Test
    void permitsOfAKeyAreSharedByAllServers() throws Exception {
        ClusterManager serverA = newManager();
        ClusterManager serverB = newManager();
        assertTrue(serverA.isConnection());
        assertTrue(serverB.isConnection());

        // Both managers ask for the same key with 2 permits, so they share one pool of two.
        InterProcessSemaphoreV2 onA = serverA.getSemaphore("c1/acct/V1/L1", 2);
        InterProcessSemaphoreV2 onB = serverB.getSemaphore("c1/acct/V1/L1", 2);
        // Curator's timed acquire returns null on timeout instead of throwing, which is why the
        // test checks for null and not for an exception.
        Lease first = onA.acquire(5, TimeUnit.SECONDS);
        Lease second = onB.acquire(5, TimeUnit.SECONDS);
        assertNotNull(first);
        assertNotNull(second);
        // Both permits are taken: neither server gets a third.
        assertNull(onA.acquire(300, TimeUnit.MILLISECONDS));
        assertNull(onB.acquire(300, TimeUnit.MILLISECONDS));

        // With 2 permits and only second still held, one permit is free and serverB can take it as
        // third.
        onA.returnLease(first);
        Lease third = onB.acquire(5, TimeUnit.SECONDS);
        assertNotNull(third);
        // Another login's key has its own permits, and an empty key part is allowed.
        assertNotNull(serverA.getSemaphore("c1/acct/V1/", 1).acquire(5, TimeUnit.SECONDS));
        // Returning every lease leaves no permit held on the shared server when the next test
        // runs.
        onB.returnLease(second);
        onB.returnLease(third);
        // One semaphore object per key in a JVM.
        assertTrue(onA == serverA.getSemaphore("c1/acct/V1/L1", 2));
    }

    @Test
    void bankLoginAccessAdmitsConcurrentCountHoldersAtOnce() throws Exception {
        // The nanoTime suffix gives the RequestContext a different second argument on every run.
        RequestContext.set(new RequestContext("tenant", "acct-" + System.nanoTime(), "user"));
        EBContext.setContext(EBContext.builder().customID("c1").build());
        DistributedAccessManager accessManager = new DistributedAccessManager(versionWithConcurrency(2));
        FEPAccess access = accessManager.getAccess("c1", "LOCK_TEST", "login1");
        // Asking again with the same three arguments yields the same FEPAccess object.
        assertTrue(access == accessManager.getAccess("c1", "LOCK_TEST", "login1"));

        // holding counts the threads inside the lock right now, and mostAtOnce keeps the largest
        // value holding has reached, through accumulateAndGet with Math::max.
        AtomicInteger holding = new AtomicInteger();
        AtomicInteger mostAtOnce = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(5);
        try {
            List<Future<?>> runs = new ArrayList<>();
            // Five threads each hold the lock for 200 ms against 2 permits, so at most two can be
            // inside together.
            for (int i = 0; i < 5; i++) {
                runs.add(pool.submit(() -> {
                    access.lock();
                    try {
                        int now = holding.incrementAndGet();
                        mostAtOnce.accumulateAndGet(now, Math::max);
                        Thread.sleep(200);
                        holding.decrementAndGet();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } finally {
                        // Release sits in finally, so the permit goes back even when the sleep is
                        // interrupted.
                        FEPAccessUtil.release(access);
                    }
                    return null;
                }));
            }
            for (Future<?> run : runs) {
                // The bounded get rethrows any failure from a task and keeps a hang from stalling
                // the run.
                run.get(30, TimeUnit.SECONDS);
            }
        } finally {
            pool.shutdownNow();
        }
        // The assertion demands exactly 2: holders must have overlapped, and never more than two
        // did.
        assertEquals(2, mostAtOnce.get());
    }

    @Test
    void aLoginWithoutConcurrentCountHasOnePermitAndATimedLockFails() throws Exception {
        RequestContext.set(new RequestContext("tenant", "acct-" + System.nanoTime(), "user"));
        EBContext.setContext(EBContext.builder().customID("c1").build());
        // A concurrentCount of 0 still gives this login one permit, as the rest of the test shows.
        FEPAccess access = new DistributedAccessManager(versionWithConcurrency(0)).getAccess("c1", "LOCK_TEST", "login2");

        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            access.lock(5);
            assertTrue(!access.isFree());
            // A second holder times out while the only permit is taken.
            Future<?> other = pool.submit(() -> access.lock(1));
            // Future.get wraps the task's failure, so the EBLoginAccessException is found as the
            // cause.
            Exception failure = assertThrows(Exception.class, () -> other.get(30, TimeUnit.SECONDS));
            assertTrue(failure.getCause() instanceof EBLoginAccessException);

            // After release, a lock on another thread succeeds, which shows the single permit came
            // back.
            access.release();
            pool.submit(() -> {
                access.lock(5);
                access.release();
            }).get(30, TimeUnit.SECONDS);
        } finally {
            pool.shutdownNow();
        }
    }

    /**
     * The stub is built with three nulls and overrides only getBankVersionInfo: it returns the
     * prepared LOCK_TEST version and null for any other id.
     */
    private static BankBundleManager versionWithConcurrency(int concurrentCount) {
        BankVersion version = new BankVersion();
        version.setBankVersionID("LOCK_TEST");
        version.setConcurrentCount(concurrentCount);
        return new BankBundleManager(null, null, null) {
            @Override
            public BankVersion getBankVersionInfo(String bankVersionId) {
                return "LOCK_TEST".equals(bankVersionId) ? version : null;
            }
        };
    }
}
