/*
 * Checks the rules the receipt screens rely on: which task statuses each list operation accepts,
 * the date limits for creating tasks by hand, and the date, percentage and contact-string helpers.
 * The status test walks every TaskStatusEnum value through view, retry and reset, each on a day of
 * its own derived from the status id. The other tests call the util classes directly with fixed
 * dates and numbers, so each expected string or decimal can be traced by hand.
 */
package kd.ebg.receipt.formplugin;

import static kd.ebg.receipt.formplugin.ScreenEnv.load;
import static kd.ebg.receipt.formplugin.ScreenEnv.messages;
import static kd.ebg.receipt.formplugin.ScreenEnv.open;
import static kd.ebg.receipt.formplugin.ScreenEnv.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.HostDatabase;
import kd.bos.host.HostScreen;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.formplugin.plugin.reconciliation.ReconciliationDownloadTaskCreatePlugin;
import kd.ebg.receipt.formplugin.plugin.task.ReceiptDownloadTaskCreatePlugin;
import kd.ebg.receipt.formplugin.plugin.task.ReceiptDownloadTaskListPlugin;
import kd.ebg.receipt.formplugin.util.CosmicDateUtil;
import kd.ebg.receipt.formplugin.util.ReceiptStatisticsUtil;
import kd.ebg.receipt.formplugin.util.StringUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the screens rest on: which task states each operation accepts, the date checks and the
 * statistics sums.
 */
public class ScreenRulesTest {

    @BeforeAll
    public static void init() throws Exception {
        ScreenEnv.init();
    }

    /**
     * Opens a fresh list screen for each operation, so its messages and shown forms come from that
     * operation alone.
     */
    private static HostScreen operate(String operation, long taskId) throws ReflectiveOperationException {
        HostScreen screen = open(ReceiptDownloadTaskListPlugin.class, "receipt_download_task");
        screen.select(String.valueOf(taskId));
        screen.operation(operation);
        return screen;
    }

    @Test
    public void viewingFilesNeedsADownloadedTaskResettingAFinishedOrFailedOne() throws Exception {
        LocalDate day = LocalDate.of(2020, 4, 1);
        // Each status gets its own task, dated 2020-04-01 plus its id in days with batch R plus
        // its id, so no two tasks of the loop share a day.
        for (TaskStatusEnum status : TaskStatusEnum.values()) {
            String name = status.getEnName();
            boolean ended = status == TaskStatusEnum.FINISH || status == TaskStatusEnum.FAILED;
            long id = task("receipt_download_task", 301L, day.plusDays(status.getId()), status.getId(), 0, "R" + status.getId());
            boolean viewed = !operate("view_receipt_detail", id).getView().getShownForms().isEmpty();
            // Files can be viewed exactly for statuses whose id is greater than DOWNLOADING's.
            assertEquals(status.getId() > TaskStatusEnum.DOWNLOADING.getId(), viewed, name);

            HostScreen retry = operate("reset_fail_task", id);
            // Retry is accepted without a tip for FINISH and FAILED and turns them into RETRYING.
            // Any other status gets a tip and is left as it was.
            assertEquals(ended, messages(retry).isEmpty(), name);
            assertEquals(ended ? TaskStatusEnum.RETRYING.getId() : status.getId(), Integer.parseInt(load("receipt_download_task", id).getString("status")), name);

            // Retry may have changed the status to RETRYING, so the original status is written
            // back with plain SQL before reset is tried on the same task.
            HostDatabase.execute("UPDATE t_receipt_download_task SET fstatus = ? WHERE fid = ?",
                    Arrays.asList(String.valueOf(status.getId()), id));
            HostScreen reset = operate("reset_task", id);
            assertEquals(ended, messages(reset).isEmpty(), name);
            // Reset accepts the same two statuses and returns them to CREATE.
            assertEquals(ended ? TaskStatusEnum.CREATE.getId() : status.getId(), Integer.parseInt(load("receipt_download_task", id).getString("status")), name);
        }
    }

