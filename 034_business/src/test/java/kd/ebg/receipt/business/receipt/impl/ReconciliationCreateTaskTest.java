/*
 * Saves three logins with one account each, and configures L1 for daily and L2 for monthly
 * reconciliation while leaving L3 unconfigured. It runs the create handler once and waits for the
 * pools, then queries ReconciliationDownloadTaskService by account, bank version and date range.
 */
package kd.ebg.receipt.business.receipt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.receipt.business.receipt.entity.ReconciliationHandlerType;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.impl.handler.ReconciliationCreateTaskHandler;
import kd.ebg.receipt.business.receipt.testbank.TestBank;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadTaskService;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The reconciliation create job: a login with reconciliation statements on gets a task for
 * yesterday (daily) or for last month dated its first day (monthly); a login without gets none.
 */
public class ReconciliationCreateTaskTest {

    @BeforeAll
    public static void init() throws Exception {
        PipelineTestEnv.init();
    }

    @Test
    public void createsDailyAndMonthlyTasksForLoginsThatWantThem() throws Exception {
        String tenant = PipelineTestEnv.newTenant();
        // Three logins with one account each, so each account's tasks show what its login's config
        // caused.
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L1"), "6222601", true);
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L2"), "6222602", true);
        PipelineTestEnv.account(tenant, PipelineTestEnv.login(tenant, "L3"), "6222603", true);
        // L1: reconciliation on and monthly off, so daily.
        PipelineTestEnv.config(tenant, TestBank.VERSION_ID, "L1", "isSupportReconciliation", "是");
        PipelineTestEnv.config(tenant, TestBank.VERSION_ID, "L1", "isMonthReconciliation", "否");
        // L2: reconciliation on and monthly on.
        PipelineTestEnv.config(tenant, TestBank.VERSION_ID, "L2", "isSupportReconciliation", "是");
        PipelineTestEnv.config(tenant, TestBank.VERSION_ID, "L2", "isMonthReconciliation", "是");

        // Any pool work that process starts is awaited on the next line before the queries run.
        new ReconciliationCreateTaskHandler(ReconciliationHandlerType.CREATE.getName()).process();
        PipelineTestEnv.awaitPools();

        LocalDate yesterday = LocalDate.now().minusDays(1L);
        // The first day of the previous month. For example, on the 15th of a month this is the 1st
        // of the month before it.
        LocalDate lastMonth = LocalDate.now().minusMonths(1L).withDayOfMonth(1);
        ReconciliationDownloadTaskService service = SpringContextUtil.getBean(ReconciliationDownloadTaskService.class);
        // A range from yesterday to yesterday, so only that single day is queried.
        List<ReconciliationInfo> daily = service.findByAccNoAndBankVersionIDAndTransDateBetween("6222601", TestBank.VERSION_ID, yesterday, yesterday);
        assertEquals(1, daily.size());
        assertEquals(TaskStatus.CREATE.getId(), daily.get(0).getStatus().intValue());
        assertEquals(tenant, daily.get(0).getCustomNo());
        assertEquals(1, service.findByAccNoAndBankVersionIDAndTransDateBetween("6222602", TestBank.VERSION_ID, lastMonth, lastMonth).size());
        // The range runs from the first of the month two months back through today and covers both
        // the daily and the monthly dates, so zero means L3 got no task at all.
        assertEquals(0, service.findByAccNoAndBankVersionIDAndTransDateBetween("6222603", TestBank.VERSION_ID,
                lastMonth.minusMonths(1L), LocalDate.now()).size());
    }
}
