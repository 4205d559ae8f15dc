/*
 * Each test gives a new tenant one login and one account, scripts the test bank for that account
 * through the static FILES, BREAKING and FAILING collections, and saves a task in CREATE for a
 * fixed day. It runs the download task built by TaskFactory and reads the task and detail rows
 * back. Every test uses its own account number, so the shared static state of the test bank does
 * not leak between tests.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.business.receipt.testbank.TestBank;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.framework.lock.receipt.DistributedReceiptAccessManager;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The download task on the test bank: CREATE → DOWNLOADED with the listed files stored as the
 * task's details; a list handler that breaks off leaves the task COMPLETED for the next run; a
 * failing bank handler sends the task to RETRYING, and at the redo limit (retryingNum, 3 by
 * default) to FAILED; a task dispatched twice at once is worked once.
 */
public class DownloadTaskTest {

    /**
     * A fixed day keeps the file names and the task date independent of when the test runs.
     */
    private static final LocalDate DAY = LocalDate.of(2024, 3, 5);

    @BeforeAll
    public static void init() throws Exception {
        PipelineTestEnv.init();
    }

    @Test
    public void downloadsTheListedFiles() {
        String tenant = PipelineTestEnv.newTenant();
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), "6222301", true);
        // Two listed files, so the task should end with a receipt count of 2 and two details.
        TestBank.FILES.put("6222301", Arrays.asList(PipelineTestEnv.fileName("6222301", DAY, "R1"),
                PipelineTestEnv.fileName("6222301", DAY, "R2")));
        DownloadListTask task = PipelineTestEnv.saveTask(tenant, "L1", "6222301", DAY, TaskStatus.CREATE.getId());

        // run is called on the test thread, so the task has finished before the asserts.
        TaskFactory.getTask(PipelineTestEnv.request(HandlerType.DOWNLOAD.getName(), task)).run();

        DownloadListTask loaded = PipelineTestEnv.loadTask(task.getId());
        assertEquals(TaskStatus.DOWNLOADED.getId(), loaded.getStatus().intValue());
        assertEquals(2, loaded.getReceiptNum().intValue());
        List<DownloadListDetail> details = SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(task.getId());
        assertEquals(2, details.size());
        for (DownloadListDetail detail : details) {
            // Each detail's bank file path must point to a file that was really written.
            assertTrue(new File(detail.getBankFilePath()).isFile());
            assertEquals(TaskStatus.DOWNLOADED.getId(), detail.getStatus().intValue());
            assertEquals(UploadStatusEnum.UN_UPLOAD.getId(), detail.getUploadFlag().intValue());
            assertEquals("6222301", detail.getAccNo());
        }
    }

    @Test
    public void aTaskDispatchedTwiceAtOnceIsWorkedOnce() throws Exception {
        String tenant = PipelineTestEnv.newTenant();
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), "6222304", true);
        TestBank.FILES.put("6222304", Arrays.asList(PipelineTestEnv.fileName("6222304", DAY, "R1")));
        DownloadListTask task = PipelineTestEnv.saveTask(tenant, "L1", "6222304", DAY, TaskStatus.CREATE.getId());
        // the login's one front-machine permit is busy while the task is dispatched twice
        FEPAccess access = SpringContextUtil.getBean(DistributedReceiptAccessManager.class)
                .getAccess(tenant, TestBank.VERSION_ID, "L1");
        // Holding the permit first makes both dispatched threads block before either can work the
        // task.
        access.lock();
        Thread first = dispatch(task);
        Thread second = dispatch(task);
        // Waits until each thread is parked or finished, so both are contending before the permit
        // is freed.
        waitUntilWaitingOrDone(first);
        waitUntilWaitingOrDone(second);
        access.release();
        first.join();
        second.join();

        // The test bank counts list calls per account; one call means only one thread worked the
        // task.
        assertEquals(1, TestBank.LISTED.get("6222304").get());
        assertEquals(TaskStatus.DOWNLOADED.getId(), PipelineTestEnv.loadTask(task.getId()).getStatus().intValue());
    }

    private static void waitUntilWaitingOrDone(Thread thread) throws InterruptedException {
        // Polls every 10 ms; any waiting state counts, and so does termination.
        while (thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING
                && thread.getState() != Thread.State.TERMINATED) {
            Thread.sleep(10L);
        }
    }

    private static Thread dispatch(DownloadListTask task) {
        // The test thread's request context is captured here and set again on the new thread
        // before the task runs.
        RequestContext context = RequestContext.get();
        // The task is built on the test thread, where the context is already set.
        Runnable run = TaskFactory.getTask(PipelineTestEnv.request(HandlerType.DOWNLOAD.getName(), task));
        Thread thread = new Thread(() -> {
            RequestContext.set(context);
            run.run();
        });
        thread.start();
        return thread;
    }

    @Test
    public void breakingHandlerLeavesTheDownloadToTheNextRun() {
        String tenant = PipelineTestEnv.newTenant();
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), "6222303", true);
        TestBank.FILES.put("6222303", Arrays.asList(PipelineTestEnv.fileName("6222303", DAY, "R1")));
        // BREAKING makes the test bank's list handler break off for this account.
        TestBank.BREAKING.add("6222303");
        DownloadListTask task = PipelineTestEnv.saveTask(tenant, "L1", "6222303", DAY, TaskStatus.CREATE.getId());

        TaskFactory.getTask(PipelineTestEnv.request(HandlerType.DOWNLOAD.getName(), task)).run();
        assertEquals(TaskStatus.COMPLETED.getId(), PipelineTestEnv.loadTask(task.getId()).getStatus().intValue());
        DownloadListDetail listed = SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(task.getId()).get(0);
        assertEquals(TaskStatus.COMPLETED.getId(), listed.getStatus().intValue());
        // The detail is listed, but its file has not been fetched yet.
        assertTrue(!new File(listed.getBankFilePath()).exists());

        // A second run on the same task fetches the file and finishes the task.
        TaskFactory.getTask(PipelineTestEnv.request(HandlerType.DOWNLOAD.getName(), task)).run();
        assertEquals(TaskStatus.DOWNLOADED.getId(), PipelineTestEnv.loadTask(task.getId()).getStatus().intValue());
        // The detail's path from the first run now holds the file.
        assertTrue(new File(listed.getBankFilePath()).isFile());
    }

    @Test
    public void failingHandlerRetriesThenFails() {
        String tenant = PipelineTestEnv.newTenant();
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), "6222302", true);
        // FAILING makes the bank handler fail for this account on every run.
        TestBank.FAILING.add("6222302");
        DownloadListTask task = PipelineTestEnv.saveTask(tenant, "L1", "6222302", DAY, TaskStatus.CREATE.getId());

        TaskFactory.getTask(PipelineTestEnv.request(HandlerType.DOWNLOAD.getName(), task)).run();
        DownloadListTask loaded = PipelineTestEnv.loadTask(task.getId());
        // The first failure moves the task to RETRYING with redo 1 and the list-query error in
        // expmsg.
        assertEquals(TaskStatus.RETRYING.getId(), loaded.getStatus().intValue());
        assertEquals(1, loaded.getRedo().intValue());
        assertTrue(loaded.getExpmsg().contains("回单列表查询失败"));

        // Runs two and three each raise redo by one, up to 3.
        for (int redo = 2; redo <= 3; redo++) {
            TaskFactory.getTask(PipelineTestEnv.request(HandlerType.DOWNLOAD.getName(), task)).run();
            assertEquals(redo, PipelineTestEnv.loadTask(task.getId()).getRedo().intValue());
        }
        // The fourth run, with redo already at the limit of 3, ends the task as FAILED.
        TaskFactory.getTask(PipelineTestEnv.request(HandlerType.DOWNLOAD.getName(), task)).run();
        assertEquals(TaskStatus.FAILED.getId(), PipelineTestEnv.loadTask(task.getId()).getStatus().intValue());
    }
}