    @Test
    public void tasksByHandEndBeforeToday() throws Exception {
        // The receipt form is submitted three times on one screen: with no end date, with
        // tomorrow, then with today. That gives three tips in that order. The statement form
        // refuses tomorrow the same way and leaves create_task_by_hand_success out of the page
        // cache.
        String today = LocalDate.now().toString();
        String tomorrow = LocalDate.now().plusDays(1L).toString();
        HostScreen receipt = open(ReceiptDownloadTaskCreatePlugin.class, "receipt_task_create");
        receipt.set("bank_version", -1, receipt.value("bank_version", "XMB_DC"));
        receipt.set("trans_start_date", -1, receipt.value("trans_start_date", "2020-05-01"));
        receipt.operation("submit_task");
        receipt.set("trans_end_date", -1, receipt.value("trans_end_date", tomorrow));
        receipt.operation("submit_task");
        receipt.set("trans_end_date", -1, receipt.value("trans_end_date", today));
        receipt.operation("submit_task");
        assertEquals(Arrays.asList("tip: 回单结束日期不能为空！", "tip: 回单结束日期不能大于今天！", "tip: 暂不支持手动添加当日回单任务！"),
                messages(receipt));

        HostScreen statement = open(ReconciliationDownloadTaskCreatePlugin.class, "reconcil_task_create");
        statement.set("bank_version", -1, statement.value("bank_version", "XMB_DC"));
        statement.set("trans_start_date", -1, statement.value("trans_start_date", "2020-05-01"));
        statement.set("trans_end_date", -1, statement.value("trans_end_date", tomorrow));
        statement.operation("submit_task");
        assertEquals(Collections.singletonList("tip: 对账单结束日期不能大于今天！"), messages(statement));
        assertEquals(null, statement.getView().getPageCache().get("create_task_by_hand_success"));
    }

    @Test
    public void listRangesEndTheDayBeforeTheirExclusiveEnd() {
        // 2024-03-01 is the day after a leap day. timeTranslate prints it as it is, while
        // timeTranslateBeforeDay, given a Date or the same text, steps back one day to 2024-02-29.
        // A null date becomes an empty string. The month helpers give the first and last day as
        // yyyyMMdd, here 20240201 and 20240229.
        Date nextDay = LocalDateUtil.localDate2Date(LocalDate.of(2024, 3, 1));
        assertEquals("2024-03-01 00:00:00", CosmicDateUtil.timeTranslate(nextDay));
        assertEquals("2024-02-29 00:00:00", CosmicDateUtil.timeTranslateBeforeDay(nextDay));
        assertEquals("2024-02-29 00:00:00", CosmicDateUtil.timeTranslateBeforeDay("2024-03-01 00:00:00"));
        assertEquals("", CosmicDateUtil.timeTranslate(null));
        assertEquals("20240201", CosmicDateUtil.getMonthFirstDay(LocalDate.of(2024, 2, 14)));
        assertEquals("20240229", CosmicDateUtil.getMonthEndDay(LocalDate.of(2024, 2, 14)));
    }

    @Test
    public void ratesArePercentOfTheWholeAndZeroWithoutOne() {
        // getPcResult(a, b) is a over b as a percentage with two decimals: 2/3 gives 66.67 and 3/2
        // gives 150.00. When b is 0 it returns plain zero instead of dividing.
        assertEquals(new BigDecimal("66.67"), ReceiptStatisticsUtil.getPcResult(2, 3));
        assertEquals(new BigDecimal("150.00"), ReceiptStatisticsUtil.getPcResult(3, 2));
        assertEquals(BigDecimal.ZERO, ReceiptStatisticsUtil.getPcResult(5, 0));
        // A sums row with 4 receipts, 8 details, 3 matches and no upload count.
        // buildStatisticsResult gives upload_num 0, complete_pc 4/8 = 50.00, match_pc 3/4 = 75.00
        // and upload_pc zero.
        DynamicObjectCollection sums = new DynamicObjectCollection(null);
        DynamicObject sum = sums.addNew();
        sum.set("receipt_num", 4);
        sum.set("detail_num", 8);
        sum.set("match_num", 3);
        DynamicObject row = new DynamicObject(null);
        ReceiptStatisticsUtil.buildStatisticsResult(sums, row);
        assertEquals(0, row.getInt("upload_num"));
        assertEquals(new BigDecimal("50.00"), row.get("complete_pc"));
        assertEquals(new BigDecimal("75.00"), row.get("match_pc"));
        // Both sides are rescaled to two places because BigDecimal.equals compares scale, so 0 and
        // 0.00 would differ.
        assertEquals(BigDecimal.ZERO.setScale(2), ((BigDecimal) row.get("upload_pc")).setScale(2));
    }

    @Test
    public void alertRecipientsAreMobileNumbersOrMailAddresses() {
        // An 11-digit mobile number starting with 13 passes, while 10 digits or a leading 12 fail.
        // An e-mail without a dotted domain, such as ops@example, fails.
        assertTrue(StringUtil.isChinaPhoneLegal("13800000000"));
        assertFalse(StringUtil.isChinaPhoneLegal("1380000000"));
        assertFalse(StringUtil.isChinaPhoneLegal("12800000000"));
        assertTrue(StringUtil.isEmail("ops@example.com"));
        assertFalse(StringUtil.isEmail("ops@example"));
        // isNullOrEmpty accepts an empty string, and equals treats two nulls as equal.
        assertTrue(StringUtil.isNullOrEmpty("") && StringUtil.isNotNil("x") && StringUtil.equals(null, null));
    }
}
