/*
 * Drives the receipt download task list page through the host screen runner and checks what each
 * toolbar operation leaves in the page and in the database. All tests share the environment that
 * ScreenEnv.init builds once: yesterday's tasks, made by eight job rounds. Tests that change tasks
 * create their own with ScreenEnv.task on fixed 2020 days, so they touch neither yesterday's rows
 * nor each other's. Each check opens a fresh screen, so messages(), shown forms and invoked
 * operations belong to that one operation. Status values are compared as strings because task()
 * stores them with String.valueOf.
 */
package kd.ebg.receipt.formplugin;

import static kd.ebg.receipt.formplugin.ScreenEnv.YESTERDAY;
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
import kd.bos.form.FormShowParameter;
import kd.bos.host.HostDatabase;
import kd.bos.host.HostScreen;
import kd.bos.list.ListShowParameter;
import kd.ebg.receipt.common.constant.TaskStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.formplugin.plugin.task.ReceiptDownloadTaskListPlugin;
import kd.ebg.receipt.formplugin.plugin.task.ReceiptResultListPlugin;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The receipt task list (receipt_download_task) on the scheduler's tasks of yesterday and on tasks
 * of its own days.
 */
public class ReceiptTaskListScreenTest {

    private static final String TASK = "receipt_download_task";
    private static final String DETAIL = "receipt_detail";
    /**
     * Bank account id (aqap_bank_acnt) that task() loads to fill bank_version, bank_login and
     * acc_no of a new task.
     */
    private static final long ACNT_1 = 301L;

    @BeforeAll
    public static void init() throws Exception {
        // ScreenEnv.init is synchronized and guarded by its ready flag, so the front-proxy files
        // and the job rounds are set up only once in the JVM. ReceiptJobEnv.init runs before that
        // check, so it runs on every call.
        ScreenEnv.init();
    }

    /**
     * Opens the list plug-in on receipt_download_task. The params are key/value pairs that open()
     * copies into the page's custom parameters, and a trailing key without a value is dropped.
     */
    private static HostScreen taskList(Object... params) throws ReflectiveOperationException {
        return open(ReceiptDownloadTaskListPlugin.class, TASK, params);
    }

    @Test
    public void opensPreFilteredFromTheHomeCardAndRemembersTheSearchedStatus() throws Exception {
        // Status -1 is the value that stands for tasks still running. The filter expands it to
        // every id from 1 to 9, and the date filter becomes the one-day range [yesterday,
        // yesterday].
        HostScreen running = taskList("status", "-1", "trans_date", YESTERDAY.toString());
        running.filterInit();
        assertTrue(running.getLog().contains("  filter status defaults to [1, 2, 3, 4, 5, 6, 7, 8, 9]"), running.getLog().toString());
        assertTrue(running.getLog().contains("  filter trans_date defaults to [" + YESTERDAY + ", " + YESTERDAY + "]"));

        // Status 11 is a failed task. Of yesterday's tasks exactly one lists as failed, the one
        // for account 6200000036, and the searched status is kept in the page cache under
        // selectedStatus.
        HostScreen failed = taskList("status", "11", "trans_date", YESTERDAY.toString());
        failed.filterInit();
        failed.search();
        // Lists the first page of up to 20 rows; getLastPage then returns what this call listed.
        failed.list(20);
        assertNoFailure(failed);
        assertEquals(1, failed.getLastPage().size());
        assertEquals("6200000036", failed.getLastPage().get(0).getString("acc_no.number"));
        assertEquals("11", failed.getView().getPageCache().get("selectedStatus"));
    }

    @Test
    public void createsByHandInTheBillAndRefreshesOnItsSuccess() throws Exception {
        HostScreen screen = taskList();
        // The operation only opens the receipt_task_create form. The list runs refresh once that
        // form closes with create_success, and the close is simulated here by closed().
        screen.operation("create_task_by_handle");
        screen.closed("create_success");
        assertNoFailure(screen);
        FormShowParameter shown = screen.getView().getShownForms().get(0);
        assertEquals("receipt_task_create", shown.getFormId());
        assertEquals(Collections.singletonList("refresh"), screen.getView().getInvokedOperations());
    }

    @Test
    public void showsTheFilesOfADownloadedTaskButNotOfOneStillDownloading() throws Exception {
        // Status 10 keeps only yesterday's downloaded tasks, so row #0 is a task whose receipt
        // files exist.
        HostScreen finished = taskList("status", "10", "trans_date", YESTERDAY.toString());
        finished.filterInit();
        finished.list(20);
        DynamicObject row = finished.getLastPage().get(0);
        finished.select("#0");
        finished.operation("view_receipt_detail");
        // The files are shown as a receipt_detail list, and the task id travels in the custom
        // parameter taskId.
        ListShowParameter files = (ListShowParameter) finished.getView().getShownForms().get(0);
        assertEquals(DETAIL, files.getBillFormId());
        assertEquals(row.get("id"), files.getCustomParam("taskId"));

        // Opening the detail list with the same taskId must list only files whose refid is that
        // id. Because refid is stored as a string, the id is compared through String.valueOf.
        HostScreen detailList = open(ReceiptResultListPlugin.class, DETAIL, "taskId", row.get("id"));
        detailList.list(20);
        assertNoFailure(detailList);
        assertTrue(detailList.getLastPage().size() > 0);
        for (DynamicObject file : detailList.getLastPage()) {
            assertEquals(String.valueOf(row.get("id")), file.getString("refid"));
        }

        // A task still downloading, on a day no other test uses. Viewing its files is refused with
        // a tip and opens no form.
        long downloading = task(TASK, ACNT_1, LocalDate.of(2020, 1, 1), TaskStatusEnum.DOWNLOADING.getId(), 0, "B20200101");
        HostScreen refused = taskList();
        refused.select(String.valueOf(downloading));
        refused.operation("view_receipt_detail");
        assertEquals(Collections.singletonList("tip: 当前状态不支持回单下载结果查看！"), messages(refused));
        assertTrue(refused.getView().getShownForms().isEmpty());
    }

