/*
 * Each test drives the integrity stage straight through TaskFactory and then reads the stored task
 * row back. It starts from a task that a real download run has already brought to DOWNLOADED.
 * downloadedTask builds a fresh tenant, one login, one receipt account and one listed file in
 * TestBank, saves a CREATE task and runs the download stage. The second test marks its account
 * undelivered, so the download writes no file while the detail still names it. It then alternates
 * download and integrity runs until the retries run out.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Collections;

import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.business.receipt.testbank.TestBank;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The integrity task: a downloaded task whose files are all there is CHECKED; one whose bank did
 * not deliver a listed file goes back to download (RETRYING) and then FAILED, never on to FINISH.
 */
public class IntegrityTaskTest {

    /**
     * One fixed transaction day, so the file name put in TestBank and the task's trans date agree.
     */
    private static final LocalDate DAY = LocalDate.of(2024, 3, 6);

    @BeforeAll
    public static void init() throws Exception {
        PipelineTestEnv.init();
    }

    @Test
    public void checkedWhenEveryFileIsThere() {
        DownloadListTask task = downloadedTask("6222401");

        run(HandlerType.INTEGRITY.getName(), task);

        DownloadListTask loaded = PipelineTestEnv.loadTask(task.getId());
        assertEquals(TaskStatus.CHECKED.getId(), loaded.getStatus().intValue());
        // One receipt, because downloadedTask lists exactly one file for the account.
        assertEquals(1, loaded.getReceiptNum().intValue());
    }

    @Test
    public void missingFileNeverFinishes() {
        // Added before the first download, so the test bank download writes no file for this
        // account while the detail still exists. NOT_DELIVERED is never cleared, so each test uses
        // its own account number.
        TestBank.NOT_DELIVERED.add("6222402");
        DownloadListTask task = downloadedTask("6222402");

        run(HandlerType.INTEGRITY.getName(), task);
        DownloadListTask loaded = PipelineTestEnv.loadTask(task.getId());
        assertEquals(TaskStatus.RETRYING.getId(), loaded.getStatus().intValue());
        assertTrue(loaded.getExpmsg().contains("缺少1个回单文件"));

        // Three further rounds (redo 2, 3, 4), for four integrity runs in all. The first run gave
        // RETRYING, and after the fourth the task is expected to be FAILED.
        for (int redo = 2; redo <= 4; redo++) {
            run(HandlerType.DOWNLOAD.getName(), task);
            // A RETRYING task can be downloaded again, and each round puts it back to DOWNLOADED
            // before integrity checks it once more.
            assertEquals(TaskStatus.DOWNLOADED.getId(), PipelineTestEnv.loadTask(task.getId()).getStatus().intValue());
            run(HandlerType.INTEGRITY.getName(), task);
        }
        assertEquals(TaskStatus.FAILED.getId(), PipelineTestEnv.loadTask(task.getId()).getStatus().intValue());
        // A match run on a FAILED task must leave it FAILED, so it never reaches FINISH.
        run(HandlerType.MATCH.getName(), task);
        assertEquals(TaskStatus.FAILED.getId(), PipelineTestEnv.loadTask(task.getId()).getStatus().intValue());
    }

    private static DownloadListTask downloadedTask(String accNo) {
        String tenant = PipelineTestEnv.newTenant();
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), accNo, true);
        // Built with fileName so the test bank's parser can read it. The singleton list gives the
        // task exactly one detail.
        TestBank.FILES.put(accNo, Collections.singletonList(PipelineTestEnv.fileName(accNo, DAY, "R1")));
        DownloadListTask task = PipelineTestEnv.saveTask(tenant, "L1", accNo, DAY, TaskStatus.CREATE.getId());
        // Asserted here so that every test starts from the DOWNLOADED state the integrity stage
        // works on.
        run(HandlerType.DOWNLOAD.getName(), task);
        assertEquals(TaskStatus.DOWNLOADED.getId(), PipelineTestEnv.loadTask(task.getId()).getStatus().intValue());
        return task;
    }

    private static void run(String type, DownloadListTask task) {
        // The request copies the task's id, tenant, bank version, login, account, formatted date
        // and batch number, and the factory picks the task class by the type name.
        TaskFactory.getTask(PipelineTestEnv.request(type, task)).run();
    }
}
