/*
 * Checks TaskFactory by building bare requests that carry only a type and comparing the class it
 * returns. Checks EBThreadPools by comparing pool identity across stage, login and tenant. Checks
 * ReceiptScheduleJob by the exception it throws for an unknown job name. The shared environment is
 * initialised first, and the pool and job tests bind a tenant to the thread.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.framework.EBThreadPools;
import kd.ebg.receipt.business.receipt.framework.ReceiptScheduleJob;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.business.receipt.impl.task.CreateTask;
import kd.ebg.receipt.business.receipt.impl.task.DownLoadTask;
import kd.ebg.receipt.business.receipt.impl.task.IntegrityTask;
import kd.ebg.receipt.business.receipt.impl.task.MatchTask;
import kd.ebg.receipt.business.receipt.impl.task.ReceiptUploadTask;
import kd.ebg.receipt.business.receipt.impl.task.reconciliation.ReconciliationUploadTask;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The scheduling rules: which task class each handler name makes, which pool a task goes to, and
 * the job names the scheduled job knows.
 */
public class SchedulingRulesTest {

    @BeforeAll
    public static void init() throws Exception {
        PipelineTestEnv.init();
    }

    @Test
    public void taskFactoryTypes() {
        // Five receipt handler names, each mapped to its own task class.
        assertEquals(CreateTask.class, task(HandlerType.CREATE.getName()));
        assertEquals(DownLoadTask.class, task(HandlerType.DOWNLOAD.getName()));
        assertEquals(IntegrityTask.class, task(HandlerType.INTEGRITY.getName()));
        assertEquals(MatchTask.class, task(HandlerType.MATCH.getName()));
        assertEquals(ReceiptUploadTask.class, task(HandlerType.UPLOAD.getName()));
        // The reconciliation create and download tasks have the same simple names as the receipt
        // ones, hence the full package names.
        assertEquals(kd.ebg.receipt.business.receipt.impl.task.reconciliation.CreateTask.class, task(ReconciliationHandlerType.CREATE.getName()));
        assertEquals(kd.ebg.receipt.business.receipt.impl.task.reconciliation.DownLoadTask.class, task(ReconciliationHandlerType.DOWNLOAD.getName()));
        assertEquals(ReconciliationUploadTask.class, task(ReconciliationHandlerType.UPLOAD.getName()));
        // A STATUS request is built here rather than through task(), because the factory returns
        // null for it and getClass would throw.
        ReceiptHandlerRequest request = new ReceiptHandlerRequest();
        request.setType(HandlerType.STATUS.getName());
        assertNull(TaskFactory.getTask(request));
    }

    @Test
    public void poolKeys() {
        // The tenant is the third part of the pool key.
        String tenant = PipelineTestEnv.newTenant();
        // create tasks of all logins share the tenant's pool
        assertSame(EBThreadPools.getThreadPool("create", "L1", tenant), EBThreadPools.getThreadPool("create", "L2", tenant));
        // other stages have one pool per login
        assertSame(EBThreadPools.getThreadPool("download", "L1", tenant), EBThreadPools.getThreadPool("download", "L1", tenant));
        // A different login gets a different download pool.
        assertNotSame(EBThreadPools.getThreadPool("download", "L1", tenant), EBThreadPools.getThreadPool("download", "L2", tenant));
        // A different stage for the same login gets a different pool.
        assertNotSame(EBThreadPools.getThreadPool("download", "L1", tenant), EBThreadPools.getThreadPool("match", "L1", tenant));
        // The same stage and login under another tenant (tenant plus "X") gets a different pool.
        assertNotSame(EBThreadPools.getThreadPool("download", "L1", tenant), EBThreadPools.getThreadPool("download", "L1", tenant + "X"));
    }

    @Test
    public void unknownJobIsRefused() {
        PipelineTestEnv.newTenant();
        // A tenant is bound first, and the name "nightly" is refused with ReceiptException.
        assertThrows(ReceiptException.class, () -> new ReceiptScheduleJob().execute("nightly"));
    }

    private static Class<?> task(String type) {
        ReceiptHandlerRequest request = new ReceiptHandlerRequest();
        request.setType(type);
        // Any type for which the factory returns null would throw NullPointerException here.
        return TaskFactory.getTask(request).getClass();
    }
}
