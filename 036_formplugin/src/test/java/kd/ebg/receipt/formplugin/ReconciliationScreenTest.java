/*
 * Runs the reconciliation statement screens through the host runner. It covers the task list's
 * view, reset and re-upload operations, creating tasks by hand, and re-uploading from the detail
 * and result lists. Each test makes its own tasks and files with ScreenEnv.task and
 * ScreenEnv.detail on fixed 2020 days. The batch number is null because task() sets batch_no and
 * the count fields only for receipt_download_task. Operations mostly get a fresh screen, so
 * messages() holds only the tips of what ran on that screen.
 */
package kd.ebg.receipt.formplugin;

import static kd.ebg.receipt.formplugin.ScreenEnv.assertNoFailure;
import static kd.ebg.receipt.formplugin.ScreenEnv.detail;
import static kd.ebg.receipt.formplugin.ScreenEnv.load;
import static kd.ebg.receipt.formplugin.ScreenEnv.messages;
import static kd.ebg.receipt.formplugin.ScreenEnv.open;
import static kd.ebg.receipt.formplugin.ScreenEnv.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostScreen;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.formplugin.plugin.reconciliation.ReconciliationDetailListPlugin;
import kd.ebg.receipt.formplugin.plugin.reconciliation.ReconciliationDownloadTaskCreatePlugin;
import kd.ebg.receipt.formplugin.plugin.reconciliation.ReconciliationDownloadTaskListPlugin;
import kd.ebg.receipt.formplugin.plugin.reconciliation.ReconciliationResultListPlugin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The reconciliation screens: the task list (reconcilia_download_task), creating tasks by hand
 * (reconcil_task_create), the detail list of a task and the result list (reconciliation_detail).
 */
public class ReconciliationScreenTest {

    private static final String TASK = "reconcilia_download_task";
    private static final String DETAIL = "reconciliation_detail";

    @BeforeAll
    public static void init() throws Exception {
        ScreenEnv.init();
    }

    @Test
    public void taskListShowsResetsAndUploadsAgain() throws Exception {
        LocalDate day = LocalDate.of(2020, 3, 1);
        // A failed task with upload flag 3 and a failed file under it, next to a created task that
        // neither view nor reset accepts.
        long failed = task(TASK, 301L, day, TaskStatusEnum.FAILED.getId(), 3, null);
        long created = task(TASK, 302L, day, TaskStatusEnum.CREATE.getId(), 0, null);
        long failedFile = detail(DETAIL, failed, UploadStatusEnum.UPLOAD_FAIL.getId());

        HostScreen view = open(ReconciliationDownloadTaskListPlugin.class, TASK);
        view.select(String.valueOf(failed));
        view.operation("view_detail");
        assertEquals(DETAIL, ((ListShowParameter) view.getView().getShownForms().get(0)).getBillFormId());
        HostScreen refused = open(ReconciliationDownloadTaskListPlugin.class, TASK);
        refused.select(String.valueOf(created));
        refused.operation("view_detail");
        // Both refusals land on the same screen, so the messages come back in call order: the view
        // tip first, then the reset tip.
        refused.operation("reset_task");
        assertEquals(Arrays.asList("tip: 当前状态不支持对账单下载结果查看！", "tip: 只有失败或完成的任务可以重置！"), messages(refused));

        HostScreen upload = open(ReconciliationDownloadTaskListPlugin.class, TASK);
        upload.select(String.valueOf(failed));
        // Re-upload sets the failed file's flag and the task's flag to 0 but leaves the task's
        // status alone, so the reset after it still finds a failed task.
        upload.operation("reset_upload_fail_task");
        assertEquals("0", load(DETAIL, failedFile).getString("upload_flag"));
        assertEquals("0", load(TASK, failed).getString("upload_flag"));

        HostScreen reset = open(ReconciliationDownloadTaskListPlugin.class, TASK);
        reset.select(String.valueOf(failed));
        // Reset sends the failed task back to status 1 with redo 0.
        reset.operation("reset_task");
        assertNoFailure(reset);
        assertEquals("1", load(TASK, failed).getString("status"));
        assertEquals("0", load(TASK, failed).getString("redo"));
    }

