/*
 * Exercises manual receipt task creation end to end through hosted screens. It covers the create
 * form's lookups and quick add, then submits tasks for a two-day range and reads the info list's
 * counts. From there it opens the need-create form, creates the missing tasks and sees the list
 * report none left. accountsWithTasks reads stored tasks back, so each step is checked against the
 * data as well as the screen.
 */
package kd.ebg.receipt.formplugin;

import static kd.ebg.receipt.formplugin.ScreenEnv.assertNoFailure;
import static kd.ebg.receipt.formplugin.ScreenEnv.messages;
import static kd.ebg.receipt.formplugin.ScreenEnv.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostScreen;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.formplugin.plugin.task.ReceiptDownloadTaskCreatePlugin;
import kd.ebg.receipt.formplugin.plugin.task.ReceiptInfoListPlugin;
import kd.ebg.receipt.formplugin.plugin.task.ReceiptTaskNeedCreateFormPlugin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Creating receipt tasks by hand (receipt_task_create), the receipt info list (receipt_info) and the
 * form of the accounts still without a task (receipt_task_need_create), on days of their own.
 */
public class ReceiptTaskCreateScreenTest {

    @BeforeAll
    public static void init() throws Exception {
        ScreenEnv.init();
    }

    /**
     * Returns the account numbers of the tasks stored for one day, sorted by the load's order
     * argument so the lists compare in a fixed order. The day is first converted to a Date for the
     * trans_date filter.
     */
    private static List<String> accountsWithTasks(LocalDate day) {
        DynamicObject[] tasks = BusinessDataServiceHelper.load("receipt_download_task", "acc_no.number",
                QFilter.of("trans_date=?", LocalDateUtil.localDate2Date(day)).toArray(), "acc_no.number");
        String[] numbers = new String[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            numbers[i] = tasks[i].getString("acc_no.number");
        }
        return Arrays.asList(numbers);
    }

    @Test
    public void offersTheBankVersionsLoginsAndAccountsOfTheChoices() throws Exception {
        HostScreen screen = open(ReceiptDownloadTaskCreatePlugin.class, "receipt_task_create");
        // Each f7 lookup writes the rows it offers to the screen log, which the assertions below
        // search.
        screen.f7("bank_version");
        screen.set("bank_version", -1, screen.value("bank_version", "XMB_DC"));
        screen.set("bank_login", -1, screen.value("bank_login", "XMB_LOGIN_2"));
        screen.f7("bank_login");
        screen.f7("acc_no");
        screen.quickAdd("bank_login");
        assertNoFailure(screen);
        List<String> log = screen.getLog();
        // With XMB_LOGIN_2 chosen, the account lookup offers 6200000036 but not 6200000001, nor
        // 6200000037, which has no receipts. The login lookup still lists XMB_LOGIN_3 although it
        // has no accounts.
        assertTrue(log.contains("    XMB_DC  厦门银行直联版"), log.toString());
        assertTrue(log.contains("    XMB_LOGIN_3  XMB front proxy 3 (no accounts)"));
        assertTrue(log.contains("    6200000036  Demo payroll account"));
        assertTrue(!log.contains("    6200000001  Demo basic account") && !log.contains("    6200000037  Demo deposit account (no receipts)"));
        // The quick add on bank_login opens the bank login form, with the chosen version passed as
        // bankVersion.
        assertEquals("aqap_bank_login", screen.getView().getShownForms().get(0).getFormId());
        assertEquals("XMB_DC", screen.getView().getShownForms().get(0).getCustomParam("bankVersion"));

        // Unlike the set calls above, this uses change, and after it bank_login is asserted to be
        // cleared when the version is chosen again.
        screen.change("bank_version", -1, screen.value("bank_version", "XMB_DC"));
        assertNull(screen.getView().getModel().getValue("bank_login"));
    }

    @Test
    public void createsTasksForEachDayThenTheNeedCreateFormTheMissingOnes() throws Exception {
        LocalDate start = LocalDate.of(2020, 2, 1);
        LocalDate end = LocalDate.of(2020, 2, 2);
        HostScreen create = open(ReceiptDownloadTaskCreatePlugin.class, "receipt_task_create");
        create.set("bank_version", -1, create.value("bank_version", "XMB_DC"));
        create.set("acc_no", -1, create.value("acc_no", "6200000001"));
        create.set("trans_start_date", -1, create.value("trans_start_date", start.toString()));
        create.set("trans_end_date", -1, create.value("trans_end_date", end.toString()));
        // Submitting for 1 and 2 February with one account makes one task per day for 6200000001.
        // The form closes with create_success as its return data.
        create.operation("submit_task");
        create.close();
        assertNoFailure(create);
        assertTrue(messages(create).isEmpty(), messages(create).toString());
        assertEquals("create_success", create.getView().getReturnData());
        assertEquals(Collections.singletonList("6200000001"), accountsWithTasks(start));
        assertEquals(Collections.singletonList("6200000001"), accountsWithTasks(end));

        HostScreen info = open(ReceiptInfoListPlugin.class, "receipt_info", "trans_date", start.toString());
        info.filterInit();
        info.list(20);
        assertNoFailure(info);
        assertEquals(1, info.getLastPage().size());
        DynamicObject row = info.getLastPage().get(0);
        // For the first day, 3 receipt accounts and 1 task leave 3 - 1 = 2 accounts needing a
        // task. The modify operation then opens the need-create form for that day.
        assertEquals(3, row.getInt("receipt_acnt_num"));
        assertEquals(1, row.getInt("task_num"));
        assertEquals(2, row.getInt("need_create_num"));
        info.select("#0");
        info.operation("modify");
        assertEquals("receipt_task_need_create", info.getView().getShownForms().get(0).getFormId());
        assertEquals(start.toString(), info.getView().getShownForms().get(0).getCustomParam("trans_date"));

        HostScreen need = open(ReceiptTaskNeedCreateFormPlugin.class, "receipt_task_need_create",
                "bank_version_id", "XMB_DC", "trans_date", start.toString());
        // Run with no row selected, the operation only gives the select-data tip. The two rows are
        // the accounts still missing a task.
        need.operation("create_task_by_hand");
        assertEquals(Collections.singletonList("tip: 请选择要执行的数据。"), messages(need));
        List<DynamicObject> rows = need.getView().getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals("6200000002", rows.get(0).getString("acc_no"));
        assertEquals("XMB_LOGIN_2", rows.get(1).getString("bank_login"));
        need.select("0");
        need.select("1");
        need.operation("create_task_by_hand");
        assertNoFailure(need);
        // Once both rows are created, the day holds tasks for all three receipt accounts, in
        // account order.
        assertEquals(Arrays.asList("6200000001", "6200000002", "6200000036"), accountsWithTasks(start));

        HostScreen none = open(ReceiptInfoListPlugin.class, "receipt_info", "trans_date", start.toString());
        none.filterInit();
        none.list(20);
        // With nothing missing, need_create_num drops to 0, and modify answers with the
        // no-pending-task tip instead of opening the form.
        assertEquals(0, none.getLastPage().get(0).getInt("need_create_num"));
        none.select("#0");
        none.operation("modify");
        assertEquals(Collections.singletonList("tip: 当前日期不存在待建任务"), messages(none));
    }
}