    @Test
    public void resetsFinishedAndFailedTasksOnly() throws Exception {
        // Three tasks on one day: one finished, one failed and one just created. Resetting all
        // three gives a single tip for the created task, while the other two go back to status 1
        // (CREATE) with redo cleared to 0.
        LocalDate day = LocalDate.of(2020, 1, 2);
        long finish = task(TASK, ACNT_1, day, TaskStatusEnum.FINISH.getId(), 2, "B20200102");
        long failed = task(TASK, 302L, day, TaskStatusEnum.FAILED.getId(), 0, "B20200102");
        long created = task(TASK, 36011L, day, TaskStatusEnum.CREATE.getId(), 0, "B20200102");
        HostScreen screen = taskList();
        for (long id : new long[]{finish, failed, created}) {
            screen.select(String.valueOf(id));
        }
        screen.operation("reset_task");
        assertNoFailure(screen);
        assertEquals(Collections.singletonList("tip: 只有失败或完成的任务可以重置！"), messages(screen));
        for (long id : new long[]{finish, failed}) {
            assertEquals("1", load(TASK, id).getString("status"));
            assertEquals("0", load(TASK, id).getString("redo"));
        }
    }

    @Test
    public void refusesToResetATaskWhoseBankLoginIsOff() throws Exception {
        // Adds a bank login with fenable '0' and points the failed task's fbank_login at it with
        // plain SQL, since task() always copies the account's own login.
        HostDatabase.execute("INSERT INTO t_aqap_bank_login (fid, fnumber, fname, fgroup, fenable, fcustom_id)"
                + " VALUES (36901, 'XMB_LOGIN_OFF', 'disabled', 100, '0', 'demo')", Collections.emptyList());
        long failed = task(TASK, ACNT_1, LocalDate.of(2020, 1, 3), TaskStatusEnum.FAILED.getId(), 0, "B20200103");
        HostDatabase.execute("UPDATE t_receipt_download_task SET fbank_login = 36901 WHERE fid = ?", Arrays.asList(failed));
        HostScreen screen = taskList();
        screen.select(String.valueOf(failed));
        screen.operation("reset_task");
        // The reset is refused with a tip, and the task keeps status 11.
        assertEquals(Collections.singletonList("tip: 前置机已经被删除，无法重置回单任务！"), messages(screen));
        assertEquals("11", load(TASK, failed).getString("status"));
    }

    @Test
    public void retriesFailedTasks() throws Exception {
        // Retry acts only on the failed tasks of a selection: the failed one becomes RETRYING, the
        // page refreshes, and the created one stays at 1. A selection without any failed task
        // gives a tip instead.
        LocalDate day = LocalDate.of(2020, 1, 4);
        long failed = task(TASK, ACNT_1, day, TaskStatusEnum.FAILED.getId(), 0, "B20200104");
        long created = task(TASK, 302L, day, TaskStatusEnum.CREATE.getId(), 0, "B20200104");
        HostScreen screen = taskList();
        screen.select(String.valueOf(failed));
        screen.select(String.valueOf(created));
        screen.operation("reset_fail_task");
        assertTrue(messages(screen).isEmpty());
        assertEquals(Collections.singletonList("refresh"), screen.getView().getInvokedOperations());
        assertEquals(String.valueOf(TaskStatusEnum.RETRYING.getId()), load(TASK, failed).getString("status"));
        assertEquals("1", load(TASK, created).getString("status"));

        HostScreen none = taskList();
        none.select(String.valueOf(created));
        none.operation("reset_fail_task");
        assertEquals(Collections.singletonList("tip: 未选中下载任务状态为失败的任务，请重新选择"), messages(none));
    }

    @Test
    public void uploadsFailedFilesAgain() throws Exception {
        // A finished task whose upload flag is UPLOAD_FAIL, holding one failed file and one
        // uploaded file. detail() stores each file with upload_redo 2.
        long task = task(TASK, ACNT_1, LocalDate.of(2020, 1, 5), TaskStatusEnum.FINISH.getId(),
                UploadTaskStatusEnum.UPLOAD_FAIL.getId(), "B20200105");
        long failedFile = detail(DETAIL, task, UploadStatusEnum.UPLOAD_FAIL.getId());
        long uploadedFile = detail(DETAIL, task, UploadStatusEnum.UPLOAD_SUCCESS.getId());
        HostScreen screen = taskList();
        screen.select(String.valueOf(task));
        // Re-upload sets the failed file's flag and redo counter back to 0 and the task's flag to
        // 0. The uploaded file stays at 2.
        screen.operation("reset_upload_fail_task");
        assertTrue(messages(screen).isEmpty(), messages(screen).toString());
        assertEquals("0", load(DETAIL, failedFile).getString("upload_flag"));
        assertEquals("0", load(DETAIL, failedFile).getString("upload_redo"));
        assertEquals("2", load(DETAIL, uploadedFile).getString("upload_flag"));
        assertEquals("0", load(TASK, task).getString("upload_flag"));

        // Once the task's flag is 0 it no longer counts as an upload failure, so a second
        // re-upload is refused with a tip.
        HostScreen again = taskList();
        again.select(String.valueOf(task));
        again.operation("reset_upload_fail_task");
        assertEquals(Collections.singletonList("tip: 未选中上传失败的任务，请重新选择"), messages(again));
    }
}