    @Test
    public void createsTasksByHandForLoginsThatTakeStatements() throws Exception {
        // The bank_version F7 is expected to offer no rows, yet the value is then set by number.
        // An end date of today is refused with a tip, because statement tasks for the current day
        // can't be added by hand.
        HostScreen screen = open(ReconciliationDownloadTaskCreatePlugin.class, "reconcil_task_create");
        screen.f7("bank_version");
        assertTrue(screen.getLog().contains("  offers 0 rows"), screen.getLog().toString());
        screen.set("bank_version", -1, screen.value("bank_version", "XMB_DC"));
        screen.set("trans_start_date", -1, screen.value("trans_start_date", "2020-03-10"));
        screen.set("trans_end_date", -1, screen.value("trans_end_date", LocalDate.now().toString()));
        screen.operation("submit_task");
        assertEquals(Collections.singletonList("tip: 暂不支持手动添加当日对账单任务！"), messages(screen));

        // With a past end date, submitting for account 6200000036 leaves no task for 2020-03-10,
        // while 6200000001 creates exactly one in status 1. Closing the form sets create_success
        // as the return data.
        screen.set("trans_end_date", -1, screen.value("trans_end_date", "2020-03-10"));
        screen.set("acc_no", -1, screen.value("acc_no", "6200000036"));
        screen.operation("submit_task");
        screen.set("acc_no", -1, screen.value("acc_no", "6200000001"));
        screen.operation("submit_task");
        screen.close();
        assertNoFailure(screen);
        DynamicObject[] tasks = BusinessDataServiceHelper.load(TASK, "acc_no.number,status",
                QFilter.of("trans_date=?", LocalDateUtil.localDate2Date(LocalDate.of(2020, 3, 10))).toArray());
        assertEquals(1, tasks.length);
        assertEquals("6200000001", tasks[0].getString("acc_no.number"));
        assertEquals("1", tasks[0].getString("status"));
        assertEquals("create_success", screen.getView().getReturnData());
    }

    @Test
    public void detailAndResultListsUploadFailedStatementsAgain() throws Exception {
        // A finished task with one failed and one uploaded file, both carrying the task id as
        // refid.
        long task = task(TASK, 301L, LocalDate.of(2020, 3, 20), TaskStatusEnum.FINISH.getId(), 3, null);
        long failedFile = detail(DETAIL, task, UploadStatusEnum.UPLOAD_FAIL.getId());
        long uploadedFile = detail(DETAIL, task, UploadStatusEnum.UPLOAD_SUCCESS.getId());

        HostScreen details = open(ReconciliationDetailListPlugin.class, DETAIL, "taskId", task);
        // The detail list filters by the taskId custom parameter, so exactly these two files
        // appear.
        details.list(20);
        assertEquals(2, details.getLastPage().size());
        details.select(String.valueOf(uploadedFile));
        // Re-uploading a file that already uploaded is refused with a tip.
        details.operation("reupload");
        assertEquals(Collections.singletonList("tip: 未选中上传失败的任务，请重新选择"), messages(details));

        // The result list is opened without a taskId. Re-uploading the failed file sets its flag
        // and redo counter to 0 and refreshes the list.
        HostScreen results = open(ReconciliationResultListPlugin.class, DETAIL);
        results.select(String.valueOf(failedFile));
        results.operation("reupload");
        assertNoFailure(results);
        assertEquals(Collections.singletonList("refresh"), results.getView().getInvokedOperations());
        assertEquals("0", load(DETAIL, failedFile).getString("upload_flag"));
        assertEquals("0", load(DETAIL, failedFile).getString("upload_redo"));
    }
}
