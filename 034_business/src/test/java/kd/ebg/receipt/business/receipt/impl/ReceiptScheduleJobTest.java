/*
 * Each round calls ReceiptScheduleJob.execute with RECEIPT_JOB and waits until the thread pools
 * are idle, so the next round sees the previous round's results. The task is looked up by bank
 * version, yesterday's date and tenant. The first test stops once the upload flag reads
 * UPLOAD_SUCCESS. The second runs all rounds and expects the task to finish with its upload
 * failed.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.framework.ReceiptScheduleJob;
import kd.ebg.receipt.business.receipt.testbank.TestBank;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The receipt job run round after round, as the host's scheduler would: the chain creates
 * yesterday's task for the receipt account and carries it through download, integrity check and
 * match to FINISH and upload (upload way "否": the files are marked uploaded and removed).
 */
public class ReceiptScheduleJobTest {

    @BeforeAll
    public static void init() throws Exception {
        PipelineTestEnv.init();
    }

    @Test
    public void roundsCarryATaskToFinishAndUpload() throws Exception {
        String tenant = PipelineTestEnv.newTenant();
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), "6222701", true);
        // A setting for the whole tenant, keyed on the bank version "ReceiptSystem" with an empty
        // login.
        PipelineTestEnv.config(tenant, "ReceiptSystem", "", "receipt_file_upload_way", "否");
        // Yesterday is taken from the clock the same way as the date of the task the job creates.
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        TestBank.FILES.put("6222701", Collections.singletonList(PipelineTestEnv.fileName("6222701", yesterday, "R1")));

        DownloadListTask task = null;
        // At most eight rounds. The break stops as soon as the upload has succeeded, and the
        // assertions after the loop fail if it never does.
        for (int round = 0; round < 8; round++) {
            new ReceiptScheduleJob().execute(ReceiptScheduleJob.RECEIPT_JOB);
            PipelineTestEnv.awaitPools();
            List<DownloadListTask> tasks = PipelineTestEnv.taskService().findByBankVersionIDAndTransDateAndCustomId(TestBank.VERSION_ID, yesterday, tenant);
            // Exactly one task per tenant and day in every round: repeated rounds must not create
            // a second one.
            assertEquals(1, tasks.size());
            task = tasks.get(0);
            if (task.getUploadFlag() == UploadTaskStatusEnum.UPLOAD_SUCCESS.getId()) {
                break;
            }
        }
        assertEquals(TaskStatus.FINISH.getId(), task.getStatus().intValue());
        assertEquals(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId(), task.getUploadFlag().intValue());
        // One file was listed, so one upload and one match are expected.
        assertEquals(1, task.getUploadNum().intValue());
        assertEquals(1, task.getMatchNum().intValue());
    }

    @Test
    public void anUploadThatKeepsFailingEndsFailed() throws Exception {
        String tenant = PipelineTestEnv.newTenant();
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), "6222702", true);
        // the file service's address is not set, so every upload attempt fails
        LocalDate yesterday = LocalDate.now().minusDays(1L);
        TestBank.FILES.put("6222702", Collections.singletonList(PipelineTestEnv.fileName("6222702", yesterday, "R1")));

        // No early exit: all eight rounds run, so the failing upload is tried again in each of
        // them.
        for (int round = 0; round < 8; round++) {
            new ReceiptScheduleJob().execute(ReceiptScheduleJob.RECEIPT_JOB);
            PipelineTestEnv.awaitPools();
        }
        DownloadListTask task = PipelineTestEnv.taskService().findByBankVersionIDAndTransDateAndCustomId(TestBank.VERSION_ID, yesterday, tenant).get(0);
        // The task itself stays FINISH, and only the upload flag records the failure.
        assertEquals(TaskStatus.FINISH.getId(), task.getStatus().intValue());
        assertEquals(UploadTaskStatusEnum.UPLOAD_FAIL.getId(), task.getUploadFlag().intValue());
    }
}
