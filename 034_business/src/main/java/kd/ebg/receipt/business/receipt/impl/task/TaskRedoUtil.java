package kd.ebg.receipt.business.receipt.impl.task;

import java.time.LocalDateTime;
import java.util.Objects;

import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.bank.BankBusinessProperties;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

/**
 * What becomes of a task whose stage failed: RETRYING, with its redo count raised by one, while
 * retrying is on and the redo count is below the system setting retryingNum; FAILED otherwise. A
 * RETRYING task is taken up again by the download handler. The caller stores the task.
 */
public class TaskRedoUtil {

    private static final int MAX_MSG_LENGTH = 1000;

    private TaskRedoUtil() {
    }

    /**
     * The bank-business setting IS_AUTO_RETRY_DOWNLOAD of the login (over its bank version's,
     * which the thread's EBContext names).
     */
    public static boolean isAutoRetryDownload(String bankLoginId) {
        BankBusinessProperties properties = EBConfigBuilder.getInstance().buildConfig(BankBusinessProperties.class, bankLoginId);
        return Objects.equals(properties.getIsReceiptAutoRetryDownload(), "是");
    }

    public static void fail(DownloadListTask task, boolean retryOn, String message) {
        int redo = task.getRedo() == null ? 0 : task.getRedo();
        if (canRedo(retryOn, redo)) {
            task.setStatus(TaskStatus.RETRYING.getId());
            task.setRedo(redo + 1);
        } else {
            task.setStatus(TaskStatus.FAILED.getId());
        }
        task.setExpmsg(cut(message));
        task.setCompleteTime(LocalDateTime.now());
    }

    public static void fail(ReconciliationInfo task, boolean retryOn, String message) {
        int redo = task.getRedo() == null ? 0 : task.getRedo();
        if (canRedo(retryOn, redo)) {
            task.setStatus(TaskStatus.RETRYING.getId());
            task.setRedo(redo + 1);
        } else {
            task.setStatus(TaskStatus.FAILED.getId());
        }
        task.setExpmsg(cut(message));
        task.setCompleteTime(LocalDateTime.now());
    }

    private static boolean canRedo(boolean retryOn, int redo) {
        if (!retryOn) {
            return false;
        }
        ReceiptSystemProperties systemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        return redo < systemProperties.getRetryingNum();
    }

    private static String cut(String message) {
        if (message == null) {
            return "";
        }
        return message.length() > MAX_MSG_LENGTH ? message.substring(0, MAX_MSG_LENGTH) : message;
    }
}
