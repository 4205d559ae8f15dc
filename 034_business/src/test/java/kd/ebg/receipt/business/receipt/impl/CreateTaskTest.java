/*
 * Gives a new tenant one login with two accounts, runs CreateTaskHandler, waits for its pools and
 * checks the stored tasks for yesterday. It then runs the handler again to see that no task is
 * added.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.impl.handler.CreateTaskHandler;
import kd.ebg.receipt.business.receipt.testbank.TestBank;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoService;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The create job: CreateTaskHandler submits a CreateTask per login and day, which stores one task
 * per receipt account under the day's batch number, once.
 */
public class CreateTaskTest {

    @BeforeAll
    public static void init() throws Exception {
        PipelineTestEnv.init();
    }

    @Test
    public void createsOneTaskPerReceiptAccountAndDay() throws Exception {
        String tenant = PipelineTestEnv.newTenant();
        DynamicObject login = PipelineTestEnv.login(tenant, "L1");
        PipelineTestEnv.account(tenant, login, "6222100", true);
        // The flag is false here, and the assertions expect no task for this account.
        PipelineTestEnv.account(tenant, login, "6222200", false);
        // Tasks are looked up for yesterday, the day the create job is expected to cover.
        LocalDate yesterday = LocalDate.now().minusDays(1L);

        new CreateTaskHandler(HandlerType.CREATE.getName()).process();
        // The handler hands its work to thread pools, so the tasks are read only after those pools
        // drain.
        PipelineTestEnv.awaitPools();

        List<DownloadListTask> tasks = PipelineTestEnv.taskService().findByBankVersionIDAndTransDateAndCustomId(TestBank.VERSION_ID, yesterday, tenant);
        assertEquals(1, tasks.size());
        DownloadListTask task = tasks.get(0);
        assertEquals("6222100", task.getAccNo());
        assertEquals("L1", task.getBankLoginId());
        assertEquals(TaskStatus.CREATE.getId(), task.getStatus().intValue());
        // A new task starts in CREATE and not yet uploaded.
        assertEquals(UploadTaskStatusEnum.UN_UPLOAD.getId(), task.getUploadFlag().intValue());
        // The task carries the batch number the service reports for this bank version, day and
        // tenant.
        assertEquals(PipelineTestEnv.taskService().getUniqueBatchNoByBankAndDateAndCustomId(TestBank.VERSION_ID, yesterday, tenant), task.getBatchNo());
        // The day's receipt summary counts the one task.
        assertEquals(1, SpringContextUtil.getBean(EBCReceiptInfoService.class)
                .findByCustomIdAndTransDateAndBankVersionId(tenant, yesterday, TestBank.VERSION_ID).getTaskNum());

        // a second run finds the task there
        new CreateTaskHandler(HandlerType.CREATE.getName()).process();
        // Waits for the second run's pooled work before counting again.
        PipelineTestEnv.awaitPools();
        assertEquals(1, PipelineTestEnv.taskService().findByBankVersionIDAndTransDateAndCustomId(TestBank.VERSION_ID, yesterday, tenant).size());
    }
}
